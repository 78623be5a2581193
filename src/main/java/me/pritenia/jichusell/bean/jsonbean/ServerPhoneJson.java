/*
 * Concrete BaseJsonBean subtype typed to the ServerPhone class in this same package.
 */
package me.pritenia.jichusell.bean.jsonbean;

public class ServerPhoneJson extends BaseJsonBean<ServerPhone> {

	private static final long serialVersionUID = -3018904997601743746L;

}
