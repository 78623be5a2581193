/*
 * Sends form POSTs to the server and always returns JSON text. commonPost builds the URL with
 * MyURL and calls connPost, which posts the map. Any failure or non-200 status becomes a fallback
 * object whose resultCode is 1. A static cookie store is shared by all requests, so cookies from
 * earlier replies are sent with later ones.
 */
package me.pritenia.jichusell.net;

import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.AbstractHttpClient;

public class HttpConn {
	
	/**
	 * Null until connPost first runs; then set from that request's client and reused by every
	 * later one.
	 */
	public static CookieStore cookies;
	
	public static String commonPost(String namespace,String methodName,Map<String, Object> params){
		String json;
		try {
			String url = MyURL.getWholeUrl(namespace, methodName);
			json = connPost(url,params);
		} catch (JSONException e) {
			e.printStackTrace();
			json = "{\"msg\":\"网络连接错误:JSON\",\"resultCode\":1}";
		}catch (IOException e) {
			e.printStackTrace();
			json = "{\"msg\":\"网络连接错误:IO\",\"resultCode\":1}";
		} catch (Exception e) {
			e.printStackTrace();
			json = "{\"msg\":\"网络连接错误\",\"resultCode\":1}";
		}
		return json;
	}
	
	public static String connPost(String url,Map<String, Object> params)
			throws IOException, JSONException {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1024 * 1024 * 1024);
		http.configDefaultHttpCacheExpiry(1024 * 1024 * 1024);
		http.configHttpCacheSize(1024 * 1024);
		http.configCurrentHttpCacheExpiry(40 * 1000);
		http.configResponseTextCharset("UTF-8");
		http.configSoTimeout(30 * 1000);
		// The first call captures the new client's cookie store; later calls install the stored
		// one, so cookies set by earlier replies go out again.
		if (cookies != null) {
			http.configCookieStore(cookies);
		} else {
			cookies = ((AbstractHttpClient) http.getHttpClient())
					.getCookieStore();
		}
		RequestParams param = new RequestParams();
		if (params != null) {
			for (String key : params.keySet()) {
				// Null values are skipped, File values become file parts, and any other value is
				// sent as its toString() text.
				if (params.get(key) != null)
					if (params.get(key) instanceof File) {
						param.addBodyParameter(key, (File)params.get(key));
					} else {
						param.addBodyParameter(key, params.get(key)
								.toString());
					}
			}
		}
		try {
			ResponseStream response = http.sendSync(HttpRequest.HttpMethod.POST, url, param);
			if (response.getStatusCode() == 200) {
				return response.readString();
			} else {
				// A 404, for example, becomes msg "网络连接错误:404" with resultCode 1.
				return "{\"msg\":\"网络连接错误:" + response.getStatusCode() + "\",\"resultCode\":1}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"msg\":\"网络连接错误:Service Error\",\"resultCode\":1}";
		}
	}
}
