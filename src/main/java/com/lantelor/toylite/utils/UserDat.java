/*
 * Stores one user's profile, child scores and video and game history in a JSON object saved as
 * toylite/<uid>/user.dat on storage. A single shared instance is switched by NewInstance, which
 * saves the current object before building one for another uid. The constructor fills in missing
 * defaults and writes the file at once. Profile and score setters change only memory, while the
 * history savers write immediately. Child details combine local bb values with UserInfoUtil data,
 * and flower counts come from BonusFlowerUtil.
 */
package com.lantelor.toylite.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDat {
	public static final String NICKNAME = "nickname";
	public static final String GENDER = "gender";
	public static final String DESC = "desc";
	/** 宝贝的本地数据 (setBB 写入的 p_* 分数和 level) */
	public static final String BB = "bb";
	public static final String LEVEL = "level";
	public static final String VIDEO_HIS = "video_his";
	public static final String GAME_HIS = "game_his";
	/**
	 * getPropScores returns scores in this order, so index 0 is p_math and index 4 is p_usual.
	 */
	private static final String[] PROPS = {"p_math", "p_lang", "p_arts", "p_music", "p_usual"};

	/**
	 * Static and set by every constructor call, so it holds the uid of the most recently built
	 * object, which need not be _instance's.
	 */
	private static int _uid = 0;
	private String _save_file = "";
	private JSONObject _user_data = null;

	private static UserDat _instance = null;

	public static boolean NewInstance(int uid) {
		boolean bb = true;;
		// A negative uid is refused and leaves the current instance untouched.
		if (uid < 0) {
			bb = false;
		}
		else {
			if (null != _instance && _uid >= 0) {
				_instance.save();
			}
			// A new object is built only when the uid differs from the last one constructed; the
			// same uid keeps the existing object and its in-memory data.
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

	public UserDat(int uid) {
		// A negative uid is clamped to 0, so it shares the file toylite/0/user.dat.
		if (uid < 0) uid = 0;
		_uid = uid;
		String rootPath = SDCardUtil.SD_PATH;
		_save_file = rootPath + "/toylite/" + String.valueOf(uid) + "/" + "user.dat";
		_user_data = FileUtil.readJsonFile(_save_file);
		checkUserDat();
		// Saving right away writes the defaults that checkUserDat filled in, which creates the
		// file for a new uid.
		save();
	}

	public void save() {
		if (_uid >= 0 && null != _user_data) {
			FileUtil.saveJsonObject(_user_data, _save_file);
		}
	}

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

		try {
			// These three entries must exist because setBB and the history savers use
			// getJSONObject and getJSONArray, which throw when the key is missing.
			if (!_user_data.has(BB)) _user_data.put(BB, new JSONObject());
			if (!_user_data.has(VIDEO_HIS)) _user_data.put(VIDEO_HIS, new JSONArray());
			if (!_user_data.has(GAME_HIS)) _user_data.put(GAME_HIS, new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getUid() {
		return _uid;
	}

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

	/**
	 * 当前宝贝的信息: 先取本地 bb 里 setBB 写过的值, 其余取 UserInfoUtil 中当前宝贝的数据
	 * ("bb_id" 对应 "bbid", "nickname" 对应 "bb_nick"). 没有时返回 null.
	 */
	public Object getBB(String key) {
		JSONObject bb = _user_data.optJSONObject(BB);
		if (bb != null && bb.has(key)) {
			return bb.opt(key);
		}
		String bbKey = key;
		if (key.equals("bb_id")) bbKey = "bbid";
		else if (key.equals(NICKNAME)) bbKey = "bb_nick";
		return UserInfoUtil.getInstance().getBBinfoByKey(bbKey);
	}

	/**
	 * The change stays in memory until save.
	 */
	public boolean setBB(String kk, int vv) {
		boolean b = true;
		try {
			// A failure here, such as bb not being an object, is returned as false instead of
			// being thrown.
			_user_data.getJSONObject(BB).put(kk, vv);
		} catch (JSONException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * 五项分数: 数学, 语言, 艺术, 音乐, 认知 (返回新数组)
	 */
	public int[] getPropScores() {
		JSONObject bb = _user_data.optJSONObject(BB);
		int[] scores = new int[PROPS.length];
		for (int i = 0; i < PROPS.length; i++) {
			scores[i] = bb == null ? 0 : bb.optInt(PROPS[i], 0);
		}
		return scores;
	}

	/**
	 * 由五项分数重新计算等级: 每满100分升一级, 从1级开始
	 */
	public void set_level() {
		int total = 0;
		for (int score : getPropScores()) {
			total += score;
		}
		// Example: scores 80, 60, 40, 50 and 20 total 250, giving level 250/100 + 1 = 3. Totals
		// from 0 to 99 stay at level 1.
		setBB(LEVEL, total / 100 + 1);
	}

	public int get_level() {
		JSONObject bb = _user_data.optJSONObject(BB);
		// Falls back to level 1 when bb or its level entry is missing, matching the lowest level
		// set_level can produce.
		return bb == null ? 1 : bb.optInt(LEVEL, 1);
	}

	/**
	 * 当前宝贝的小红花数目
	 */
	public int get_bonus() {
		return BonusFlowerUtil.getInstance().get_bonus();
	}

	/**
	 * 当前宝贝今天得到的小红花数目
	 */
	public int get_nowday_bonus() {
		int count = 0;
		for (int tag : BonusFlowerUtil.getInstance().get_bonus_tag()) {
			// Counts only the entries of the flower tag list that equal 1.
			if (tag == 1) count++;
		}
		return count;
	}

	private JSONObject find_his(JSONArray his, String idKey, int id, int num, int tag) {
		if (his == null) return null;
		for (int i = 0; i < his.length(); i++) {
			JSONObject item = his.optJSONObject(i);
			// optInt gives 0 for a missing field, so an item lacking the id field matches an id of
			// 0. A negative num skips the episode check.
			if (item != null && item.optInt(idKey) == id && item.optInt("tag") == tag
					&& (num < 0 || item.optInt("episodeid") == num)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 保存视频观看记录 (按 tvid, episodeid, tag 区分), 立即写入文件
	 */
	public void save_video_his(int tvid, int episodeid, int tag, String name, int bonus, String kps, int progress, String datetime) {
		try {
			JSONArray his = _user_data.getJSONArray(VIDEO_HIS);
			JSONObject item = find_his(his, "tvid", tvid, episodeid, tag);
			// When no entry with the same tvid, episodeid and tag exists, a new one is appended;
			// otherwise the found entry is updated in place.
			if (item == null) {
				item = new JSONObject();
				item.put("tvid", tvid);
				item.put("episodeid", episodeid);
				item.put("tag", tag);
				his.put(item);
			}
			item.put("name", name);
			item.put("bonus", bonus);
			item.put("kps", kps);
			item.put("progress", progress);
			item.put("datetime", datetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSON error, so any fields changed before the error are still written.
		save();
	}

	/**
	 * 上次播放到的秒数, 没有记录时为 0
	 */
	public int get_video_his_progress(int tvid, int episodeid, int tag) {
		JSONObject item = find_his(_user_data.optJSONArray(VIDEO_HIS), "tvid", tvid, episodeid, tag);
		return item == null ? 0 : item.optInt("progress", 0);
	}

	public boolean is_exist_video_his(int tvid, int episodeid, int tag) {
		return find_his(_user_data.optJSONArray(VIDEO_HIS), "tvid", tvid, episodeid, tag) != null;
	}

	/**
	 * 保存游戏访问记录 (按 id, tag 区分), 立即写入文件
	 */
	public void save_game_his(int id, int tag, String name, int bonus, String datetime) {
		try {
			JSONArray his = _user_data.getJSONArray(GAME_HIS);
			// Passing -1 turns off the episodeid check, so game entries are matched on id and tag
			// only.
			JSONObject item = find_his(his, "id", id, -1, tag);
			if (item == null) {
				item = new JSONObject();
				item.put("id", id);
				item.put("tag", tag);
				his.put(item);
			}
			item.put("name", name);
			item.put("bonus", bonus);
			item.put("datetime", datetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		save();
	}

}
