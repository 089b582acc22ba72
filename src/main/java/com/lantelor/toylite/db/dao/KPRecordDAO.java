/*
 * Stores and queries knowledge-point records in the kp_record table of one uid's database, and
 * builds per-tag counts for display. Writes go through the shared static UserDBHelper.isLock flag
 * and are skipped when it is set; reads ignore the flag. kp_record_statistics counts rows per tag,
 * then calls get_calculation on the same open database to replace the tag-12 entry with a text
 * marker. It closes the database only after that call.
 */
package com.lantelor.toylite.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.db.UserDBHelper;
import com.lantelor.toylite.db.bean.KPRecord;
import com.lantelor.toylite.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KPRecordDAO {

	/**
	 * Selects the per-user database opened on every call.
	 */
	private int uid = 0;

	public KPRecordDAO(int uid) {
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
	public void save(KPRecord kPRecord) {
		// Column names come from KPRecord's constants, so this insert and getKPRecord stay in
		// step. A save attempted while the flag is set is discarded.
		if (!UserDBHelper.isLock) {
			UserDBHelper.isLock = true;
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues(3);
				values.put(KPRecord.BB_ID, kPRecord.getBb_id());
				values.put(KPRecord.TAG, kPRecord.getTag());
				values.put(KPRecord.KP, kPRecord.getKp());
				db.insert("kp_record", null, values);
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
				db.delete("kp_record", whereClause,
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
	public List<KPRecord> getList(String selection, String[] selectionArgs,
	                              String groupBy, String having, String orderBy, String limit) {
		List<KPRecord> list = new ArrayList<KPRecord>();
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Each row is mapped by getKPRecord. No match, or a null database or cursor, gives an
			// empty list.
			Cursor cursor = db.query("kp_record", null, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						KPRecord mKPRecord = getKPRecord(cursor);
						list.add(mKPRecord);
					}
				}
				cursor.close();
			}
			close(db);
		}
		return list;
	}
	/*-----------------------------------------------------查询特殊数据列表---------------------------------------------------------*/

	//0---显示统计点亮知识点
	public Map<String, String> kp_record_statistics(int bb_id) {
		Map<String, String> map = new HashMap<>();
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Counts rows per tag for one bb_id and stores each count as text under "kp_" + tag.
			// For example, four rows with tag 5 give "kp_5" mapped to "4".
			String sql = "select count(1),tag from kp_record where bb_id=? group by tag";
			Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(bb_id)});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						//获取指定标签数据
						map.put("kp_" + cursor.getInt(1), cursor.getString(0));
					}
				}
				cursor.close();
			}
			//获取数学点亮情况拆分加减法
			String jia_jian = get_calculation(db);
			LogUtil.record(Constants.TAG, "jia_jian:" + jia_jian);
			map.put("kp_12", jia_jian);
			close(db);
		}
		return map;
	}


	/*-----------------------------------------------------参数提取---------------------------------------------------------*/

	/**
	 * 查询kp_record表格，用于获取数学数字加减法
	 */
	public String get_calculation(SQLiteDatabase db) {
		String jia = "";
		String jian = "";
		// Selects every kp_record row whose tag is 12.
		Cursor cursor = db.query("kp_record", null, KPRecord.TAG + "=?",
				new String[] {"12"}, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					KPRecord kpRecord = getKPRecord(cursor);
					// The empty-string checks make each marker appear at most once, however many
					// matching rows exist. The fixed concat order means rows with 12002 and then
					// 12001 still give jia followed by jian. With neither kp value present, the
					// result is the empty string.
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
	 * 获取 KPRecord数据
	 */
	public KPRecord getKPRecord(Cursor cursor) {
		KPRecord mKPRecord = new KPRecord();
		int _bb_id = 0;
		// A missing column (index -1) leaves its field at 0.
		int bb_id_index = cursor.getColumnIndex(KPRecord.BB_ID);
		if (bb_id_index >= 0) {
			_bb_id = cursor.getInt(bb_id_index);
		}
		int tag = 0;
		int tag_index = cursor.getColumnIndex(KPRecord.TAG);
		if (tag_index >= 0) {
			tag = cursor.getInt(tag_index);
		}
		int kp = 0;
		int kp_index = cursor.getColumnIndex(KPRecord.KP);
		if (kp_index >= 0) {
			kp = cursor.getInt(kp_index);
		}
		mKPRecord.setBb_id(_bb_id);
		mKPRecord.setTag(tag);
		mKPRecord.setKp(kp);
		return mKPRecord;
	}

}
