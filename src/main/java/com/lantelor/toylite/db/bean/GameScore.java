/*
 * Plain row holder for table game_score, with four int fields: bb_id, game id, tag and score. Each
 * is reached only through a getter and setter.
 */
package com.lantelor.toylite.db.bean;

/**
 * 说明：游戏得分（表 game_score）
 */
public class GameScore {

	private int bb_id;
	private int gid;// 游戏ID
	private int tag;// 标签
	private int score;// 分数

	public int getBb_id() {
		return bb_id;
	}

	public void setBb_id(int bb_id) {
		this.bb_id = bb_id;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
