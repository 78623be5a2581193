/*
 * Concrete BaseJsonBean subtype whose type argument is a list of MarketAddress1 items.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.MarketAddress1;

public class MarketJson extends BaseJsonBean<List<MarketAddress1>> {

	private static final long serialVersionUID = 7463389951963237826L;
}
