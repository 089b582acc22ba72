/*
 * Decides whether the current baby may open a video or game by reading UserDat and SubBonusDat for
 * the stored uid. An item is allowed when SubBonusDat holds a record for it dated today
 * (yyyy-MM-dd). It is also allowed when the stored bonus is at least the item's bonus value. Each
 * check first calls UserDat.NewInstance and SubBonusDat.newInstance with the current ids.
 */
package com.lantelor.toylite.utils;

import android.content.Context;

import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.VideoItem;

import java.util.Date;

public class CheckBonusUtil {

	/**
	 * 检查是否观看了此视频
	 */
	public static boolean hasPlayVideo(Context context, VideoItem videoItem) {
		boolean bonusFlag = true;
		int uid = ConfigDat.getInstance().getUid();
		UserDat.NewInstance(uid);
		Integer baby_id = (Integer) UserDat.Instance().getBB("bb_id");
		// Uses baby id 1 when no bb_id is stored.
		if (baby_id == null)
			baby_id = 1;

		String datetime = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
		SubBonusDat.newInstance(uid, baby_id);
		SubBonusDat.SubVideoBonus subVideoBonus = SubBonusDat.getInstance()
				.getSubVideoBonus(videoItem.getTvid(),
						videoItem.getEpisodeid(), datetime);
		// With no record for today, the item is allowed only if the bonus covers its value; for
		// example, bonus 2 against a value of 3 returns false.
		if (subVideoBonus == null) {
			int bonus = UserDat.Instance().get_bonus();
			if (bonus < videoItem.getBonus())
				bonusFlag = false;
		}
		return bonusFlag;
	}

	public static boolean is_play_video() {
		int uid = ConfigDat.getInstance().getUid();
		UserDat.NewInstance(uid);
		int day_bonus = UserDat.Instance().get_nowday_bonus();

		// True once today's bonus reaches 3.
		return (day_bonus >= 3);
	}

	/**
	 * 检查是否玩过游戏
	 */
	public static boolean hasPlayGame(Context context, GameItem gameItem) {
		boolean bonusFlag = true;
		int uid = ConfigDat.getInstance().getUid();
		UserDat.NewInstance(uid);
		Integer baby_id = (Integer) UserDat.Instance().getBB("bb_id");
		if (baby_id == null)
			baby_id = 1;

		String datetime = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
		SubBonusDat.newInstance(uid, baby_id);
		SubBonusDat.SubGameBonus subGameBonus = SubBonusDat.getInstance()
				.getSubGameBonus(gameItem.getId(), datetime);
		// Same rule as for videos, but the game is looked up by its id alone.
		if (subGameBonus == null) {
			int bonus = UserDat.Instance().get_bonus();
			if (bonus < gameItem.getBonus())
				bonusFlag = false;
		}

		return bonusFlag;
	}
}
