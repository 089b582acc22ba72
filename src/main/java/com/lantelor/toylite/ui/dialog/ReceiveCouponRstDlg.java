/*
 * Shows a centred dialog with an icon and a message, then closes it after two seconds. The dialog
 * field is the only shared state: show replaces whatever it holds through hide, and the public
 * hide lets a caller close the dialog early.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class ReceiveCouponRstDlg {
	private Dialog dialog=null;
	private Activity activity=null;
	
	public ReceiveCouponRstDlg(Activity activity) {
		this.activity = activity;
	}
	
	public void show(int resid,String content){
		// Dismisses any dialog left open by an earlier call, so the field only ever tracks one.
		hide();
		dialog = new Dialog(activity, R.style.dialog_style_trans);
		View diaView = View.inflate(activity, R.layout.dlg_receive_coupon_rst, null);
		ImageView iv_icon = (ImageView) diaView.findViewById(R.id.iv_icon);
		TextView tv_content = (TextView) diaView.findViewById(R.id.tv_content);
		iv_icon.setBackgroundResource(resid);
		tv_content.setText(content);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		
		// The window height is the full screen height reported by DensityUtil, with CENTER gravity
		// and zero offsets.
		lp.height= DensityUtil.getScreenHeight(activity);
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();
		
		// A new timer starts on every show. When it fires, it dismisses the dialog shown by that
		// call if the field still holds it.
		destory();
	}
	//销毁 dialog 两秒
	public void destory() {
		// new Handler() binds to the calling thread's Looper. destory must therefore run on a
		// thread that has a Looper, and the delayed runnable runs on that same thread.
		Handler handler= new Handler();
		// A manual hide sets the field to null, so this comparison also stops the timer from
		// acting after the dialog was already closed.
		final Dialog target = dialog;
		handler.postDelayed(new Runnable() {
			public void run() {
				if (dialog == target) {
					hide();
				}
			}
		}, 2000L);
	}
	public void hide(){
		// When nothing is showing, hide does nothing. That covers calls before the first show and
		// calls after the timer has already fired.
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
