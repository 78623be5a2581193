/*
 * Concrete BaseJsonBean subtype whose type argument is a list of Classify1 items.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.Classify1;

public class ClassifyJson extends BaseJsonBean<List<Classify1>> {

	private static final long serialVersionUID = -9100865436080117924L;

}
