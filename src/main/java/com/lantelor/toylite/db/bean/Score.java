/*
 * Plain row holder for table score, with four int fields: bb_id, item id, tag and score. Each is
 * reached only through a getter and setter, and the fields start at 0.
 */
package com.lantelor.toylite.db.bean;

/**
 * 说明：得分记录（表 score）
 */
public class Score {

	private int bb_id;
	private int itemid;// 项目ID
	private int tag;// 标签
	private int score;// 分数

	public int getBb_id() {
		return bb_id;
	}

	public void setBb_id(int bb_id) {
		this.bb_id = bb_id;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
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
