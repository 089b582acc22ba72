/*
 * Runs the child-mode home screen: a full-screen page whose horizontal list is fed by
 * NewChildeModeAdapter with the background drawables, the cached video list, the scene.ini config
 * and the current level index. On each resume it reads the user and current baby again, then
 * redraws the avatar, the flower count, the level shown and the two red-dot markers kept in
 * SharedPreferencesUtil. Server results come back two ways: HttpAsync requests report to
 * onHttpAsyncCallBack (codes 15 and 29), and the mall fetch runs on the thread pool and posts its
 * text to MyHandler, which raises the mall red dot when the response changes. The static instance
 * lets other code reach the live screen, for example to call refresh_bb_info, which queues a
 * refresh on mHandler.
 */
package com.lantelor.toylite.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.NewChildeModeAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.HorizontalListView;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.dialog.FlowerFullDlg;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg_1;
import com.lantelor.toylite.ui.new_bb_mode.SceneView;
import com.lantelor.toylite.ui.new_bb_mode.opFile;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 儿童模式
 */
public class NewChildModeActivity extends BaseActivity implements OnHttpAsyncCallBackListener, View.OnClickListener {

	/**
	 * Set in initVariables and cleared in onDestroy, so callers must check for null before using
	 * it.
	 */
	public static NewChildModeActivity instance = null;

	public LinearLayout ll_flower;

	private ImageView iv_back;
	private LogoView iv_bb_logo;
	public ImageView iv_babydata, iv_video_logo;
	private ImageView iv_mall_red, iv_babydata_red;
	private TextView tv_flower_num;

	// 视频列表
	private List<VideoItem> videoItems = new ArrayList<>();

	// 背景图片容器
	private List<Integer> bgRes = new ArrayList<Integer>(Arrays.asList(
			R.drawable.children_scenes_1, R.drawable.children_scenes_2,
			R.drawable.children_scenes_3, R.drawable.children_scenes_4,
			R.drawable.children_scenes_5, R.drawable.children_scenes_6,
			R.drawable.children_scenes_7, R.drawable.children_scenes_8,
			R.drawable.children_scenes_9, R.drawable.children_scenes_10,
			R.drawable.children_scenes_11, R.drawable.children_scenes_12,
			R.drawable.children_scenes_13, R.drawable.children_scenes_14,
			R.drawable.children_scenes_15, R.drawable.children_scenes_16,
			R.drawable.children_scenes_17, R.drawable.children_scenes_18,
			R.drawable.children_scenes_19, R.drawable.children_scenes_3,
			R.drawable.children_scenes_4, R.drawable.children_scenes_5,
			R.drawable.children_scenes_6, R.drawable.children_scenes_7,
			R.drawable.children_scenes_8, R.drawable.children_scenes_9,
			R.drawable.children_scenes_10, R.drawable.children_scenes_11,
			R.drawable.children_scenes_12, R.drawable.children_scenes_13,
			R.drawable.children_scenes_14, R.drawable.children_scenes_15,
			R.drawable.children_scenes_16, R.drawable.children_scenes_17,
			R.drawable.children_scenes_18, R.drawable.children_scenes_19,
			R.drawable.children_scenes_20));

	/**
	 * Sized from bgRes, which has 37 entries, so bgRes must stay declared above this field or the
	 * initializer would run on a null list; getAllScene fills it by list child position, not by
	 * page.
	 */
	private SceneView sv[] = new SceneView[bgRes.size()];
	/**
	 * Starts at -1 so that the first refreshData for a logged-in user sees a different value (seq
	 * is at least 3) and binds the adapter, as long as videoItems is not empty.
	 */
	private int currentKa = -1; // 当前副本
	private List<Bitmap> bgList = new ArrayList<>();
	/**
	 * Raw list from opFile.rfile_zh("scene.ini"), handed unchanged to the adapter on every
	 * setData.
	 */
	private ArrayList configList;   //配置表单内容

	/**
	 * 0 means no user is logged in; isLogin, record_bb_score, refreshData, set_bb_logo and
	 * setFlowerNum all branch on it.
	 */
	private int uid = 0; // 用户id
	private int bbid = 0;
	private OKHttpUtil http;
	private MyHandler handler;

	@Override
	protected void initLayout() {
		LogUtil.record(Constants.TAG, "initLayout()");
		// requestWindowFeature has to run before setContentView, or Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_children_model_home);
	}

