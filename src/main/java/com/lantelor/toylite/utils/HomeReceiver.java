package com.lantelor.toylite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notes a press of the home key: the system closes its dialogs with the reason "homekey".
 */
public class HomeReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	/** 1: home key pressed since the last reset to 0 */
	public static int is_click_home = 0;

	private static HomeReceiver mHomeKeyReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				is_click_home = 1;
			}
		}
	}

	/**
	 * Registers one receiver on the application context; further calls while it is registered do
	 * nothing.
	 */
	public static void registerHomeKeyReceiver(Context context) {
		if (mHomeKeyReceiver == null) {
			mHomeKeyReceiver = new HomeReceiver();
			IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			context.getApplicationContext().registerReceiver(mHomeKeyReceiver, homeFilter);
		}
	}

	public static void unregisterHomeKeyReceiver(Context context) {
		if (mHomeKeyReceiver != null) {
			context.getApplicationContext().unregisterReceiver(mHomeKeyReceiver);
			mHomeKeyReceiver = null;
		}
	}
}
