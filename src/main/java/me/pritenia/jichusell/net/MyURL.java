/*
 * Builds server addresses from one base URL that a system property can override.
 */
package me.pritenia.jichusell.net;

import android.text.TextUtils;

public class MyURL {

	//基地址，可由系统属性 jichusell.url 指向别的服务器
	public static final String BASE_URL_PRITENIA = System.getProperty("jichusell.url", "http://203.0.113.10");
	public static final String BASE_URL = BASE_URL_PRITENIA + "/api";
	
	//获取完整地址
	public static String getWholeUrl(String namespace,String methodName){
		// getWholeUrl("supplier", "userinfo") gives BASE_URL + "/supplier/userinfo.php".
		return BASE_URL + "/" +  namespace + "/" + methodName + ".php";
	}
	
	public static String getImgUrl(String path){
		// Null or empty paths give null; otherwise path is appended to the base without "/api", so
		// it must start with "/".
		return TextUtils.isEmpty(path) ? null:BASE_URL_PRITENIA+path;
	}
	
}
