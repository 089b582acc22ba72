/*
 * Plain row holder for table game_data, with bb_id, a game id and the saved data string, each
 * reached only through a getter and setter.
 */
package com.lantelor.toylite.db.bean;

/**
 * 说明：游戏存档数据（表 game_data）
 */
public class GameData {

	private int bb_id;
	private int gid;// 游戏ID
	private String data;// 游戏存档数据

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
