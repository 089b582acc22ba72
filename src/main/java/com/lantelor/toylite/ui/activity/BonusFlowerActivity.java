/*
 * Shows a grid of 24 reward flowers, where flowers already lit when the screen opens stay fixed
 * and the user toggles the rest. A running total is drawn as one or two digit images, and
 * confirming submits the new count with the per-slot flags. initVariables loads the saved flags
 * and keeps a separate snapshot, and initViews paints the grid from them and counts old_bonus.
 * Each flower click goes through set_flower, which updates now_bonus and redraws the total.
 * Confirm either closes the screen or sends the data through BonusFlowerUtil and finishes when the
 * Handler callback gets the reply.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.MusicUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusFlowerActivity extends BaseActivity
	implements OnClickListener {
	
	private ImageView iv_back, iv_confirm;
	private ImageView iv_ten, iv_ge;
	private RelativeLayout rl;
	
	/**
	 * Slot i holds the view with layout id iv_flower_(i+1), and initViews sets its tag to i so
	 * onClick can recover the index.
	 */
	private ImageView[] iv_flower = new ImageView[24];
	
	/**
	 * 旧花朵数量
	 */
	private int old_bonus = 0;
	/**
	 * 本次添加的花朵数量
	 */
	private int now_bonus = 0;
	
	/**
	 * 活动打开前花标记
	 * 		已标记的花不可取消选择
	 */
	private int[] flower_old = new int[24];
	/**
	 * Current state of each slot, where 0 means unlit; set_flower flips only slots that were unlit
	 * in flower_old.
	 */
	private int[] flower_flag = new int[24];
	
	/**
	 * One flag per group of three flowers (24 / 3 = 8), so each group's sound plays at most once
	 * while this activity lives.
	 */
	private boolean[] playFlag = {false, false, false, false, 
			false, false, false, false};
	
	@Override
	protected void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bonus_flower);
		
		// The same event id is used for the duration tracking in onResume and onPause.
		UMengStatistics.onEvent(this, "bonus_bb");
	}

	@Override
	protected void initVariables() {
		flower_flag = BonusFlowerUtil.getInstance().get_bonus_tag();
		// Copies each element into the separate flower_old array, so later toggles written to
		// flower_flag leave the snapshot unchanged.
		for(int i = 0; i < 24; i++) {
			flower_old[i] = flower_flag[i];
		}
	}

	@Override
	protected void initViews() {
		// Effect 9 plays on opening, while flower clicks use effects 0 to 7.
		MusicUtil.playFlowerEffect(this, 9);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
		iv_ten = (ImageView) findViewById(R.id.iv_ten);
		iv_ge = (ImageView) findViewById(R.id.iv_ge);
		rl = (RelativeLayout) findViewById(R.id.rl);
		
		iv_flower[0] = (ImageView) findViewById(R.id.iv_flower_1);
		iv_flower[1] = (ImageView) findViewById(R.id.iv_flower_2);
		iv_flower[2] = (ImageView) findViewById(R.id.iv_flower_3);
		iv_flower[3] = (ImageView) findViewById(R.id.iv_flower_4);
		iv_flower[4] = (ImageView) findViewById(R.id.iv_flower_5);
		iv_flower[5] = (ImageView) findViewById(R.id.iv_flower_6);
		iv_flower[6] = (ImageView) findViewById(R.id.iv_flower_7);
		iv_flower[7] = (ImageView) findViewById(R.id.iv_flower_8);
		iv_flower[8] = (ImageView) findViewById(R.id.iv_flower_9);
		iv_flower[9] = (ImageView) findViewById(R.id.iv_flower_10);
		iv_flower[10] = (ImageView) findViewById(R.id.iv_flower_11);
		iv_flower[11] = (ImageView) findViewById(R.id.iv_flower_12);
		iv_flower[12] = (ImageView) findViewById(R.id.iv_flower_13);
		iv_flower[13] = (ImageView) findViewById(R.id.iv_flower_14);
		iv_flower[14] = (ImageView) findViewById(R.id.iv_flower_15);
		iv_flower[15] = (ImageView) findViewById(R.id.iv_flower_16);
		iv_flower[16] = (ImageView) findViewById(R.id.iv_flower_17);
		iv_flower[17] = (ImageView) findViewById(R.id.iv_flower_18);
		iv_flower[18] = (ImageView) findViewById(R.id.iv_flower_19);
		iv_flower[19] = (ImageView) findViewById(R.id.iv_flower_20);
		iv_flower[20] = (ImageView) findViewById(R.id.iv_flower_21);
		iv_flower[21] = (ImageView) findViewById(R.id.iv_flower_22);
		iv_flower[22] = (ImageView) findViewById(R.id.iv_flower_23);
		iv_flower[23] = (ImageView) findViewById(R.id.iv_flower_24);
		for(int i = 0; i < iv_flower.length; i++) {
			iv_flower[i].setTag(i);
			iv_flower[i].setOnClickListener(this);
			if(flower_flag[i] == 0) {
				iv_flower[i].setBackgroundResource(R.drawable.reward_flower_nor);
			}else {
				iv_flower[i].setBackgroundResource(R.drawable.reward_flower);
				// old_bonus counts only the flowers lit at start and is not changed afterwards.
				old_bonus++;
			}
		}
		// Runs after the loop so the first total already includes old_bonus.
		set_now_day_bonus();
		
		iv_back.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
		guide_bonus_reward();
	}

	@Override
	protected void loadData() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UMengStatistics.onEventBeginDuration("bonus_bb");
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		UMengStatistics.onEventEndDuration(this, "bonus_bb");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_flower_1:
		case R.id.iv_flower_2:
		case R.id.iv_flower_3:
		case R.id.iv_flower_4:
		case R.id.iv_flower_5:
		case R.id.iv_flower_6:
		case R.id.iv_flower_7:
		case R.id.iv_flower_8:
		case R.id.iv_flower_9:
		case R.id.iv_flower_10:
		case R.id.iv_flower_11:
		case R.id.iv_flower_12:
		case R.id.iv_flower_13:
		case R.id.iv_flower_14:
		case R.id.iv_flower_15:
		case R.id.iv_flower_16:
		case R.id.iv_flower_17:
		case R.id.iv_flower_18:
		case R.id.iv_flower_19:
		case R.id.iv_flower_20:
		case R.id.iv_flower_21:
		case R.id.iv_flower_22:
		case R.id.iv_flower_23:
		case R.id.iv_flower_24:
			int tag = (Integer) v.getTag();
			// Integer division already drops the remainder, so tag 7 gives group 2 (flowers 7 to 9
			// on screen), and tag 23 gives 7, the last playFlag index.
			int mid = (int) Math.floor(tag/3);
			if(!playFlag[mid]) {
				playFlag[mid] = true;
				MusicUtil.playFlowerEffect(this, (int) Math.floor(tag/3));
			}
			set_flower(tag);
			break;
		case R.id.iv_confirm:
			add_flower();
			break;
		}
	}
	
	private void set_flower(int index) {
		// Flowers lit before opening cannot be unlit, so now_bonus counts only what the user adds.
		if(1 == flower_old[index]) {
			return;
		}else {
			if(flower_flag[index] == 0) {
				iv_flower[index].setBackgroundResource(
						R.drawable.reward_flower);
				flower_flag[index] = 1;
				now_bonus ++;
				set_now_day_bonus();
			}else {
				iv_flower[index].setBackgroundResource(
						R.drawable.reward_flower_nor);
				flower_flag[index] = 0;
				// This branch is reached only for a flower the user lit here, so now_bonus never
				// drops below 0.
				now_bonus --;
				set_now_day_bonus();
			}
		}
	}
	
	/**
	 * 有新增花朵则提交，否则直接关闭
	 */
	private void add_flower() {
		// If the user added nothing, or lit and then unlit the same flowers, nothing is sent.
		if(now_bonus != 0) {
			add_bonus();
		}else {
			finish();
		}
	}
	
	private void add_bonus() {
		BonusFlowerUtil.getInstance().set_bonus(
				now_bonus, flower_flag, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Replies with any other arg1 are ignored and leave the screen open.
						if(msg.arg1 == 1) {
							JSONObject result = (JSONObject)msg.obj;
							try {
								int errno = result.getInt("errno");
								if(errno == 0) {
									BonusFlowerActivity.this.finish();
								}else if(105 == errno) {
									String errMsg = "";
									if(result.has("ssid")) {
										errMsg = result.getString("ssid");
									}
									UIHelper.showMsg(
											BonusFlowerActivity.this, 
											"登录失效，请重新登录" + errMsg+", " 
									+ ConfigDat.getInstance().getSSID());
									UIHelper.jump(BonusFlowerActivity.this,
											LoginActivity.class);
								}else {
									UIHelper.showMsg(BonusFlowerActivity.this, 
											"网络异常，添加失败");
								}
							}catch(JSONException e) {
								e.printStackTrace();
							}finally {
								// Runs for every reply with arg1 equal to 1, even after a JSON
								// parse error, so the screen always closes then; on errno 0 finish
								// is called a second time.
								finish();
							}
						}
					}
		});
	}
	
	private void set_now_day_bonus() {
		int total = old_bonus + now_bonus;
		// The total is at most 24, so two digits are enough. For example, 13 puts 1 in iv_ten and
		// 3 in iv_ge, while 7 shows only iv_ten with 7.
		if(total < 10) {
			iv_ge.setVisibility(View.INVISIBLE);
			set_img_res(iv_ten, total);
		}else {
			iv_ge.setVisibility(View.VISIBLE);
			set_img_res(iv_ten, total/10);
			set_img_res(iv_ge, total%10);
		}
	}
	
	private void set_img_res(ImageView iv, int num) {
		// A num outside 0 to 9 leaves the view's background unchanged.
		switch(num) {
		case 0:
			iv.setBackgroundResource(R.drawable.green_0);
			break;
		case 1:
			iv.setBackgroundResource(R.drawable.green_1);
			break;
		case 2:
			iv.setBackgroundResource(R.drawable.green_2);
			break;
		case 3:
			iv.setBackgroundResource(R.drawable.green_3);
			break;
		case 4:
			iv.setBackgroundResource(R.drawable.green_4);
			break;
		case 5:
			iv.setBackgroundResource(R.drawable.green_5);
			break;
		case 6:
			iv.setBackgroundResource(R.drawable.green_6);
			break;
		case 7:
			iv.setBackgroundResource(R.drawable.green_7);
			break;
		case 8:
			iv.setBackgroundResource(R.drawable.green_8);
			break;
		case 9:
			iv.setBackgroundResource(R.drawable.green_9);
			break;
		}
	}
	
	/**
	 * 引导用户领花奖
	 */
	private void guide_bonus_reward() {
		// The guide dialog is given the root layout rl from initViews, so it must run after that
		// lookup.
		GuideDlg.bonus_flowers(BonusFlowerActivity.this, rl);
	}

}
