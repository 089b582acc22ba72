/*
 * Adds points to the currently selected baby. It reads that baby's JSON through UserInfoUtil and
 * wraps it in UserBaby. It then raises the one category counter chosen by tag and raises the total
 * score by the same amount. Finally it writes the score and JSON back with setBBotherData, and the
 * singleton keeps the UserInfoUtil instance it took at construction.
 */
package com.lantelor.toylite.utils;

import android.os.Handler;
import android.os.Message;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.UserBaby;

import org.json.JSONObject;

/*
 * 
 * 增加宝贝积分
 * */
public class BabyScoreUtil {
	private static BabyScoreUtil instance = null;
	private UserInfoUtil userInfoUtil = null;

	private BabyScoreUtil() {
		userInfoUtil = UserInfoUtil.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static BabyScoreUtil getInstance() {
		if (instance == null) {
			instance = new BabyScoreUtil();
		}
		return instance;
	}

	/**
	 * 增加宝贝积分
	 * 
	 * @param tag
	 *            category of point(1:math 2:lang 3:arts 4:music 5:usual)
	 * @param score
	 *            scores
	 * */
	public void add_baby_score(int tag, int score) {
		int bbid = userInfoUtil.getCurrentBB();
		JSONObject json = userInfoUtil.getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);

		switch (tag) {
		case 1:
			userBaby.setP_math(userBaby.getP_math() + score);
			break;
		case 2:
			userBaby.setP_lang(userBaby.getP_lang() + score);
			break;
		case 3:
			userBaby.setP_arts(userBaby.getP_arts() + score);
			break;
		case 4:
			userBaby.setP_music(userBaby.getP_music() + score);
			break;
		case 5:
			userBaby.setP_usual(userBaby.getP_usual() + score);
			break;
		// An unknown tag changes no category, but the total score below still grows; for example,
		// tag 9 with score 5 adds 5 to the total only.
		default:
			break;
		}

		userBaby.setScore(userBaby.getScore() + score);

		// update baby json info
		userInfoUtil.setBBotherData(bbid, userBaby.getScore(),
				userBaby.getJsonData(), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// arg1 equal to 1 marks a reply whose obj is a JSONObject result, and that
						// result is only logged.
						if (msg.arg1 == 1) {
							JSONObject result = (JSONObject) msg.obj;
							LogUtil.record(Constants.TAG,
									"add_baby_score:" + result.toString());
						}
					}
				});
	}
}
