/*
 * Posts an error text to comm/logwrite from a background Runnable, tagged server or client;
 * nothing is returned or called back.
 */
package me.pritenia.jichusell.engine;

import java.util.HashMap;
import java.util.Map;

import me.pritenia.jichusell.net.HttpConn;

public class SystemEngine extends BaseEngine {
	public static void sendErrorInfo(final String error, final int type){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				// Only type 1 is tagged server; 0, 2 or any other value is tagged client.
				switch (type) {
				case 1:
					params.put("type", "server");
					break;

				default:
					params.put("type", "client");
					break;
				}
				params.put("data", error);
				// The raw reply may hold any character, so it skips getDataFormSeviceSync's check.
				HttpConn.commonPost("comm", "logwrite", params);
			}
		});
		
	}
}
