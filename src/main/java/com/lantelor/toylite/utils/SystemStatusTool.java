package com.lantelor.toylite.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Translucent status bar without a tint: the screen's own layout shows through it.
 */
public class SystemStatusTool {

	/**
	 * Works only from API 19, like StatusBarTool; below that the bar is left unchanged.
	 */
	public static void setTranslucentStatus(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
