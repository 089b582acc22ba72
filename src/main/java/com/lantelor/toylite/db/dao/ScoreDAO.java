/*
 * Stores and reads per-item scores in the score table of the user's database, selected by uid
 * through UserDBHelper. Inserts, updates and deletes check the static UserDBHelper.isLock flag
 * shared with the other DAOs. If another write holds it, they return without acting, and they
 * clear it again after closing the database. Reads open and close the database without the flag.
 * get_score adds up the scores per tag for one bb_id.
 */
package com.lantelor.toylite.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.db.UserDBHelper;
import com.lantelor.toylite.db.bean.Score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreDAO {

    private int uid = 0;

    /**
     * @param uid : 用户编号
     * */
    public ScoreDAO(int uid) {
        this.uid = uid;
    }

    /**
     * Unlike KPRecordExtendDAO, no table creation happens here, so the score table must already
     * exist.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = UserDBHelper.getInstance(uid).openDatabase();
        return db;
    }

    private void close(SQLiteDatabase db) {
        UserDBHelper.getInstance(uid).closeDB(db);
    }

    /**
     * Inserts one row from the bean's four fields. The row is dropped if the shared isLock flag is
     * already set.
     */
    public void save(Score score) {
        if (UserDBHelper.isLock == true) {
            return;
        }
        UserDBHelper.isLock = true;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            UserDBHelper.isLock = false;
            return;
        }
        ContentValues values = new ContentValues(4);
        values.put("bb_id", score.getBb_id());
        values.put("itemid", score.getItemid());
        values.put("tag", score.getTag());
        values.put("score", score.getScore());
        db.insert("score", null, values);
        close(db);
        UserDBHelper.isLock = false;
    }

    /**
     * Changes only the score column of rows matching bb_id, itemid and tag together. If no row
     * matches, nothing is inserted, so callers needing a row must save first.
     */
    public void updateScore(Score score) {
        if (UserDBHelper.isLock == true) {
            return;
        }
        UserDBHelper.isLock = true;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            UserDBHelper.isLock = false;
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put("score", score.getScore());
        db.update("score", values, "bb_id=? and itemid=? and tag=?",
                new String[] {
                        String.valueOf(score.getBb_id()), String.valueOf(score.getItemid()),
                        String.valueOf(score.getTag())
                });
        close(db);
        UserDBHelper.isLock = false;
    }

    /**
     * whereClause and whereArgs go straight to SQLiteDatabase.delete; a null whereClause removes
     * every row in the table.
     */
    public void delete(String whereClause, String[] whereArgs) {
        if (UserDBHelper.isLock == true) {
            return;
        }
        UserDBHelper.isLock = true;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            UserDBHelper.isLock = false;
            return;
        }
        db.delete("score", whereClause, whereArgs);
        close(db);
        UserDBHelper.isLock = false;
    }

    /**
     * Any argument may be null to omit that clause. The result is an empty list when the database
     * cannot be opened.
     */
    public List<Score> getList(String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        List<Score> list = new ArrayList<Score>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.query("score", null, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Score mScore = getScore(cursor);
                        list.add(mScore);
                    }
                }
                cursor.close();
            }
            close(db);
        }
        return list;
    }

    /**
     * Returns the sum of score per tag for one bb_id, keyed "p_<tag>". For example, rows for tag 2
     * with scores 30 and 10 give p_2 = 40. Tags without rows have no key.
     */
    public Map<String, Integer> get_score(int bb_id) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String sql = "select sum(score),tag from score where bb_id=? group by tag";
            Cursor cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(bb_id)
            });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        map.put("p_" + cursor.getInt(1), cursor.getInt(0));
                    }
                }
                cursor.close();
            }
            close(db);
        }
        return map;
    }

    /**
     * Converts the cursor's current row. Any missing column is left at 0.
     */
    public Score getScore(Cursor cursor) {
        Score mScore = new Score();

        int bb_id_index = cursor.getColumnIndex("bb_id");
        int bb_id = 0;
        if (bb_id_index >= 0) {
            bb_id = cursor.getInt(bb_id_index);
        }

        int itemid_index = cursor.getColumnIndex("itemid");
        int itemid = 0;
        if (itemid_index >= 0) {
            itemid = cursor.getInt(itemid_index);
        }

        int tag_index = cursor.getColumnIndex("tag");
        int tag = 0;
        if (tag_index >= 0) {
            tag = cursor.getInt(tag_index);
        }

        int score_index = cursor.getColumnIndex("score");
        int score = 0;
        if (score_index >= 0) {
            score = cursor.getInt(score_index);
        }

        mScore.setBb_id(bb_id);
        mScore.setItemid(itemid);
        mScore.setTag(tag);
        mScore.setScore(score);

        return mScore;
    }

}
