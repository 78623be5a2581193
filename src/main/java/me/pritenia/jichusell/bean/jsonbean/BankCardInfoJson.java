/*
 * Concrete BaseJsonBean subtype whose type argument is a single BankCardInfo.
 */
package me.pritenia.jichusell.bean.jsonbean;

import me.pritenia.jichusell.bean.BankCardInfo;

public class BankCardInfoJson extends BaseJsonBean<BankCardInfo> {

	private static final long serialVersionUID = -966019135540679817L;
}
