package com.lantelor.toylite.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user profile in SD_PATH/toylite/<uid>/user.dat. Missing fields are filled with defaults.
 */
public class UserDat {
	public static final String NICKNAME = "nickname";
	public static final String GENDER = "gender";
	public static final String DESC = "desc";

	private static int _uid = 0;
	private String _save_file = "";
	private JSONObject _user_data = null;

	private static UserDat _instance = null;

	/**
	 * A negative uid returns false and changes nothing. Otherwise the current instance is saved,
	 * and a new one is loaded only if the uid differs.
	 */
	public static boolean NewInstance(int uid) {
		boolean bb = true;;
		if (uid < 0) {
			bb = false;
		}
		else {
			if (null != _instance && _uid >= 0) {
				_instance.save();
			}
			if (_uid != uid) {
				_instance = new UserDat(uid);
			}
		}
		return bb;
	}

	public static UserDat Instance() {
		if (null == _instance) {
			_instance = new UserDat(0);
		}
		return _instance;
	}

	/**
	 * Negative uids are stored as 0. The file is written back right away so the defaults from
	 * checkUserDat exist on disk.
	 */
	public UserDat(int uid) {
		if (uid < 0) uid = 0;
		_uid = uid;
		String rootPath = SDCardUtil.SD_PATH;
		_save_file = rootPath + "/toylite/" + String.valueOf(uid) + "/" + "user.dat";
		_user_data = FileUtil.readJsonFile(_save_file);
		checkUserDat();
		save();
	}

	public void save() {
		if (_uid >= 0 && null != _user_data) {
			FileUtil.saveJsonObject(_user_data, _save_file);
		}
	}

	/**
	 * Only missing keys are filled. Existing values are kept, even if they hold another type.
	 */
	private void checkUserDat() {
		if (!_user_data.has("uid")) {
			try {
				_user_data.put("uid", _uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!_user_data.has(NICKNAME)) {
			try {
				_user_data.put(NICKNAME, "IQ123");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (!_user_data.has(GENDER)) {
			try {
				_user_data.put(GENDER, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (!_user_data.has(DESC)) {
			try {
				_user_data.put(DESC, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getUid() {
		return _uid;
	}

	/**
	 * The change stays in memory until save or the next NewInstance. Returns false if put throws.
	 */
	public boolean setUser(String kk, int vv) {
		boolean b = true;
		try {
			_user_data.put(kk, vv);
		} catch (JSONException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	public boolean setUser(String kk, String vv) {
		boolean b = true;
		try {
			_user_data.put(kk, vv);
		} catch (JSONException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

}
