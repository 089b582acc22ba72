/*
 * Runs a child-facing home screen: it builds two full-screen scene panels, shows the current
 * baby's avatar and flower count, and sends taps to login, bonus or parent screens through unlock
 * dialogs. loadData starts a login check and a video-list request, and their results come back
 * through onHttpAsyncCallBack. Both onResume and that callback call refreshData, which re-reads
 * the user and baby, redraws the avatar and flower count, and reads or seeds the baby's "seq"
 * value. Scene sizing in initViews depends on getScreenSize having run in initLayout first;
 * otherwise the panel sizes are zero.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.dialog.FlowerFullDlg;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg_1;
import com.lantelor.toylite.ui.new_bb_mode.SceneView;
import com.lantelor.toylite.ui.new_bb_mode.opFile;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoScrollActivity extends BaseActivity implements OnHttpAsyncCallBackListener,View.OnClickListener{
	
	/**
	 * Set in initVariables and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static VideoScrollActivity instance = null;
	private NewUnlockDlg_1 newUnlockDlg;
	private NewUnlockDlg_1 newUnlockDlg_to_add_bonus;
	private NewUnlockDlg_1 newUnlockDlg_babydata;
	private LogoView iv_bb_logo;
	private ScrollView scrollView;
	private LinearLayout lv;
	/**
	 * Holds the SceneView of each inflated panel in creation order, so it has two entries after
	 * initViews.
	 */
	private List<SceneView> sceneList=new ArrayList<SceneView>();;  //场景列表 
	/**
	 * Replaced in initVariables by the cached list; the callback for request 29 clears it and
	 * refills it from the cache.
	 */
	private List<VideoItem>  videoItems = new ArrayList<VideoItem>();//云端视频列表
	private ImageView iv_back;
	
	public LinearLayout ll_flower;
	private TextView tv_flower_num;
	private ImageView iv_babydata;
	
	
	private long exitTime;
	
	@Override
	protected void initLayout() {
	
		// Feature id 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView or
		// the platform throws.
		requestWindowFeature(1);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_scroll_view);
		getScreenSize();
	}

	@Override
	protected void initVariables() {
		
		instance = this;
		// Read here so that isLogin in loadData has a uid to test.
		uid = ConfigDat.getInstance().getUid();
		videoItems = CacheData.getInstance().get_video_list();
		initUMeng();
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
		tv_flower_num = (TextView) findViewById(R.id.tv_flowers);
		
		iv_bb_logo = (LogoView) findViewById(R.id.iv_bb_logo);//bb头像
		iv_babydata = (ImageView) findViewById(R.id.iv_babydata);
		
		iv_back.setOnClickListener(this);
		ll_flower.setOnClickListener(this);
		iv_babydata.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.sv);
		lv = (LinearLayout)findViewById(R.id.lv);
		// 新建场景
		for (int i = 0; i < 2; i++) {
			LayoutInflater _inflater = LayoutInflater.from(this);
			// With a null parent, the layout_* attributes on the inflated root are ignored, but
			// the inner SceneView still gets params from its own parent.
			LinearLayout scene = (LinearLayout) _inflater
					.inflate(R.layout.activity_index_gallery_item, null);
			SceneView view = (SceneView) scene.findViewById(R.id.sceneView);
			ViewGroup.LayoutParams lLp = view.getLayoutParams();
			lLp.width = SCREEN_W;
			lLp.height = SCREEN_H;
			view.setLayoutParams(lLp);
			view.setScale(SCREEN_W, SCREEN_H);

			view.setBackgroundResource(bgRes.get(i));
			sceneList.add(view);
			lv.addView(scene);
			UserInfoUtil.log("i:" + i);

		}
		
		ViewGroup.LayoutParams lvp = lv.getLayoutParams();
		// Two screen widths, one for each panel built above; for example, a 1080-pixel screen
		// gives 2160. This factor has to match the loop count.
		lvp.width = SCREEN_W * 2;
		lvp.height = SCREEN_H;
		lv.setLayoutParams(lvp);
		
		// Holds the entries read from scene.ini.
		configList = getKaConfig();
		
		 set_bb_logo();
		 show_guide();
		
	}

	@Override
	protected void loadData() {
		
		// Both requests run on the shared executor and report back through onHttpAsyncCallBack.
		isLogin();
		get_video_list();
		
	}
	
	//场景背景图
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
	
	private ArrayList configList;
	/**
	 * Field initializers run in source order, so bgRes must stay above this line; otherwise size()
	 * would be called on a null list.
	 */
	private SceneView[] sv = new SceneView[bgRes.size()];
	/**
	 * Starts at -1 so that the first refreshData with a non-empty video list takes the baby's seq.
	 */
	private int currentKa = -1; //当前的视频序号
	private int uid = 0;

	private int bbid = 0;
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	/**
	 * Stores the default display's pixel width and height for the panel and container sizing in
	 * initViews.
	 */
	void getScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		 SCREEN_W=dm.widthPixels;
		 SCREEN_H=dm.heightPixels;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		
		// Re-run on every resume so the avatar and flower count pick up changes made on other
		// screens.
		refreshData();
			
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		
		instance =null;			
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes through exit(). Every key returns false, and super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();// 按的是back键时
		}
		return false;
	}

	
	private void exit() {
		
		// exitTime starts at 0, so the first press shows the toast. A second press within 2000 ms
		// finishes the activity: a press at t+1500 exits, but one at t+2500 shows the toast again
		// and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {

			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					 Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();

		}
	}
	
	
	private void show_guide() {	
		
	}
	
	/**
	 * Returns whatever opFile.rfile_zh gives for scene.ini; the empty list created first is
	 * overwritten by that result.
	 */
	ArrayList getKaConfig() {
		opFile opfile = new opFile(this);
		String filename = "scene.ini";
		ArrayList list = new ArrayList();
		list = opfile.rfile_zh(filename);
		return list;
	}
	
	
	private void initUMeng() {
		// Automatic activity duration tracking is turned off; onResume and onPause report timing
		// to MobclickAgent by hand.
		MobclickAgent.setDebugMode(true);
		
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	private void isLogin() {
		// The login check is sent only when a non-zero uid is stored.
		if (uid != 0) {
			HttpAsync async = new HttpAsync(this);
			async.addOnHttpAsyncCallBackListener(this);
			async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.IS_LOGIN));
		}
	}
	
	private void get_video_list() {
		HttpAsync _HttpAsync = new HttpAsync(this);
		_HttpAsync.addOnHttpAsyncCallBackListener(this);
		// Request code 29 matches case 29 in onHttpAsyncCallBack, which reloads videoItems from
		// the cache.
		_HttpAsync.executeOnExecutor(ThreadPoolUtil.executorService,
				String.valueOf(29));
		
	}
	
	private void refreshData() {
		// Both ids are read fresh because login or baby selection may have changed on another
		// screen.
		uid = ConfigDat.getInstance().getUid();
		bbid = UserInfoUtil.getInstance().getCurrentBB();

		set_bb_logo();
		setFlowerNum();
		
		JSONObject obj = UserInfoUtil.getInstance().getBBjsonData(bbid);
		int seq = 1; //设置默认的首页推荐视频序号
		// An existing seq is used. A missing one is written back as 1 and saved, so later reads
		// find it; if getInt throws, seq stays 1.
		if(obj.has("seq")){
			try {
				seq = obj.getInt("seq");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				obj.put("seq", 1);
				UserInfoUtil.getInstance().setBBjsonData(bbid,obj,null);
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		
		UserInfoUtil.log("seq:"+seq);
		
		// currentKa changes only when videos are loaded. With currentKa -1, seq 3 and an empty
		// list, it stays -1 until the callback refills videoItems and calls refreshData again.
		if(seq!=currentKa && !videoItems.isEmpty()){
			currentKa = seq;
		}
		
	}
	
	/**
	 * The girl image is used when there is no uid or no baby. Otherwise the photo for uid 12 and
	 * baby 3 is requested with fn=12_3.jpg. Gender 0 uses the girl placeholder, and any other
	 * value uses the boy one, also on load error.
	 */
	private void set_bb_logo(){
		
		if (uid > 0) {
			
			// bbid is re-read here because initViews calls this before refreshData has set it.
			bbid = UserInfoUtil.getInstance().getCurrentBB();
			
			if(bbid<=0){
				iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);	
			}else{
				
				final String url_format  = Constants.getBaseUrl_10080()+"itf/user/get.php?uid=%s&fn=%s";
		        String filename = uid+"_"+bbid+".jpg";
		        final String url = String.format(url_format, String.valueOf(uid),filename);
				LogUtil.record(Constants.TAG, "bb logo url:"+url);
				UserBaby userBaby = new UserBaby(UserInfoUtil.getInstance().getBBobjInList(bbid), uid);
				int gender = userBaby.getGender();
				
				if(gender==0){
					Glide.with(VideoScrollActivity.this).load(url).placeholder(R.drawable.babyinformation_gril).error(R.drawable.babyinformation_gril).into(iv_bb_logo);
				}else{
					Glide.with(VideoScrollActivity.this).load(url).placeholder(R.drawable.babyinformation_boy).error(R.drawable.babyinformation_boy).into(iv_bb_logo);
					
				}
				
			}
			
		}else{
			iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);			
			
		}	
		
	}
	
	private void setFlowerNum(){
		// Shows the count kept by BonusFlowerUtil, with no network call.
		int num = BonusFlowerUtil.getInstance().get_bonus();
		tv_flower_num.setText(num+"");
		
	}
	
	public void jumpToBonusFlowers(){
		// A local uid shadows the field so the stored login is read fresh at tap time.
		int uid = ConfigDat.getInstance().getUid();
		if(uid<=0){
			// The login dialog is created once and reused on later taps.
			if(newUnlockDlg==null){
				newUnlockDlg=new NewUnlockDlg_1(VideoScrollActivity.this, LoginActivity.class, false);
			}
			newUnlockDlg.show();	
			
		}else{
			
			boolean full = BonusFlowerUtil.getInstance().check_bonus_full();
			if(full){ //红花已集满
				// A new FlowerFullDlg is created on each tap while the flowers are full, and the
				// method returns without offering the bonus screen.
				new FlowerFullDlg(VideoScrollActivity.this).show();
				return;
			}
			
			//未集满
			if(newUnlockDlg_to_add_bonus==null){
				newUnlockDlg_to_add_bonus = new NewUnlockDlg_1(this, BonusFlowerActivity.class, false);	
			}
			newUnlockDlg_to_add_bonus.showDlg();
			
			
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_back:
			// Leaves for the parent side through the unlock dialog, as the other child homes do.
			UMengStatistics.onEvent(this, "mode_mall_cut");
			MusicUtil.playBupEffect(this, 7);
			new NewUnlockDlg_1(this, MainFragmentActivity.class, true).showDlg();
			break;
		case R.id.ll_flower:
			MusicUtil.playBupEffect(this, 7);
			UMengStatistics.onEvent(this, "flower_click");
			jumpToBonusFlowers();
			break;
		case R.id.iv_babydata:
			Bundle b = new Bundle();
			// The value 3 is passed as "type" to MainFragmentActivity through the unlock dialog,
			// which is built once and reused.
			b.putInt("type", 3);
			
			if(newUnlockDlg_babydata==null){
				newUnlockDlg_babydata=new NewUnlockDlg_1(VideoScrollActivity.this, MainFragmentActivity.class,b, true);
				
			}
			newUnlockDlg_babydata.showDlg();
			
			break;
			
		default:
			break;
		}

	}
	@Override
	public void onHttpAsyncCallBack(Object... result) {
		
		// result[0] holds the request code and result[1] the status, both as strings; a
		// non-numeric value makes parseInt throw.
		int request_code = Integer.parseInt((String) result[0]);
		int rst = Integer.parseInt((String) result[1]);
		switch (request_code) {
		case 1:
		// Codes 1 and IS_LOGIN share this branch, which refreshes and then requests the video list
		// again on top of the request from loadData.
		case HttpAsync.IS_LOGIN:
			refreshData();
			get_video_list();
			
			break;
		case 29:
			// Only status 1 reads result[2], and only a refresh flag of 1 replaces videoItems and
			// re-runs refreshData.
			if(1==rst){
				int is_refresh = Integer.parseInt((String) result[2]);
				if(1==is_refresh){
					List<VideoItem> list = CacheData.getInstance().get_video_list();
					
					videoItems.clear();
					videoItems.addAll(list);
					
					refreshData();
				}				
			}
			
			break;
			
		default:
			break;
		}
		
	}
	

}
