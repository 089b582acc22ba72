/*
 * Creates a new delivery address or edits an existing one, depending on the "jumpType" extra. In
 * edit mode, loadData fills the fields from Intent extras and records a snapshot of them in
 * checkStr. addrSelectInit builds a three-level region picker whose choice fills the region text.
 * On save, the address is built as JSON, Base64- and URL-encoded, and sent to the add or edit
 * endpoint on a pool thread. MyHandler takes the reply on the main thread; on success it refetches
 * and caches the address list, then returns to the calling screen.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.MyOptionsPickerView;
import com.lantelor.toylite.utils.CityListUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.PickerViewData;
import com.lantelor.toylite.utils.ProvinceBean;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private ImageView headerBack;
	private TextView headerBup;
	private EditText name;
	private EditText phone;
	private TextView addressText;
	private EditText addressDetail;
	
	/**
	 * Mode switch read from the "jumpType" extra: "0", "1" and "-1" add a new address and "2"
	 * edits one. On back, "0" returns to order creation and "1" to the address list.
	 */
	private String jumpType = "0";
	/**
	 * Both sid and used arrive as strings from extras and are parsed to ints only in editAddress;
	 * addAddress always sends sid 0.
	 */
	private String sid = "0";
	private String used = "0";
	private JSONArray addrList;
	
	private OKHttpUtil http = new OKHttpUtil();
	private int uid = 0;
	
	//收货城市选择
	MyOptionsPickerView  pvOptions;
	/**
	 * The three picker levels are index-aligned: options2Items.get(p) holds the cities of province
	 * p, and options3Items.get(p).get(c) holds the third-level entries of city c. The select
	 * listener relies on this alignment.
	 */
	private ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<IPickerViewData>>> options3Items = new ArrayList<ArrayList<ArrayList<IPickerViewData>>>();
	
    private String checkStr = "";
    
    /**
     * Created along with the activity on the main thread, so pool threads can hand server replies
     * back to the UI through it.
     */
    private MyHandler handler = new MyHandler();

	@Override
	protected void initLayout() {
		SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
		setContentView(R.layout.address_edit_layout);
	}

	@Override
	protected void initVariables() {
		context = this;
		// This uid goes into every save request and into the list refetch that follows a
		// successful save.
		this.uid = ConfigDat.getInstance().getUid();
		// getExtras falls back to "0" when there is no Intent or no extras bundle, which selects
		// add mode.
		this.jumpType = getExtras("jumpType");
	}

	@Override
	protected void initViews() {
		headerBack = (ImageView)findViewById(R.id.headerBack);
		headerBack.setOnClickListener(this);
		headerBup = (TextView)findViewById(R.id.headerBup);
		headerBup.setOnClickListener(this);
		name = (EditText)findViewById(R.id.name);
		phone = (EditText)findViewById(R.id.phone);
		addressText = (TextView)findViewById(R.id.address0);
		addressText.setOnClickListener(this);
		addressDetail = (EditText)findViewById(R.id.address1);
		
		addrSelectInit();
	}

	@Override
	protected void loadData() {
		// Starts as an empty array so it is non-null even when the cached list is missing or fails
		// to parse.
		addrList = new JSONArray();
		String dataStr = UserInfoUtil.getInstance().getDataFromXml("address_list");
		if(!TextUtils.isEmpty(dataStr)) {
			try {
				JSONObject obj = new JSONObject(dataStr);
				if(obj.has("items")) {
					addrList = obj.getJSONArray("items");
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(this.jumpType.equals("2")) {
			sid  = getExtras("sid");
			used = getExtras("used");
			//用add之前的string来检查是否有修改
			String nameTxt = getExtras("name");
			String phoneTxt = getExtras("phone");
			String addr = getExtras("address");
			// The stored address keeps region and detail joined by "@@". For example, "P C A@@Room
			// 5" gives "P C A" for the picker text and "Room 5" for the detail field.
			String addrTxt0 = addr.split("@@")[0];
			String addrTxt1 = addr.split("@@")[1];
			name.setText(nameTxt);
			phone.setText(phoneTxt);
			addressText.setText(addrTxt0);
			addressDetail.setText(addrTxt1);
			
			// editAddress rebuilds a string of the same shape from the current fields, so equal
			// strings mean the user changed nothing.
			checkStr = (nameTxt + phoneTxt + addr);
		}
	}

	/**
	 * Counts the entries under "items" in the cached "address_list" JSON. The result is 0 when the
	 * cache is empty, has no "items", or fails to parse.
	 */
	int getAddressList() {
		int count = 0;
		String dataStr = UserInfoUtil.getInstance().getDataFromXml("address_list");
		if(!TextUtils.isEmpty(dataStr)) {
			try {
				JSONObject obj = new JSONObject(dataStr);
				if(obj.has("items")) {
					JSONArray list = obj.getJSONArray("items");
					count = list.length();
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		return count;
	}
	
	/**
	 * Returns true as soon as the request is queued, so true does not mean the server saved it. It
	 * returns false after its own toast when a field is empty, and also on JSON or encoding
	 * errors. The server reply is handled later in MyHandler.
	 */
	boolean addAddress() {
		boolean ret = true;
		try {
			JSONObject addr = new JSONObject();
			String nameTxt = name.getText().toString();
			String phoneTxt = phone.getText().toString();
			String addr0Txt = addressText.getText().toString();
			String addr1Txt = addressDetail.getText().toString();
			
			/////////保证数据合法性
			if(nameTxt.equals("") || phoneTxt.equals("") || addr0Txt.equals("") || addr1Txt.equals("")) {
				ret = false;
				Toast.makeText(this, "收货信息请填写完整！", Toast.LENGTH_SHORT).show();
				return ret;
			}
			
			addr.put("sid",  0); //add时为0，edit时为其他
			addr.put("uid",  this.uid);
			addr.put("name", nameTxt);
			addr.put("phone", phoneTxt);
			addr.put("address", addr0Txt + "@@" + addr1Txt);
			//如果地址列表为空，则默认地址为新增地址
			int list_count = getAddressList();
			// If the cache holds 2 addresses, the new one gets used 0. If it holds none, it gets
			// used 1 and is written to "default_address" at once, before the server has accepted
			// it.
			if(list_count > 0) {
				addr.put("used", 0);
			} else { //是默认的
				addr.put("used", 1);
				UserInfoUtil.getInstance().setDataToXml("default_address", addr.toString());
			}
			
			//开始请求服务器保存地址数据
			String data = addr.toString();
			// The JSON becomes bytes in the platform default charset and then Base64 with flags 0
			// (default, which adds line breaks). URL encoding keeps '+', '/', '=' and newlines
			// intact in the query string.
			byte[] input = data.getBytes();
			String encoded = Base64.encodeToString(input, 0);
			try { 
				final String info = URLEncoder.encode(encoded,"UTF-8");
				ThreadPoolUtil.executorService.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// This blocking request runs on the pool thread. The reply string
							// travels to MyHandler in Message.obj. An IOException shows a toast
							// through runOnUiThread and leaves the activity open.
							String result = http.get(Constants.getBaseUrl_10080()+"itf/user/add_address.php?info=" + info);
							Message message = Message.obtain();
							message.obj = result;
							handler.sendMessage(message);
						} catch(IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = false;
			}
		} catch(JSONException e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Sends the original sid and used flag together with the current field values. When nothing
	 * changed, it returns to the address list without a request and returns true.
	 */
	boolean editAddress() {
		boolean ret = true;
		int id = Integer.parseInt(this.sid);
		int u  = Integer.parseInt(this.used);
		Log.v("toylog", "used:" + u);
		try {
			JSONObject addr = new JSONObject();
			String nameTxt = name.getText().toString();
			String phoneTxt = phone.getText().toString();
			String addr0Txt = addressText.getText().toString();
			String addr1Txt = addressDetail.getText().toString();
			
			/////////保证数据合法性
			if(nameTxt.equals("") || phoneTxt.equals("") || addr0Txt.equals("") || addr1Txt.equals("")) {
				ret = false;
				Toast.makeText(this, "收货信息请填写完整！", Toast.LENGTH_SHORT).show();
				return ret;
			}
			
			addr.put("sid",    id);
			addr.put("uid",    this.uid);
			addr.put("name",   nameTxt);
			addr.put("phone",  phoneTxt);
			addr.put("address", addr0Txt + "@@" + addr1Txt);
			addr.put("used",   u);
			// This runs before the no-change check, so the cached default address is rewritten
			// even when no request is sent.
			if(u == 1) {  //默认地址
				UserInfoUtil.getInstance().setDataToXml("default_address", addr.toString());
			}
			
			String changeStr = (nameTxt + phoneTxt + addr0Txt + "@@" + addr1Txt);
			// With checkStr "Ann555P C A@@Room 5" and identical fields, changeStr matches exactly,
			// so the screen closes without contacting the server.
			if(this.checkStr.equals(changeStr)) {  //无修改
				UIHelper.jump(context, AddressListActivity.class);
				finish();
				return true;
			}
			
			//开始请求服务器保存地址数据
			String data = addr.toString();
			byte[] input = data.getBytes();
			String encoded = Base64.encodeToString(input, 0);
			try { 
				final String info = URLEncoder.encode(encoded,"UTF-8");
				ThreadPoolUtil.executorService.execute(new Runnable() {
					@Override
					public void run() {
						try {
							String result = http.get(Constants.getBaseUrl_10080()+"itf/user/edit_address.php?info=" + info);
							Message message = Message.obtain();
							message.obj = result;
							handler.sendMessage(message);
						} catch(IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = false;
			}
		} catch(JSONException e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Returns "0" without an Intent or extras bundle. Otherwise it casts the stored value to
	 * String, so a key absent from the bundle yields null.
	 */
	private String getExtras(String key) {
		Intent intent = getIntent();
		Bundle data;
		String s = "0";
		if (intent != null) {
			data = intent.getExtras();
			if (data != null) {
				s = (String) data.get(key);
			}
		}
		return s;
	}
	
	/**
	 * Any jumpType other than "0", "1", "-1" or "2" returns false, and onClick reports that as a
	 * network error.
	 */
	boolean saveAddress() {
		boolean flag = false;
		if(jumpType.equals("0") || jumpType.equals("1") || jumpType.equals("-1")) {
			flag = addAddress();
		} else if(jumpType.equals("2")) {
			flag = editAddress();
		} 
		
		return flag;
	}
	
	/**
	 * Copies every element except the one at position id; an id outside the array returns a full
	 * copy.
	 */
	JSONArray jsonArrayRemove(JSONArray jarray, int id) {
		JSONArray Njarray = new JSONArray();
		try {
			for (int i = 0; i < jarray.length(); i++) {
				if (i != id) {
					Njarray.put(jarray.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return Njarray;
	}
	
	/**
	 * Reads asset lines of the form "item,city" and groups consecutive lines with the same city
	 * into one list. For example, "a,X", "b,X", "c,Y" gives {X:[a,b], Y:[c]}. A city's lines must
	 * be contiguous, because a later run for the same city replaces the earlier list. Any
	 * exception, such as a missing asset or a line without a comma, is caught, and the map built
	 * so far is returned without the group in progress.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap rfile(String fname) {  //return array[city] = 商圈(String)
		ArrayList<String> siQuList = new ArrayList<String>();
		HashMap map = new HashMap();
		BufferedReader bufReader = null;
		 
		try {
			String item = "";
			String siQu = "";
			String city = "";
			
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fname));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			boolean first = false;
			while((line = bufReader.readLine()) != null) {
				item  = line.split(",")[0]; //item (商圈名称)
				siQu = line.split(",")[1]; //siQu（城市名称）
				if(!city.equals(siQu)) {  //换行
					// The flag skips storing the empty group that exists before the first line,
					// when city is still "".
					if(first) {
						map.put(city, siQuList);
					}
					siQuList = new ArrayList<String>();
					siQuList.add(item);
					
					city = siQu;
					first = true; //第二个元素开始才检查
				} else {
					siQuList.add(item);
				}
			}
			// The loop stores a group only when the city changes, so the last group is stored
			// here.
			if(first) {
				map.put(city, siQuList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(bufReader != null) {
				try {
					bufReader.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Level one comes from levList0 and level two from levList1[i], so levList1[i] must list the
	 * cities of levList0[i]. Level three is looked up by city name in the map rfile builds from
	 * "city.list".
	 */
	void addrSelectInit() {
		pvOptions = new MyOptionsPickerView(EditAddressActivity.this);
		
		HashMap<String, ArrayList<String>> levList2 = rfile("city.list");  ///<城市，<商圈>>
        //选项1
        for (int i=0; i<CityListUtils.levList0.length; i++) {
            options1Items.add(new ProvinceBean(i, CityListUtils.levList0[i], "", ""));
        }
 
        //选项2
        for (int i=0; i<CityListUtils.levList1.length; i++) {
        	String[] itemList  = CityListUtils.levList1[i];
        	ArrayList<String> options2Item = new ArrayList<String>();
        	
        	ArrayList<ArrayList<IPickerViewData>> options3Items_01 = new ArrayList<ArrayList<IPickerViewData>>();
        			
        	for(int j = 0; j<itemList.length; j++) {
        		options2Item.add(itemList[j]);
        		String city = itemList[j];
        		
        		ArrayList<IPickerViewData> options3Items_01_01 = new ArrayList<IPickerViewData>();
        		if(levList2.containsKey(city) == true) {
        			ArrayList<String> subItemList = levList2.get(city);
        			for(int k = 0; k<subItemList.size(); k++) {
        				options3Items_01_01.add(new PickerViewData(subItemList.get(k).trim()));
        			}
        		} else {
        			// A city with no asset entries still gets one empty entry, so the listener's
        			// get(options3) has an item to read.
        			options3Items_01_01.add(new PickerViewData(""));
        		}
                
        		options3Items_01.add(options3Items_01_01);
        	}
        	 
        	options2Items.add(options2Item);
        	options3Items.add(options3Items_01);
        }
        
        //设置三级联动
        pvOptions.setPicker(options1Items, options2Items, options3Items, true);
        pvOptions.setTitle("选择城市");
        pvOptions.setCyclic(true, false, false);
        //设置默认选中的三级项目
        pvOptions.setSelectOptions(0, 0, 0);
        pvOptions.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + " " + options2Items.get(options1).get(option2)
                        + " "
                        + options3Items.get(options1).get(option2).get(
                        options3).getPickerViewText();
                
                // The three names are joined with spaces. When the third name is "", trim drops
                // the trailing space, turning "P C " into "P C".
                tx = tx.trim();
                addressText.setText(tx);
            }
        });
	}
	
	/**
	 * After a 100 ms delay on the Timer's own thread, hides the soft keyboard for each of the
	 * three edit fields. Calling cancel inside the task ends the Timer after this one run.
	 */
	public void hideInputManager() {
		final Timer timer = new Timer();   //是加定时器的效果
		timer.schedule(new TimerTask() {
		@Override
			public void run() {
			timer.cancel();
			InputMethodManager nameInputManager = (InputMethodManager) name.getContext()
					.getSystemService(context.INPUT_METHOD_SERVICE);
				nameInputManager.hideSoftInputFromWindow(name.getWindowToken(), 0);
	  
				InputMethodManager phoneInputManager = (InputMethodManager) phone.getContext()
							.getSystemService(context.INPUT_METHOD_SERVICE);
				phoneInputManager.hideSoftInputFromWindow(phone.getWindowToken(), 0);
	  
				InputMethodManager detailInputManager = (InputMethodManager) addressDetail.getContext()
							.getSystemService(context.INPUT_METHOD_SERVICE);
				detailInputManager.hideSoftInputFromWindow(addressDetail.getWindowToken(), 0);
			  
			 }
		}, 100);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.headerBack:
			// For jumpType "-1" or "2" no screen is opened; the activity only finishes.
			if(jumpType.equals("0")) {
				UIHelper.jump(this, CreateOrderActivity.class);
			} else if(jumpType.equals("1")) {
				UIHelper.jump(this, AddressListActivity.class);
			}
			
			finish();
			break;
		case R.id.headerBup: {
			String nameTxt = name.getText().toString();
			String phoneTxt = phone.getText().toString();
			String addr0Txt = addressText.getText().toString();
			String addr1Txt = addressDetail.getText().toString();
			
			/////////保证数据合法性
			if(nameTxt.equals("") || phoneTxt.equals("") || addr0Txt.equals("") || addr1Txt.equals("")) {
				Toast.makeText(this, "收货信息请填写完整！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(saveAddress() == false) {
				Toast.makeText(this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.address0:  //地址选择框
			hideInputManager();
			pvOptions.show();
			break;
		default:
			break;
		}
	}

	/**
	 * A checkResult code of 0 counts as success. The refetched list response is cached under
	 * "address_list" as received. Any other code, including a failed parse, shows the network
	 * toast and keeps the screen open.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			String json = (String) msg.obj;
			if(AppConfig.DEBUG) {
				Log.v("toylog", "edit_address:"+json);
			}
			
			int code = UserInfoUtil.getInstance().checkResult(json);
			if (code == 0) {
				Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
				
				ThreadPoolUtil.executorService.execute(new Runnable() {

					@Override
					public void run() {
						try {
							String dataStr = http.get(Constants.getBaseUrl_10080()+"itf/user/list_address.php?uid="+uid);
							if(AppConfig.DEBUG) {
								Log.v("toylog", "address_list:"+dataStr);
							}
							UserInfoUtil.getInstance().setDataToXml("address_list", dataStr);
							
							// A jumpType of "0" returns to order creation; every other mode
							// returns to the address list.
							if(jumpType.equals("0")) {  //从创建订单而来
								UIHelper.jump(context, CreateOrderActivity.class);
							} else {
								UIHelper.jump(context, AddressListActivity.class);
							}
							finish();
						} catch(IOException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			} else {
				Toast.makeText(context, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
