package com.lantelor.toylite.multithreaddownload;

/**
 * 下载进度监听接口
 */
public interface DownloadProgressListener {
	// 进度更新方法
    public void onDownloadSize(Object object, int fileTotalSize, int downloadSize, int threadDownloadSize, int useTime);
}
