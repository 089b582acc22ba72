/*
 * Finds a writable storage root and reports storage sizes. When the class loads, SD_PATH is fixed
 * from getExistSDCardPath. That path is the external storage directory when it is mounted,
 * otherwise the first readable, writable and executable folder under /mnt, otherwise an empty
 * string. The SD size methods look the path up again on each call and multiply StatFs block counts
 * by block size. The ROM methods measure the data directory instead. mkdirs builds the app's
 * folder tree under SD_PATH.
 */
package com.lantelor.toylite.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil
{
	/**
	 * Computed once at class load, so later mount changes do not update it, although the size
	 * methods look the path up again.
	 */
	public static final String SD_PATH = getExistSDCardPath();
	
	private static String getExistSDCardPath() {
		String sdDir = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getPath();
		}
		else {
			sdDir = "/mnt";
			File file = new File(sdDir);

			String tmp = "";
			File[] dirs = file.listFiles();
			// listFiles gives null when /mnt cannot be listed; substituting an empty array makes
			// the loop run zero times.
			if (dirs == null) dirs = new File[0];
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					if (dir.canRead() && dir.canWrite() &&dir.canExecute()) { // 可读,可写,可执行
						tmp = dir.getName();
						sdDir += ("/" + tmp);
						break;
					}
				}
			}
			// No qualifying subfolder was appended, so the result is reported as empty rather than
			// as bare /mnt.
			if ("/mnt".equals(sdDir)) {
				sdDir = "";
			}
		}
		return sdDir;
	}

	public static String getDiskFileDir(Context context) {
		// 已挂载或为不可移除的存储时，优先使用外部文件目录
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			// getExternalFilesDir can return null when that storage is unavailable, so the
			// internal files directory is the fallback.
			File file = context.getExternalFilesDir(null);
			if (null != file) {
				return file.getPath();
			} else {
				// 返回Data目录
				return context.getFilesDir().getPath();
			}
		} else {
			// 返回Data目录
			return context.getFilesDir().getPath();
		}
	}
	
	public static long getSDTotalSize() {
		//取得SDCard文件路径
		String path = getExistSDCardPath();
		// Without a storage path no StatFs can be built, so 0 bytes is reported. Example:
		// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
		if (path.isEmpty()) return 0;
		StatFs stat = new StatFs(path);
		//获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		//获取所有数据块数
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取SD卡的完整空闲大小
	 */
	public static long getSDFreeSize() {
		//取得SDCard文件路径
		String path = getExistSDCardPath();
		if (path.isEmpty()) return 0;
		StatFs stat = new StatFs(path);
		//获取单个数据块的大小(Byte)
		long blockSize = stat.getBlockSize();
		//获取空闲数据块的数量
		long freeBlocks = stat.getAvailableBlocks();
		//返回SD卡空闲大小
		return freeBlocks * blockSize;  //单位Byte
	}

	public static boolean hasFreeSize(long fileSize) {
		long sdFreeSize = getSDFreeSize();
		// The comparison is strict, so a file exactly as large as the free space gives false. With
		// no storage path the free size is 0, so any non-negative size gives false.
		if (fileSize < sdFreeSize) {
			return true;
		}
		else {
			return false;
		}
	}

	public static long getRomTotalSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}

	public static long getRomAvailableSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
	
	public static void mkdirs() {
		// With an empty SD_PATH these paths start at /toylite on the filesystem root. Because
		// mkdirs also creates missing parents, each nested path such as model/image needs only one
		// call.
		File fd = new File(SD_PATH.concat("/toylite"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/model/image"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/model/js"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/video"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/picture"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/music"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/game/js"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/game/image"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/temp"));
		if (!fd.exists()) fd.mkdirs();
		
		fd = new File(SD_PATH.concat("/toylite/log"));
		if (!fd.exists()) fd.mkdirs();
	}
}
