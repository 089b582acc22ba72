/*
 * Opens the per-user SQLite file SD_PATH/toylite/<uid>/user.db, creating its tables on first open
 * and migrating them when its stored version differs. getInstance keeps one shared helper and
 * replaces it when a different uid is asked for. openDatabase makes the folder and file, opens
 * them, and then runs createTable for a new file or onUpgrade for an existing one before stamping
 * DB_VERSION. An upgrade copies the file to backup.db, drops and recreates the tables, reads
 * game_data, kp_record and score rows back from the copy and inserts them again. The caller owns
 * the returned database and closes it with closeDB.
 */
package com.lantelor.toylite.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.toylite.db.bean.GameData;
import com.lantelor.toylite.db.bean.KPRecord;
import com.lantelor.toylite.db.bean.Score;
import com.lantelor.toylite.db.dao.GameDataDAO;
import com.lantelor.toylite.db.dao.KPRecordDAO;
import com.lantelor.toylite.db.dao.ScoreDAO;
import com.lantelor.toylite.utils.SDCardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库操作类
 */
public class UserDBHelper {

    private static UserDBHelper instance = null;
    private String db_path = null;
    private String db_name = null;
    public static boolean isLock = false;
    /**
     * uid of the current instance; it is also passed to the DAOs that read rows from the backup.
     */
    private static int _uid = -1;
    /**
     * Version stamped after every successful open; a file holding any other version goes through
     * onUpgrade.
     */
    private final int DB_VERSION = 2;

    private UserDBHelper(int uid) {
        // For example uid 7 gives SD_PATH + "/toylite/7/".
        db_path = SDCardUtil.SD_PATH + "/toylite/" + uid + "/";
        db_name = "user.db";
    }

    public static UserDBHelper getInstance(int uid) {
        // Asking for another uid replaces the shared instance and resets isLock; the same uid
        // returns the existing helper.
        if (instance == null || _uid != uid) {
            _uid = uid;
            isLock = false;
            instance = new UserDBHelper(uid);
        }
        return instance;
    }

