/*
 * Bottom sheet that lets the user pick a share target and passes the choice to
 * MallWebActivity.share. show builds a new full-window Dialog on each call and logs a
 * shangpin_share statistics event. onClick maps each icon to a share code and then hides, while a
 * tap on ll only dismisses.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.umeng.UMengStatistics;

public class MallWebShareDlg implements View.OnClickListener {
	private Dialog dialog = null;
	private MallWebActivity activity;

	public MallWebShareDlg(MallWebActivity activity) {
		this.activity = activity;
	}

	public void show() {
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_share, null);

		LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
		ImageView iv_weixin = (ImageView) diaView.findViewById(R.id.iv_weixin);
		ImageView iv_weixin_circle = (ImageView) diaView
				.findViewById(R.id.iv_weixin_circle);
		ImageView iv_weibo = (ImageView) diaView.findViewById(R.id.iv_weibo);

		// 获得dialog的window窗口
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 背景大小
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();

		// Listeners are set after show; all four route back to onClick by view id.
		ll.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_weixin_circle.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		String event = "shangpin_share";
		// Logged once per show, whether or not a target is then picked.
		UMengStatistics.onEvent(activity, event);
	}

	private void hide() {
		if (null != dialog) {
			// dialog is nulled so a second hide, e.g. from a repeated tap, does nothing.
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll:
			hide();
			break;
		case R.id.iv_weixin:// 微信好友
			// Share codes 1, 2 and 3 follow the case labels; the dialog closes after share
			// returns.
			activity.share(1);
			hide();
			break;
		case R.id.iv_weixin_circle:// 微信朋友圈
			activity.share(2);
			hide();
			break;
		case R.id.iv_weibo:// 微博
			activity.share(3);
			hide();
			break;
		}
	}
}
