/*
 * Names a province and, in data, lists its MarketAddress2 cities, each of which lists its Market
 * districts.
 */
package me.pritenia.jichusell.bean;

import java.util.List;

/**
 * First level of the market list (province).
 */
public class MarketAddress1 {

	private String name;
	private List<MarketAddress2> data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MarketAddress2> getData() {
		return data;
	}

	public void setData(List<MarketAddress2> data) {
		this.data = data;
	}
}
