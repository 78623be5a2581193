/*
 * Concrete BaseJsonBean subtype whose type argument is a list of plain strings.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

public class UnitJson extends BaseJsonBean<List<String>> {

	private static final long serialVersionUID = 2638340247080262458L;

}
