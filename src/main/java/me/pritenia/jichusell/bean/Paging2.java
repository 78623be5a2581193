/*
 * Carries the same pagecount and data as Paging and adds account, an int that is 1 when a
 * withdrawal account is bound. It does not extend Paging, so the two are not interchangeable.
 */
package me.pritenia.jichusell.bean;

/**
 * Like Paging, plus account: 1 when a withdrawal account is bound.
 */
public class Paging2<T> {

	private int pagecount;
	private int account;
	private T data;

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
