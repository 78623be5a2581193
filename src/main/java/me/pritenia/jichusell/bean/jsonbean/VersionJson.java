/*
 * Concrete BaseJsonBean subtype whose type argument is a single String.
 */
package me.pritenia.jichusell.bean.jsonbean;

public class VersionJson extends BaseJsonBean<String> {

	private static final long serialVersionUID = -6560798626132516160L;
}
