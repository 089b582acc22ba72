/*
 * Fetches account data after login and caches it. Each public method submits a task to
 * ThreadPoolUtil.executorService that calls a backend URL with the uid from ConfigDat and checks
 * the reply with UserInfoUtil.checkResult; on code 0 the task stores the raw reply in
 * UserInfoUtil's XML store or in TempDatUtil. Callers get no result or callback and read the
 * stored keys later. A network IOException is printed and leaves earlier stored data untouched.
 */
package com.lantelor.toylite.utils;

import android.util.Log;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginOkRequestUtil {
	private OKHttpUtil http;
	private static LoginOkRequestUtil instance = null;

	private LoginOkRequestUtil(){
		http = new OKHttpUtil();
	}

	public static LoginOkRequestUtil getInstance(){
		if(instance == null){
			instance = new LoginOkRequestUtil();
		}
		return instance;
	}

	/**
	 * Submits three independent tasks; nothing here waits for them or fixes the order in which
	 * they finish.
	 */
	public void do_after_login(){
		getParentInfo();
		getAddressList();
		getBBList();
	}

	public void getAddressList(){
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try{
					// The uid is read when the task runs, not when it is submitted.
					int _uid = ConfigDat.getInstance().getUid();

					String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/list_address.php?uid="+ _uid);
					if (AppConfig.DEBUG) Log.v("yong", "address_list:"+ dataStr);
					int code = UserInfoUtil.getInstance().checkResult(dataStr);
					if(code == 0){
						// The raw reply is stored before parsing, so a JSONException below still
						// leaves address_list set.
						UserInfoUtil.getInstance().setDataToXml("address_list", dataStr);

						try {
							JSONObject obj = new JSONObject(dataStr);
							if (obj.has("items")) {
								JSONArray list = obj.getJSONArray("items");
								if (list.length() < 1) {
									UserInfoUtil.getInstance().setDataToXml("address_list", "");
									UserInfoUtil.getInstance().setDataToXml("default_address", "");
								}
								// Each item with used equal to 1 overwrites default_address, so
								// with several the last one wins; with none, default_address keeps
								// whatever it held before.
								for(int i = 0; i < list.length(); i++){
									JSONObject addr = list.getJSONObject(i);
									if (addr.has("used")){
										if (addr.getInt("used") == 1) {
											UserInfoUtil.getInstance().setDataToXml("default_address", addr.toString());
										}
									}
								}

							} else {
								UserInfoUtil.getInstance().setDataToXml("address_list", "");
								UserInfoUtil.getInstance().setDataToXml("default_address", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}catch(IOException e){
					e. printStackTrace();
				}
			}
		});
	}

	public void getParentInfo(){
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try{
					int _uid = ConfigDat.getInstance().getUid();
					String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/get_user_info.php?uid="+ _uid);
					if (AppConfig.DEBUG) Log.v("yong", "parent_info:"+ dataStr);
					int code = UserInfoUtil.getInstance().checkResult(dataStr);
					if(code == 0){
						UserInfoUtil.getInstance().setDataToXml("parent_info", dataStr);
						// Runs after parent_info is stored, on this same background thread.
						UserInfoUtil.getInstance().updateCurrentBB();

					}
				}catch(IOException e){
					e. printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取宝贝列表, 存入 userData 的 bb_list 并刷新各宝贝的信息
	 */
	public void getBBList(){
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try{
					int _uid = ConfigDat.getInstance().getUid();
					String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + Constants.GET_BB_LIST + "?uid="+ _uid);
					if (AppConfig.DEBUG) Log.v("yong", "bb_list:"+ dataStr);
					int code = UserInfoUtil.getInstance().checkResult(dataStr);
					if(code == 0){
						UserInfoUtil.getInstance().setDataToXml(UserInfoUtil.BB_LIST, dataStr);
						// Runs only after the new bb_list has been written.
						UserInfoUtil.getInstance().initBBinfoToXml();
					}
				}catch(IOException e){
					e. printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取当前宝贝今天和历史的知识点完成情况, 存入 TempDatUtil (today_kp_, history_kp_)
	 */
	public void get_kp(){
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				int _uid = ConfigDat.getInstance().getUid();
				int bbid = UserInfoUtil.getInstance().getCurrentBB();
				Map<String, String> params = new HashMap<>();
				params.put("uid", String.valueOf(_uid));
				params.put("bb_id", String.valueOf(bbid));
				params.put("date", DateUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
				// For uid 12 and bb 3 this stores today's reply under today_kp_12_3; the date
				// entry is then removed so the second request, sent without a date, fills
				// history_kp_12_3.
				save_kp(params, "today_kp_" + _uid + "_" + bbid);
				params.remove("date");
				save_kp(params, "history_kp_" + _uid + "_" + bbid);
			}
		});
	}

	/**
	 * The two calls from get_kp run one after the other on the task's thread; a failed check or an
	 * IOException skips only that key.
	 */
	private void save_kp(Map<String, String> params, String key){
		try{
			String dataStr = OKHttpUtil.post(Constants.getBaseUrl_10080() + Constants.GET_KP_PHP, params);
			if (AppConfig.DEBUG) Log.v("yong", key + ":"+ dataStr);
			if(UserInfoUtil.getInstance().checkResult(dataStr) == 0){
				TempDatUtil.getInstance().set(key, dataStr);
			}
		}catch(IOException e){
			e. printStackTrace();
		}
	}
}
