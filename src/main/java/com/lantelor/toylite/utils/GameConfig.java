/*
 * Keeps two lists of games in one JSON object: finished entries under "download" and in-progress
 * entries under "downloading". The object is read from game_cfg.dat on the SD card when the
 * singleton is first created. Readers turn each list entry into a DGame marked TYPE_DOWNLOAD or
 * TYPE_DOWNLOADING. Writers change the in-memory JSON and then write the whole object back to the
 * file. The static isLock flag makes any write return without effect while another write is
 * running.
 */
package com.lantelor.toylite.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
	private static GameConfig instance = null;
	private JSONObject json = null;
	private static final String filename = SDCardUtil.SD_PATH
			+ "/toylite/game/game_cfg.dat";
	/**
	 * Set for the length of each save or remove, and shared by both lists.
	 */
	private static boolean isLock = false;

	private final String DOWNLOAD = "download";
	private final String DOWNLOADING = "downloading";

	private GameConfig() {
		json = FileUtil.readJsonFile(filename);
		// Makes sure both arrays exist, so later getJSONArray calls on either key find an array.
		check();
	}

	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	private void check() {
		// A missing key becomes an empty array in memory only; the file changes on the next save.
		if (!json.has(DOWNLOAD)) {
			JSONArray jArray = new JSONArray();
			try {
				json.put(DOWNLOAD, jArray);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		if (!json.has(DOWNLOADING)) {
			JSONArray jArray = new JSONArray();
			try {
				json.put(DOWNLOADING, jArray);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	public List<DGame> getDownload() {
		List<DGame> list = new ArrayList<DGame>();
		try {
			JSONArray jArray = json.getJSONArray(DOWNLOAD);
			JSONObject jDownload;
			DGame dGame;
			for (int i = 0; i < jArray.length(); i++) {
				jDownload = jArray.getJSONObject(i);
				dGame = new DGame();
				// An entry without id, name, size or tag throws, and the catch returns the entries
				// read before it.
				dGame.setId(jDownload.getInt(DGame.ID));
				dGame.setName(jDownload.getString(DGame.NAME));
				dGame.setSize(jDownload.getInt(DGame.SIZE));
				dGame.setTag(jDownload.getInt(DGame.TAG));
				dGame.setType(TYPE_DOWNLOAD);
				list.add(dGame);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Linear search by id over a freshly parsed list; returns null when nothing matches and the
	 * first match otherwise.
	 */
	public DGame getDownload(int id) {
		DGame dGame = null;
		List<DGame> list = getDownload();
		for (DGame item : list) {
			if (item.getId() == id) {
				dGame = item;
				break;
			}
		}
		return dGame;
	}

	public List<DGame> getDownloading() {
		List<DGame> list = new ArrayList<DGame>();
		try {
			JSONArray jArray = json.getJSONArray(DOWNLOADING);
			JSONObject jDownload;
			DGame dGame;
			for (int i = 0; i < jArray.length(); i++) {
				jDownload = jArray.getJSONObject(i);
				dGame = new DGame();
				dGame.setId(jDownload.getInt(DGame.ID));
				dGame.setName(jDownload.getString(DGame.NAME));
				// In-progress entries also need downlength, which finished entries do not store.
				dGame.setDownlength(jDownload.getInt(DGame.DOWNLENGTH));
				dGame.setSize(jDownload.getInt(DGame.SIZE));
				dGame.setTag(jDownload.getInt(DGame.TAG));
				dGame.setType(TYPE_DOWNLOADING);
				list.add(dGame);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;
	}

	public DGame getDownloading(int id) {
		DGame dGame = null;
		List<DGame> list = getDownloading();
		for (DGame item : list) {
			if (item.getId() == id) {
				dGame = item;
				break;
			}
		}
		return dGame;
	}

	public void saveDownload(DGame dGame) {
		boolean isExist = false;
		// Returns early, with nothing saved, while another write holds the flag.
		if (isLock)
			return;
		isLock = true;
		try {
			JSONArray jDownload = json.getJSONArray(DOWNLOAD);
			for (int i = 0; i < jDownload.length(); i++) {
				JSONObject item = jDownload.getJSONObject(i);
				// An entry with the same id is updated in place, and otherwise a new one is
				// appended, so saving never adds a second entry for an id already present.
				if (dGame.getId() == item.getInt(DGame.ID)) {
					item.put(DGame.NAME, dGame.getName());
					item.put(DGame.SIZE, dGame.getSize());
					item.put(DGame.TAG, dGame.getTag());
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				JSONObject item = new JSONObject();
				item.put(DGame.ID, dGame.getId());
				item.put(DGame.NAME, dGame.getName());
				item.put(DGame.SIZE, dGame.getSize());
				item.put(DGame.TAG, dGame.getTag());
				jDownload.put(item);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			// The finally block saves and clears the flag even after a JSONException, so changes
			// made before the error are written too.
			save();
			isLock = false;
		}
	}

	public void saveDownloading(DGame dGame) {
		boolean isExist = false;
		if (isLock)
			return;
		isLock = true;
		try {
			JSONArray jDownload = json.getJSONArray(DOWNLOADING);
			for (int i = 0; i < jDownload.length(); i++) {
				JSONObject item = jDownload.getJSONObject(i);
				if (dGame.getId() == item.getInt(DGame.ID)) {
					item.put(DGame.NAME, dGame.getName());
					item.put(DGame.SIZE, dGame.getSize());
					item.put(DGame.DOWNLENGTH, dGame.getDownlength());
					item.put(DGame.TAG, dGame.getTag());
					isExist = true;
					break;
				}
			}

			// Here a new entry also records downlength, the field that separates in-progress
			// entries.
			if (!isExist) {
				JSONObject item = new JSONObject();
				item.put(DGame.ID, dGame.getId());
				item.put(DGame.NAME, dGame.getName());
				item.put(DGame.DOWNLENGTH, dGame.getDownlength());
				item.put(DGame.SIZE, dGame.getSize());
				item.put(DGame.TAG, dGame.getTag());
				jDownload.put(item);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			save();
			isLock = false;
		}
	}

	public void removeDownload(int id) {
		if (isLock)
			return;
		isLock = true;
		try {
			JSONArray jDownload = json.getJSONArray(DOWNLOAD);
			// Rebuilds the array without entries of this id and replaces the old array; removing
			// an absent id rewrites the file unchanged.
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < jDownload.length(); i++) {
				JSONObject item = jDownload.getJSONObject(i);
				if (id != item.getInt(DGame.ID)) {
					jArray.put(item);
				}
			}
			json.put(DOWNLOAD, jArray);
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			save();
			isLock = false;
		}
	}

	public void removeDownloading(int id) {
		if (isLock)
			return;
		isLock = true;
		try {
			JSONArray jDownload = json.getJSONArray(DOWNLOADING);
			JSONArray jArray = new JSONArray();
			for (int i = 0; i < jDownload.length(); i++) {
				JSONObject item = jDownload.getJSONObject(i);
				if (id != item.getInt(DGame.ID)) {
					jArray.put(item);
				}
			}
			json.put(DOWNLOADING, jArray);
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			save();
			isLock = false;
		}
	}

	public void save() {
		// Writes the whole JSON object, with both lists, to filename.
		FileUtil.saveJsonObject(json, filename);
	}

	/**
	 * Holds one list entry, and its string constants are the JSON keys for each stored field.
	 */
	public static class DGame {
		public final static String ID = "id";
		public final static String NAME = "name";
		public final static String DOWNLENGTH = "downlength";
		public final static String SIZE = "size";
		public final static String TAG = "tag";
		/**
		 * type is set by the readers to mark the source list and is not written to the file.
		 */
		private int type;
		private int flag;
		private int id;
		private String name;
		private int size;
		private int tag;
		private int downlength;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getTag() {
			return tag;
		}

		public void setTag(int tag) {
			this.tag = tag;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public int getDownlength() {
			return downlength;
		}

		public void setDownlength(int downlength) {
			this.downlength = downlength;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getFlag() {
			return flag;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}
	}

	/**
	 * Values placed in DGame.type to show which list an entry came from.
	 */
	public final static int TYPE_DOWNLOADING = 1;
	public final static int TYPE_DOWNLOAD = 2;
}
