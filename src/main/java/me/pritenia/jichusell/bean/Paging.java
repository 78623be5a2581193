/*
 * Wraps a paged reply: pagecount says how many pages exist, and data holds this page's content as
 * type T.
 */
package me.pritenia.jichusell.bean;

/**
 * One page of a list reply: the page count and the page's data.
 */
public class Paging<T> {

	private int pagecount;
	private T data;

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
