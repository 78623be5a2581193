/*
 * Concrete BaseJsonBean subtype whose type argument is one Commodity.
 */
package me.pritenia.jichusell.bean.jsonbean;

import me.pritenia.jichusell.bean.Commodity;

public class CommodityJson extends BaseJsonBean<Commodity> {

	private static final long serialVersionUID = 7121088024409421156L;
}
