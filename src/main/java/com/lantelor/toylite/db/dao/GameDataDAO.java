/*
 * Reads and writes rows of the game_data table in the database that UserDBHelper provides for one
 * uid. Every method opens that database through getWritableDatabase and hands it back through
 * close when done. save, update and delete first check and set the shared static
 * UserDBHelper.isLock flag, and clear it afterwards. If the flag is already set, the call returns
 * without writing. getList does not look at the flag and turns each row into a GameData through
 * getGameData.
 */
package com.lantelor.toylite.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.db.UserDBHelper;
import com.lantelor.toylite.db.bean.GameData;

import java.util.ArrayList;
import java.util.List;

public class GameDataDAO {

	/**
	 * Selects which per-user database every call opens; it is fixed at construction.
	 */
	private int uid = 0;

	public GameDataDAO(int uid) {
		this.uid = uid;
	}

	/*-----------------------------------------------------获取数据库对象---------------------------------------------------------*/
	/**
	 * 描述：获取可读写SQLiteDatabase对象。
	 */
	private SQLiteDatabase getWritableDatabase() {
		UserDBHelper mUserDBHelper = UserDBHelper.getInstance(uid);
		return mUserDBHelper.openDatabase();
	}

	/**
	 * 描述：关闭数据库。
	 */
	private void close(SQLiteDatabase db) {
		UserDBHelper mUserDBHelper = UserDBHelper.getInstance(uid);
		mUserDBHelper.closeDB(db);
	}

	/*-----------------------------------------------------增删改查---------------------------------------------------------*/
	/**
	 * 描述：保存对象。
	 */
	public void save(GameData gameData) {
		// When another write holds the flag, this save is dropped without retry or error. The flag
		// is cleared on both branches, so it is released whether or not a database was obtained.
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues(3);
				values.put("bb_id", gameData.getBb_id());
				values.put("gid", gameData.getGid());
				values.put("data", gameData.getData());
				db.insert("game_data", null, values);
				close(db);
				UserDBHelper.isLock = false;
			} else {
				UserDBHelper.isLock = false;
			}
		}
	}

	/**
	 * 描述：更新用户数据。
	 */
	public void update(GameData gameData) {
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues(1);
				values.put("data", gameData.getData());
				// Only data changes, with bb_id and gid acting as the key. A game with no existing
				// row is left untouched rather than inserted, so a first write has to go through
				// save.
				db.update("game_data", values, "bb_id=? and gid=?",
						new String[] {String.valueOf(gameData.getBb_id()),
						String.valueOf(gameData.getGid())});
				close(db);
				UserDBHelper.isLock = false;
			} else {
				UserDBHelper.isLock = false;
			}
		}
	}

	/**
	 * 描述：删除数据。
	 */
	public void delete(String whereClause, String[] whereArgs) {
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// whereClause and whereArgs are passed straight to SQLiteDatabase.delete, so a
				// null whereClause removes every row of game_data.
				db.delete("game_data", whereClause,
						whereArgs);
				close(db);
				UserDBHelper.isLock = false;
			} else {
				UserDBHelper.isLock = false;
			}
		}
	}

	/**
	 * 描述：查询数据列表。
	 */
	public List<GameData> getList(String selection, String[] selectionArgs,
	                              String groupBy, String having, String orderBy, String limit) {
		List<GameData> list = new ArrayList<GameData>();
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// A null column list returns all columns. Each row becomes a GameData, and an empty
			// result or a null database or cursor yields an empty list, never null.
			Cursor cursor = db.query("game_data", null, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						GameData mGameData = getGameData(cursor);
						list.add(mGameData);
					}
				}
				cursor.close();
			}
			close(db);
		}
		return list;
	}
	/*-----------------------------------------------------参数提取---------------------------------------------------------*/

	/**
	 * 获取 GameData数据
	 */
	public GameData getGameData(Cursor cursor) {
		GameData mGameData = new GameData();
		int _bb_id = 0;
		// getColumnIndex returns -1 when a column is absent, so a missing bb_id, gid or data
		// column leaves 0, 0 or the empty string respectively.
		int bb_id_index = cursor.getColumnIndex("bb_id");
		if (bb_id_index >= 0) {
			_bb_id = cursor.getInt(bb_id_index);
		}
		int _gid = 0;
		int gid_index = cursor.getColumnIndex("gid");
		if (gid_index >= 0) {
			_gid = cursor.getInt(gid_index);
		}
		String data = "";
		int data_index = cursor.getColumnIndex("data");
		if (data_index >= 0) {
			data = cursor.getString(data_index);
		}
		mGameData.setBb_id(_bb_id);
		mGameData.setGid(_gid);
		mGameData.setData(data);
		return mGameData;
	}

}
