/*
 * Stores and reads a user's knowledge-point records in the kp_record_extend table through that
 * user's UserDBHelper, and builds summaries from them. Every method opens the database through
 * getWritableDatabase, which also creates the table if needed, and closes it before returning.
 * Writes share the static UserDBHelper.isLock flag: when another write holds it, the call returns
 * without touching the table. Reads ignore the flag. The summary methods return fixed-size arrays
 * or maps of per-tag strings, so callers get a usable result even when the database cannot be
 * opened.
 */
package com.lantelor.toylite.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.db.UserDBHelper;
import com.lantelor.toylite.db.bean.KPRecordExtend;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KPRecordExtendDAO {

    /**
     * Selects which per-user UserDBHelper instance every call in this class opens and closes.
     */
    private int uid = 0;

    /**
     * @param uid : 用户编号
     * */
    public KPRecordExtendDAO(int uid) {
        this.uid = uid;
    }

    /**
     * Every public method opens the database through here, so kp_record_extend is created before
     * any insert, delete or query runs against it.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = UserDBHelper.getInstance(uid).openDatabase();
        UserDBHelper.getInstance(uid).create_kp_record_extend_if_not_exist(db);
        return db;
    }

    private void close(SQLiteDatabase db) {
        UserDBHelper.getInstance(uid).closeDB(db);
    }

    /**
     * Inserts one row built from the bean's six fields. If the shared isLock flag is already set,
     * the record is dropped without an insert.
     */
    public void save(KPRecordExtend kPRecordExtend) {
        if (UserDBHelper.isLock == true) {
            return;
        }
        // The flag is cleared on both exit paths, including a null database, so a failed open does
        // not block later writes.
        UserDBHelper.isLock = true;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            UserDBHelper.isLock = false;
            return;
        }
        ContentValues values = new ContentValues(6);
        values.put("bb_id", kPRecordExtend.getBb_id());
        values.put("tag", kPRecordExtend.getTag());
        values.put("kp", kPRecordExtend.getKp());
        values.put("kp_type", kPRecordExtend.getKp_type());
        values.put("study_day", kPRecordExtend.getStudy_day());
        values.put("remark", kPRecordExtend.getRemark());
        db.insert("kp_record_extend", null, values);
        close(db);
        UserDBHelper.isLock = false;
    }

    public void delete(String whereClause, String[] whereArgs) {
        // The loop body runs at most once, because every path ends in break; it works as a block
        // that can be left early.
        for (;;) {
            if (UserDBHelper.isLock == true) {
                break;
            }
            UserDBHelper.isLock = true;
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                UserDBHelper.isLock = false;
                break;
            }
            db.delete("kp_record_extend", whereClause, whereArgs);
            close(db);
            UserDBHelper.isLock = false;
            break;
        }
    }

    /**
     * Arguments go straight to SQLiteDatabase.query, so any of them may be null to skip that
     * clause. Returns an empty list when the database cannot be opened or nothing matches.
     */
    public List<KPRecordExtend> getList(String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        List<KPRecordExtend> list = new ArrayList<KPRecordExtend>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.query("kp_record_extend", null, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        KPRecordExtend mKPRecord = getKPRecord(cursor);
                        list.add(mKPRecord);
                    }
                }
                cursor.close();
            }
            close(db);
        }
        return list;
    }

    /**
     * Returns one comma-joined, de-duplicated kp list per tag for today's rows of the given bb_id.
     * Slot 0 holds tag 1, slot 4 holds tag 5, and any slot without rows stays "".
     */
    public String[] get_kp_record_tags(int bb_id) {
        String[] tags = new String[] {
                "", "", "", "", ""
        };
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // study_day is stored as text, so today's date must be formatted the same way for the
            // equality test to match.
            String study_day = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");

            String sql = "select tag, group_concat(kp) from kp_record_extend where bb_id=? and study_day=? group by tag";
            Cursor cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(bb_id), study_day
            });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int tag = cursor.getInt(0);
                        String kps = cursor.getString(1);

                        // 有去重的过程
                        LogUtil.record(Constants.TAG, "get_kp_record_tags:" + kps);
                        // Keeps the first occurrence of each trimmed kp and preserves its order.
                        // For example, "3,5,3" gives "3" and then "3,5"; the second "3" is already
                        // in ",3,5," and is skipped. Wrapping both sides in commas stops "1" from
                        // matching inside "12".
                        String[] kpsArr = kps.split(",");
                        kps = "";
                        for (String kp : kpsArr) {
                            if (!("," + kps + ",").contains("," + kp.trim() + ",")) {
                                if (kps.equals("")) {
                                	kps = kp.trim();
                                } else {
                                	kps = kps + "," + kp.trim();
                                }
                            }
                        }

                        // Only tags 1..5 have a slot (tag-1 of a five-element array); other
                        // tags are skipped.
                        int index = tag - 1;
                        if (index < 0 || index >= tags.length) {
                            continue;
                        }
                        tags[index] = kps;
                    }
                }
                cursor.close();
            }
            close(db);
        }
        return tags;
    }

    /**
     * Like get_kp_record_tags, but covers every day up to today and gives each tag 1..5 two slots,
     * one per kp_type group.
     */
    public String[][] get_his_kp_record_tags(int bb_id) {
        String[][] tags = new String[][] {
                {
                        "", ""
                }, {
                        "", ""
                }, {
                        "", ""
                }, {
                        "", ""
                }, {
                        "", ""
                }
        };
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String study_day = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");

            // study_day<=? is a text comparison. It follows calendar order because yyyy-MM-dd
            // values are zero-padded and fixed-width.
            String sql = "select tag, kp_type, group_concat(kp) from kp_record_extend where bb_id=? and study_day<=? group by tag,kp_type";

            Cursor cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(bb_id), study_day
            });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int tag = cursor.getInt(0);
                        String kps = cursor.getString(2);

                        // 有去重的过程
                        LogUtil.record(Constants.TAG, "get_his_kp_record_tags kps:" + kps + ", tag:" + tag);
                        String[] kpsArr = kps.split(",");
                        kps = "";
                        for (String kp : kpsArr) {
                            if (!("," + kps + ",").contains("," + kp.trim() + ",")) {
                                if (kps.equals("")) {
                                	kps = kp.trim();
                                } else {
                                	kps = kps + "," + kp.trim();
                                }
                            }
                        }

                        int index = tag - 1;
                        if (index < 0 || index >= tags.length) {
                            continue;
                        }
                        // The first two groups of a tag fill slots 0 and 1. A later group replaces
                        // slot 0 if its list is longer, otherwise slot 1 if longer than that.
                        // Example: lists "1", then "1,2", then "1,2,3" end as {"1,2,3", "1,2"}.
                        if (tags[index][0].equals("")) {
                            tags[index][0] = kps;
                        } else if (tags[index][1].equals("")) {
                            tags[index][1] = kps;
                        } else if (kps.length() > tags[index][0].length()) {
                            tags[index][0] = kps;
                        } else if (kps.length() > tags[index][1].length()) {
                            tags[index][1] = kps;
                        }
                    }
                }
                cursor.close();
            }
            close(db);
        }
        return tags;
    }

    // 格式: {kp_1: 100, kp_2: 40, ... kp_10:80, kp_11:24, kp_12:加减}
    public Map<String, String> kp_record_statistics(int bb_id) {
        Map<String, String> map = new HashMap<String, String>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String sql = "select count(1),tag from kp_record_extend where bb_id=? group by tag";
            Cursor cursor = db.rawQuery(sql, new String[] {
                    String.valueOf(bb_id)
            });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        map.put("kp_" + cursor.getInt(1), cursor.getString(0));
                    }
                }
                cursor.close();
            }

            // 加减
            String jia_jian = get_calculation(db);
            LogUtil.record(Constants.TAG, "jia_jian:" + jia_jian);
            // This put overwrites any row count stored under kp_12 by the loop above.
            map.put("kp_12", jia_jian);

            close(db);
        }
        return map;
    }

    /**
     * Scans every row with tag 12 and returns "加" if any kp is 12001, "减" if any is 12002, "加减"
     * for both, and "" for neither. The caller owns db and must keep it open for the whole call.
     */
    public String get_calculation(SQLiteDatabase db) {
        String jia = "";
        String jian = "";
        Cursor cursor = db.query("kp_record_extend", null, "tag=?", new String[] {
                "12"
        }, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    KPRecordExtend kpRecord = getKPRecord(cursor);
                    if (12001 == kpRecord.getKp() && jia.equals("")) {
                        jia = "加";
                    }
                    if (12002 == kpRecord.getKp() && jian.equals("")) {
                        jian = "减";
                    }
                }
            }
            cursor.close();
        }
        return jia.concat(jian);
    }

    /**
     * Maps the cursor's current row to a bean. Any column absent from the cursor keeps its default
     * of 0 or "", so cursors from narrower selects still convert.
     */
    public KPRecordExtend getKPRecord(Cursor cursor) {
        KPRecordExtend mKPRecord = new KPRecordExtend();

        int bb_id_index = cursor.getColumnIndex("bb_id");
        int bb_id = 0;
        if (bb_id_index >= 0) {
            bb_id = cursor.getInt(bb_id_index);
        }

        int tag_index = cursor.getColumnIndex("tag");
        int tag = 0;
        if (tag_index >= 0) {
            tag = cursor.getInt(tag_index);
        }

        int kp_index = cursor.getColumnIndex("kp");
        int kp = 0;
        if (kp_index >= 0) {
            kp = cursor.getInt(kp_index);
        }

        int kp_type_index = cursor.getColumnIndex("kp_type");
        int kp_type = 0;
        if (kp_type_index >= 0) {
            kp_type = cursor.getInt(kp_type_index);
        }

        int study_day_index = cursor.getColumnIndex("study_day");
        String study_day = "";
        if (study_day_index > 0) {
            study_day = cursor.getString(study_day_index);
        }

        int remark_index = cursor.getColumnIndex("remark");
        String remark = "";
        if (remark_index > 0) {
            remark = cursor.getString(remark_index);
        }

        mKPRecord.setBb_id(bb_id);
        mKPRecord.setTag(tag);
        mKPRecord.setKp(kp);
        mKPRecord.setKp_type(kp_type);
        mKPRecord.setStudy_day(study_day);
        mKPRecord.setRemark(remark);

        return mKPRecord;
    }

}
