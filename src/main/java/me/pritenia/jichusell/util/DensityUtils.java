/*
 * Converts dp to rounded pixels: 40dp at density 1.5 gives 40*1.5+0.5 = 60.5, cast to 60.
 */
package me.pritenia.jichusell.util;

import android.content.Context;

/**
 * The density helper.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
