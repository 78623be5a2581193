/*
 * Holds the bound withdrawal account as plain fields with getters and setters: account, bankname,
 * accountname and servicephone, plus the audit flag.
 */
package me.pritenia.jichusell.bean;

/**
 * Bound withdrawal account; ischeck is 1 once audited.
 */
public class BankCardInfo {

	private String account;
	private String bankname;
	private String accountname;
	private String servicephone;
	/**
	 * An int, not a boolean: 1 means audited, and it stays 0, read as not audited, when nothing
	 * sets it.
	 */
	private int ischeck;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getServicephone() {
		return servicephone;
	}

	public void setServicephone(String servicephone) {
		this.servicephone = servicephone;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}
}
