/*
 * Keeps the signed-in parent's baby (bb) records in the userData key/value store and sends changes
 * to the server. initBBinfoToXml splits the stored bb_list JSON into one entry per baby, keyed by
 * the id as a string, and fills bbList; getBBarray, getCurrentBB and getBBinfoByKey then read from
 * these. Create and edit requests send Base64- then URL-encoded JSON in a GET query on
 * ThreadPoolUtil's executor. They post the parsed reply to the caller's Handler, with arg1 set to
 * CREATE_BB, EDIT_BB or DELETE_BB. setCurrentBB stores the new current id locally only after the
 * server returns errno 0.
 */
package com.lantelor.toylite.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppContext;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtil {
	public static final String USER_DATA_XML = "userData";
	public static final String JSON_DATA = "jsondata";
	public static final String PARENT_INFO = "parent_info";
	public static final String CURRENT_BB = "current_bb";
	public static final String GENDER = "gender";
	public static final String SCORE = "score";
	public static final String DEFAULT_ADDRESS = "default_address";
	public static final String ADDRESS_LIST = "address_list";
	public static final String BB_LIST = "bb_list";
	public static final String PHONE = "phone";
	public static final int CREATE_BB = 0;
	public static final int EDIT_BB = 1;
	public static final int DELETE_BB = 2;
	
	/**
	 * Lazily created by getInstance; the constructor opens the userData store and an HTTP client
	 * that every request below shares.
	 */
	private static UserInfoUtil instance = null;
	private GetXmlInfo userDataXml;
	/**
	 * Baby ids in the order of the bb_list items, filled only by initBBinfoToXml; getBBidList
	 * returns this same list object, so callers share it.
	 */
	public List<Integer> bbList = new ArrayList<Integer>();
	private OKHttpUtil http;
	
	
	private UserInfoUtil() {
		userDataXml = new GetXmlInfo(AppContext.getInstance(),USER_DATA_XML);
		http = new OKHttpUtil();
	}
	public static UserInfoUtil getInstance() {
		if (instance == null) {
			instance = new UserInfoUtil();
		}
		return instance;
	}
	
	public static void log(String msg) {
		if(AppConfig.DEBUG) Log.v("yong", msg);
	}
	
	public void setDataToXml(String key,String val) {
		userDataXml.setKeyValue(key, val);
	}
	
	/**
	 * Returns an empty string, not null, when the key is absent, which is the value callers test
	 * for with equals("").
	 */
	public String getDataFromXml(String key) {
		String val = "";
		if(userDataXml.searchKey(key)) {
			val = userDataXml.getValue(key);
		}
		return val;
	}
	
	public void delDataFromXml(String key) {
		userDataXml.removeKey(key);
	}
	
	//添加或者删除宝贝的api可调用(返回errno),若业务需要显示时调用errMsg.
	public int checkResult(String result) {
		// Stays -1 when the reply is not a JSON object or has no errno, so callers that test for 0
		// treat both as failure.
		int code = -1;
		try {
			JSONObject obj = new JSONObject(result);
			if(obj.has("errno")) {
				code = obj.getInt("errno");
			}
			if(obj.has("errMsg")) {
				if(AppConfig.DEBUG) {
					log("check_errmsg:" + obj.getString("errMsg"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return code;
		}
		log("check_errno:" + code);
		return code;
	}
	
	//得到默认的地址json数据
	public String getDefaultAddress(){
		String dataStr = getDataFromXml(DEFAULT_ADDRESS);
		LogUtil.record(Constants.TAG, "default dataStr:" + dataStr);
		// With no cached default, the first address_list item whose used equals 1 is cached under
		// default_address and returned; for example, items [{used:0},{used:1}] yield the second.
		if (dataStr.equals("")) {
			dataStr = getDataFromXml(ADDRESS_LIST);
			LogUtil.record(Constants.TAG, "dataStr:" + dataStr);
			try {
				JSONObject obj = new JSONObject(dataStr);
				// Cleared so that a list without items, or with no used item, yields an empty
				// string rather than the raw list.
				dataStr = "";
				if(obj.has("items")) {
					JSONArray list = obj.getJSONArray("items");
					for(int i = 0; i < list.length(); i++){
						JSONObject addr = list.getJSONObject(i);
						if(addr.has("used") && addr.getInt("used") == 1) {
							setDataToXml(DEFAULT_ADDRESS, addr.toString());
							dataStr = addr.toString();
							return dataStr;
						}
					}
				}
			} catch (JSONException e) {
				// An empty or unparsable address_list also ends here, giving an empty string.
				e.printStackTrace();
				dataStr = "";
			}
			
		}
		return dataStr;
	}
	
	public JSONObject getJsonObj(String key) {
		// Unlike getDataFromXml, this reads without searchKey; an empty string yields null, and so
		// does text that fails to parse.
		String dataStr = userDataXml.getValue(key);
		LogUtil.record(Constants.TAG, "dataStr:" + dataStr);
		JSONObject object = null;
		if (!dataStr.equals("")) {
			try {
				object = new JSONObject(dataStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	// 这里使用xml宝贝信息
	public void initBBinfoToXml() {
		// Cleared first so repeated calls rebuild the list instead of appending duplicate ids.
		bbList.clear();
		JSONObject obj = getJsonObj(BB_LIST);
		log("bb data:" + obj);
		if (obj != null) {
			if (obj.has("items")) {
				try {
					JSONArray array = obj.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						JSONObject bbObj = array.getJSONObject(i);
						if (bbObj == null) {
							log("bbobj:null");
							continue;
						}
						// Items without bbid are skipped; each other item is stored as its own
						// entry under its id as text (bbid 12 under key "12"), which
						// getBBobjInList reads back.
						if (bbObj.has("bbid")) {
							int bid = bbObj.getInt("bbid");
							bbList.add(bid);
							setDataToXml("" + bid, bbObj.toString());
						}
					}
				} catch (JSONException e) {
					// A parse failure part way through keeps the ids and entries already added.
					e.printStackTrace();
				}
			}

		}
	}

	public List<Integer> getBBidList() {
		return bbList;
	}

	public void setBBobjToList(int bbId, String objStr) {
		setDataToXml("" + bbId, objStr);
	}

	/**
	 * An id with no entry gives an empty string, which fails to parse, so the result is null.
	 */
	public JSONObject getBBobjInList(int bbId) {
		String objStr = getDataFromXml("" + bbId);
		JSONObject object = null;
		try {
			object = new JSONObject(objStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Ids whose entry is missing or unparsable are left out, so the array can be shorter than
	 * bbList.
	 */
	public JSONArray getBBarray() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < bbList.size(); i++) {
			int bid = bbList.get(i);
			JSONObject obj = getBBobjInList(bid);
			if(obj != null) {
				array.put(obj);
			}
		}
		return array;
	}

	/**
	 * Copies current_bb from the cached parent_info into its own key without contacting the
	 * server.
	 */
	void updateCurrentBB() {
		JSONObject obj = getJsonObj(PARENT_INFO);
		if (obj != null) {
			if (obj.has(CURRENT_BB)) {
				try {
					int bbId = obj.getInt(CURRENT_BB);
					setDataToXml(CURRENT_BB, "" + bbId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 需要同步到服务器
	public void setCurrentBB(int bbId) {
		JSONObject obj = new JSONObject();
		try {
			int uid = ConfigDat.getInstance().getUid();
			obj.put("uid", uid);
			obj.put(CURRENT_BB,bbId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, which is why it is
		// URL-encoded before going into the query.
		final String infoStr = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);
		ThreadPoolUtil.executorService.execute(new Runnable() {	
			@Override
			public void run() {
				try {
					String info = URLEncoder.encode(infoStr, "UTF-8");
					String result = http.get(Constants.getBaseUrl_10080() + "itf/user/edit_user_info.php?info=" + info);
					int code = getInstance().checkResult(result);
					// Only errno 0 re-fetches the parent info and stores the new id; until the
					// reply arrives, getCurrentBB still sees the old value.
					if(code == 0) {
						//重新获取用户信息 
						LoginOkRequestUtil.getInstance().getParentInfo();
						setDataToXml(CURRENT_BB, ""+bbId);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	// 获取当前宝贝的id
	public int getCurrentBB() {
		String bbid = getDataFromXml(CURRENT_BB);
		int i = 0;
		// An empty or "0" value picks the first id in bbList and asks the server to make it
		// current; with an empty bbList the result is 0. Because the id is stored only after the
		// reply, calls made before then send the request again.
		if (bbid.equals("") || bbid.equals("0")) {
			if (bbList.size() > 0) {
				i = bbList.get(0);
				setCurrentBB(i);
			}
		} else {
			i = Integer.parseInt(bbid);
		}
		return i;
	}

	// 获取当前宝贝的信息
	public Object getBBinfoByKey(String key) {
		// Returns null when the current baby has no entry or lacks the key; the value keeps its
		// JSON type, so callers must cast it.
		Object o = null;
		int bbid = getCurrentBB();
		JSONObject obj = getBBobjInList(bbid);
		if (obj != null && obj.has(key)) {
			try {
				o = obj.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return o;
	}
	
	public void createBB(String info,final Handler handler) {
		final String infoStr = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
		ThreadPoolUtil.executorService.execute(new Runnable() {	
			@Override
			public void run() {
				try {
					String str = URLEncoder.encode(infoStr, "UTF-8");
					String result = http.get(Constants.getBaseUrl_10080() + "itf/baby/create_baby.php?info=" + str);
					// With a null handler the request is still sent but the reply is dropped; a
					// reply that is not JSON is dropped as well.
					if(handler != null){
						Message message = Message.obtain();
						try {
							message.obj = new JSONObject(result);
							message.arg1 = CREATE_BB;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	public void editBB(String info,final Handler handler) {
		final String infoStr = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
		ThreadPoolUtil.executorService.execute(new Runnable() {	
			@Override
			public void run() {
				try {
					String str = URLEncoder.encode(infoStr, "UTF-8");
					String result = http.get(Constants.getBaseUrl_10080() + "itf/baby/edit_baby.php?info=" + str);
					LogUtil.record(Constants.TAG, "edit bb result:" + result);
					if(handler != null){
						Message message = Message.obtain();
						try {
							message.obj = new JSONObject(result);
							message.arg1 = EDIT_BB;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Unlike create and edit, uid and bbid go into the query as plain numbers, without Base64.
	 */
	public void delBB(final int uid,final int bbid,final Handler handler) {
		ThreadPoolUtil.executorService.execute(new Runnable() {	
			@Override
			public void run() {
				try {
					String result = http.get(Constants.getBaseUrl_10080() + "itf/baby/del_baby.php?uid=" + uid + "&bbid=" + bbid);
					if(handler != null){
						Message message = Message.obtain();
						try {
							message.obj = new JSONObject(result);
							message.arg1 = DELETE_BB;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//从当前的宝贝列表中得到积分
	public int getBBscore(int bbId) {
		// Returns 0 when the baby has no entry, has no score, or the score is not an integer.
		int i = 0;
		JSONObject obj = getBBobjInList(bbId);
		if(obj != null && obj.has(SCORE)) {
			try {
				i = obj.getInt(SCORE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	//设置宝贝积分
	public void setBBscore(int bbId,int score,Handler handler) {
		JSONObject obj = getBBobjInList(bbId);
		if(obj != null) {
			try {
				int uid = ConfigDat.getInstance().getUid();
				obj.put("uid", uid);
				obj.put(SCORE, score);
				// The local entry, now carrying uid and the new score, is saved before the
				// request, so the score shows at once whatever the server replies.
				setDataToXml("" + bbId, obj.toString());
				editBB(obj.toString(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//获取宝贝扩展数据
	public JSONObject getBBjsonData(int bbId) {
		JSONObject obj = getBBobjInList(bbId);
		JSONObject jobj = new JSONObject();
		if(obj != null && obj.has(JSON_DATA)) {
			try {
				// jsondata is read as a string and parsed; a missing key or bad text gives an
				// empty object, never null.
				jobj = new JSONObject(obj.getString(JSON_DATA));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jobj;
	}
	//设置宝贝扩展数据
	public void setBBjsonData(int bbId, JSONObject jsonData, Handler handler) {
		JSONObject obj = getBBobjInList(bbId);
		if (obj != null) {
			try {
				int uid = ConfigDat.getInstance().getUid();
				obj.put("uid", uid);
				obj.put(JSON_DATA, jsonData);
				log("lalala:" + obj.toString());
				// Unlike setBBscore, the local entry is not written here; editBBJsondata stores it
				// only after the server returns errno 0.
				editBBJsondata(bbId, obj.toString(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void editBBJsondata(final int bbid,final String info,final Handler handler) {
		final String infoStr = Base64.encodeToString(info.getBytes(), Base64.DEFAULT);
		ThreadPoolUtil.executorService.execute(new Runnable() {	
			@Override
			public void run() {
				try {
					String str = URLEncoder.encode(infoStr, "UTF-8");
					String result = http.get(Constants.getBaseUrl_10080() + "itf/baby/edit_baby.php?info=" + str);
					LogUtil.record(Constants.TAG, "edit bb result:" + result);
					if(handler != null){
						// This write sits inside the handler check, so with a null handler the
						// local entry stays unchanged even when the server accepts the edit.
						if (checkResult(result) == 0) { //说明同步成功
							setDataToXml("" + bbid, info);
						}
						
						Message message = Message.obtain();
						try {
							message.obj = new JSONObject(result);
							message.arg1 = EDIT_BB;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void setBBotherData(int bbId, int score, JSONObject jsonData , Handler handler) {
		JSONObject obj = getBBobjInList(bbId);
		if (obj != null) {
			try {
				int uid = ConfigDat.getInstance().getUid();
				obj.put("uid", uid);
				// A score of 0 and null jsonData both mean keep the stored value, so this method
				// cannot set a score to 0.
				if (score != 0) {
					obj.put(SCORE, score);
				}
				if(jsonData != null) {
					obj.put(JSON_DATA, jsonData);
				}
				setDataToXml("" + bbId, obj.toString());
				editBB(obj.toString(), handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
