/*
 * Keeps app settings and login details in one JSON object, read from config.dat under
 * SDCardUtil.SD_PATH when the single instance is first built and written back only by save(). Each
 * getter looks up a fixed key and falls back to 0 or "" when the key is absent or its value can't
 * be read as the asked type. Each setter changes only the in-memory object, so callers set values
 * and then call save() to keep them across restarts; reset_user_login_data does both.
 */
package com.lantelor.toylite.utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDat {
	/**
	 * Keys for the novice-guide flags: get_novice_guide and set_novice_guide accept only these
	 * thirteen values as type and use the value itself as the JSON key.
	 */
	public static final String NOVICE_GUIDE_1 = "bb_data_tab";
	public static final String NOVICE_GUIDE_2 = "bb_data_share";
	public static final String NOVICE_GUIDE_3 = "add_bb";
	public static final String NOVICE_GUIDE_4 = "child_to_parent";
	public static final String NOVICE_GUIDE_5 = "bonus_flowers";
	public static final String NOVICE_GUIDE_6 = "novice_guide_6";
	public static final String NOVICE_GUIDE_7 = "novice_guide_7";
	public static final String NOVICE_GUIDE_8 = "novice_guide_8";
	public static final String NOVICE_GUIDE_9 = "novice_guide_9";
	public static final String NOVICE_GUIDE_10 = "novice_guide_100";
	public static final String NOVICE_GUIDE_11 = "novice_guide_117";
	public static final String NOVICE_GUIDE_12 = "novice_guide_1203";
	public static final String NOVICE_GUIDE_13 = "novice_guide_1303";
	/**
	 * Created lazily by getInstance; the private constructor means every caller shares this one
	 * object and its JSON.
	 */
	private static ConfigDat instance = null;
	private final String path ;
	/**
	 * The first call builds the instance and reads the file; later calls return the same object
	 * and never reread it, so later edits to config.dat on disk are not seen.
	 */
	public static ConfigDat getInstance(){
		if(instance == null){
			instance = new ConfigDat();
		}
		return instance;
	}


	private ConfigDat(){
		path = SDCardUtil.SD_PATH.concat("/toylite" + "/config.dat");

		// The whole file is loaded only here, so every getter works on this snapshot plus any
		// later setter changes.
		this.json = FileUtil.readJsonFile(path);
	}

	/**
	 * Key names as stored in config.dat; changing a string here makes values saved under the old
	 * key unreachable.
	 */
	private final String UID = "uid";
	private final String LOGIN_TYPE = "login_type";
	private final String ACCOUNT = "account";
	private final String PWD = "pwd";

	private final String FRESH_TOKEN = "fresh_token";

	private final String EXPIRES_IN = "expires_in";
	private final String BONUS_TEXT = "bonus_text";
	private final String DB_LAST_UPDATE_TIME = "db_last_update_time";
	private final String USER_DAT_LAST_UPDATE_TIME = "user_dat_last_update_time";

	private final String QUTH_LOGIN_TIME = "auth_login_time";
	private final String USER_LOGO = "user_logo";
	private final String SSID = "ssid";

	private final String REGISTER = "register";
	private final String NOTICE_SHOW_DATE = "notice_show_date";
	private final String NEWBIE_DISCOUNT = "newbie_discount";
	private final String DOWNLOAD_VIDEO_ONLY_IN_WIFI = "download_video_only_in_wifi";

	/**
	 * State shared by every accessor; it is assigned only in the constructor, and save() writes it
	 * out as a whole.
	 */
	private JSONObject json;

	/**
	 * Returns 0 when no uid is stored, which is also what reset_user_login_data writes, so a
	 * cleared uid and a never-set uid look the same.
	 */
	public int getUid() {
		int uid = 0;
		if (json.has(UID)) {
			try {
				uid = json.getInt(UID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return uid;
	}

	/**
	 * Only the in-memory JSON changes; call save() to write it to config.dat.
	 */
	public void setUid(int uid) {
		try {
			json.put(UID, uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSSID() {
		String ssid = "";
		if (json.has(SSID)) {
			try {
				ssid = json.getString(SSID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ssid;
	}

	public void setSSID(String ssid){
		try {
			json.put(SSID, ssid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getLoginType(){
		int login_type = 0;
		if (json.has(LOGIN_TYPE)) {
			try {
				login_type = json.getInt(LOGIN_TYPE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return login_type;
	}

	public void setLoginType(int login_type){
		try {
			json.put(LOGIN_TYPE, login_type);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public String getAccount(){
		String account = "";
		if (json.has(ACCOUNT)) {
			try {
				account = json.getString(ACCOUNT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return account;
	}

	public void setAccount(String account){
		try {
			json.put(ACCOUNT, account);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public String getPwd() {
		String pwd = "";
		if (json.has(PWD)) {
			try {
				pwd = json.getString(PWD);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pwd;
	}
	public void setPwd(String pwd){
		try {
			json.put(PWD, pwd);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public int getRegister(){
		int register = 0;
		if (json.has(REGISTER)) {
			try {
				register = json.getInt(REGISTER);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return register;
	}

	public void setRegister(int register){
		try {
			json.put(REGISTER, register);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
	public String getFreshToken() {
		String fresh_token = "";
		if (json.has(FRESH_TOKEN)){
			try {
				fresh_token = json.getString(FRESH_TOKEN);
			} catch (JSONException e){
				e.printStackTrace();
			}

		}
		return fresh_token;
	}

	public void setFreshToken(String fresh_token){
		try {
			json.put(FRESH_TOKEN, fresh_token);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public int getExpiresIn(){
		int expires_in = 0;
		if (json.has(EXPIRES_IN)) {
			try {
				expires_in = json.getInt(EXPIRES_IN);
			} catch (JSONException e){
				e. printStackTrace();
			}
		}
		return expires_in;
	}

	public void setExpiresIn(int expires_in) {
		try {
			json.put(EXPIRES_IN, expires_in);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public String get_user_logo(){
		String logo = "";
		if (json.has(USER_LOGO)){
			try {
				logo = json.getString(USER_LOGO);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return logo;
	}

	public void set_user_logo(String user_logo){
		try {
			json.put(USER_LOGO, user_logo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read with getLong rather than getInt, so values beyond the int range come back whole.
	 */
	public long getAuthLoginTime() {
		long login_time = 0;
		if (json.has(QUTH_LOGIN_TIME)){
			try {
				login_time = json.getLong(QUTH_LOGIN_TIME);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return login_time;
	}

	public void setAuthLoginTime(long login_time){
		try {
			json.put(QUTH_LOGIN_TIME, login_time);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}


	public int get_newbie_discount(){
		int newbie_discount = 0;
		if (json.has(NEWBIE_DISCOUNT)){
			try {
				newbie_discount = json.getInt(NEWBIE_DISCOUNT);
			} catch (JSONException e){
				e.printStackTrace();
			}

		}
		return newbie_discount;
	}

	public void set_newbie_discount(int newbie_discount){
		try {
			json.put(NEWBIE_DISCOUNT, newbie_discount);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}



	/**
	 * 是否只在WiFi下下载视频 (1: 是)
	 */
	public int get_download_video_only_in_wifi(){
		// A missing key gives 0, so the WiFi-only setting is off until a 1 is stored.
		int val = 0;
		if (json.has(DOWNLOAD_VIDEO_ONLY_IN_WIFI)){
			try {
				val = json.getInt(DOWNLOAD_VIDEO_ONLY_IN_WIFI);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return val;
	}

	/**
	 * Stored as the given string, unparsed, so the caller decides the format.
	 */
	public void put_db_last_update_time(String db_last_update_time){
		try {
			json.put(DB_LAST_UPDATE_TIME, db_last_update_time);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	public void put_user_dat_last_update_time(String user_dat_last_update_time){
		try {
			json.put(USER_DAT_LAST_UPDATE_TIME, user_dat_last_update_time);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the int stored under type when type is one of the NOVICE_GUIDE_ constants, and 0 for
	 * a missing key, an unreadable value or any other string; a null type makes the String switch
	 * throw NullPointerException, which is not caught.
	 */
	public int get_novice_guide(String type){
		int val = 0;
		// Unlike the other getters, a JSONException here is dropped without printing, and val
		// stays 0.
		try {
			switch (type){
				// Each case reads the key equal to its own label, e.g. type "add_bb" reads
				// json["add_bb"]; the switch only limits which keys may be read.
				case NOVICE_GUIDE_1:
					if (json.has(NOVICE_GUIDE_1)){
						val = json.getInt(NOVICE_GUIDE_1);
					}
					break;
				case NOVICE_GUIDE_2:
					if (json.has(NOVICE_GUIDE_2)){
						val = json.getInt(NOVICE_GUIDE_2);
					}
					break;
				case NOVICE_GUIDE_3:
					if (json.has(NOVICE_GUIDE_3)){
						val = json.getInt(NOVICE_GUIDE_3);
					}
					break;
				case NOVICE_GUIDE_4:
					if (json.has(NOVICE_GUIDE_4)){
						val = json.getInt(NOVICE_GUIDE_4);
					}
					break;
				case NOVICE_GUIDE_5:
					if (json.has(NOVICE_GUIDE_5)){
						val = json.getInt(NOVICE_GUIDE_5);
					}
					break;
				case NOVICE_GUIDE_6:
					if (json.has(NOVICE_GUIDE_6)){
						val = json.getInt(NOVICE_GUIDE_6);
					}
					break;
				case NOVICE_GUIDE_7:
					if (json.has(NOVICE_GUIDE_7)){
						val = json.getInt(NOVICE_GUIDE_7);
					}
					break;
				case NOVICE_GUIDE_8:
					if (json.has(NOVICE_GUIDE_8)){
						val = json.getInt(NOVICE_GUIDE_8);
					}
					break;
				case NOVICE_GUIDE_9:
					if (json.has(NOVICE_GUIDE_9)){
						val = json.getInt(NOVICE_GUIDE_9);
					}
					break;
				case NOVICE_GUIDE_10:
					if (json.has(NOVICE_GUIDE_10)){
						val = json.getInt(NOVICE_GUIDE_10);
					}
					break;
				case NOVICE_GUIDE_11:
					if (json.has(NOVICE_GUIDE_11)){
						val = json.getInt(NOVICE_GUIDE_11);
					}
					break;
				case NOVICE_GUIDE_12:
					if (json.has(NOVICE_GUIDE_12)){
						val = json.getInt(NOVICE_GUIDE_12);
					}
					break;
				case NOVICE_GUIDE_13:
					if (json.has(NOVICE_GUIDE_13)){
						val = json.getInt(NOVICE_GUIDE_13);
					}
					break;
				default:
					break;
			}
		} catch (JSONException e) {
		}
		return val;
	}
	/**
	 * Stores novice_guide under type only when type matches one of the constants; any other string
	 * is ignored, and nothing reaches disk until save().
	 */
	public void set_novice_guide(String type, int novice_guide){
		try {
			switch (type){
				case NOVICE_GUIDE_1:
					json.put(NOVICE_GUIDE_1, novice_guide);
					break;
				case NOVICE_GUIDE_2:
					json.put(NOVICE_GUIDE_2, novice_guide);
					break;
				case NOVICE_GUIDE_3:
					json.put(NOVICE_GUIDE_3, novice_guide);
					break;
				case NOVICE_GUIDE_4:
					json.put(NOVICE_GUIDE_4, novice_guide);
					break;
				case NOVICE_GUIDE_5:
					json.put(NOVICE_GUIDE_5, novice_guide);
					break;
				case NOVICE_GUIDE_6:
					json.put(NOVICE_GUIDE_6, novice_guide);
					break;
				case NOVICE_GUIDE_7:
					json.put(NOVICE_GUIDE_7, novice_guide);
					break;
				case NOVICE_GUIDE_8:
					json.put(NOVICE_GUIDE_8, novice_guide);
					break;
				case NOVICE_GUIDE_9:
					json.put(NOVICE_GUIDE_9, novice_guide);
					break;
				case NOVICE_GUIDE_10:
					json.put(NOVICE_GUIDE_10, novice_guide);
					break;
				case NOVICE_GUIDE_11:
					json.put(NOVICE_GUIDE_11, novice_guide);
					break;
				case NOVICE_GUIDE_12:
					json.put(NOVICE_GUIDE_12, novice_guide);
					break;
				case NOVICE_GUIDE_13:
					json.put(NOVICE_GUIDE_13, novice_guide);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns true unless the stored string equals today's date formatted with yyyy-MM-dd, so
	 * after set_notice_date it returns false until the formatted date changes.
	 */
	public boolean is_show_notice(){
		String  old_notice_date = "";
		if (json.has(NOTICE_SHOW_DATE)){
			try {
				old_notice_date = json.getString(NOTICE_SHOW_DATE);
			} catch (JSONException e){
				e.printStackTrace();
			}

		}
		String now_notice_date = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
		return !now_notice_date.equals(old_notice_date);
	}

	/**
	 * Uses the same pattern as is_show_notice so both strings match on the same day; like the
	 * setters, it does not call save().
	 */
	public void set_notice_date(){
		String now_notice_date = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
		try {
			json.put(NOTICE_SHOW_DATE, now_notice_date);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}


	/**
	 * Clears uid, login type, account, pwd, fresh token, expiry, logo, ssid and register, then
	 * saves; auth login time, newbie discount, the novice-guide flags, the notice date and the
	 * update times are left as they are. getInstance() reaches this same object, since the private
	 * constructor allows no other instance.
	 */
	public void reset_user_login_data(){
		ConfigDat.getInstance().setUid(0);
		ConfigDat.getInstance().setLoginType(0);
		ConfigDat.getInstance().setAccount("");
		ConfigDat.getInstance().setPwd("");
		ConfigDat.getInstance().setFreshToken("");
		ConfigDat.getInstance().setExpiresIn(0);
		ConfigDat.getInstance().set_user_logo("");
		ConfigDat.getInstance().setSSID("");
		ConfigDat.getInstance().setRegister(0);
		ConfigDat.getInstance().save();
	}
	/**
	 * Writes the whole JSON object to path via FileUtil; setter changes made since the last save
	 * are lost if the process ends first.
	 */
	public void save(){
		FileUtil.saveJsonObject(json,path);
	}
}
