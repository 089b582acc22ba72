/*
 * Shows and edits the signed-in user's parent profile and up to five baby profiles, on two tabs
 * that share one screen. Avatars are kept as JPEG files in a per-uid folder on external storage. A
 * picked or captured photo goes through a crop activity, then getImageToView, then namePhoto,
 * which renames the temp file and uploads it. Baby create, edit and delete requests go through
 * UserInfoUtil, and their replies come back to MyHandler, tagged by arg1. initVariables must fill
 * name, sex, birthday, logoName and bbList before initViews, because initBBView reads all of them.
 */
package com.lantelor.toylite.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.customviews.picker.DatePicker;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.utils.BabyLogoTool;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LoginOkRequestUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Kept so the upload callback in namePhoto can build its Toast.
	 */
	private Context context;
	
	/**
	 * Request codes let onActivityResult tell a gallery pick, a camera shot and a finished crop
	 * apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
		
	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	private int DESIGN_W = 750;
	private int DESIGN_H = 1344;
	private float scaleW = 0;
	
	/**
	 * Position (0 to 4) of the selected baby in bbList and in the five slot arrays; bbId is that
	 * baby's server id.
	 */
	private int selectBBid = 0;
	private String name = "";
	private int sex = 0;
	/**
	 * Must stay in yyyy-MM-dd form, because initBBView and selectBB split it on "-" and parse
	 * three integers.
	 */
	private String birthday = "2016-01-01";
	
	/**
	 * Raw list of Integer baby ids; this screen adds and removes entries directly when babies are
	 * created or deleted.
	 */
	private List bbList;
	private int bbCount = 0;
	private JSONObject currentBBObj;

	private int uid = 0;
	/**
	 * Ends with "/", so file names such as logoName and tempName can be appended directly.
	 */
	private String path = "";
	/**
	 * Avatar file name of the current baby, in the form uid_bbId.jpg; stays empty if initVariables
	 * finds no current baby.
	 */
	private String logoName = "";
	/**
	 * Staging file for camera output and cropped photos before namePhoto renames it.
	 */
	private String tempName = "";
	private int bbId = 0;
	/**
	 * Starts at 70 and is replaced with e_logo's real size once it has been laid out.
	 */
	private int logoW = 70;
	private int logoH = 70;
	private boolean imageChange = false;
	
	/**
	 * True while the photo-source sheet is open or opening, so a second tap does not restart the
	 * animation.
	 */
	private boolean logoSelectFlag = false;
	private boolean dateSelectFlag = false;
	
	/**
	 * Measured sheet heights; a sheet is hidden by translating it down by exactly this amount.
	 */
	private float logoSelectHeight = 0;
	private float dateSelectHeight = 0;
	
	/**
	 * 0 means the next cropped photo is the parent avatar, 1 means the baby avatar; it is set by
	 * whichever logo was tapped.
	 */
	private int logoType = 0;
	/**
	 * 1 while the baby editor is shown; blocks switching babies, adding, changing tabs and leaving
	 * until Save.
	 */
	private int mode = 0;
	
	private Bitmap babyBitmap;
	private Bitmap parentBitmap;
	private BabyLogoTool babyLogo;
	private Uri uritempFile;
	
	private TextView parent, baby;
	private LinearLayout infoTitle;
	private LinearLayout parentInfo;
	private LinearLayout bbInfo;
	
	private ImageView headerBack;
	
	private LogoView parentLogo;
	private ImageView cameraLogo;
	private EditText parentName;
	private TextView parentSex;
	private ImageView maBup,baBup;
	private TextView maTxt,baTxt;
	
	private TextView editBup;
	private EditText parentDetail;
	private boolean editFlag = false;
	
	/**
	 * Always "女" or "男", as set by setParentSex, and sent as the parent's gender.
	 */
	private String parentTag = "女";
	/**
	 * Nickname, gender and bbId joined together when parent editing begins; saveParentInfo sends
	 * only if the current join differs.
	 */
	private String checkParentStr = "";
	/**
	 * name, sex and birthday of the selected baby, joined by selectBB. It starts empty, so a save
	 * before any selection always counts as a change.
	 */
	private String checkBBStr = "";
	
	
	private boolean defaultLogoFlag = true;
	
	private int infoType = 0;
	
	/**
	 * One entry per baby slot, indexed like bbList; slots past bbList.size() are hidden.
	 */
	private FrameLayout[] selectBBbup = new FrameLayout[5];
	private ImageView[] selectFlag = new ImageView[5];
	private LogoView[] bbLogo = new LogoView[5];
	
	private LinearLayout editMode, showMode;
	private TextView edit,del,save;
    private ImageView selectGirl, selectBoy;
    private TextView sexTxt;
    private ImageView sexFlag;
    private LogoView s_logo, e_logo;
    
    private TextView s_babyName, s_babyOld, e_babyBirthday;
    
    private FrameLayout logoSelectMask;
	private LinearLayout logoSelectLayout;
    private TextView photoBup, cameraBup;
    
    private EditText e_babyName;
    
    private FrameLayout dateSelectMask;
	private LinearLayout dateSelectLayout;
    private DatePicker dp;
    
    private ImageView addBBLogo;
    private FrameLayout addBBbup;
    
    private OKHttpUtil http = new OKHttpUtil();
    
	/**
	 * JSON of the last baby sent for create or edit; MyHandler stores it locally under the id the
	 * server returns.
	 */
	private String defaultBBstr = "";
    
    /**
     * Created along with the activity, so replies are handled on the main thread, where the views
     * can be changed.
     */
    private MyHandler handler = new MyHandler();
    
	@Override
	protected void initLayout() {
		SystemStatusManager.setTranslucentStatus(this, R.color.c_ffffff);
		setContentView(R.layout.baby_info_layout);
	}

	@Override
	protected void initVariables() {
		context = this;
		getScreenSize();
		
		bbList = UserInfoUtil.getInstance().getBBidList();
		babyLogo = new BabyLogoTool();
		
		uid = ConfigDat.getInstance().getUid();
		Log.v("yong", "uid:"+ uid);
		// Same folder that getLogo, namePhoto and delBB read and write.
		path = SDCardUtil.SD_PATH + "/toylite/" + uid +"/image/";
		
		bbId = UserInfoUtil.getInstance().getCurrentBB();
		
		// Loads the current baby's fields; without this object, name, sex and birthday keep their
		// defaults.
		currentBBObj = UserInfoUtil.getInstance().getBBobjInList(bbId);
		if (currentBBObj != null) {
			try {
				name = currentBBObj.getString("bb_nick");
				sex = currentBBObj.getInt("gender");
				birthday = currentBBObj.getString("birthday");
				// An unset birthday of "0000-00-00" is replaced so the date picker and getAge get
				// a real date.
				if (birthday.equals("0000-00-00")) {
					birthday = "2016-01-01";
				}
				// Set only when the current baby is found; otherwise it stays 0 and the add button
				// is shown.
				bbCount = bbList.size();
				logoName = uid +"_"+bbId+ ".jpg";
				tempName = uid + "_temp.jpg";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Removes a leftover staging file, because namePhoto treats any existing temp file as a
		// new photo to rename and upload.
		File file = new File(path + tempName);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void initViews() {
		headerBack = (ImageView) findViewById(R.id.headerBack);
		headerBack.setOnClickListener(this);
		
		parent = (TextView) findViewById(R.id.parent);
		baby = (TextView) findViewById(R.id.baby);
		parent.setOnClickListener(this);
		baby.setOnClickListener(this);
		
		infoTitle = (LinearLayout) findViewById(R.id.infoTitleBg);
		parentInfo = (LinearLayout) findViewById(R.id.parentInfo);
		bbInfo = (LinearLayout) findViewById(R.id.bbInfo);
		
		// initBBView reads the fields that initVariables filled, so the views cannot be built
		// before those values exist.
		initParentView();
		initBBView();
	}

	/**
	 * Shows the guide dialog pointed at the add-baby icon; onClick calls it every time the baby
	 * tab opens.
	 */
	private void show_guide(){
		GuideDlg.add_bb(this, this.addBBLogo);
	}
	@Override
	protected void loadData() {
		// Placeholder nickname and mother role, kept when parent_info is missing or lacks those
		// keys.
		parentName.setText("IQ123");
		setParentSex("女");
		
		checkParentStr = "IQ1230"+"女" + bbId;
		
		JSONObject parentInfo = UserInfoUtil.getInstance().getJsonObj("parent_info");
		if (parentInfo != null) {
			try {
				if (parentInfo.has("nickname")) {
					parentName.setText(parentInfo.getString("nickname"));
					// A stored nickname restarts the snapshot; gender and bbId are appended below
					// only if gender exists. Example: "Lee", "男", bbId 7 gives "Lee男7", the same
					// form showParentEdit builds.
					checkParentStr = parentInfo.getString("nickname");
				}
				
				if (parentInfo.has("gender")) {
					String gender = parentInfo.getString("gender");
					UserInfoUtil.log("gender:"+ gender);
					
					// Any gender other than the two known values is treated as "女".
					if (!gender.equals("男") && ! gender.equals("女")) {
						gender = "女";
					}
					
					if (gender.equals("女")) {
						checkParentStr += "女";
					}else {
						checkParentStr += "男";
					}
					
					checkParentStr += bbId;
					
					setParentSex(gender);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Moves the cursor to the end of the nickname so typing appends to it.
		CharSequence text = parentName.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		
		// The parent avatar is uid.jpg, the name namePhoto(0) gives it.
		getLogo(parentLogo, uid +".jpg", R.drawable.personal_user);
		
	}
	
	/**
	 * Uses the stored image if the file exists and decodes; otherwise, or if decoding returns
	 * null, shows defaultDrawable.
	 */
	void getLogo(LogoView iv, String logoName, int defaultDrawable) {
		String logoPath = SDCardUtil.SD_PATH + "/toylite/" + uid +"/image/" + logoName;
		File file = new File(logoPath);
		
		if (file.exists()) {
			Bitmap logo = BitmapFactory.decodeFile(SDCardUtil.SD_PATH + 
					"/toylite/"+ uid +"/image/" + logoName);
			
			if (logo != null) {
				iv.setImageBitmap(logo);
			}else {
				iv.setImageResource(defaultDrawable);
			}
			
		}else {
			iv.setImageResource(defaultDrawable);
		}
	}
	
	/**
	 * 0 shows the parent tab; any other value shows the baby tab. The value is stored because Back
	 * and the header button check which tab has unsaved edits.
	 */
	void infoViewChange(int infoType) {
		this.infoType = infoType;
		
		if (infoType == 0) {
			infoTitle.setBackgroundResource(R.drawable.babyinformation_title2);
				
			parent.setTextColor(0xffffffff);
			baby.setTextColor(0xffff87a5);
			
			parentInfo.setVisibility(View.VISIBLE);
			bbInfo.setVisibility(View.GONE);
			
		}else {
			infoTitle.setBackgroundResource(R.drawable.babyinformation_title1);

			parent.setTextColor(0xffff87a5);
			baby.setTextColor(0xffffffff);
			
			parentInfo.setVisibility(View.GONE);
			bbInfo.setVisibility(View.VISIBLE);
		}
		
	}
	
	void initParentView() {
		parentLogo = (LogoView) findViewById(R.id.parentLogo);
		cameraLogo = (ImageView) findViewById(R.id.cameraLogo);
		parentName = (EditText) findViewById(R.id.parentName);
		parentSex = (TextView) findViewById(R.id.parentSex);
		maBup = (ImageView) findViewById(R.id.maFlag);
		baBup = (ImageView) findViewById(R.id.baFlag);
		maTxt = (TextView) findViewById(R.id.maTxt);
		baTxt = (TextView) findViewById(R.id.baTxt);
		
		editBup = (TextView) findViewById(R.id.editBup);
		
		parentDetail = (EditText) findViewById(R.id.parentDetail);
		
		parentLogo.setOnClickListener(this);
		editBup.setOnClickListener(this);
		maBup.setOnClickListener(this);
		baBup.setOnClickListener(this);
	}
	
	
	/**
	 * "女" selects the mother radio and label; any other string selects the father. The radio
	 * bitmaps are decoded again on every call.
	 */
	void setParentSex(String sex) {
		Bitmap selectedBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.babyinformation_rad_sel);
		Bitmap normalBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.babyinformation_rad_nor);
		
		if (sex.equals("女")) {
			parentTag = "女";
			parentSex.setText("妈妈");
			maBup.setImageBitmap(selectedBmp);
			baBup.setImageBitmap(normalBmp);
		}else {
			parentTag = "男";
			parentSex.setText("爸爸");
			maBup.setImageBitmap(normalBmp);
			baBup.setImageBitmap(selectedBmp);
		}
		
	}
	
	/**
	 * true enters editing and snapshots the current values in checkParentStr; false leaves editing
	 * and calls saveParentInfo, which compares against that snapshot.
	 */
	void showParentEdit(boolean flag) {
		
		editFlag = flag;
		
		if (flag) {
			editBup.setText("保存");
			
			cameraLogo.setVisibility(View.VISIBLE);
			
			parentName.setEnabled(true);
			parentName.setBackgroundResource(R.drawable.parent_name_input1);
			
			parentDetail.setEnabled(true);
			
			parentSex.setVisibility(View.GONE);
			maBup.setVisibility(View.VISIBLE);
			baBup.setVisibility(View.VISIBLE);
			maTxt.setVisibility(View.VISIBLE);
			baTxt.setVisibility(View.VISIBLE);
			
			checkParentStr = parentName.getText().toString()+parentTag + bbId;
			
		}else {
			editBup.setText("编辑");
			
			cameraLogo.setVisibility(View.INVISIBLE);
			
			parentName.setEnabled(false);
			parentName.setBackgroundResource(R.drawable.parent_name_input0);
			
			parentDetail.setEnabled(false);
			
			parentSex.setVisibility(View.VISIBLE);
			maBup.setVisibility(View.GONE);
			baBup.setVisibility(View.GONE);
			
			maTxt.setVisibility(View.GONE);
			baTxt.setVisibility(View.GONE);
			
			saveParentInfo();
		}
		
	}
	
	/**
	 * Sends the parent's nickname, gender and current baby to the server, but only when they
	 * differ from the snapshot.
	 */
	void saveParentInfo() {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", uid);
			obj.put("nickname", parentName.getText().toString());
			obj.put("gender", parentTag);
			obj.put("current_bb", bbId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UserInfoUtil.log(obj.toString());
		
		String currentInfo = parentName.getText().toString()+parentTag + bbId;
		
		if (!checkParentStr.equals(currentInfo)) {
			// The JSON is Base64-encoded, then URL-encoded below, because Base64.DEFAULT output
			// can contain '+', '/', '=' and line breaks, which cannot go raw into a query string.
			final String infoStr = Base64.encodeToString(obj.toString().getBytes(), 
					Base64.DEFAULT);
			
			// The HTTP call runs on the shared thread pool to keep it off the main thread.
			ThreadPoolUtil.executorService.execute(new Runnable() {
				
				@Override
				public void run() {
					String info;
					try {
						info = URLEncoder.encode(infoStr, "UTF-8");
						String result = http.get(Constants.getBaseUrl_10080()+"itf/user/edit_user_info.php?info="+ 
								info);
						int code = UserInfoUtil.getInstance().checkResult(result);
						// Only a result code of 0 triggers reloading parent info; other codes and
						// IO errors are only logged.
						if (code == 0) {
							LoginOkRequestUtil.getInstance().getParentInfo();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			});
			
		}
		
	}
	
	/**
	 * Binds the baby tab: show and edit panels, both slide-up sheets, the date picker and the five
	 * baby slots, filled from the fields set in initVariables.
	 */
	void initBBView() {
		showMode = (LinearLayout) findViewById(R.id.showMode);
		editMode = (LinearLayout) findViewById(R.id.editMode);
		
		edit = (TextView) findViewById(R.id.edit);
		del = (TextView) findViewById(R.id.del);
		save = (TextView) findViewById(R.id.save);
		edit.setOnClickListener(this);
		del.setOnClickListener(this);
		save.setOnClickListener(this);
		
		selectGirl = (ImageView) findViewById(R.id.girl);
		selectBoy = (ImageView) findViewById(R.id.boy);
		selectGirl.setOnClickListener(this);
		selectBoy.setOnClickListener(this);
		sexFlag = (ImageView) findViewById(R.id.sexFlag);
		sexTxt = (TextView) findViewById(R.id.sexTxt);
		
		s_logo = (LogoView) findViewById(R.id.s_logo);
		e_logo = (LogoView) findViewById(R.id.e_logo);
		// Gender 1 uses the boy placeholder; any other value uses the girl one.
		if (sex == 1) {
			getLogo(s_logo, logoName, R.drawable.babyinformation_boy);
			getLogo(e_logo, logoName, R.drawable.babyinformation_boy);
		}else {
			getLogo(s_logo, logoName, R.drawable.babyinformation_gril);
			getLogo(e_logo, logoName, R.drawable.babyinformation_gril);
		}
		
		e_logo.setOnClickListener(this);
		
		// Width and height are 0 before layout, so they are read in a posted runnable that runs
		// after the view has been measured.
		e_logo.post(new Runnable() {
			
			@Override
			public void run() {
				logoW = e_logo.getWidth();
				logoH = e_logo.getHeight();
				
			}
		});
		
		logoSelectMask = (FrameLayout) findViewById(R.id.logoSelectMask);
		logoSelectLayout = (LinearLayout) findViewById(R.id.logoSelectLayout);
		logoSelectMask.setOnClickListener(this);
		
		// Each sheet is pushed down by its own measured height, so it starts off screen until
		// showLogoSelect or showDateSelect slides it up.
		logoSelectLayout.post(new Runnable() {
			
			@Override
			public void run() {
				logoSelectHeight = logoSelectLayout.getMeasuredHeight();
				logoSelectLayout.setTranslationY(logoSelectHeight);
				
			}
		});
		
		dateSelectMask = (FrameLayout) findViewById(R.id.dateSelectMask);
		dateSelectLayout = (LinearLayout) findViewById(R.id.dateSelectLayout);
		dateSelectMask.setOnClickListener(this);
		
		dateSelectLayout.post(new Runnable() {
			
			@Override
			public void run() {
				dateSelectHeight = dateSelectLayout.getMeasuredHeight();
				dateSelectLayout.setTranslationY(dateSelectHeight);
				
			}
		});
		
		photoBup = (TextView) findViewById(R.id.photoBup);
		cameraBup = (TextView) findViewById(R.id.cameraBup);
		photoBup.setOnClickListener(this);
		cameraBup.setOnClickListener(this);
		
		s_babyName = (TextView) findViewById(R.id.s_babyName);
		s_babyName.setText(name);
		
		e_babyName = (EditText) findViewById(R.id.e_babyName);
		e_babyName.setText(name);
		CharSequence text = e_babyName.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		
		s_babyOld = (TextView) findViewById(R.id.s_babyOld);
		s_babyOld.setText(getAge(birthday));
		
		e_babyBirthday = (TextView) findViewById(R.id.e_babyBirthday);
		e_babyBirthday.setText(birthday);
		e_babyBirthday.setOnClickListener(this);
		
		dp = (DatePicker) findViewById(R.id.datepicker);
		// Example: "2016-01-01" splits into 2016, 1 and 1 for the picker.
		int year = Integer.parseInt(birthday.split("-")[0]);
		int month = Integer.parseInt(birthday.split("-")[1]);
		int day = Integer.parseInt(birthday.split("-")[2]);
		dp.setDate(year, month, day);
		
		int[] bbBup = {R.id.bb0,R.id.bb1,R.id.bb2,R.id.bb3,R.id.bb4};
		int[] selflag = {R.id.select0,R.id.select1,R.id.select2,R.id.select3,R.id.select4};
		int[] bblogo = {R.id.logo0,R.id.logo1,R.id.logo2,R.id.logo3,R.id.logo4};
		
		// Slots within bbList get the baby's avatar, or a gender placeholder if there is none, and
		// a marker on the current baby; the remaining slots are hidden.
		for (int i=0; i<5; i++) {
			selectBBbup[i] = (FrameLayout) findViewById(bbBup[i]);
			selectFlag[i] = (ImageView) findViewById(selflag[i]);
			bbLogo[i] = (LogoView) findViewById(bblogo[i]);
			selectBBbup[i].setOnClickListener(this);
			
			if (i < bbList.size()) {
				int bid = (Integer) bbList.get(i);
				JSONObject bb = UserInfoUtil.getInstance().getBBobjInList(bid);
				if (bb != null) {
					try {
						if (bbId == bid) {
							selectBBid = i;
							selectFlag[i].setVisibility(View.VISIBLE);
						}
						
						int bbSex = (Integer) bb.get("gender");
						String logoName = uid +"_"+bid+ ".jpg";
						
						if (bbSex == 1) {
							getLogo(bbLogo[i], logoName, R.drawable.babyinformation_boy);
						}else {
							getLogo(bbLogo[i], logoName, R.drawable.babyinformation_gril);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else {
				selectBBbup[i].setVisibility(View.GONE);
			}
		}
		
		addBBbup = (FrameLayout) findViewById(R.id.addBB);
		addBBbup.setOnClickListener(this);
		
		// Five babies fill all slots, so the add button is hidden from five on.
		if (bbCount >= 5) {
			addBBbup.setVisibility(View.GONE);
		}else {
			addBBbup.setVisibility(View.VISIBLE);
		}
		
		addBBLogo = (ImageView) findViewById(R.id.addLogo);
		
		// Applies the gender radios and label, and a default avatar if the baby has no image file.
		sexChange(sex);
	}
	
	void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_W = dm.widthPixels;
		SCREEN_H = dm.heightPixels;
		
		scaleW = SCREEN_W / DESIGN_W;
	}
	
	/**
	 * true shows the baby editor and sets mode to 1; false returns to the read-only panel.
	 */
	void modeChange(boolean flag) {
		if (flag) {
			mode = 1;
			editMode.setVisibility(View.VISIBLE);
			showMode.setVisibility(View.GONE);
		}else {
			mode = 0;
			showMode.setVisibility(View.VISIBLE);
			editMode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Updates the gender radios, icon and label, and records sex for saveData. If the current bbId
	 * has no avatar file, the matching placeholder is also put into both logos and slot
	 * selectBBid, so bbId and selectBBid must refer to the same baby.
	 */
	void sexChange(int sex) {
		Bitmap selectedBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.babyinformation_rad_sel);
		Bitmap normalBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.babyinformation_rad_nor);
		Bitmap girlIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.girl_icon);
		Bitmap boyIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.boy_icon);
		
		this.sex = sex;
		
		if (sex == 0) {
			selectGirl.setImageBitmap(selectedBmp);
			selectBoy.setImageBitmap(normalBmp);
			
			sexFlag.setImageBitmap(girlIcon);
			sexTxt.setText("小公主");
			
		}else {
			selectGirl.setImageBitmap(normalBmp);
			selectBoy.setImageBitmap(selectedBmp);
			
			sexFlag.setImageBitmap(boyIcon);
			sexTxt.setText("小王子");
		}
		
		boolean hasLogo = false;
		String bbName = uid +"_"+bbId+ ".jpg";
		File file = new File(path + bbName);
		if (file.exists()) {
			hasLogo = true;
		}
		
		if (! hasLogo) {
			Bitmap bl;
			if (sex == 0) {
				bl = BitmapFactory.decodeResource(this.getResources(), R.drawable.babyinformation_gril);
			}else {
				bl = BitmapFactory.decodeResource(this.getResources(), R.drawable.babyinformation_boy);
			}
			
			if (bl != null) {
				s_logo.setImageBitmap(bl);
				e_logo.setImageBitmap(bl);
				
				bbLogo[selectBBid].setImageBitmap(bl);
				
			}
		}
	}
	
	/**
	 * Slides the photo-source sheet between its measured height (hidden) and 0 (shown) over 300
	 * ms. The mask appears at once when opening, and disappears only when a closing animation
	 * reaches the full height.
	 */
	void showLogoSelect(final boolean flag) {

		logoSelectFlag = flag;
		
		ValueAnimator animator;
		
		if (flag) {
			logoSelectMask.setVisibility(View.VISIBLE);
			animator = ValueAnimator.ofFloat(logoSelectHeight, 0);
			
		}else {
			animator = ValueAnimator.ofFloat(0, logoSelectHeight);

		}
		
		animator.setDuration(300).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				logoSelectLayout.setTranslationY((Float)animation.getAnimatedValue());
				
				if ((Float)animation.getAnimatedValue() >= logoSelectHeight) {
					if (!flag) {
						logoSelectMask.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Same slide pattern as showLogoSelect, applied to the date-picker sheet and its mask.
	 */
	void showDateSelect(final boolean flag) {

		dateSelectFlag = flag;
		
		ValueAnimator animator;
		
		if (flag) {
			dateSelectMask.setVisibility(View.VISIBLE);
			animator = ValueAnimator.ofFloat(dateSelectHeight, 0);
			
		}else {
			animator = ValueAnimator.ofFloat(0, dateSelectHeight);

		}
		
		animator.setDuration(300).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dateSelectLayout.setTranslationY((Float)animation.getAnimatedValue());
				
				if ((Float)animation.getAnimatedValue() >= dateSelectHeight) {
					if (!flag) {
						dateSelectMask.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers and crops are ignored. Gallery results give a content URI, camera
		// results are read from the temp file fromCamera named, and both go to the cropper. A crop
		// result is read from uritempFile.
		if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
	            case IMAGE_REQUEST_CODE:
	            	startPhotoZoom(data.getData());
	                break;
	            case CAMERA_REQUEST_CODE:
	            	File tempFile = new File(path, tempName);
	            	startPhotoZoom(Uri.fromFile(tempFile));
	                break;
	            case RESULT_REQUEST_CODE:
	            	Log.v("yong", "save photo");
	                if (uritempFile != null) {
	                    getImageToView();
	                }
	            	break;
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks a crop activity for a square image of 150 dp on each side, written as JPEG to small.jpg
	 * at the external storage root. uritempFile remembers that target for getImageToView.
	 */
	void startPhotoZoom(Uri uri) {
		Log.v("yong", "zoom photo0");
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        
        int w_h = DensityUtil.dip2px(this, 150);
        intent.putExtra("outputX", w_h);
        intent.putExtra("outputY", w_h);
        
        uritempFile = Uri.parse("file:///" +
                Environment.getExternalStorageDirectory().getPath() +
                "/small.jpg");
        intent.putExtra("output", uritempFile);
       
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Decodes the crop output and keeps the bitmap as the parent or baby avatar according to
	 * logoType, then closes the sheet. It writes the bitmap to the temp file, and namePhoto
	 * renames and uploads it. If decoding fails, the result is dropped.
	 */
	void getImageToView() {
        try {
            InputStream is = getContentResolver().openInputStream(uritempFile);
            Bitmap photo;
            try {
                photo = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (photo != null) {
                if (logoType == 0) {
                	parentBitmap = photo;
                	// Flags the parent avatar as changed in AppConfig.
                	AppConfig.parentLogoChange = true;
                }else {
                	babyBitmap = photo;
                }
                
                showLogoSelect(false);
                
                try {
                	defaultLogoFlag = false;
                	
                	saveBitmapToFile(photo, path + tempName);
 
                    if (logoType == 0) {
                    	namePhoto(0);
                    }else {
                    	namePhoto(bbId);
                    }
					
				} catch (IOException e) {
					e.printStackTrace();
					Log.v("yong", "save photo error0");
				}
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Creates any missing parent folders, found by cutting the path at its last separator, before
	 * writing. Example: ".../image/5_temp.jpg" creates ".../image". The JPEG is written at quality
	 * 100.
	 */
	void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
		Log.v("yong", "save to file");
        BufferedOutputStream os = null;
        try {
        	File file = new File(path);
            int end = path.lastIndexOf(File.separator);
            String _filePath = path.substring(0, end);
            File filePath = new File(_filePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            file.createNewFile();
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }
	
	/**
	 * Turns the temp file into the final avatar name: bb_id 0 gives uid.jpg (parent), any other
	 * value gives uid_bbid.jpg. The rename happens before the upload, so the local file is
	 * replaced even if the upload fails.
	 */
	void namePhoto(int bb_id) {
		File file = new File(path + tempName);
		String newName = uid +"_"+bb_id+ ".jpg";
		
		if (bb_id == 0) {
			newName = uid + ".jpg";
		}
		
		if (file.exists()) {
			imageChange = true;
			file.renameTo(new File(path + newName));
			
			// The view is updated only when the upload reports state 1; any other state shows a
			// network-error toast.
			babyLogo.upload_logo(uid, bb_id, new BabyLogoTool.UploadCallBack() {
				
				@Override
				public void onComplete(int state, String url) {
					Log.v("yong", "logo upload："+ state);
					if (state == 1) {
						if (logoType == 0) {
							parentLogo.setImageBitmap(parentBitmap);
						}else {
							s_logo.setImageBitmap(babyBitmap);
							e_logo.setImageBitmap(babyBitmap);
							
							bbLogo[selectBBid].setImageBitmap(babyBitmap);
						}
						
					}else {
						Toast.makeText(context, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
	}
	
	void fromPhoto() {
		Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_PICK);
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	/**
	 * The camera writes the full image straight into the temp file, which onActivityResult then
	 * passes to the cropper.
	 */
	void fromCamera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.putExtra("output", Uri.fromFile(new File(path, tempName)));
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}
	
	/**
	 * Accepts the picker date only if its local midnight is strictly earlier than now, so today
	 * passes and any future date fails. Example: "2030-01-01" returns false. A date that cannot be
	 * parsed also returns false.
	 */
	boolean checkDate() {
		boolean result = false;
		String date = dp.getDate();
		 

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date dt1 = df.parse(date);
			Date dt2 = new Date();
			
			
			if (dt1.getTime() <= dt2.getTime()) {
				if (dt1.getTime() < dt2.getTime()) {
					result = true;
				}
			
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns false only when the birthday check fails, which keeps the editor open. Otherwise it
	 * sends an edit when name, sex or birthday changed, carrying the existing score and jsondata
	 * so they are kept. The reply reaches MyHandler as operation 1.
	 */
	boolean saveData() {
		
		if (!checkDate()) {
			DialogHelp.getMessageDialog(BabyInfoActivity.this, "宝宝生日不能超出当前日期！").show();
			return false;
		}
		
		String name = e_babyName.getText().toString();
		String birthday = dp.getDate();
		
		String str = name+sex+birthday;
		int score = UserInfoUtil.getInstance().getBBscore(bbId);
		JSONObject jsonData = UserInfoUtil.getInstance().getBBjsonData(bbId);
		
		if (!checkBBStr.equals(str)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", uid);
				obj.put("bbid", bbId);
				obj.put("bb_nick", name);
				obj.put("gender", sex);
				obj.put("birthday", birthday);
				obj.put("score", score);
				obj.put("jsondata", jsonData);
				
				defaultBBstr = obj.toString();
				// The local copy is written before the server answers, so the screen shows the
				// edit even while the request is pending.
				UserInfoUtil.getInstance().setDataToXml(bbId +"", defaultBBstr);
				
				UserInfoUtil.getInstance().editBB(defaultBBstr, handler);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The read-only fields are refreshed whether or not anything was sent.
		s_babyName.setText(e_babyName.getText());
		s_babyOld.setText(getAge(dp.getDate()));
		e_babyBirthday.setText(dp.getDate());
		
		return true;
	}
	
	/**
	 * Whole years are counted as 365-day blocks; under one year, months are counted as 30-day
	 * blocks. Example: 400 days old gives "1岁", 45 days gives "1个月", 10 days gives "0个月". A parse
	 * failure gives "1个月".
	 */
	String getAge(String date) {
		String ageStr = "";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date dt1 = df.parse(date);
			Date dt2 = new Date();
			
			long diff = dt2.getTime() - dt1.getTime();
			
			int age = (int)Math.floor(diff/1000/60/60/24/365);
			
			if (age == 0) {
				age = (int)Math.floor(diff/1000/60/60/24/30);
				ageStr = age+"个月" ;
			}else {
				ageStr = age+"岁";
			}

		} catch (Exception exception) {
			exception.printStackTrace();
			ageStr = "1个月";
		}
		
		return ageStr;
	}
	
	/**
	 * Switches the shown baby to slot id, which must be below bbList.size(). It is refused in edit
	 * mode, and indexes above 4 are clamped to 4. loadLogoFlag true reloads the avatar from file;
	 * false copies the slot's drawable. It also resets checkBBStr as the baseline for saveData.
	 */
	void selectBB(int id, boolean loadLogoFlag) {
		
		if (mode == 1) {
			DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存宝宝信息！").show();
			return;
		}
		
		if (id > 4) {
			id = 4;
		}
		
		for (int i=0; i<5; i++) {
			selectFlag[i].setVisibility(View.INVISIBLE);
			
		}
		
		selectBBid = id;
		selectFlag[id].setVisibility(View.VISIBLE);
		
		bbId = (Integer) bbList.get(id);
		
		JSONObject bb = UserInfoUtil.getInstance().getBBobjInList(bbId);
		if (bb != null) {
			// Stored as the current baby, so it stays selected the next time this screen opens.
			UserInfoUtil.getInstance().setCurrentBB(bbId);

			try {
				name = bb.getString("bb_nick");
				sex = bb.getInt("gender");
				birthday = bb.getString("birthday");
				
				checkBBStr = name+sex+birthday;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (loadLogoFlag) {
				String logoName = uid +"_"+bbId+ ".jpg";
				
				if (sex == 0) {
					getLogo(s_logo, logoName, R.drawable.babyinformation_gril);
					getLogo(e_logo, logoName, R.drawable.babyinformation_gril);
				}else {
					getLogo(s_logo, logoName, R.drawable.babyinformation_boy);
					getLogo(e_logo, logoName, R.drawable.babyinformation_boy);
				}
				
			}else {
				Bitmap bmp = bbLogo[id].drawableToBitamp(bbLogo[id].getDrawable());
				if (bmp != null) {
					s_logo.setImageBitmap(bmp);
					e_logo.setImageBitmap(bmp);
				}
			}
			
			s_babyName.setText(name);
			e_babyName.setText(name);
			
			s_babyOld.setText(getAge(birthday));
			e_babyBirthday.setText(birthday);
			
			// Same parsing as in initBBView, so the stored birthday must be in yyyy-MM-dd form.
			int year = Integer.parseInt(birthday.split("-")[0]);
			int month = Integer.parseInt(birthday.split("-")[1]);
			int day = Integer.parseInt(birthday.split("-")[2]);
			dp.setDate(year, month, day);
			
			sexChange(sex);
		}
		
	}
	
	
	/**
	 * Refused in edit mode or when five babies exist. Otherwise it puts default values into the
	 * editor and sends a create request without a bbid, since the server assigns one. MyHandler
	 * operation 0 adds the new id.
	 */
	void addBB() {
		
		if (mode == 1) {
			DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存宝宝信息！").show();
			return;
		}
		
		if (bbCount > 4) {
			DialogHelp.getMessageDialog(BabyInfoActivity.this, "最多能创建5个宝宝！").show();
			
		}else {
			String bbName = "IQ宝宝";
			String bbBirthday = "2016-01-01";
			e_babyName.setText(bbName);
			e_babyBirthday.setText(bbBirthday);
			dp.setDate(2016, 1, 1);
			
			sexChange(0);
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", uid);
				obj.put("bb_nick", bbName);
				obj.put("gender", 0);
				obj.put("birthday", bbBirthday);
				obj.put("score", 0);
				obj.put("jsondata", new JSONObject());
				
				defaultBBstr = obj.toString();
				
				UserInfoUtil.getInstance().createBB(defaultBBstr, handler);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * At least one baby must remain. Removes the avatar file, sends the delete, drops the local
	 * record and the list entry, leaves edit mode and selects the first baby with its avatar
	 * reloaded from file.
	 */
	void delBB() {
		if (bbList.size() == 1) {
			DialogHelp.getMessageDialog(BabyInfoActivity.this, "至少保留一个宝宝信息！").show();
			
		}else {
			File file = new File(path + uid + "_" +bbId+ ".jpg");
			if (file.exists()) {
				file.delete();
			}
			
			UserInfoUtil.getInstance().delBB(uid, bbId, handler);
			
			int bid = (Integer) bbList.get(selectBBid);
			UserInfoUtil.getInstance().delDataFromXml(bid + "");
			
			// selectBBid is an int, so this removes by position, not by the id value.
			bbList.remove(selectBBid);
			updateBBlist();
			
			modeChange(false);
			selectBB(0, true);
		}
		
	}
	
	/**
	 * Recounts babies, updates the add button and reloads every visible slot's avatar. It clears
	 * all markers, so callers must call selectBB afterwards to mark one.
	 */
	void updateBBlist() {
		bbCount = bbList.size();
		
		if (bbCount >= 5) {
			addBBbup.setVisibility(View.GONE);
		}else {
			addBBbup.setVisibility(View.VISIBLE);
		}
		
		for (int i=0; i<5; i++) {
			selectFlag[i].setVisibility(View.INVISIBLE);
			if (i < bbCount) {
				selectBBbup[i].setVisibility(View.VISIBLE);
				
				int bid = (Integer) bbList.get(i);
				JSONObject bb = UserInfoUtil.getInstance().getBBobjInList(bid);
				if (bb != null) {
					String logoName = uid +"_"+bid+ ".jpg";
					// Defaults to girl if gender cannot be read.
					int bbSex = 0;
					try {
						bbSex = (Integer)bb.get("gender");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (bbSex == 0) {
						getLogo(bbLogo[i], logoName, R.drawable.babyinformation_gril);
					}else {
						getLogo(bbLogo[i], logoName, R.drawable.babyinformation_boy);
					}
					
				}
				
			}else {
				selectBBbup[i].setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Back is held while the active tab has unsaved edits: parent editing on tab 0, or the baby
	 * editor on the baby tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (infoType == 0) {
				if (editFlag) {
					DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存家长信息！").show();
					return true;
				}
			}else {
				if (mode == 1) {
					DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存宝宝信息！").show();
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the keyboard after a 100 ms delay on a Timer thread; the timer cancels itself after
	 * its single run.
	 */
	public void hideInputManager(){
	    final Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	        public void run() {
	        	InputMethodManager inputManager =
	        	               (InputMethodManager)e_babyName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        
	        	inputManager.hideSoftInputFromWindow(e_babyName.getWindowToken(),0);
	        	timer.cancel();
	        }
	    }, 100);
	}
	/**
	 * Routes every registered click. The header button and tab switches are refused while the
	 * active tab has unsaved edits.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerBack:
			if (infoType == 0) {
				if (editFlag) {
					DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存家长信息！").show();
					break;
				}
			}else {
				if (mode == 1) {
					DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存宝宝信息！").show();
					break;
				}
			}
			
			finish();
			
			break;
		
		case R.id.del:
			delBB();
			break;
			
		case R.id.edit:
			// Entering baby edit mode resets the avatar flag to true; getImageToView sets it to
			// false when a new photo arrives.
			defaultLogoFlag = true;
			modeChange(true);
			break;
			
		case R.id.parent:
			
			if (infoType == 1) {
				if (mode == 1) {
					DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存宝宝信息！").show();
					break;
				}
			}
			
			infoViewChange(0);
			
			break;
		case R.id.baby:
			if (infoType == 0) {
				if (editFlag) {
					DialogHelp.getMessageDialog(BabyInfoActivity.this, "请先保存家长信息！").show();
					break;
				}
			}
			// The guide is shown before the tab switch, on every visit to the baby tab.
			show_guide();
			infoViewChange(1);
			
			break;
			
		case R.id.parentLogo:
			// The parent avatar opens the photo sheet only while parent editing is on.
			if (editFlag) {
				logoType = 0;
				if (!logoSelectFlag) {
					showLogoSelect(true);
				}
			}
			break;
			
			
		case R.id.maFlag:
			setParentSex("女");
			break;
			
		case R.id.baFlag:
			setParentSex("男");
			break;
			
		case R.id.editBup:
			// Toggles parent editing; leaving it saves through showParentEdit.
			editFlag = editFlag? false:true;
			showParentEdit(editFlag);
			break;
			
		case R.id.e_logo:
			logoType = 1;
			if (!logoSelectFlag) {
				showLogoSelect(true);
			}
			break;
			
		case R.id.e_babyBirthday:
			if (!dateSelectFlag) {
				hideInputManager();
				showDateSelect(true);
			}
			
			break;
			
		case R.id.girl:
			sexChange(0);
			break;
			
		case R.id.boy:
			sexChange(1);
			break;
			
		case R.id.save:
			if (saveData()) {
				modeChange(false);
			}
			
			break;
			
		// Slot taps copy the slot's drawable instead of reading the file again.
		case R.id.bb0:
			selectBB(0, false);
			break;
			
		case R.id.bb1:
			selectBB(1, false);
			break;
			
		case R.id.bb2:
			selectBB(2, false);
			break;
			
		case R.id.bb3:
			selectBB(3, false);
			break;
			
		case R.id.bb4:
			selectBB(4, false);
			break;
			
		case R.id.addBB:
			addBB();
			break;
			
		case R.id.logoSelectMask:
			showLogoSelect(false);
			break;
			
		case R.id.photoBup:
			fromPhoto();
			break;
			
		case R.id.cameraBup:
			fromCamera();
			break;
			
		// Tapping outside the date sheet commits the picked date to the display fields before
		// closing; the server is updated only on Save.
		case R.id.dateSelectMask:
			s_babyOld.setText(getAge(dp.getDate()));
			e_babyBirthday.setText(dp.getDate());
			showDateSelect(false);
			break;
		}
	}

	
	/**
	 * Receives create (arg1 0), edit (1) and delete (2) replies as a JSONObject with errno and
	 * sometimes bbid. Any reply that carries bbid overwrites bbId, whatever the operation.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			JSONObject obj = (JSONObject)msg.obj;
			int opType = msg.arg1;
			int errno;
			try {
				errno = obj.getInt("errno");
				
				if (obj.has("bbid")) {
					bbId = obj.getInt("bbid");
				}
				
				switch (opType) {
				case 0:
					// A successful create adds the id to the list, makes it current and stores the
					// JSON that was sent. It then refreshes the slots, selects the new last slot
					// and opens the editor so the defaults can be changed.
					if (errno == 0) {
						bbList.add(bbId);
						
						UserInfoUtil.getInstance().setCurrentBB(bbId);
						
						UserInfoUtil.getInstance().setDataToXml(bbId +"", defaultBBstr);
						
						updateBBlist();
						
						selectBB(bbList.size()-1, true);
						
						modeChange(true);
						
					}
					break;
				case 1:

					// Edit and delete replies are only logged; the screen was already updated
					// before they were sent.
					if (errno == 0) {
						Log.v("yong", "edit bb ok!");
					}
					
					break;
				case 2:
					if (errno == 0) {
						Log.v("yong", "del bb ok!");
					}
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
