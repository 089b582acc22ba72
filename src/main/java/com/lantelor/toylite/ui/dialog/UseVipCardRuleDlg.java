/*
 * Shows a bottom-anchored sheet of card-use rules for VipCardActivity. The title is drawn in fake
 * bold, and only the tv_iknow button is wired; it closes the sheet through hide. Unlike the other
 * bottom sheets here, it sets no window animation.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.VipCardActivity;

public class UseVipCardRuleDlg implements View.OnClickListener{
	private Dialog dialog=null;
	private VipCardActivity activity;
	
	public UseVipCardRuleDlg(VipCardActivity activity) {
		this.activity = activity;
	}
	public void show( ){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_use_vip_card_rule, null);
		TextView tv_title= (TextView) diaView.findViewById(R.id.tv_title);
		TextView tv_iknow= (TextView) diaView.findViewById(R.id.tv_iknow);
		//粗体
		tv_title.getPaint().setFakeBoldText(true);
		
		dialog.setContentView(diaView);
		// Cancelable, so the back key can close the sheet as well as the button.
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(R.color.transparent); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		
		tv_iknow.setOnClickListener(this);
	}
	/**
	 * Clears the field, so a second hide does nothing.
	 */
	private void hide(){
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		// Only tv_iknow has this listener; any other id does nothing.
		switch (v.getId()) {
			case R.id.tv_iknow:
				hide();
				break;
		}
		
	}
}
