/*
 * Runs a one-question multiplication lock in a dialog and opens the target screen once the answer
 * is typed correctly. showDlg shows the dialog, whose onCreate binds the digit keys, close button
 * and image slots from new_unlock1, then setQuestion picks two digits and stores their product.
 * onClick turns each key into a digit for checkResult, which fills the answer slots left to right
 * and either resets them with a shake through err or calls unlockOk. unlockOk acts once per show,
 * guarded by unlocking, and 600 ms later dismisses, jumps to jumpToClass and can finish the
 * activity.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class NewUnlockDlg_1 extends Dialog implements View.OnClickListener {
	private ImageView[] bup = new ImageView[10];
	private ImageView close,num0,num1,result0,result1;
	private LinearLayout unlockLayout;

	private Activity activity;	
	/**
	 * Expected answer, between 0 (either factor 0) and 81 (9*9).
	 */
	int yesResult = 0;
	private boolean unlocking = false;

	/**
	 * Last digits typed into result0 and result1; checkResult reads each only while its slot is
	 * visible, since err hides the slots but keeps these values.
	 */
	int n0 = 0;
	int n1 = 0;

	private int SCREEN_W = 0;
	private int SCREEN_H = 0;
	private int DESIGN_W = 1920;
	private int DESIGN_H = 1080;
	private float scaleW = 0;
	private int shakeX = 30;

	private boolean isFinishActivity = false;


	private Class jumpToClass;
	private Bundle data = null;

	/**
	 * When data is null, as with the three-argument constructor, unlockOk calls the jump overload
	 * without extras.
	 */
	public NewUnlockDlg_1(Activity activity, Class jumpToClass,Bundle data, boolean isFinishActivity) {
		super(activity, R.style.dialog_style_half_trans);
		this.activity = activity;
		this.jumpToClass = jumpToClass;
		this.isFinishActivity = isFinishActivity;
		this.data = data;
	}

	public NewUnlockDlg_1(Activity activity, Class jumpToClass,boolean isFinishActivity) {
		super(activity, R.style.dialog_style_half_trans);
		this.activity = activity;
		this.jumpToClass = jumpToClass;
		this.isFinishActivity = isFinishActivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_unlock1);
		getScreenSize();

		unlockLayout = (LinearLayout) findViewById(R.id.unlockLayout);

		//0-9
		int[] bupRes = new int[]{R.id.bup0,R.id.bup1,R.id.bup2,R.id.bup3,R.id.bup4,R.id.bup5,R.id.bup6,R.id.bup7,
				R.id.bup8,R.id.bup9};
		for (int i = 0; i < 10; i++) {
			bup[i] = (ImageView) findViewById(bupRes[i]);
			bup[i].setOnClickListener(this);
		}

		//关闭按钮
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);

		num0 = (ImageView) findViewById(R.id.num0);
		num1 = (ImageView) findViewById(R.id.num1);

		result0 = (ImageView) findViewById(R.id.result0);
		result1 = (ImageView) findViewById(R.id.result1);
	}

	void getScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		//窗口的管理器
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_W = dm.widthPixels;
		SCREEN_H = dm.heightPixels;
		scaleW =  SCREEN_W/DESIGN_W;
	}
	void resetImgSize(ImageView iv){
		if(SCREEN_H<=DESIGN_H){			
			ViewGroup.LayoutParams lp = iv.getLayoutParams();			
			lp.width = (int) (lp.width * scaleW);
			lp.height = (int) (lp.height * scaleW);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(lp);
		}
	}
	/**
	 * 取出题
	 */
	public void setQuestion(){
		// Locals holding the displayed factors, not the answer fields. Either random expression
		// yields 0 to 9; with 8 and 5 the expected answer is 40.
		int n0 = (int) (Math.random()*100)%10;
		int n1 = (int) (Math.random()*50)%10;
		yesResult = n0*n1;

		int[] numRes = new int[]{R.drawable.number_0,R.drawable.number_1,R.drawable.number_2,R.drawable.number_3,R.drawable.number_4,
				R.drawable.number_5,R.drawable.number_6,R.drawable.number_7,R.drawable.number_8,R.drawable.number_9};

		num0.setImageResource(numRes[n0]);
		num1.setImageResource(numRes[n1]);

		result0.setVisibility(View.GONE);
		result1.setVisibility(View.GONE);
	}
	/**
	 * 检测结果
	 * @param num，用户输入的数值
	 */
	void checkResult(int num){
		
		int[] numRes = new int[]{R.drawable.answer_0,R.drawable.answer_1,R.drawable.answer_2,R.drawable.answer_3,R.drawable.answer_4,
				R.drawable.answer_5,R.drawable.answer_6,R.drawable.answer_7,R.drawable.answer_8,R.drawable.answer_9};

		// Visibility marks which slot is filled, so taps fill result0 and then result1; once both
		// show, a tap only repeats the checks.
		if(result0.getVisibility() == View.GONE){			
			n0 = num;
			result0.setVisibility(View.VISIBLE);			
			result0.setImageResource(numRes[num]);
		}else if(result1.getVisibility() == View.GONE){
			n1 = num;
			result1.setVisibility(View.VISIBLE);
			result1.setImageResource(numRes[num]);
		}
		//一位数的相乘
		if(yesResult < 10){
			// Below 10 the first typed digit is the whole answer: for 0*9=0, typing 0 unlocks at
			// once.
			if(n0 == yesResult){
				unlockOk();	
			}else{
				err();
			}
			//两位数的相乘
		}else if(yesResult >= 10){
			// For 40, r0=4 and r1=0. A tens digit other than 4 fails at once; 4 then 0 passes both
			// tests and unlocks; 4 then 3 fails on the units.
			int r0 = yesResult / 10;
			int r1 = yesResult % 10;
			if(result0.getVisibility() == View.VISIBLE && n0 != r0 ){
				err();
			}else if(result1.getVisibility() == View.VISIBLE && n1 != r1 ){
				err();
			}else if(result0.getVisibility() == View.VISIBLE && n0 == r0 && 
					result1.getVisibility() == View.VISIBLE && n1 == r1 ){
				unlockOk();
			}
		}		
	}

	void err(){
		result0.setVisibility(View.GONE);
		result1.setVisibility(View.GONE);

		Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
		unlockLayout.startAnimation(shake);	
	}

	public void showDlg() {
		// Showing first lets onCreate run on the first show, so the views exist before they are
		// reset and the question is set.
		this.show();
		result0.setVisibility(View.GONE);
		result1.setVisibility(View.GONE);

		setQuestion();	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every show, also a plain show() of a reused dialog, takes one unlock again.
		unlocking = false;
	}

	void unlockOk(){
		if(unlocking)
			return;
		unlocking = true;
		final Timer timer = new Timer();
		// Runs on the Timer's thread after 600 ms; cancelling the timer inside lets that thread
		// end after one run.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				dismiss();
				if(data == null){
					UIHelper.jump(activity,jumpToClass);
				}else{
					UIHelper.jump(activity,jumpToClass,data);
				}
				if(isFinishActivity)
					activity.finish();	
			}
		};
		timer.schedule(task,600);//延时600毫秒执行
	}
	@Override
	public void onClick(View v) {
		int num = 0;
		switch (v.getId()) {
		case R.id.bup0:
			num = 0;
			break;
		case R.id.bup1:
			num = 1;
			break;
		case R.id.bup2:
			num = 2;
			break;
		case R.id.bup3:
			num = 3;
			break;
		case R.id.bup4:
			num = 4;
			break;
		case R.id.bup5:
			num = 5;
			break;
		case R.id.bup6:
			num = 6;
			break;
		case R.id.bup7:
			num = 7;
			break;
		case R.id.bup8:
			num = 8;
			break;
		case R.id.bup9:
			num = 9;
			break;
		case R.id.close:
			this.dismiss();
			return;
		default:
			break;
		}
		checkResult(num);
	}
}
