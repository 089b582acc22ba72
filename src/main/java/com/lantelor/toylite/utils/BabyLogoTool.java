/*
 * Uploads and loads a baby's avatar image, kept in the SD card folder /toylite/<uid>/image/. The
 * file name is <uid>.jpg when the baby id is 0 and <uid>_<bb_id>.jpg otherwise. The same name
 * becomes the fn parameter of the download URL, built from Constants.getBaseUrl_10080(). Uploading
 * runs on ThreadPoolUtil's executor and reports back through a Handler. Loading hands the work to
 * AsyncBitmapLoader and forwards its callback.
 */
package com.lantelor.toylite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.UserFilesTool;

/*
 * 宝贝头像处理
 * 
 * */
public class BabyLogoTool {
	/**
	 * Receives the upload result code together with the download URL for the same image.
	 */
	public interface UploadCallBack {
		void onComplete(int result, String url);
	}

	public interface LoadCallBack {
		void onComplete(Bitmap bitmap, String url);
	}

	/**
	 * 上传头像
	 * 
	 * @param uid
	 *            用户ID
	 * @param bb_id
	 *            宝贝ID
	 * */
	public void upload_logo(final int uid, final int bb_id,
			final UploadCallBack uploadCallBack) {
		// Created on the calling thread, so the callback runs where that thread's Looper
		// dispatches messages, not on the worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (uploadCallBack != null) {
					int suc = msg.what;
					String url = get_bb_url(uid, bb_id);
					uploadCallBack.onComplete(suc, url);
				}
			}
		};

		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				String bb_logo_path = SDCardUtil.SD_PATH + "/toylite/" + uid
						+ "/image/";
				String path = null;
				// Example: uid 7 with bb_id 0 gives 7.jpg, and with bb_id 3 gives 7_3.jpg.
				if (bb_id == 0)
					path = uid + ".jpg";
				else
					path = uid + "_" + bb_id + ".jpg";
				// upload logo
				int suc = UserFilesTool.upload_bb_logo(uid, bb_id, bb_logo_path,
						path);
				// The result code travels as msg.what, and handleMessage passes it on unchanged.
				Message msg = handler.obtainMessage(suc, null);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * get baby logo url
	 * 
	 * @param uid
	 *            用户ID
	 * @param bb_id
	 *            宝贝ID
	 * */
	private String get_bb_url(int uid, int bb_id) {
		String url_format = Constants.getBaseUrl_10080()
				+ "itf/user/get.php?uid=%s&fn=%s";
		String path = null;
		if (bb_id == 0)
			path = uid + ".jpg";
		else
			path = uid + "_" + bb_id + ".jpg";
		// For uid 7 and bb_id 3, the query appended to the base URL is uid=7&fn=7_3.jpg.
		String url = String.format(url_format, String.valueOf(uid), path);
		return url;
	}

	/*
	 * 加载头像
	 */
	public Bitmap load_bb_logo(Context mContext, int uid, int bb_id,
			final LoadCallBack loadCallBack) {
		String bb_logo_path = SDCardUtil.SD_PATH + "/toylite/" + uid
				+ "/image/";
		String bb_logo_filename = (bb_id == 0) ? uid + ".jpg" : uid + "_"
				+ bb_id + ".jpg";
		String url_format = Constants.getBaseUrl_10080()
				+ "itf/user/get.php?uid=%s&fn=%s";
		String url = String.format(url_format, String.valueOf(uid),
				bb_logo_filename);
		// Passes a null ImageView and returns whatever loadBitmap returns at once; the callback
		// forwards the bitmap and URL only when loadCallBack is set.
		AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(mContext);
		// Width and height are both 100 dp converted to pixels for this device.
		int w_h = DensityUtil.dip2px(mContext, 100.0F);
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(null, url, bb_logo_path,
				bb_logo_filename, w_h, w_h,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap,
							String url) {
						if (loadCallBack != null) {
							loadCallBack.onComplete(bitmap, url);
						}
					}
				});
		return bitmap;
	}
}
