/*
 * Mirrors one goods item as plain fields with getters and setters. It carries the id and name, the
 * typeid of the subcategory it belongs to, cost with its unit, count and monthCount, instro,
 * address, the show_com flag, the creation time and three picture fields. Being Serializable, it
 * can travel whole as an Intent extra.
 */
package me.pritenia.jichusell.bean;

import java.io.Serializable;

/**
 * One goods item; passed to AddActivity as a Serializable extra. Times are in seconds.
 */
public class Commodity implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on the default version id, which
	 * the compiler derives from the class members and changes whenever they change.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	/**
	 * Holds the same long value as Classify2.getId() of the subcategory the item belongs to.
	 */
	private long typeid;
	private double cost;
	private String unit;
	private int count;
	private int monthCount;
	private String instro;
	private String address;
	/**
	 * An int flag whose values come from the server; nothing in this class interprets it.
	 */
	private int show_com;
	/**
	 * In seconds; multiply by 1000 before using it with java.util.Date.
	 */
	private long createtime;
	/**
	 * img, img2 and img3 are three separate picture fields; any of them is null when nothing sets
	 * it.
	 */
	private String img;
	private String img2;
	private String img3;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTypeid() {
		return typeid;
	}

	public void setTypeid(long typeid) {
		this.typeid = typeid;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(int monthCount) {
		this.monthCount = monthCount;
	}

	public String getInstro() {
		return instro;
	}

	public void setInstro(String instro) {
		this.instro = instro;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getShow_com() {
		return show_com;
	}

	public void setShow_com(int show_com) {
		this.show_com = show_com;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}
}
