package com.lantelor.toylite.utils;

import android.util.Log;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;

import java.io.IOException;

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

	public void do_after_login(){
		getParentInfo();
		getAddressList();
	}

	public void getAddressList(){
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try{
					int _uid = ConfigDat.getInstance().getUid();

					String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/list_address.php?uid="+ _uid);
					if (AppConfig.DEBUG) Log.v("yong", "address_list:"+ dataStr);
					int code = UserInfoUtil.getInstance().checkResult(dataStr);
					if(code == 0){
						UserInfoUtil.getInstance().setDataToXml("address_list", dataStr);

						try {
							JSONObject obj = new JSONObject(dataStr);
							if (obj.has("items")) {
								JSONArray list = obj.getJSONArray("items");
								if (list.length() < 1) {
									UserInfoUtil.getInstance().setDataToXml("address_list", "");
									UserInfoUtil.getInstance().setDataToXml("default_address", "");
								}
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
						UserInfoUtil.getInstance().updateCurrentBB();

					}
				}catch(IOException e){
					e. printStackTrace();
				}
			}
		});
	}



}
