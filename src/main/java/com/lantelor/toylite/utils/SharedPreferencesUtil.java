/*
 * Wraps one SharedPreferences file, sp_util, with typed getters and setters for app flags and
 * cached values. Every setter opens a fresh editor and commits synchronously before returning; the
 * editor field only holds the latest one. Search history is kept as one delimited string.
 * is_load_cache_data stores a timestamp per tag to decide whether cached list data is still fresh.
 */
package com.lantelor.toylite.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantelor.toylite.Constants;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private final String FILE_NAME = "sp_util";
	
	public static final String NOVICE_GUIDE_1 = "novice_guide_1";
	public static final String NOVICE_GUIDE_2 = "novice_guide_2";
	public static final String NOVICE_GUIDE_3 = "novice_guide_3";
	public static final String NOVICE_GUIDE_4 = "novice_guide_4";
	
	private static final String INTRODUCE = "introduce";
	
	private static final String MALL_SEARCH_HISTORY = "mall_search_history";
	
	public static final String ICON_PACKAGE = "icon_package";
	public static final String ICON_DOWNLOAD_ZIP_STATUS = "icon_download_cip_status";
	public static final String ICON_TIME_BEGIN = "icon_time_begin";
	public static final String ICON_TIME_END = "icon_time_end";
	
	public static final String OFF_SELL_GOODS_ID = "off_sell_goods_id";
	public SharedPreferencesUtil(Context mContext) {
	    // MODE_MULTI_PROCESS lets values committed by another process be picked up when the file
	    // is opened again.
	    sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
	}
	public int get_intro() {
		return sp.getInt(INTRODUCE, 0);
	}
	public void set_intro(int val) {
		editor = sp.edit();
		editor.putInt(INTRODUCE, val);
		editor.commit();
	}
	
	/**
	 * 获取商城搜索历史
	 */
	public List<String> get_mall_search_history() {
		// Splits on the #1a3# separator and drops empty pieces, so the trailing separator written
		// by the setter adds no blank entry. An unset key gives an empty list.
		List<String> list = new ArrayList<String>();
		String keys = sp.getString(MALL_SEARCH_HISTORY, "");
		if (!keys.equals("")) {
			String[] arr = keys.split("#1a3#");
			for (String key: arr) {
				if (!key.equals("")) list.add(key);
			}
		}
		return list;
	}
	/**
	 * 设置商城搜索历史
	 */
	public void set_mall_search_history(List<String> keys) {
		String str = "";
		for (String key: keys) {
			// Every keyword is followed by the separator; for example, [a, b] is stored as
			// a#1a3#b#1a3#.
			str += (key + "#1a3#");
		}
		editor = sp.edit();
		editor.putString(MALL_SEARCH_HISTORY, str);
		editor.commit();
	}
	
	public boolean is_load_cache_data(int tag_id) {
		boolean b = false;
		long cur_time = System.currentTimeMillis();
		long old_time = sp.getLong("tag_id_"+tag_id, 0);
		LogUtil.record(Constants.TAG, "old_time:" + old_time + ", cur_time:" + cur_time);
		
		// A stored time of 0 means this tag has no timestamp yet. Example: with last 1,000,000 ms
		// and now 1,500,000 ms, 1,600,000 > 1,500,000, so the cache is used.
		if (0 != old_time) {
			//10分钟内，使用本地列表数据
			if (old_time + 600000 > cur_time) b = true;
		}
		// The timestamp is refreshed only on a miss, so the ten-minute window runs from the last
		// miss, not from the latest call.
		if (!b) {
			editor = sp.edit();
			editor.putLong("tag_id_"+tag_id, cur_time);
			editor.commit();
		}
		return b;
	}
	
	/**
	 * 宝宝成绩超过的百分比 (p_surpass), 未记录时为 "0"
	 */
	public String get_record_bb_scord(int uid, int bb_id) {
		return sp.getString("record_bb_score_" + uid + "_" + bb_id, "0");
	}

	public int get_novice_guide(String key) {
		return sp.getInt(key, 0);
	}
	public void set_novice_guide(String key, int val) {
		editor = sp.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	public String get(String key) {
		// Returns null, not an empty string, when the key is absent.
		return sp.getString(key, null);
	}
	
	public void set(String key, String val) {
		editor = sp.edit();
		editor.putString(key, val);
		editor.commit();
	}
}
