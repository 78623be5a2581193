/*
 * Starts one ApiServer on a free port from stubs/server/data.json when the class loads, and puts
 * its address in the system property MyURL takes its base URL from.
 */
package me.pritenia.jichusell;

import java.io.File;

import me.pritenia.jichusell.net.MyURL;
import stubserver.ApiServer;

/** Starts the API stand-in from stubs/ once per class loader and points MyURL's setting at it. */
public class ApiStandIn {
	public static final ApiServer server = new ApiServer(new File("stubs/server/data.json"));

	static {
		try {
			server.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		String url = "http://127.0.0.1:" + server.port();
		System.setProperty("jichusell.url", url);
		// Each Robolectric sandbox loads its own MyURL: load it now, while the setting names this server.
		if (!MyURL.BASE_URL_PRITENIA.equals(url)) {
			throw new IllegalStateException("MyURL was loaded before the API stand-in started");
		}
	}
}
