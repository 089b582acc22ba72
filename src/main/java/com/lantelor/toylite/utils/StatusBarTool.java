/*
 * Colours the status bar on API 19 and above by making it translucent and then handing the colour
 * to a SystemBarTintManager; on older versions it does nothing.
 */
package com.lantelor.toylite.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarTool {

	public static void setStatusBarBgColor(Activity mContext, int color) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(mContext, true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(
					mContext);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(color);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity mContext, boolean on) {
		Window win = mContext.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changing the flags alone does not update the window; setAttributes applies them.
		win.setAttributes(winParams);
	}

}