    /**
     * 获取数据库
     */
    public SQLiteDatabase openDatabase() {
        SQLiteDatabase mSQLiteDatabase = null;
        // 获取文件
        File dbp = new File(db_path);
        // 判断文件夹是否存在
        if (!dbp.exists()) {
            dbp.mkdirs();
        }
        File dbf = new File(db_path + db_name);
        boolean isExistsFile = false;
        boolean isFileCreateSuccess = false;
        // A missing file is created empty here, and a failed create leaves isFileCreateSuccess
        // false, so the method returns null.
        if (!dbf.exists()) {
            isExistsFile = false;
            try {
                isFileCreateSuccess = dbf.createNewFile();// 创建文件
            } catch (IOException ioe) {
            }
        } else {
            isExistsFile = true;
            isFileCreateSuccess = true;
        }

        // 返回数据库
        if (isFileCreateSuccess) {
            mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbf, null);
            if (!isExistsFile) {
                // A fresh file only needs its tables, because there is nothing to migrate.
                createTable(mSQLiteDatabase);
            } else {
                int oldVersion = mSQLiteDatabase.getVersion();
                int newVersion = DB_VERSION;
                try {
                    onUpgrade(mSQLiteDatabase, oldVersion, newVersion, db_path, db_name);
                } catch (IOException e) {
                    // No backup, so no table was dropped: the file keeps its version for the next open.
                    e.printStackTrace();
                    mSQLiteDatabase.close();
                    return null;
                }
            }
            // Stamped after creation or upgrade, so the next open finds version 2 and onUpgrade
            // does nothing.
            mSQLiteDatabase.setVersion(DB_VERSION);
        }
        // Null when the file could not be created or the upgrade copy failed.
        return mSQLiteDatabase;
    }

    /**
     * 关闭数据库
     */
    public void closeDB(SQLiteDatabase db) {
        if (null != db) {
            db.close();
        }
    }

    /**
     * 创建表
     */
    private void createTable(SQLiteDatabase db) {
        // Creates game_data, kp_record, score and kp_record_extend; game_score is not among them.
        db.execSQL(DBInfo.GAME_DATA_TABLE_SQL);
        db.execSQL(DBInfo.KP_RECORD_TABLE_SQL);
        db.execSQL(DBInfo.SCORE_TABLE_SQL);
        create_kp_record_extend_if_not_exist(db);
    }

    /**
     * Public so it can also run on an already open database; IF NOT EXISTS leaves an existing
     * table and its rows alone.
     */
    public void create_kp_record_extend_if_not_exist(SQLiteDatabase db) {
        db.execSQL(DBInfo.KP_RECORD_EXTEND_TABLE_SQL);
    }

    /**
     * 删除表
     */
    private void dropTable(SQLiteDatabase db) {
        // Drops each of the five tables named in DBInfo; IF EXISTS lets this run when some are
        // absent.
        String drop_sql = "DROP TABLE IF EXISTS " + DBInfo.GAME_DATA_TABLE_NAME;
        db.execSQL(drop_sql);

        drop_sql = "DROP TABLE IF EXISTS " + DBInfo.KP_RECORD_TABLE_NAME;
        db.execSQL(drop_sql);

        drop_sql = "DROP TABLE IF EXISTS " + DBInfo.GAME_SCORE_TABLE_NAME;
        db.execSQL(drop_sql);

        drop_sql = "DROP TABLE IF EXISTS " + DBInfo.SCORE_TABLE_NAME;
        db.execSQL(drop_sql);

        drop_sql = "DROP TABLE IF EXISTS " + DBInfo.KP_RECORD_EXTEND_TABLE_NAME;
        db.execSQL(drop_sql);

    }

    /**
     * 升级数据库
     */
    private void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, String db_path, String dbname) throws IOException {
        // An existing file at version 0 has its tables rebuilt empty, and no rows are carried
        // over.
        if (oldVersion == 0) {
            dropTable(db);
            createTable(db);
            db.setVersion(newVersion);
        } else if (oldVersion != newVersion) {

            // The copy must come before dropTable, because rows are read back from backup.db. A
            // failed copy stops the migration before any table is dropped.
            fileCopy(db_path, dbname);

            dropTable(db);
            createTable(db);

            // createTable on the backup makes sure the three queries below find their tables even
            // if the copy lacked one.
            SQLiteDatabase backdb = SQLiteDatabase.openOrCreateDatabase(new File(db_path + "backup.db"), null);
            createTable(backdb);

            List<GameData> gameDatas = findGameData(backdb);
            List<KPRecord> kpRecords = findKPRecord(backdb);
            List<Score> scores = findScore(backdb);
            // The backup is closed before the inserts; backup.db stays on disk.
            backdb.close();

            // Only game_data, kp_record and score rows are carried over; kp_record_extend is
            // recreated empty.
            insertGameData(db, gameDatas);
            insertKPRecord(db, kpRecords);
            insertScore(db, scores);
        }
    }

    /**
     * Copies the whole database file byte for byte to backup.db in the same folder, truncating any
     * earlier backup. A missing source throws straight out. If the output cannot be opened, the
     * input channel is closed before the exception is rethrown.
     */
    private void fileCopy(String db_path, String dbname) throws IOException {
        File dbf = new File(db_path + dbname);
        File dbb = new File(db_path + "backup.db");
        FileChannel inChannel = new FileInputStream(dbf).getChannel();
        FileChannel outChannel;
        try {
            outChannel = new FileOutputStream(dbb).getChannel();
        } catch (IOException e) {
            inChannel.close();
            throw e;
        }
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    private List<GameData> findGameData(SQLiteDatabase sddb) {
        List<GameData> list = new ArrayList<GameData>();

        // Reads every column of every row.
        Cursor cursor = sddb.query(DBInfo.GAME_DATA_TABLE_NAME, null, null, null, null, null, null, null);

        if (cursor != null) {
            // 判断Cursor对象是否存在数据
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // A DAO is built per row with the current uid, and only its cursor-reading
                    // method is used.
                    GameDataDAO gameDataDAO = new GameDataDAO(_uid);
                    GameData gameData = gameDataDAO.getGameData(cursor);

                    list.add(gameData);
                }
            }
            cursor.close();
        }
        return list;
    }

    private List<KPRecord> findKPRecord(SQLiteDatabase sddb) {
        List<KPRecord> list = new ArrayList<KPRecord>();

        Cursor cursor = sddb.query(DBInfo.KP_RECORD_TABLE_NAME, null, null, null, null, null, null, null);

        if (cursor != null) {
            // 判断Cursor对象是否存在数据
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    KPRecordDAO kPRecordDAO = new KPRecordDAO(_uid);
                    KPRecord kPRecord = kPRecordDAO.getKPRecord(cursor);

                    list.add(kPRecord);
                }
            }
            cursor.close();
        }
        return list;
    }

    private List<Score> findScore(SQLiteDatabase sddb) {
        List<Score> list = new ArrayList<Score>();

        Cursor cursor = sddb.query(DBInfo.SCORE_TABLE_NAME, null, null, null, null, null, null, null);

        if (cursor != null) {
            // 判断Cursor对象是否存在数据
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ScoreDAO scoreDAO = new ScoreDAO(_uid);
                    Score score = scoreDAO.getScore(cursor);

                    list.add(score);
                }
            }
            cursor.close();
        }
        return list;
    }

    private void insertGameData(SQLiteDatabase db, List<GameData> gameDatas) {
        // insert returns -1 instead of throwing when a row fails, so the loop goes on with the
        // remaining rows.
        for (GameData gameData : gameDatas) {
            ContentValues gd_cValue = new ContentValues(3);
            gd_cValue.put("bb_id", gameData.getBb_id());
            gd_cValue.put("gid", gameData.getGid());
            gd_cValue.put("data", gameData.getData());
            db.insert(DBInfo.GAME_DATA_TABLE_NAME, null, gd_cValue);
        }
    }

    private void insertKPRecord(SQLiteDatabase db, List<KPRecord> kpRecords) {
        for (KPRecord kPRecord : kpRecords) {
            ContentValues kp_cValue = new ContentValues(3);
            kp_cValue.put("bb_id", kPRecord.getBb_id());
            kp_cValue.put("tag", kPRecord.getTag());
            kp_cValue.put("kp", kPRecord.getKp());
            db.insert(DBInfo.KP_RECORD_TABLE_NAME, null, kp_cValue);
        }
    }

    private void insertScore(SQLiteDatabase db, List<Score> scores) {
        for (Score score : scores) {
            ContentValues s_cValue = new ContentValues(4);
            s_cValue.put("bb_id", score.getBb_id());
            s_cValue.put("itemid", score.getItemid());
            s_cValue.put("tag", score.getTag());
            s_cValue.put("score", score.getScore());
            db.insert(DBInfo.SCORE_TABLE_NAME, null, s_cValue);
        }
    }

}
