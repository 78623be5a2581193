/*
 * Holds the signed-in seller's profile as plain fields with getters and setters: phone, username,
 * userface, realname, idcard1 and idcard2, address and money.
 */
package me.pritenia.jichusell.bean;

import java.io.Serializable;

/**
 * Logged-in seller; kept in AppState, which is serialised into preferences.
 */
public class User implements Serializable {

	/**
	 * Kept fixed so the copy serialized into preferences through AppState still reads back after
	 * compatible class changes; changing this value makes any stored copy fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String phone;
	private String username;
	private String userface;
	private String realname;
	private String idcard1;
	private String idcard2;
	private String address;
	private double money;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdcard1() {
		return idcard1;
	}

	public void setIdcard1(String idcard1) {
		this.idcard1 = idcard1;
	}

	public String getIdcard2() {
		return idcard2;
	}

	public void setIdcard2(String idcard2) {
		this.idcard2 = idcard2;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
