package com.lantelor.toylite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载图片: memory cache (by url), then the file on the SD card, then the network, which also
 * saves the file. Every decode is scaled down to about w x h.
 */
public class AsyncBitmapLoader {

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap, String url);
	}

	/** 内存缓存, an eighth of the heap, counted in bytes */
	private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private Handler handler;

	public AsyncBitmapLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Returns the bitmap when it is in memory or in dir/fileName. Otherwise it returns null, loads
	 * the url on a pool thread, saves it to dir/fileName and hands it to imageCallBack on the main
	 * thread (a null bitmap when the download failed).
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final String dir,
			final String fileName, final int w, final int h, final ImageCallBack imageCallBack) {
		Bitmap bitmap = imageCache.get(imageURL);
		if (bitmap != null) {
			return bitmap;
		}
		final File file = new File(dir, fileName);
		if (file.exists()) {
			bitmap = decode(file.getAbsolutePath(), w, h);
			if (bitmap != null) {
				imageCache.put(imageURL, bitmap);
				return bitmap;
			}
		}

		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getURLImage(imageURL, w, h);
				if (bmp != null) {
					imageCache.put(imageURL, bmp);
					try {
						new File(dir).mkdirs();
						saveFile(bmp, file.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (imageCallBack != null) {
							imageCallBack.imageLoad(imageView, bmp, imageURL);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * Downloads the image (blocking: not on the main thread) and decodes it scaled down to about
	 * w x h. Null when it cannot be had.
	 */
	public static Bitmap getURLImage(String url, int w, int h) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			byte[] data = bos.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = sampleSize(opts, w, h);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG to path; the folder must exist.
	 */
	public static void saveFile(Bitmap bm, String path) throws IOException {
		FileOutputStream fos = new FileOutputStream(path);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	private static Bitmap decode(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, w, h);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * The largest power of two that keeps both sides at least w x h.
	 */
	private static int sampleSize(BitmapFactory.Options opts, int w, int h) {
		int sample = 1;
		if (w > 0 && h > 0) {
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		return sample;
	}
}
