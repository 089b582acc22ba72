/*
 * Asks the user to confirm deleting an order, in a centred dialog sized to the screen height.
 * Confirming calls delete_order on the owning MyOrderDetailActivity and then dismisses the dialog;
 * cancelling only dismisses it. The confirm button uses the tv_appeal_submit id from the layout.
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

public class DeleteOrderDlg implements View.OnClickListener {
	private Dialog dialog = null;
	
	private MyOrderDetailActivity activity = null;
	public DeleteOrderDlg(MyOrderDetailActivity activity){
		this.activity = activity;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_delete_order, null);
		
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
		// The height comes from DensityUtil.getScreenHeight and the width is MATCH_PARENT. Both
		// take effect only through setAttributes.
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();

		tv_cancel.setOnClickListener(this);
		tv_appeal_submit.setOnClickListener(this);
	}
	
	/**
	 * Dismissing twice is avoided by the null check, and a later show() builds a new Dialog.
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
			// delete_order runs first, while the dialog is still visible. hide() follows once it
			// returns normally.
			activity.delete_order();
			this.hide();
			break;
		}
	}

}
