/*
 * Offers to dial a fixed phone number from a centred dialog sized to the screen height. Tapping
 * tv_call hands a dial intent to the activity, and tapping tv_cancel dismisses the dialog. The
 * dialog field holds the Dialog from the latest show() until hide() clears it.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class CllPhoneDlg implements View.OnClickListener {
	private Dialog dialog = null;
	
	private Activity activity = null;
	public CllPhoneDlg(Activity activity){
		this.activity = activity;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_call_phone, null);
		
		TextView tv_content = (TextView)diaView.findViewById(R.id.tv_content);
		TextView tv_cancel = (TextView)diaView.findViewById(R.id.tv_cancel);
		TextView tv_call = (TextView)diaView.findViewById(R.id.tv_call);
		
		tv_content.getPaint().setFakeBoldText(true);
		tv_cancel.getPaint().setFakeBoldText(true);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height is the screen height from DensityUtil, while the width matches the parent.
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		// Click listeners are attached after showing, and both buttons route to onClick below.
		dialog.show();
		tv_cancel.setOnClickListener(this);
		tv_call.setOnClickListener(this);
	}
	
	/**
	 * The null check lets hide() run repeatedly without error.
	 */
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
	 * call permission is needed. The dialog stays open afterwards because call() does not hide it.
	 */
	void call(){
		Uri uri = Uri.parse("tel:000-55501234"); 
		Intent intent = new Intent(Intent.ACTION_DIAL, uri); 
		activity.startActivity(intent); 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancel:
			this.hide();
			break;
		case R.id.tv_call:
			this.call();
			break;
		}
	}
}
