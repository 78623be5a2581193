/*
 * Concrete BaseJsonBean subtype whose type argument is one Indent.
 */
package me.pritenia.jichusell.bean.jsonbean;

import me.pritenia.jichusell.bean.Indent;

public class IndentJson extends BaseJsonBean<Indent> {

	private static final long serialVersionUID = -3405468458300410558L;
}
