/*
 * Keeps download progress, meaning the bytes done for each URL and thread id, in one SQLite table
 * on the SD card. Every method goes through open(), which shares one static connection across all
 * instances. FileDownloader calls save() to create the rows, then update() to change them, and
 * delete() once the download is complete or removed.
 */
package com.lantelor.toylite.multithreaddownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.utils.SDCardUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 多线程下载的进度记录(SQLite, SD卡上的Constants.MULTI_THREAD_DOWNLOAD_DB):
 * 每个下载地址的每个线程已下载的字节数。
 */
public class FileService {
	/**
	 * Static, so all instances and threads share one connection.
	 */
	private static SQLiteDatabase db;
	private static String dbPath;

	public FileService(Context context) {
		open();
	}

	/**
	 * Synchronized so that concurrent callers do not open the database twice. It reopens when the
	 * connection was closed or the configured path has changed.
	 */
	private static synchronized SQLiteDatabase open() {
		String path = SDCardUtil.SD_PATH + Constants.MULTI_THREAD_DOWNLOAD_DB;
		if (db == null || !db.isOpen() || !path.equals(dbPath)) {
			new File(path).getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
			dbPath = path;
		}
		return db;
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 * @return 线程id -> 已下载长度
	 */
	public Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		// The URL is passed as a bound argument, so quotes in it cannot break the query.
		Cursor cursor = open().rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});
		try {
			while (cursor.moveToNext()) {
				// If a thread id has several rows, the last row read wins.
				data.put(cursor.getInt(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度(先删除该地址的旧记录)
	 */
	public void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase database = open();
		// The delete and the inserts are committed together. If an exception is thrown,
		// endTransaction rolls back without setTransactionSuccessful and the old rows stay.
		database.beginTransaction();
		try {
			database.delete("filedownlog", "downpath=?", new String[]{path});
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("downpath", path);
				values.put("threadid", entry.getKey());
				values.put("downlength", entry.getValue());
				database.insert("filedownlog", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 实时更新某条线程已经下载的文件长度
	 */
	public void update(String path, int threadId, int pos) {
		ContentValues values = new ContentValues();
		values.put("downlength", pos);
		// Changes only rows that already exist. With no row for this URL and thread, nothing is
		// written, so save() has to run first.
		open().update("filedownlog", values, "downpath=? and threadid=?", new String[]{path, String.valueOf(threadId)});
	}

	/**
	 * 删除该地址的下载记录
	 */
	public void delete(String path) {
		open().delete("filedownlog", "downpath=?", new String[]{path});
	}
}
