/*
 * Shows a brief notice dialog that closes itself. show() displays it with the dialog_style_trans
 * style and at once schedules hide() for 1500 ms later. There are no buttons, but setCancelable
 * lets the back key close it sooner.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class DlgInvalidGoods {
	private Dialog dialog = null;
	
	private Activity activity = null;
	public DlgInvalidGoods(Activity activity){
		this.activity = activity;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_trans);
		View diaView = View.inflate(activity, R.layout.dlg_invalid_goods, null);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();
		this.destory();
	}
	
	// dismisses the dialog automatically after 1.5 seconds
	public void destory(){
		// new Handler() binds to the Looper of the calling thread, so show() must run on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	DlgInvalidGoods.this.hide();
            }
        }, 1500);
	}
	
	/**
	 * The method is public so callers can close the dialog early. If the delayed run comes after
	 * that, the null check makes it a no-op.
	 */
	public void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
}
