/*
 * Concrete BaseJsonBean subtype whose type argument is a Paging wrapper around a list of Indent.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.Indent;
import me.pritenia.jichusell.bean.Paging;

public class IndentListJson extends BaseJsonBean<Paging<List<Indent>>> {

	private static final long serialVersionUID = -2916785733103460164L;
}
