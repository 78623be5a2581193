/*
 * Holds one subcategory's numeric id and name; being Serializable with a fixed serialVersionUID
 * lets it be put into an Intent or Bundle.
 */
package me.pritenia.jichusell.bean;

import java.io.Serializable;

/**
 * Second-level goods category; its id is the goods type id.
 */
public class Classify2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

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
}
