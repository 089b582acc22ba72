/*
 * Reads and writes the game_score table in one uid's database and totals scores per tag. Each
 * method opens the database through getWritableDatabase and releases it through close. save,
 * updateScore and delete are guarded by the shared static UserDBHelper.isLock flag and do nothing
 * when it is already set, while getList and get_game_score read without checking it. Rows are
 * turned into GameScore objects by getGameScore.
 */
package com.lantelor.toylite.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.db.UserDBHelper;
import com.lantelor.toylite.db.bean.GameScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameScoreDAO {

	/**
	 * Picks which user database UserDBHelper opens for every call.
	 */
	private int uid = 0;

	public GameScoreDAO(int uid) {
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
	public void save(GameScore gameScore) {
		// The flag is set before opening and cleared on both branches, so a null database does not
		// leave later writes blocked. A call that finds the flag already true skips its insert
		// entirely.
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues(4);
				values.put("bb_id", gameScore.getBb_id());
				values.put("gid", gameScore.getGid());
				values.put("tag", gameScore.getTag());
				values.put("score", gameScore.getScore());
				db.insert("game_score", null, values);
				close(db);
				UserDBHelper.isLock = false;
			} else {
				UserDBHelper.isLock = false;
			}
		}
	}

	/**
	 * 描述：更新分数。
	 */
	public void updateScore(GameScore gameScore) {
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues(1);
				values.put("score", gameScore.getScore());
				// Matches on the bb_id, gid and tag triple and overwrites only score. If no row
				// has that triple nothing is written, so the first score for a triple has to go
				// through save.
				db.update("game_score", values, "bb_id=? and gid=? and tag=?",
						new String[] {String.valueOf(gameScore.getBb_id()),
						String.valueOf(gameScore.getGid()), String.valueOf(gameScore.getTag())});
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
		// Any whereClause is accepted as given; a null clause deletes every game_score row.
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.delete("game_score", whereClause,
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
	public List<GameScore> getList(String selection, String[] selectionArgs,
	                               String groupBy, String having, String orderBy, String limit) {
		List<GameScore> list = new ArrayList<GameScore>();
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			Cursor cursor = db.query("game_score", null, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						GameScore mGameScore = getGameScore(cursor);
						list.add(mGameScore);
					}
				}
				cursor.close();
			}
			close(db);
		}
		return list;
	}

	/**
	 * 按标签统计分数总和与记录数，键为 "p_" + 标签
	 */
	public Map<String, List<Integer>> get_game_score(int bb_id) {
		Map<String, List<Integer>> map = new HashMap<>();
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Example: rows for this bb_id with tag 3 and scores 5 and 7 produce "p_3" mapped to
			// [12, 2]. A tag with no rows gets no key, and no rows or a null database give an
			// empty map.
			String sql = "select sum(score),count(1),tag from game_score where bb_id=? group by tag";
			Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(bb_id)});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						//获取指定标签数据
						List<Integer> list = new ArrayList<>();
						// Readers depend on list position: index 0 is the sum and index 1 is the
						// count, matching the column order of the select.
						list.add(cursor.getInt(0));
						list.add(cursor.getInt(1));
						map.put("p_" + cursor.getInt(2), list);
					}
				}
				cursor.close();
			}
			close(db);
		}
		return map;
	}

	private GameScore getGameScore(Cursor cursor) {
		GameScore mGameScore = new GameScore();
		int bb_id = 0;
		// A column absent from the cursor (index -1) leaves that field at 0 instead of throwing.
		int bb_id_index = cursor.getColumnIndex("bb_id");
		if (bb_id_index >= 0) {
			bb_id = cursor.getInt(bb_id_index);
		}
		int gid = 0;
		int gid_index = cursor.getColumnIndex("gid");
		if (gid_index >= 0) {
			gid = cursor.getInt(gid_index);
		}
		int tag = 0;
		int tag_index = cursor.getColumnIndex("tag");
		if (tag_index >= 0) {
			tag = cursor.getInt(tag_index);
		}
		int score = 0;
		int score_index = cursor.getColumnIndex("score");
		if (score_index >= 0) {
			score = cursor.getInt(score_index);
		}
		mGameScore.setBb_id(bb_id);
		mGameScore.setGid(gid);
		mGameScore.setTag(tag);
		mGameScore.setScore(score);
		return mGameScore;
	}
}
