/*
 * Concrete BaseJsonBean subtype whose type argument is a Paging wrapper around a list of Indent3.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.Indent3;
import me.pritenia.jichusell.bean.Paging;

public class Indent3ListJson extends BaseJsonBean<Paging<List<Indent3>>> {

	private static final long serialVersionUID = -9185635009720106948L;
}
