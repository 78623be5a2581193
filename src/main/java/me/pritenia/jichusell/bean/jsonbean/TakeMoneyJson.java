/*
 * Concrete BaseJsonBean subtype left typed to Object, so its type argument fixes no structure.
 */
package me.pritenia.jichusell.bean.jsonbean;

public class TakeMoneyJson extends BaseJsonBean<Object> {

	private static final long serialVersionUID = -2006221819033741564L;

}
