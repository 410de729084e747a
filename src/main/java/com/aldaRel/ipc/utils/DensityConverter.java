/*
 * Scales dp by the display density, adding 0.5 before truncating to round: 10 dp at density 1.5
 * gives 15.
 */
package com.aldaRel.ipc.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityConverter {

	/**
	 * dp to pixels for the screen density of the given context, rounded to the nearest pixel.
	 */
	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
