/*
 * Sends info and error logs under one tag; String.valueOf turns a null message into the text
 * "null" instead of throwing.
 */
package me.pritenia.jichusell.util;

import android.util.Log;

/**
 * The log helper: writes any object's text to android.util.Log.
 */
public class L {

	private static final String TAG = "jichusell";

	public static void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
