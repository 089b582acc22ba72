/*
 * Keeps video and game bonus records for one uid and baby_id pair in a JSON file and serves them
 * through a single shared instance. newInstance replaces the instance when the pair changes, and
 * getInstance falls back to the pair 0, 0 if none was made. The constructor reads the file and
 * makes sure the "videos" and "games" arrays exist. Lookups rebuild record lists from the
 * in-memory JSON on each call, while the save methods update or append a record and then write the
 * whole object back to the file.
 */
package com.lantelor.toylite.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubBonusDat {
	private static SubBonusDat instance = null;

	/**
	 * Shared by all instances and both save methods: while one save runs, any other save call
	 * returns at once and its record is not stored.
	 */
	private static boolean isLock = false;

	private String filename = "";

	private JSONObject json = null;

	private final String VIDEOS = "videos";

	private final String GAMES = "games";

	/**
	 * The pair the current instance was built for; newInstance compares against it to decide
	 * whether to reload.
	 */
	private static int _uid = 0;

	private static int _baby_id = 0;

	/**
	 * The file is loaded again only when uid or baby_id changes. Always returns true.
	 */
	public static boolean newInstance(int uid, int baby_id) {
		if (instance == null || _uid != uid || _baby_id != baby_id) {
			_uid = uid;
			_baby_id = baby_id;
			instance = new SubBonusDat(uid, baby_id);
		}
		return true;
	}

	public static SubBonusDat getInstance() {
		if (instance == null) {
			instance = new SubBonusDat(0, 0);
		}
		return instance;
	}

	private SubBonusDat(int uid, int baby_id) {
		// For uid 5 and baby_id 2 this gives SD_PATH + "/toylite/temp/5_2_sub_bonus.dat".
		filename = SDCardUtil.SD_PATH + "/toylite/temp/" + uid + "_" + baby_id
				+ "_sub_bonus.dat";
		json = FileUtil.readJsonFile(filename);
		check();
	}

	/**
	 * Adds an empty array for each missing key, so the getters and save methods can call
	 * getJSONArray on a new or partial file.
	 */
	private void check() {
		if (!json.has(VIDEOS)) {
			JSONArray jArray = new JSONArray();
			try {
				json.put(VIDEOS, jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!json.has(GAMES)) {
			JSONArray jArray = new JSONArray();
			try {
				json.put(GAMES, jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private List<SubVideoBonus> getVideos() {
		List<SubVideoBonus> list = new ArrayList<SubVideoBonus>();
		try {
			JSONArray jArray = json.getJSONArray(VIDEOS);
			// A JSONException on any record ends the loop, and the list then holds only the
			// records parsed before it.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jDownload = jArray.getJSONObject(i);
				SubVideoBonus subVideoBonus = new SubVideoBonus();
				subVideoBonus.id = jDownload.getInt(SubVideoBonus.ID);
				subVideoBonus.num = jDownload.getInt(SubVideoBonus.NUM);
				subVideoBonus.bonus = jDownload.getInt(SubVideoBonus.BONUS);
				subVideoBonus.datetime = jDownload
						.getString(SubVideoBonus.DATETIME);
				list.add(subVideoBonus);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private List<SubGameBonus> getGames() {
		List<SubGameBonus> list = new ArrayList<SubGameBonus>();
		try {
			JSONArray jArray = json.getJSONArray(GAMES);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jDownload = jArray.getJSONObject(i);
				SubGameBonus subGameBonus = new SubGameBonus();
				subGameBonus.id = jDownload.getInt(SubGameBonus.ID);
				subGameBonus.name = jDownload.getString(SubGameBonus.NAME);
				subGameBonus.bonus = jDownload.getInt(SubGameBonus.BONUS);
				subGameBonus.datetime = jDownload
						.getString(SubGameBonus.DATETIME);
				list.add(subGameBonus);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public SubVideoBonus getSubVideoBonus(int id, int num, String datetime) {
		SubVideoBonus subVideoBonus = null;
		List<SubVideoBonus> list = getVideos();
		// A match needs id, num and datetime all equal; the loop does not break, so the last match
		// wins, and null is returned when none match.
		for (SubVideoBonus item : list) {
			if (item.id == id && item.num == num
					&& item.datetime.equals(datetime)) {
				subVideoBonus = item;
			}
		}
		return subVideoBonus;
	}

	public SubGameBonus getSubGameBonus(int id, String datetime) {
		SubGameBonus subGameBonus = null;
		List<SubGameBonus> list = getGames();
		for (SubGameBonus item : list) {
			if (item.id == id && item.datetime.equals(datetime)) {
				subGameBonus = item;
			}
		}
		return subGameBonus;
	}

	public void saveSubVideoBonus(SubVideoBonus subVideoBonus) {
		if (isLock) {
			return;
		}
		isLock = true;
		try {
			boolean isExist = false;
			JSONArray jDownload = json.getJSONArray(VIDEOS);
			for (int i = 0; i < jDownload.length(); i++) {
				JSONObject item = jDownload.getJSONObject(i);
				// Records are keyed by id and num only, so saving an existing pair overwrites its
				// bonus and datetime instead of adding a second record.
				if (subVideoBonus.id == item.getInt(SubVideoBonus.ID)
						&& subVideoBonus.num == item.getInt(SubVideoBonus.NUM)) {
					isExist = true;
					item.put(SubVideoBonus.BONUS, subVideoBonus.bonus);
					item.put(SubVideoBonus.DATETIME, subVideoBonus.datetime);
					break;
				}
			}
			if (!isExist) {
				JSONObject item = new JSONObject();
				item.put(SubVideoBonus.ID, subVideoBonus.id);
				item.put(SubVideoBonus.NUM, subVideoBonus.num);
				item.put(SubVideoBonus.BONUS, subVideoBonus.bonus);
				item.put(SubVideoBonus.DATETIME, subVideoBonus.datetime);
				jDownload.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// any other failure is swallowed; the data is still saved below
		} finally {
			// Runs even after an exception, writing whatever state the JSON reached; the lock is
			// released only after the write.
			save();
			isLock = false;
		}

	}

	public void saveSubGameBonus(SubGameBonus subGameBonus) {
		if (isLock) {
			return;
		}
		isLock = true;
		try {
			boolean isExist = false;
			JSONArray jDownload = json.getJSONArray(GAMES);
			for (int i = 0; i < jDownload.length(); i++) {
				JSONObject item = jDownload.getJSONObject(i);
				// Games are keyed by id alone, and name, bonus and datetime are replaced on a
				// match, so getSubGameBonus then finds the record only with the new datetime.
				if (subGameBonus.id == item.getInt(SubGameBonus.ID)) {
					isExist = true;
					item.put(SubGameBonus.NAME, subGameBonus.name);
					item.put(SubGameBonus.BONUS, subGameBonus.bonus);
					item.put(SubGameBonus.DATETIME, subGameBonus.datetime);
					break;
				}
			}
			if (!isExist) {
				JSONObject item = new JSONObject();
				item.put(SubGameBonus.ID, subGameBonus.id);
				item.put(SubGameBonus.NAME, subGameBonus.name);
				item.put(SubGameBonus.BONUS, subGameBonus.bonus);
				item.put(SubGameBonus.DATETIME, subGameBonus.datetime);
				jDownload.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// any other failure is swallowed; the data is still saved below
		} finally {
			save();
			isLock = false;
		}

	}

	private void save() {
		FileUtil.saveJsonObject(json, filename);
	}

	/**
	 * Plain holder for one video record; its string constants are the JSON keys.
	 */
	public static class SubVideoBonus {

		public final static String ID = "id";

		public final static String NUM = "num";

		public final static String BONUS = "bonus";

		public final static String DATETIME = "datetime";

		public int id;

		public int num;

		public int bonus;

		public String datetime;
	}

	public static class SubGameBonus {

		public final static String ID = "id";

		public final static String NAME = "name";

		public final static String BONUS = "bonus";

		public final static String DATETIME = "datetime";

		public int id;

		public String name;

		public int bonus;

		public String datetime;
	}
}
