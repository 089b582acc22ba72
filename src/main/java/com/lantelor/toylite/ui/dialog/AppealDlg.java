/*
 * Asks the user to confirm an appeal on an order, in a centred dialog sized to the screen height.
 * Confirming calls appeal_submit on the owning MyOrderDetailActivity and then dismisses the
 * dialog; cancelling only dismisses it. The dialog field holds the instance from the latest show()
 * until hide() clears it.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.MyOrderDetailActivity;
import com.lantelor.toylite.utils.DensityUtil;

public class AppealDlg implements View.OnClickListener {
	private Dialog dialog = null;
	
	private MyOrderDetailActivity activity = null;
	public AppealDlg(MyOrderDetailActivity activity){
		this.activity = activity;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_appeal, null);
		
		TextView tv_content = (TextView)diaView.findViewById(R.id.tv_content);
		TextView tv_cancel = (TextView)diaView.findViewById(R.id.tv_cancel);
		TextView tv_appeal_submit = (TextView)diaView.findViewById(R.id.tv_appeal_submit);
		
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
		// The width fills the parent, and the height is the screen height from DensityUtil. The
		// window is centred with zero x and y offsets.
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();

		tv_cancel.setOnClickListener(this);
		tv_appeal_submit.setOnClickListener(this);
	}
	
	/**
	 * It is safe to call twice, because the second call finds dialog already null.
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
		case R.id.tv_cancel:
			this.hide();
			break;
		case R.id.tv_appeal_submit:
			// appeal_submit runs before hide(), so the dialog is still showing while the activity
			// handles the submit.
			activity.appeal_submit();
			this.hide();
			break;
		}
	}

}
