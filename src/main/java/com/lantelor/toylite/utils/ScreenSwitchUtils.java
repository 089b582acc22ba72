package com.lantelor.toylite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the started activity between portrait and landscape as the device is turned, or on
 * toggleScreen.
 */
public class ScreenSwitchUtils {
	private static ScreenSwitchUtils mInstance;

	private Activity mActivity;
	private boolean isPortrait = true;
	/**
	 * Set by toggleScreen: the sensor is not followed again until the device is held the way the
	 * screen was turned, so the manual turn is not undone at once.
	 */
	private boolean isLocked = false;
	private OrientationEventListener listener;

	private ScreenSwitchUtils(Context context) {
		listener = new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(int orientation) {
				onDeviceOrientation(orientation);
			}
		};
	}

	public static ScreenSwitchUtils init(Context context) {
		if (mInstance == null) {
			mInstance = new ScreenSwitchUtils(context);
		}
		return mInstance;
	}

	public void start(Activity activity) {
		mActivity = activity;
		listener.enable();
	}

	public void stop() {
		listener.disable();
		mActivity = null;
	}

	public boolean isPortrait() {
		return isPortrait;
	}

	public void toggleScreen() {
		isLocked = true;
		if (isPortrait) {
			isPortrait = false;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			isPortrait = true;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * orientation is the device's clockwise turn in degrees (0 upright), or
	 * ORIENTATION_UNKNOWN when it lies flat. Angles near 45-degree borders are ignored.
	 */
	private void onDeviceOrientation(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || mActivity == null) {
			return;
		}
		int requested;
		boolean portrait;
		if (orientation > 330 || orientation < 30) {
			portrait = true;
			requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (orientation > 60 && orientation < 120) {
			portrait = false;
			requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (orientation > 240 && orientation < 300) {
			portrait = false;
			requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			return;
		}
		if (isLocked) {
			if (portrait == isPortrait) {
				isLocked = false;
			}
			return;
		}
		isPortrait = portrait;
		if (mActivity.getRequestedOrientation() != requested) {
			mActivity.setRequestedOrientation(requested);
		}
	}
}
