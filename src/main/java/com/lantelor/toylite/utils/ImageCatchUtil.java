package com.lantelor.toylite.utils;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.AppContext;

/**
 * Glide's image caches.
 */
public class ImageCatchUtil {
	private static ImageCatchUtil inst;

	public static ImageCatchUtil getInstance() {
		if (inst == null) {
			inst = new ImageCatchUtil();
		}
		return inst;
	}

	/**
	 * Call on the main thread: the memory cache is cleared at once, the disk cache on a pool
	 * thread, since Glide allows each only there.
	 */
	public void clearImageAllCache() {
		final Glide glide = Glide.get(AppContext.getInstance());
		glide.clearMemory();
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				glide.clearDiskCache();
			}
		});
	}
}
