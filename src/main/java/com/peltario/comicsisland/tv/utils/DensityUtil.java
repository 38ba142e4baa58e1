/*
 * Converts between dp, sp and pixels using the current display metrics; a null context gives 0 for
 * every method.
 */
package com.peltario.comicsisland.tv.utils;

import android.content.Context;

/**
 * 单位转换类
 */
public class DensityUtil {

	/**
	 * dp转成px
	 */
	public static int dip2px(Context context, float dpValue) {
		if (context == null) return 0;

		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to nearest: 3 dp at density
		// 1.5 is 4.5, and adding 0.5 gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转成dp
	 */
	public static int px2dip(Context context, float pxValue) {
		if (context == null) return 0;

		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px: 5 px at density 1.5 is 3.33, and adding 0.5 gives 3.83, which
		// truncates to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * px转成sp
	 */
	public static int px2sp(Context context, float pxValue) {
		if (context == null) return 0;

		// scaledDensity includes the user's font-size setting, so sp results can differ from dp
		// results on the same screen.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * sp转成px
	 */
	public static int sp2px(Context context, float spValue) {
		if (context == null) return 0;

		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
