/*
 * Runs a multithreaded file download on a shared thread pool and reports its outcome to a listener
 * on the Looper of the thread that calls download. download first builds a Handler on that thread.
 * A pool task then checks the SD card root and network state, creates a FileDownloader, and checks
 * free space. If any step fails, it posts a negative state code with zero sizes through the
 * Handler. Progress from FileDownloader is repacked under the Bundle keys state, fileTotalSize,
 * downloadSize, threadDownloadSize and useTime. pause, resume, delete and isPause act on the
 * loader field.
 */
package com.lantelor.toylite.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lantelor.toylite.interf.OnMultiThreadDownloadProgressListener;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

/**
 * 多线程下载(在UI线程更新进度)
 */
public class DownloadAsync {
	private Context context;
	/**
	 * Stays null until a pool task of download constructs the FileDownloader, and is replaced by
	 * each later download call on this instance.
	 */
	private FileDownloader loader = null;
	/**
	 * Passed to FileDownloader, so setThreadNum only affects downloads whose pool task has not yet
	 * built its loader.
	 */
	private int threadNum = 3;

	// 下载任务构造函数
	public DownloadAsync(Context context) {
		this.context = context;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            文件URL
	 * @param params
	 *            该文件相关参数
	 * @param saveFilePath
	 *            保存路径(相对SD卡根目录)
	 * @param saveFileName
	 *            保存的文件名
	 * @param onMultiThreadDownloadProgressListener
	 *            下载进度监听
	 */
	public void download(final String url, final Object params, final String saveFilePath, final String saveFileName, final OnMultiThreadDownloadProgressListener onMultiThreadDownloadProgressListener) {
		// 创建消息管理器
		final Handler UIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Without a listener every message is dropped; each value is read back from the
				// Bundle keys written in the pool task.
				if(onMultiThreadDownloadProgressListener != null) {
					int state = msg.getData().getInt("state");
					int fileTotalSize = msg.getData().getInt("fileTotalSize");
					int downloadSize = msg.getData().getInt("downloadSize");
					int threadDownloadSize = msg.getData().getInt("threadDownloadSize");
					int useTime = msg.getData().getInt("useTime");
					onMultiThreadDownloadProgressListener.onDownloadSize(state, params, fileTotalSize, downloadSize, threadDownloadSize, useTime);
				}
			}
		};
		// The Handler above is created before this task so that it binds to the caller's Looper
		// while the checks and transfer run off that thread.
		ThreadPoolUtil.executorService.execute(new Runnable() {
			public void run() {
				// 检查SD卡是否存在
				String sdRootPath = SDCardUtil.SD_PATH;
				// An empty SD_PATH is taken as no SD card and reported as state -1003.
				if(sdRootPath.equals("")) {
					Message msg = new Message();
					msg.getData().putInt("state", -1003);
					msg.getData().putInt("fileTotalSize", 0);
					msg.getData().putInt("downloadSize", 0);
					msg.getData().putInt("threadDownloadSize", 0);
					msg.getData().putInt("useTime", 0);
					UIHandler.sendMessage(msg);
					return;
				}
				// 检测网络
				int netState = CheckNetStateUtil.getNetState(context);
				// A net state of 0 is taken as no connection and reported as -1005.
				if(netState == 0) {
					Message msg = new Message();
					msg.getData().putInt("state", -1005);
					msg.getData().putInt("fileTotalSize", 0);
					msg.getData().putInt("downloadSize", 0);
					msg.getData().putInt("threadDownloadSize", 0);
					msg.getData().putInt("useTime", 0);
					UIHandler.sendMessage(msg);
					return;
				}
				try {
					// saveFilePath is appended directly to the SD root, with no separator added.
					loader = new FileDownloader(context, null, url, sdRootPath + saveFilePath, saveFileName, threadNum);
				} catch (Exception e) {
					e.printStackTrace();
					// A construction failure reports -1004, the same code used when the download
					// itself throws.
					Message msg = new Message();
					msg.getData().putInt("state", -1004);
					msg.getData().putInt("fileTotalSize", 0);
					msg.getData().putInt("downloadSize", 0);
					msg.getData().putInt("threadDownloadSize", 0);
					msg.getData().putInt("useTime", 0);
					UIHandler.sendMessage(msg);
					return;
				}
				// 判断剩余空间是否够用
				if(!SDCardUtil.hasFreeSize(loader.getFileSize())) {
					Message msg = new Message();
					msg.getData().putInt("state", -1002);
					msg.getData().putInt("fileTotalSize", 0);
					msg.getData().putInt("downloadSize", 0);
					msg.getData().putInt("threadDownloadSize", 0);
					msg.getData().putInt("useTime", 0);
					UIHandler.sendMessage(msg);
					return;
				}
				try {
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(Object object, int fileTotalSize, int downloadSize, int threadDownloadSize, int useTime) {
							int state = 0;
							// useTime carries special states: -1 or -2 becomes that state with
							// useTime reset to 0, and any other value passes through with state 0,
							// e.g. useTime 1500 gives state 0, useTime 1500.
							if(-1 == useTime) {
								state = -1;
								useTime = 0;
							} else if (-2 == useTime) {
								state = -2;
								useTime = 0;
							}
							Message msg = new Message();
							msg.getData().putInt("state", state);
							msg.getData().putInt("fileTotalSize", fileTotalSize);
							msg.getData().putInt("downloadSize", downloadSize);
							msg.getData().putInt("threadDownloadSize", threadDownloadSize);
							msg.getData().putInt("useTime", useTime);
							UIHandler.sendMessage(msg);
						}
					});
				} catch(Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.getData().putInt("state", -1004);
					msg.getData().putInt("fileTotalSize", 0);
					msg.getData().putInt("downloadSize", 0);
					msg.getData().putInt("threadDownloadSize", 0);
					msg.getData().putInt("useTime", 0);
					UIHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 是否已经暂停下载
	 * @return
	 */
	public boolean isPause() {
		// Before any loader exists the download counts as paused.
		if(loader == null) {
			return true;
		}
		return loader.isPause();
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		// Calls made before the pool task creates the loader do nothing.
		if(loader != null) {
			loader.pause();
		}
	}

	/**
	 * 继续下载
	 */
	public void resume() {
		if(loader != null) {
			loader.resume();
		}
	}

	/**
	 * 删除下载
	 */
	public void delete() {
		if(loader != null) {
			loader.delete();
		}
	}

	// 获取下载线程数量
	public int getThreadNum() {
		return threadNum;
	}

	// 修改下载线程数量
	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}
}
