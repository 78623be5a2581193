/*
 * Holds one order as the server sends it: dno, status, username, addtime, shopaddress and
 * marketcost. It also carries the buyer's name, phone and address, and goodsinfo, the list of
 * GoodsCommodity entries in the order. Every field has a plain getter and setter.
 */
package me.pritenia.jichusell.bean;

import java.util.List;
import me.pritenia.jichusell.bean.jsonbean.GoodsCommodity;

/**
 * Order with buyer details and its goods; addtime is in seconds.
 */
public class Indent {

	private String dno;
	/**
	 * An int code set by the server; this class does no mapping of its values.
	 */
	private int status;
	private String username;
	/**
	 * In seconds, so multiply by 1000 before building a Date.
	 */
	private long addtime;
	private String shopaddress;
	private double marketcost;
	private String buyername;
	private String buyerphone;
	private String buyeraddress;
	/**
	 * Null when nothing sets it, so code that iterates it must check first.
	 */
	private List<GoodsCommodity> goodsinfo;

	public String getDno() {
		return dno;
	}

	public void setDno(String dno) {
		this.dno = dno;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}

	public double getMarketcost() {
		return marketcost;
	}

	public void setMarketcost(double marketcost) {
		this.marketcost = marketcost;
	}

	public String getBuyername() {
		return buyername;
	}

	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	public String getBuyerphone() {
		return buyerphone;
	}

	public void setBuyerphone(String buyerphone) {
		this.buyerphone = buyerphone;
	}

	public String getBuyeraddress() {
		return buyeraddress;
	}

	public void setBuyeraddress(String buyeraddress) {
		this.buyeraddress = buyeraddress;
	}

	public List<GoodsCommodity> getGoodsinfo() {
		return goodsinfo;
	}

	public void setGoodsinfo(List<GoodsCommodity> goodsinfo) {
		this.goodsinfo = goodsinfo;
	}
}
