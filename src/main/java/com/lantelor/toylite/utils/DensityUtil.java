/*
 * Converts dp to pixels with the display density, and reads the screen and status-bar sizes from
 * the resources' display metrics.
 */
package com.lantelor.toylite.utils;

import android.content.Context;

/**
 * 尺寸转换与屏幕尺寸
 */
public class DensityUtil {

	/** dp 转 px (四舍五入取整) */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values; e.g. 3 dp at density 1.5 is 4.5 +
		// 0.5, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** dp 转 px (不取整) */
	public static float dip_to_px(Context context, int dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度 */
	public static int getStatuBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		// When the system dimension is not found, 25 dp is used instead.
		return dip2px(context, 25);
	}
}
