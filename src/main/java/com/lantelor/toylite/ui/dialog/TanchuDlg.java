/*
 * Plays a four-step tip sequence in a full-screen dialog that cannot be cancelled. show() builds a
 * new Dialog each time, parks the four images one screen width to the left, and after a 200 ms
 * timer tick slides the first one in. Each slide sets flag when its image reaches 0. A tap on the
 * layout then resets flag, plays a click sound and slides in the next image, and a tap after the
 * fourth image dismisses the dialog. Because flag is 0 while an image moves, taps during a slide
 * do nothing.
 */
package com.lantelor.toylite.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.MusicUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 弹出对话框
 */
public class TanchuDlg implements View.OnClickListener {
	private Activity activity = null; //上下文对象
	private Dialog dialog = null; //对话框
	private int transX = 0;  // x轴的偏移值 ，屏幕宽度
	private ImageView children_tipsnumber1, children_tipsnumber2, children_tipsnumber3, children_tipsnumber4; //  所有的图片
	private LinearLayout ll; // 布局
	/**
	 * Count of images that have finished sliding in, 1..4, or 0 while an image is still sliding
	 * in. onClick decides what a tap does from it.
	 */
	private int flag = 0; //标记

	public TanchuDlg(Activity activity) {
		this.activity = activity;
		// Screen width in pixels, used as the start offset so each image begins fully off the left
		// edge; on a 1080-wide screen each image slides from -1080 to 0.
		transX = DensityUtil.getScreenWidth(activity);
	}

	/**
	 * 	显示对话框
	 */
	public void show() {
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_tanchu, null);
		ll = (LinearLayout) diaView.findViewById(R.id.ll); //获取布局对象，只为了可以一直点击，后续不用了！

		children_tipsnumber1 = (ImageView) diaView.findViewById(R.id.children_tipsnumber1); // 获取对象
		children_tipsnumber2 = (ImageView) diaView.findViewById(R.id.children_tipsnumber2); // 获取对象
		children_tipsnumber3 = (ImageView) diaView.findViewById(R.id.children_tipsnumber3); // 获取对象
		children_tipsnumber4 = (ImageView) diaView.findViewById(R.id.children_tipsnumber4); // 获取对象

		dialog.setContentView(diaView);

		// Back cannot close it; the only exit is the tap after the fourth image.
		dialog.setCancelable(false); //设置不能关闭

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		// Full width and full screen height, so the dialog window covers the whole display.
		lp.height = DensityUtil.getScreenHeight(activity); // 高度
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show(); //显示对话框
		ll.setOnClickListener(this); // 拦住用户所有操作

		//初始化 偏移值
		children_tipsnumber1.setTranslationX(-transX);
		// All four images are parked off screen before the first slide, so none shows before its
		// turn.
		children_tipsnumber2.setTranslationX(-transX);
		children_tipsnumber3.setTranslationX(-transX);
		children_tipsnumber4.setTranslationX(-transX);

		start_first_img();
	}
	private void hide(){
		// Clearing dialog makes a repeated hide do nothing.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll:
			if (1 == flag) {
				flag = 0;
				MusicUtil.playBupEffect(activity,1);
				anim_show_children_tipsnumber2();
			} else if (2 == flag) {
				flag = 0;
				MusicUtil.playBupEffect(activity,1);
				anim_show_children_tipsnumber3();
			} else if (3 == flag) {
				flag = 0;
				MusicUtil.playBupEffect(activity,1);
				anim_show_children_tipsnumber4();
			} else if (flag > 3) {
				// flag reaches 4 only from the fourth slide, so this tap ends the sequence.
				MusicUtil.playBupEffect(activity,1);
				hide();
			}
			break;
		default:
			break;
		}

	}
	
	//延时执行
	private void start_first_img() {
		// The timer has a 200 ms delay and period; its task posts to a Handler made on the calling
		// thread, and the first handled message cancels the timer and starts the first slide on
		// that thread.
		final Timer timer = new Timer();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				timer.cancel();
				anim_show_children_tipsnumber1();
			}
		};
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 200, 200);
		
	}
	
	/**
	 * 第一张图片
	 * 显示动画
	 */
	private void anim_show_children_tipsnumber1() {
		// Animates from -transX to 0 over 1000 ms, writing each value to the image's translationX;
		// the end value 0 sets flag to 1 and lets a tap start image 2.
		ValueAnimator animator = ValueAnimator.ofFloat(-transX, 0);
		animator.setTarget(children_tipsnumber1); // 对哪个组件进行动画
		animator.setDuration(1000).start(); //动画持续时间
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				children_tipsnumber1.setTranslationX(val);
				if (val == 0) {
					flag = 1;
				}
			}
		});

	}
	
	/**
	 * 第二张图片
	 *  动画
	 */
	private void anim_show_children_tipsnumber2() {
		// Same slide for the second image; arriving at 0 sets flag to 2.
		ValueAnimator animator = ValueAnimator.ofFloat(-transX, 0);
		animator.setTarget(children_tipsnumber2);
		animator.setDuration(1000).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				children_tipsnumber2.setTranslationX(val);
				if (val == 0) {
					flag = 2;
				}
			}
		});
	}
	
	/**
	 * 第三张图片动画显示
	 */
	private void anim_show_children_tipsnumber3() {
		// Same slide for the third image; arriving sets flag to 3.
		ValueAnimator animator = ValueAnimator.ofFloat(-transX, 0);
		animator.setTarget(children_tipsnumber3);
		animator.setDuration(1000).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				children_tipsnumber3.setTranslationX(val);
				if (val == 0) {
					flag = 3;
				}
			}
		});
	}
	
	/**
	 * 第四张图片动画显示
	 */
	private void anim_show_children_tipsnumber4() {
		// Same slide for the last image; flag 4 makes the next tap close the dialog.
		ValueAnimator animator = ValueAnimator.ofFloat(-transX, 0);
		animator.setTarget(children_tipsnumber4);
		animator.setDuration(1000).start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (Float) animation.getAnimatedValue();
				children_tipsnumber4.setTranslationX(val);
				if (val == 0) {
					flag = 4;
				}
			}
		});
	}
}