	@Override
	protected void initVariables() {
		LogUtil.record(Constants.TAG, "initVariables()");
		instance = this;
		spUtil = new SharedPreferencesUtil(NewChildModeActivity.this);
		uid = ConfigDat.getInstance().getUid();
		// This list object is later refilled in place by the code 29 callback rather than
		// replaced.
		videoItems = CacheData.getInstance().get_video_list();//初始化
		// Built here so that the mall fetch started in loadData has a handler to post to.
		handler = new MyHandler();
		initUMeng();
	}

	@Override
	protected void initViews() {
		LogUtil.record(Constants.TAG, "initViews()");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
		tv_flower_num = (TextView)findViewById(R.id.tv_flowers);
		iv_bb_logo = (LogoView) findViewById(R.id.iv_bb_logo);
		iv_babydata = (ImageView) findViewById(R.id.iv_babydata);
		iv_video_logo = (ImageView) findViewById(R.id.iv_video_logo);

		iv_mall_red = (ImageView) findViewById(R.id.iv_mall_red);
		iv_babydata_red = (ImageView) findViewById(R.id.iv_babydata_red);

		iv_back.setOnClickListener(this);
		ll_flower.setOnClickListener(this);
		iv_babydata.setOnClickListener(this);

		// 横向listview
		hlv = (HorizontalListView) findViewById(R.id.horizontallistview);
		hlva = new NewChildeModeAdapter(this);
		hlv.setAdapter(hlva);

		// 读取副本和玩具的配置
		configList = getKaConfig();        // 读取文件关卡信息
		set_bb_logo();
		show_guide();

		UserInfoUtil.log("page count:" + bgRes.size());
	}

	@Override
	protected void loadData() {
		LogUtil.record(Constants.TAG, "loadData()");
		// The three requests run in the background; their results come back through
		// onHttpAsyncCallBack and MyHandler, not through return values.
		isLogin();           // 是否登录
		get_video_list();    // 是否有更新列表
		get_mall_data();     // 是否有更新商城，右上角红点提示
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UMengStatistics.onEventBeginDuration("mode_bb");
		// refreshData reloads uid first, so record_bb_score then checks the current login; set_red
		// shows flag changes made by MyHandler or by the clicks.
		refreshData();
		record_bb_score();
		set_red();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		UMengStatistics.onEventEndDuration(this, "mode_bb");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to exit() instead of closing right away; false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	/**
	 * Starts at 0, so the first back press always shows the toast, because the current time minus
	 * 0 is far over 2000 ms.
	 */
	private long exitTime;

	private void exit() {
		// Example: a first press at t sets exitTime to t; a second press at t+1500 finishes the
		// activity, while one at t+2500 shows the toast again and resets the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) // 如果两次按键时间间隔大于2秒，则不退出
		{
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis(); // 更新exitTime
		} else {
			finish(); // 否则退出程序
		}
	}

	// 新手引导
	private void show_guide() {
		GuideDlg.child_to_parent(NewChildModeActivity.this, iv_back);
	}

	void setDefaultInfo() {
	}

	/**
	 * Reads the SceneView inside each child row the list currently holds and stores it in sv at
	 * that child's index.
	 */
	void getAllScene() {
		for (int i = 0; i < hlv.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) hlv.getChildAt(i);
			sv[i] = (SceneView) layout.findViewById(R.id.sceneView);
			UserInfoUtil.log("pageId:" + sv[i].pageId);
		}
		UserInfoUtil.log("scene count1:" + hlv.getChildCount());
	}

	ArrayList getKaConfig() {
		opFile opfile = new opFile(NewChildModeActivity.this);
		ArrayList configFile = new ArrayList();
		// The empty list built above is replaced by whatever the file reader returns.
		configFile = opfile.rfile_zh("scene.ini");
		return configFile;
	}

