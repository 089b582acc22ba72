/*
 * Reduces the active network to a code: 0 when not connected, 2 for Wi-Fi, 1 for any other
 * connected type.
 */
package com.lantelor.toylite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class CheckNetStateUtil {
	/**
	 * @return 0: 无网络, 1: 移动网络, 2: WiFi
	 */
	public static int getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network, so the result is 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		return 1;
	}
}
