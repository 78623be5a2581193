/*
 * Wraps one private SharedPreferences file named by NAME. The getters return "" or false for
 * missing keys, and each put writes synchronously through commit().
 */
package me.pritenia.jichusell.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences helper: one private preferences file for the whole app.
 */
public class PreferencesUtil {

	private static final String NAME = "jichusell";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Returns "" when the key is not set. */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes to disk before returning, so the value survives even if the process dies
		// right after, at the cost of blocking the calling thread.
		getSp(context).edit().putString(key, value).commit();
	}

	/** Returns false when the key is not set. */
	public static boolean getBoolean(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}
}