	// 是否有玩具商城更新了
	void get_mall_data() {
		// OKHttpUtil.get is a blocking call that can throw IOException, so it runs on the pool
		// thread; on failure nothing is posted and the mall red dot stays as it was.
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/mall/list.php?tag=推荐&p=A");
					Message message = Message.obtain();
					message.obj = dataStr;
					// The result is handed to MyHandler, which parses it on the thread that
					// created the handler.
					message.arg1 = 1;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initUMeng() {
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	// 是否登录
	private void isLogin() {
		// Request code 15 is sent only for a logged-in user; its result arrives in
		// onHttpAsyncCallBack.
		if (uid != 0) {
			HttpAsync task = new HttpAsync(NewChildModeActivity.this);
			task.addOnHttpAsyncCallBackListener(NewChildModeActivity.this);
			task.executeOnExecutor(ThreadPoolUtil.executorService,
					"" + 15);
		}
	}
	
	// 获得视频列表是否有更新
	private void get_video_list() {
		// Request code 29 is sent even for guests; a success that reports a change refills
		// videoItems.
		HttpAsync task = new HttpAsync(NewChildModeActivity.this);
		task.addOnHttpAsyncCallBackListener(NewChildModeActivity.this);
		task.executeOnExecutor(ThreadPoolUtil.executorService,
				"" + 29);
	}

	// 设置标记在儿童模式右上角，购买记录，和家长界面出来的幼儿信息
	private void set_red() {

		String mall_red = spUtil.get("mall_change_red");
		// Only the string "1" shows the dot; a missing or any other value hides it.
		if (mall_red != null && mall_red.equals("1")) {
			iv_mall_red.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the icon layout keeps its place.
			iv_mall_red.setVisibility(View.INVISIBLE);
		}

		String babydata_red = spUtil.get("kp_change_red");
		if (babydata_red != null && babydata_red.equals("1")) {
			iv_babydata_red.setVisibility(View.VISIBLE);
		} else {
			iv_babydata_red.setVisibility(View.INVISIBLE);
		}
	}
	
	private void record_bb_score() {
		if (uid != 0) {
			// No listener is attached, so the result of code 18 never reaches onHttpAsyncCallBack.
			HttpAsync task = new HttpAsync(NewChildModeActivity.this);
			task.executeOnExecutor(ThreadPoolUtil.executorService,
					"" + 18);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LogUtil.record(Constants.TAG, "children model refreshData.");
			record_bb_score();
			refreshData();
		}
	};

	/**
	 * Takes the level from the baby's JSON "seq" and raises it to at least 3; a missing seq is
	 * written back as 3. Examples: seq 1 gives 3, seq 5 gives 5, and a seq that fails to parse
	 * leaves 3.
	 */
	private void refreshData() {
		uid = ConfigDat.getInstance().getUid();
		bbid = UserInfoUtil.getInstance().getCurrentBB();
		set_bb_logo();
		setFlowerNum();

		JSONObject obj = UserInfoUtil.getInstance().getBBjsonData(bbid);
		int seq = 3;
		if (obj.has("seq")) {
			try {
				seq = obj.getInt("seq");
				if (seq < 3) {
					seq = 3;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				obj.put("seq", 3); // 设置默认值
				UserInfoUtil.getInstance().setBBjsonData(bbid, obj, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		UserInfoUtil.log("seq:" + seq);

		// Guests always see level 2, and the adapter is bound again on every call.
		if (uid == 0) {
			currentKa = 2;
			hlva.setData(bgRes, videoItems, configList, currentKa);
			hlva.notifyDataSetChanged();
		} else {
			// 不一致，重新刷新
			if (seq != currentKa && !videoItems.isEmpty()) {
				currentKa = seq;
				hlva.setData(bgRes, videoItems, configList, currentKa);
				hlva.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Avatar rules: a guest or a baby id of 0 or less gets the girl image; otherwise a photo file
	 * such as .../toylite/12/image/12_3.jpg for uid 12 and baby 3 is used. If that file is
	 * missing, gender 0 gives the girl image and any other gender the boy image; a file that won't
	 * decode falls back to the girl image.
	 */
	private void set_bb_logo() {
		if (uid > 0) {
			bbid = UserInfoUtil.getInstance().getCurrentBB();
			if (bbid <= 0) {
				iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);
			} else {
				String path = SDCardUtil.SD_PATH + "/toylite/" + uid + "/image/"
						+ uid + "_" + bbid + ".jpg";
				File file = new File(path);
				if (!file.exists()) {
					UserBaby baby = new UserBaby(UserInfoUtil.getInstance()
							.getBBobjInList(bbid), uid);
					int gender = baby.getGender();

					if (gender == 0) {
						iv_bb_logo
								.setImageResource(R.drawable.babyinformation_gril);
					} else {
						iv_bb_logo
								.setImageResource(R.drawable.babyinformation_boy);
					}
				} else {
					Bitmap bt = BitmapFactory.decodeFile(path);
					if (bt != null) {
						iv_bb_logo.setImageBitmap(bt);
					} else {
						iv_bb_logo
								.setImageResource(R.drawable.babyinformation_gril);
					}
				}
			}
		} else {
			iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);
		}
	}

	private void setFlowerNum(){
		if(uid == 0){
			tv_flower_num.setText("0");
		}else{
			// Guests show 0 without asking BonusFlowerUtil.
			int count = BonusFlowerUtil.getInstance().get_bonus();
			tv_flower_num.setText(""+count);
		}
	}

	public void jumpToBonusFlowers() {

		//没有登录
		int uid = ConfigDat.getInstance().getUid();
		if (uid <= 0) {
			NewUnlockDlg_1 unLockDlg = new NewUnlockDlg_1(this, LoginActivity.class,false);
			unLockDlg.showDlg();
		} else {
			//判断是否爆满
			if (BonusFlowerUtil.getInstance().check_bonus_full()) {
				//弹出提示
				if (flowerFullDlg == null){
					// Created on first need and reused on later clicks.
					flowerFullDlg = new FlowerFullDlg(this);
				}
				flowerFullDlg.show();
			} else {
				NewUnlockDlg_1 unLockDlg_to_add_bonus = new NewUnlockDlg_1(this, BonusFlowerActivity.class,false);
				unLockDlg_to_add_bonus.showDlg();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_flower:
				MusicUtil.playBupEffect(NewChildModeActivity.this, 7);
				UMengStatistics.onEvent(NewChildModeActivity.this,"flower_click");
				jumpToBonusFlowers();
			 	break;
			case R.id.iv_back:
				UMengStatistics.onEvent(NewChildModeActivity.this,"mode_mall_cut");
				MusicUtil.playBupEffect(NewChildModeActivity.this, 7);
				NewUnlockDlg_1 unLockDlg = new NewUnlockDlg_1(this, MainFragmentActivity.class,true);
				unLockDlg.showDlg();
				// The flag is cleared in the same click that shows the dialog; set_red hides the
				// dot on the next onResume.
				spUtil.set("mall_change_red", "0");  //清空红点
				break;
			case R.id.iv_babydata:
				Bundle data = new Bundle();
				// The bundle carries type 3 to MainFragmentActivity, unlike the back button, which
				// passes no bundle.
				data.putInt("type",3);
				unLockDlg = new NewUnlockDlg_1(this, MainFragmentActivity.class,data,true);
				unLockDlg.showDlg();
				spUtil.set("kp_change_red", "0");  //清空红点
				break;
		}
	}

	@Override
	public void onHttpAsyncCallBack(Object... objs) {
		// objs[0] holds the request code and objs[1] the result, both as numeric strings; a
		// non-numeric value makes parseInt throw.
		int request_code = Integer.parseInt((String)objs[0]);
		int rst = Integer.parseInt((String)objs[1]);
		switch (request_code){
			case 1:
			case 15:
				// A result of 1 is success. -1 resets the login and opens LoginActivity. -2000
				// shows an error, saves uid 0 and closes this screen. Any other value is ignored.
				if (1 != rst) {
					if (-1 == rst) {
						login_failure_jump_to_login();
					}else if (-2000 == rst) {
						UIHelper.showMsg(NewChildModeActivity.this, "登录失败！");
						ConfigDat.getInstance().setUid(0);
						ConfigDat.getInstance().save();
						finish();
					}
				}
				break;
			case 29:
				if (1 == rst){
					// objs[2] is read only on success; "1" means the cached video list changed and
					// the screen must rebind.
					int is_refresh = Integer.parseInt((String)objs[2]);
					if (1 == is_refresh){
						List<VideoItem> list = CacheData.getInstance().get_video_list();
						videoItems.clear();
						videoItems.addAll(list);
						refreshData();
					}
				}
				break;
		}
	}

	/**
	 * 登录失败，需要重新登录
	 */
	private void login_failure_jump_to_login(){

		//重置登录数据，重新登录
		ConfigDat.getInstance().reset_user_login_data();
		// This screen is not finished here, so it stays on the back stack under LoginActivity.
		UIHelper.jump(this,LoginActivity.class);
	}

	public void refresh_bb_info() {
		LogUtil.record(Constants.TAG, "children model refresh_bb_info.");
		// Posting instead of calling refreshData directly runs the work later on mHandler's
		// thread, so callers on other threads can use it too.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}

	private SharedPreferencesUtil spUtil;
	private HorizontalListView hlv;
	private NewChildeModeAdapter hlva;
	private FlowerFullDlg flowerFullDlg;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is not checked, so any message posted here is treated as a mall response.
			String dataStr = (String) msg.obj;
			try {
				JSONObject obj = new JSONObject(dataStr);
				Log.v("mall", "temp:" + dataStr);
				if (obj.getInt("errno") == 0) {
					String bakStr = UserInfoUtil.getInstance().getDataFromXml(
							"mall_data");
					// The raw strings are compared, so any textual change in the response, even a
					// reordering, raises the red dot and replaces the stored copy.
					if (!bakStr.equals(dataStr)) {
						spUtil.set("mall_change_red", "1");
						UserInfoUtil.getInstance().setDataToXml("mall_data",
								dataStr);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
