/*
 * Holds only a district's name, the leaf of the MarketAddress1 and MarketAddress2 tree.
 */
package me.pritenia.jichusell.bean;

/**
 * Third level of the market list (district).
 */
public class Market {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
