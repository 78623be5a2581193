/*
 * A named top-level category whose data list holds its second-level Classify2 entries; both fields
 * have plain getters and setters.
 */
package me.pritenia.jichusell.bean;

import java.util.List;

/**
 * Top-level goods category holding its second-level categories.
 */
public class Classify1 {

	private String name;
	private List<Classify2> data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Classify2> getData() {
		return data;
	}

	public void setData(List<Classify2> data) {
		this.data = data;
	}
}
