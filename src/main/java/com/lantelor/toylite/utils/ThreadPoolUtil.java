/*
 * Exposes AsyncTask's shared thread pool as one app-wide executor.
 */
package com.lantelor.toylite.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class ThreadPoolUtil {
	/**
	 * 线程池
	 */
	public static Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
}
