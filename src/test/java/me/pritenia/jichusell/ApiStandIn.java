package me.pritenia.jichusell;

import java.io.File;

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
		System.setProperty("jichusell.url", "http://127.0.0.1:" + server.port());
	}
}
