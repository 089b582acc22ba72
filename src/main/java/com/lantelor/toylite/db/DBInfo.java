/*
 * Holds the table names and CREATE TABLE statements for the per-user database. Every statement
 * uses IF NOT EXISTS, so running it on a database that already has the table changes nothing.
 */
package com.lantelor.toylite.db;

public class DBInfo {

	public final static String GAME_DATA_TABLE_NAME = "game_data";
	public final static String GAME_DATA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + GAME_DATA_TABLE_NAME
			+ " (bb_id Integer,gid Integer,data TEXT)";

	public final static String KP_RECORD_TABLE_NAME = "kp_record";
	public final static String KP_RECORD_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + KP_RECORD_TABLE_NAME
			+ " (bb_id Integer,tag Integer,kp Integer)";

	public final static String GAME_SCORE_TABLE_NAME = "game_score";
	public final static String GAME_SCORE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + GAME_SCORE_TABLE_NAME
			+ " (bb_id Integer,gid Integer,tag Integer,score Integer)";

	public final static String SCORE_TABLE_NAME = "score";
	public final static String SCORE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + SCORE_TABLE_NAME
			+ " (bb_id Integer,itemid Integer,tag Integer,score Integer)";

	/**
	 * Extends the kp_record columns with kp_type, study_day and remark.
	 */
	public final static String KP_RECORD_EXTEND_TABLE_NAME = "kp_record_extend";
	public final static String KP_RECORD_EXTEND_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + KP_RECORD_EXTEND_TABLE_NAME
			+ " (bb_id Integer,tag Integer,kp Integer,kp_type Integer,study_day TEXT,remark TEXT)";

}
