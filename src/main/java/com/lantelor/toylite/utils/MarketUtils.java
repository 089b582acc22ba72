package com.lantelor.toylite.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lantelor.toylite.AppContext;

/**
 * App-store page of an app.
 */
public class MarketUtils {

	/**
	 * @param appPkg    the app whose detail page is opened
	 * @param marketPkg the store app to open it in; empty lets the system choose
	 */
	public static void launchAppDetail(String appPkg, String marketPkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
		if (!TextUtils.isEmpty(marketPkg)) {
			intent.setPackage(marketPkg);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			AppContext.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no such store app installed
			e.printStackTrace();
		}
	}
}
