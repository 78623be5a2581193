/*
 * Concrete BaseJsonBean subtype whose type argument is one User.
 */
package me.pritenia.jichusell.bean.jsonbean;

import me.pritenia.jichusell.bean.User;

public class UserJson extends BaseJsonBean<User> {

	private static final long serialVersionUID = 5421992815894344946L;
}
