/*
 * Keeps a static stack of activities that callers register and unregister, so finishAllActivity
 * can close them all together.
 */
package com.lantelor.toylite;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 管理: 记录加入的 Activity, 可一次全部关闭
 */
public class AppManager {
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束所有记录的 Activity
	 */
	public void finishAllActivity() {
		// Iterates over a copy and clears the stack afterwards, so entries removed while finishing
		// do not disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
