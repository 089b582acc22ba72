/*
 * Reads and writes small JSON objects as UTF-8 text files. Both methods synchronize on the class,
 * so a read never overlaps a write made through here. A read never returns null, so callers can
 * look up keys at once.
 */
package com.lantelor.toylite.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件工具: 每个 *.dat 都是一个 JSON 对象的文本文件 (UTF-8)
 */
public class FileUtil {

	/**
	 * 读取 JSON 文件; 文件不存在或内容无效时返回空的 JSONObject (不返回 null)
	 */
	public static synchronized JSONObject readJsonFile(String path) {
		JSONObject json = new JSONObject();
		File file = new File(path);
		// A missing path or a directory gives the empty object.
		if (!file.isFile()) return json;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			String text = out.toString("UTF-8").trim();
			// A blank file also gives the empty object; invalid JSON is logged, and the empty
			// object is returned too.
			if (!text.equals("")) json = new JSONObject(text);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * 保存 JSON 对象到文件, 上级目录不存在时先创建
	 */
	public static synchronized void saveJsonObject(JSONObject json, String path) {
		// A null object writes nothing, and any old file stays as it was.
		if (json == null) return;
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) dir.mkdirs();
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so the whole object replaces the old
			// contents.
			out = new FileOutputStream(file);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
