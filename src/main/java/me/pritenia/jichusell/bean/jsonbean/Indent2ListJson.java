/*
 * Concrete BaseJsonBean subtype typed to a Paging2 wrapper, not Paging, around a list of Indent2.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.Indent2;
import me.pritenia.jichusell.bean.Paging2;

public class Indent2ListJson extends BaseJsonBean<Paging2<List<Indent2>>> {

	private static final long serialVersionUID = 6590460405553568082L;
}
