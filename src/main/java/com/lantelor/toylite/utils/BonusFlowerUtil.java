/*
 * Tracks the current baby's daily flowers. Three values sit in the baby's JSON through UserBaby: a
 * 24-character string of 0/1 tags, a flower count and the day index of the last reset. All changes
 * are saved with UserInfoUtil.setBBjsonData. Most paths first compare today's day index with the
 * stored one, and on a new day they set the tags to 24 zeros and the count to 0, then save. Each
 * call rebuilds UserBaby from the stored JSON instead of caching it, so changes are seen only
 * after UserInfoUtil holds them.
 */
package com.lantelor.toylite.utils;

import android.os.Handler;
import android.os.Message;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.UserBaby;

import org.json.JSONObject;

/*
 * 
 * 获取宝贝小红花
 * */
public class BonusFlowerUtil {
	private static BonusFlowerUtil instance = null;

	public static BonusFlowerUtil getInstance() {
		if (instance == null) {
			instance = new BonusFlowerUtil();
		}
		return instance;
	}

	/**
	 * 返回宝贝当天的小红花标记
	 */
	public int[] get_bonus_tag() {
		// There are twenty-four slots, one per tag; the reset string and the full-day test use the
		// same length.
		int[] bonus = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0 };
		// get baby info
		int bbid = UserInfoUtil.getInstance().getCurrentBB();
		JSONObject json = UserInfoUtil.getInstance().getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);

		// The day index is the current seconds minus a fixed offset, divided by 86400 seconds per
		// day; for example, 172800 seconds past the offset gives day 2.
		int day_n = (int) (System.currentTimeMillis() / 1000 - 946656000) / 86400;
		// get last operation day
		int day = userBaby.getBonus_day();
		LogUtil.record(Constants.TAG, "day_n:" + day_n + ", day:" + day);
		// A different stored day means the first call of a new day, so tags and count are reset
		// and saved, and all zeros are returned.
		if (day_n != day) {
			// operation everyday first
			userBaby.setBonus_day(day_n);
			String strBonus = "";
			// Joins the zero array into a 24-character string of '0'.
			for (int i = 0; i < bonus.length; i++) {
				strBonus = strBonus.concat(String.valueOf(bonus[i]));
			}
			userBaby.setBonus_tag(strBonus);
			userBaby.setBonus(0);

			LogUtil.record(Constants.TAG,
					"userBaby json:" + userBaby.getJson().toString());

			UserInfoUtil.getInstance().setBBjsonData(bbid,
					userBaby.getJsonData(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.arg1 == 1) {
								JSONObject result = (JSONObject) msg.obj;
								LogUtil.record(Constants.TAG,
										"get_bonus_tag edit bb:"
												+ result.toString());
							}
						}
					});

		} else {
			// On the same day, each character is parsed as one digit into the slot with the same
			// index; a null tag string leaves every slot at 0.
			String strBonus = userBaby.getBonus_tag();
			if (strBonus != null) {
				char[] chars = strBonus.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int tag = Integer.parseInt(String.valueOf(chars[i]));
					bonus[i] = tag;
				}
			}
		}

		return bonus;
	}

	/**
	 * 设置小红花（保存到用户宝贝信息中）
	 * */
	public void set_bonus(int bonus, int[] bonus_tag, Handler handler) {
		int bbid = UserInfoUtil.getInstance().getCurrentBB();
		JSONObject json = UserInfoUtil.getInstance().getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);
		// Adds to the stored count without the new-day reset done elsewhere. bonus_tag is stored
		// as given, with each int written as its decimal digits, and the caller's handler receives
		// the save reply.
		userBaby.setBonus(userBaby.getBonus() + bonus);

		String strBonus = "";
		for (int i = 0; i < bonus_tag.length; i++) {
			strBonus = strBonus.concat(String.valueOf(bonus_tag[i]));
		}

		userBaby.setBonus_tag(strBonus);
		UserInfoUtil.getInstance().setBBjsonData(bbid, userBaby.getJsonData(),
				handler);
	}

	/**
	 * 获取小红花数目
	 */
	public int get_bonus() {
		int bbid = UserInfoUtil.getInstance().getCurrentBB();
		JSONObject json = UserInfoUtil.getInstance().getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);
		check_bonus(userBaby);

		int bonus = userBaby.getBonus();
		LogUtil.record(Constants.TAG, "bonus:" + bonus);
		// A count above 24 is replaced by the number of '1' characters in the tags and saved; for
		// example, a count of 30 with five '1' tags becomes 5.
		if (bonus > 24) {
			int count = 0;
			String strBonus = userBaby.getBonus_tag();
			if (strBonus != null) {
				char[] chars = strBonus.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					if (chars[i] == '1')
						count++;
				}
			}

			LogUtil.record(Constants.TAG, "bonus count:" + count);
			userBaby.setBonus(count);
			// The plain Handler ignores the save reply.
			UserInfoUtil.getInstance().setBBjsonData(bbid,
					userBaby.getJsonData(), new Handler());
		}

		return userBaby.getBonus();
	}

	/**
	 * 判断当天是否看满24个视频
	 */
	public boolean check_bonus_full() {
		int bbid = UserInfoUtil.getInstance().getCurrentBB();
		JSONObject json = UserInfoUtil.getInstance().getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);

		check_bonus(userBaby);

		boolean full = false;
		// True only when all 24 tags are '1'.
		if (userBaby.getBonus_tag().equals("111111111111111111111111"))
			full = true;

		return full;
	}

	/**
	 * 消耗小红花数目
	 * 
	 * @param sub_bonus
	 *            小红花个数
	 * */
	public void sub_bonus(int sub_bonus) {
		int bbid = UserInfoUtil.getInstance().getCurrentBB();
		JSONObject json = UserInfoUtil.getInstance().getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);
		check_bonus(userBaby);
		int bonus = userBaby.getBonus();
		// Never spends more than the current count: with 3 flowers, sub_bonus(5) returns without
		// saving, while sub_bonus(2) stores 1.
		if ((bonus - sub_bonus) < 0)
			return;

		userBaby.setBonus(bonus - sub_bonus);
		// update baby json info
		UserInfoUtil.getInstance().setBBjsonData(bbid, userBaby.getJsonData(),
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.arg1 == 1) {
							JSONObject result = (JSONObject) msg.obj;
							LogUtil.record(Constants.TAG,
									"sub_bonus:" + result.toString());
						}
					}
				});
	}

	/**
	 * make sure operation each day
	 * */
	private void check_bonus(UserBaby userBaby) {
		int[] bonus = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0 };
		// get last operation day
		int day_n = (int) (System.currentTimeMillis() / 1000 - 946656000) / 86400;
		int day = userBaby.getBonus_day();
		LogUtil.record(Constants.TAG, "day_n:" + day_n + ", day:" + day);
		// Changes the caller's UserBaby object directly, so get_bonus, check_bonus_full and
		// sub_bonus read the reset tags and count without reloading.
		if (day_n != day) {
			// operation everyday first
			userBaby.setBonus_day(day_n);
			String strBonus = "";
			for (int i = 0; i < bonus.length; i++) {
				strBonus = strBonus.concat(String.valueOf(bonus[i]));
			}
			userBaby.setBonus_tag(strBonus);
			userBaby.setBonus(0);

			LogUtil.record(Constants.TAG,
					"userBaby json:" + userBaby.getJson().toString());
			UserInfoUtil.getInstance().setBBjsonData(userBaby.getBbid(),
					userBaby.getJsonData(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.arg1 == 1) {
								JSONObject result = (JSONObject) msg.obj;
								LogUtil.record(Constants.TAG,
										"edit jsondata:" + result.toString());
							}
						}
					});
		}
	}

}
