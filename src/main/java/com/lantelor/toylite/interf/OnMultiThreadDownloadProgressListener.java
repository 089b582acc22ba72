/*
 * Callback with one method that takes five ints and one untyped Object on each call.
 */
package com.lantelor.toylite.interf;

public interface OnMultiThreadDownloadProgressListener {
    // 线程索引，分片对象，已下载分片大小，分片总大小，总进度百分比，状态
    void onDownloadSize(int td_index, Object object, int size, int fileSize, int rate, int state);
}
