/*
 * Holds per-user flags and values in a JSON object loaded from toylite/temp/config_<uid>.dat on
 * storage. Only one instance is kept at a time. newInstance replaces it when the uid changes, and
 * getInstance returns it or builds one for the last uid given (0 if none). Red-dot flags set
 * through set_red stay in memory until save. The call, money and pay-order setters write the file
 * immediately. Absent keys read as 0 or an empty string.
 */
package com.lantelor.toylite.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigDat {
	public static final String IS_VIP_CARD_RED = "is_vip_card_red";
	public static final String IS_SHOPPING_CART_RED = "is_shopping_cart_red";
	public static final String IS_COUPON_RED = "is_coupon_red";
	public static final String IS_KEFU = "is_kefu";
	public static final String IS_BB_CIRCLE_RED = "is_bb_circle_red";
	
	public static final String V_MONEY = "vmoney";
	
	private static UserConfigDat instance = null;
	private static int _uid = 0;
	private String filename = "";
	private JSONObject json = null;
	
	private final String USER_CALL = "user_call";
	private final String HAS_PAY_ORDER = "has_pay_order";

	private UserConfigDat(int uid) {
		filename = SDCardUtil.SD_PATH + "/toylite/temp/config_" + uid + ".dat";
		json = FileUtil.readJsonFile(filename);
	}
	
	public static UserConfigDat newInstance(int uid) {
		// The previous object is replaced without a save, so red-dot values set on it but never
		// saved are not written to its file.
		if (null == instance || _uid != uid) {
			_uid = uid;
			instance = new UserConfigDat(_uid);
		}
		return instance;
	}
	
	public static UserConfigDat getInstance() {
		if (null == instance) {
			instance = new UserConfigDat(_uid);
		}
		return instance;
	}
	
	public int is_red(String key_red) {
		int is_red = 0;
		// A value that getInt cannot read as an int throws, and the result then stays 0.
		if (json.has(key_red)) {
			try {
				is_red = json.getInt(key_red);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return is_red;
	}
	
	public void set_red(String key_red, int is_red) {
		try {
			json.put(key_red, is_red);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 宝宝圈红点: 0 无, 1 显示, 2 已看过
	 */
	public int is_bb_circle_red() {
		return is_red(IS_BB_CIRCLE_RED);
	}

	public void set_bb_circle_red(int is_red) {
		set_red(IS_BB_CIRCLE_RED, is_red);
	}

	public String get_user_call() {
		String content = "";
		if (json.has(USER_CALL)) {
			try {
				content = json.getString(USER_CALL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	public void set_user_call(String content) {
		try {
			json.put(USER_CALL, content);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int get_vmoney() {
		int vmoney = 0;
		if (json.has(V_MONEY)) {
			try {
				vmoney = json.getInt(V_MONEY);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vmoney;
	}
	public void set_vmoney(int vmoney) {
		try {
			json.put(V_MONEY, vmoney);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int has_pay_order() {
		int has_pay_order = 0;
		if (json.has(HAS_PAY_ORDER)) {
			try {
				has_pay_order = json.getInt(HAS_PAY_ORDER);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return has_pay_order;
	}
	public void set_pay_order(int has_pay_order) {
		try {
			json.put(HAS_PAY_ORDER, has_pay_order);
			save();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void save() {
		FileUtil.saveJsonObject(json, filename);
	}
	
}
