/*
 * Rejects rapid repeat clicks by comparing the monotonic clock with the last click let through;
 * that time is shared by every caller.
 */
package com.lantelor.toylite.utils;

import android.os.SystemClock;

public class CommonUtils {
	private static long lastClickTime = -1;

	/**
	 * 是否快速重复点击: 距上次(未被拦截的)点击不足 interval 毫秒时返回 true
	 */
	public static boolean isFastDoubleClick(long interval) {
		long time = SystemClock.elapsedRealtime();
		if (lastClickTime >= 0 && time - lastClickTime < interval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
