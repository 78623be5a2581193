/*
 * Concrete BaseJsonBean subtype whose type argument is a Paging wrapper around a list of
 * Commodity.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.bean.Paging;

public class CommodityListJson extends BaseJsonBean<Paging<List<Commodity>>> {

	private static final long serialVersionUID = 5990306288661543161L;
}
