/*
 * Sends debug log lines to Logcat only when AppConfig.DEBUG is set and the tag is enabled in
 * LogFlag; the one-argument record uses the calling class's simple name as the tag.
 */
package com.lantelor.toylite.utils;

import android.util.Log;

import com.lantelor.toylite.AppConfig;

import java.util.HashMap;

public class LogUtil {
	private static HashMap<String, Boolean> LogFlag = new HashMap<String, Boolean>();
	static {
		if (!AppConfig.DEBUG) {
			LogFlag.put("toFile", false);
			LogFlag.put("toMonitor", false);
		} else {
			LogFlag.put("toFile", false);
			LogFlag.put("toMonitor", true);
			LogFlag.put("showAll", false);
			LogFlag.put("kjh", true);
			LogFlag.put("yrh", true);
		}
	}

	private static String defaultLogFile;

	public static void record(String msg) {
		// the simple class name of the caller is used as tag
		StackTraceElement tmp = Thread.currentThread().getStackTrace()[3];
		String fullname = tmp.getClassName();
		String classname = fullname.substring(fullname.lastIndexOf('.') + 1);
		record(classname, msg);
	}

	public static void record(String tag, String msg) {
		if (LogFlag.get("toMonitor")) {
			toMonitor(tag, msg);
		}
	}

	private static void toMonitor(String tag, String msg) {
		// In debug builds showAll is false, so only tags put with true in the static block pass;
		// an unlisted tag maps to null and is skipped.
		if (LogFlag.get("showAll") || Boolean.TRUE.equals(LogFlag.get(tag))) {
			Log.d(tag, msg);
		}
	}

}
