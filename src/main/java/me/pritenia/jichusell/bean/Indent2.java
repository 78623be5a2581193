/*
 * Serializable bean used as the list item in Indent2ListJson. status is an Integer, money is a
 * Double and every other field is a String, each with a plain getter and setter.
 */
package me.pritenia.jichusell.bean;

import java.io.Serializable;

public class Indent2 implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 6178301843606739771L;
	private String dno;

	private Integer status;

	private String pricecount;

	private String servicemoney;

	private String finishtime;

	private String taketime;
	
	private Double money;
	
	public String getDno() {
		return dno;
	}

	public void setDno(String dno) {
		this.dno = dno;
	}

	/**
	 * A null status is replaced with 0 and stored, so callers never see null and the first read
	 * writes the field.
	 */
	public Integer getStatus() {
		if (status == null) {
			status = 0;
		}
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getPricecount() {
		return pricecount;
	}

	public void setPricecount(String pricecount) {
		this.pricecount = pricecount;
	}

	public String getServicemoney() {
		return servicemoney;
	}

	public void setServicemoney(String servicemoney) {
		this.servicemoney = servicemoney;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

	public String getTaketime() {
		return taketime;
	}

	public void setTaketime(String taketime) {
		this.taketime = taketime;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

}
