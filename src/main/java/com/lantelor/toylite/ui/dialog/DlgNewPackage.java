/*
 * Shows a centred panel from dlg_new_package, sized to the screen height, which closes when the
 * user taps either the iv_cancel icon or the rl layout. Both views share one click handler, and
 * its only action is to dismiss. The dialog field holds the latest shown instance until hide()
 * clears it.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class DlgNewPackage implements View.OnClickListener {
	private Dialog dialog = null;
	
	private Activity activity = null;
	public DlgNewPackage(Activity activity){
		this.activity = activity;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_new_package, null);
		
		RelativeLayout rl = (RelativeLayout)diaView.findViewById(R.id.rl);
		ImageView iv_cancel = (ImageView)diaView.findViewById(R.id.iv_cancel);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height is taken from DensityUtil, and x and y stay at zero so the window stays
		// centred.
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();

		// Tapping rl, the root layout, closes the dialog just as iv_cancel does.
		iv_cancel.setOnClickListener(this);
		rl.setOnClickListener(this);
	}
	
	/**
	 * Clearing the field after dismiss makes later calls no-ops until show() runs again.
	 */
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl:
		case R.id.iv_cancel:
			this.hide();
			break;
		}
	}
}
