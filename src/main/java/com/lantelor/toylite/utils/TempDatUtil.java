/*
 * Keeps loose app-wide values in one JSON object mirrored to tmp.dat under toylite/tmp on storage.
 * The lazy singleton reads the file once, at construction. After that, reads and writes go to the
 * in-memory object, and save rewrites the whole file. Missing keys read back as 0 or an empty
 * string. Most setters save at once, but set_start_up_ad_status changes only memory until save is
 * called.
 */
package com.lantelor.toylite.utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TempDatUtil {
	public static final String GUEST_ID = "guest_id";
	public static final String GUEST_DATE = "guest_date";
	
	private static TempDatUtil instance = null;
	private String filename = null;
	private JSONObject json = null;
	
	public static TempDatUtil getInstance() {
		if (null == instance) {
			instance = new TempDatUtil();
		}
		return instance;
	}
	
	private TempDatUtil() {
		String path = SDCardUtil.SD_PATH + "/toylite/tmp";
		File df = new File(path);
		// toylite/tmp is not among the folders SDCardUtil.mkdirs creates, so it is made here
		// before the file path is used.
		if (!df.exists()) df.mkdirs();
		filename = path + "/tmp.dat";
		json = FileUtil.readJsonFile(filename);
	}

	private final String START_UP_ADVERT_STATUS = "start_up_ad_status";
	private final String START_UP_ADVERT_CONTENT = "start_up_ad_content";

	public int get_start_up_ad_status() {
		int status = 0;
		if (json.has(START_UP_ADVERT_STATUS)) {
			try {
				status = json.getInt(START_UP_ADVERT_STATUS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public void set_start_up_ad_status(int status) {
		try {
			json.put(START_UP_ADVERT_STATUS, status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String get_start_up_content() {
		String content = "";
		if (json.has(START_UP_ADVERT_CONTENT)) {
			try {
				content = json.getString(START_UP_ADVERT_CONTENT);
				// The string getters also call save, so every successful read rewrites the file.
				save();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	public void set_start_up_content(String content) {
		try {
			json.put(START_UP_ADVERT_CONTENT, content);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String get_feedback(int uid) {
		String content = "";
		if (json.has("feedback_" + uid)) {
			try {
				content = json.getString("feedback_" + uid);
				save();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	public void set_feedback(int uid, String content) {
		try {
			json.put("feedback_" + uid, content);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 宝宝圈成员列表 (服务器返回的原始数据)
	 */
	public String get_relation_list(int uid) {
		// Goes through get, so a uid with no stored list yields an empty string rather than null.
		return get("relation_list_" + uid);
	}

	public void set_relation_list(int uid, String content) {
		set("relation_list_" + uid, content);
	}

	public String get(String key) {
		String content = "";
		if (json.has(key)) {
			try {
				content = json.getString(key);
				save();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	public void set(String key, String val) {
		try {
			json.put(key, val);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void save() {
		FileUtil.saveJsonObject(json, filename);
	}
}
