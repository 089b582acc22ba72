package com.lantelor.toylite.utils;

import android.app.Activity;

/**
 * Translucent status bar tinted with a colour resource; StatusBarTool does the work.
 */
public class SystemStatusManager {

	/**
	 * colorRes is a resource id (R.color.*), not a colour value.
	 */
	public static void setTranslucentStatus(Activity activity, int colorRes) {
		StatusBarTool.setStatusBarBgColor(activity, colorRes);
	}
}
