/*
 * Stores the Application object in a static field during onCreate, so getInstance can return it
 * from anywhere afterwards.
 */
package com.lantelor.toylite;

import android.app.Application;

/**
 * 全局应用程序类 (在 AndroidManifest 中声明)
 */
public class AppContext extends Application {
	private static AppContext instance;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
