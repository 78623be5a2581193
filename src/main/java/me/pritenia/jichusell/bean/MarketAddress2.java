/*
 * Names a city and, in data, lists the Market districts under it; each instance sits inside
 * MarketAddress1.data.
 */
package me.pritenia.jichusell.bean;

import java.util.List;

/**
 * Second level of the market list (city).
 */
public class MarketAddress2 {

	private String name;
	private List<Market> data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Market> getData() {
		return data;
	}

	public void setData(List<Market> data) {
		this.data = data;
	}
}
