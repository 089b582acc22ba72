/*
 * Shows a centred, full-width notice dialog that the user closes with its single tv_i_know button.
 * show() builds a new Dialog on every call and stores it in the dialog field; hide() dismisses
 * that instance and clears the field, so calls to show and hide should alternate on one object.
 * Text weight comes from fake-bold painting, not from a bold typeface.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class AppealCompleteDlg implements View.OnClickListener {
	private Dialog dialog = null;
	
	private Activity activity = null;
	public AppealCompleteDlg(Activity activity){
		this.activity = activity;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_appeal_complete, null);
		
		LinearLayout ll = (LinearLayout)diaView.findViewById(R.id.ll);
		TextView tv_content = (TextView)diaView.findViewById(R.id.tv_content);
		TextView tv_i_know = (TextView)diaView.findViewById(R.id.tv_i_know);
		
		tv_content.getPaint().setFakeBoldText(true);
		tv_i_know.getPaint().setFakeBoldText(true);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		// Changes made to lp below take effect only when setAttributes applies them.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height is the screen height reported by DensityUtil rather than a layout constant,
		// while the width fills the parent.
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();

		// Listeners are attached after show(). Both views route to the same onClick, whose switch
		// acts only on tv_i_know.
		ll.setOnClickListener(this);
		tv_i_know.setOnClickListener(this);
	}
	
	private void hide(){
		// The null check makes a repeated hide() a no-op. Clearing the field lets the next show()
		// start from a fresh Dialog.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_i_know:
			this.hide();
			break;
		}
	}

}
