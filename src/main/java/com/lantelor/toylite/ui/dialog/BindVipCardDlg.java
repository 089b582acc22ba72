/*
 * Collects a VIP card number and password in a bottom-anchored dialog and sends them to the server
 * to bind the card. Tapping ll_bind validates both fields, then starts an HttpAsync task on the
 * shared thread pool with request code 43, with this object registered as the listener.
 * onHttpAsyncCallBack reads the result and shows a message. On success it also dismisses the
 * dialog and calls notifyDataSetChanged on VipCardActivity.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.utils.ThreadPoolUtil;

public class BindVipCardDlg implements View.OnClickListener, OnHttpAsyncCallBackListener {
	private Dialog dialog = null;
	
	private VipCardActivity activity;
	
	public BindVipCardDlg(VipCardActivity activity){
		this.activity = activity;
	}
	
	/**
	 * These are set by show() and read by bind() when ll_bind is tapped.
	 */
	private EditText et_num, et_password;
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_bind_vip_card, null);
		TextView tv_title = (TextView)diaView.findViewById(R.id.tv_title);
		et_num = (EditText)diaView.findViewById(R.id.et_num);
		et_password = (EditText)diaView.findViewById(R.id.et_password);
		LinearLayout ll_cancel = (LinearLayout)diaView.findViewById(R.id.ll_cancel);
		TextView tv_cancel = (TextView)diaView.findViewById(R.id.tv_cancel);
		LinearLayout ll_bind = (LinearLayout)diaView.findViewById(R.id.ll_bind);
		
		tv_title.getPaint().setFakeBoldText(true);
		tv_cancel.getPaint().setFakeBoldText(true);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		// The transparent background replaces the window's default one, so only the inflated
		// layout is drawn.
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();

		ll_cancel.setOnClickListener(this);
		ll_bind.setOnClickListener(this);
	}
	
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_cancel:
			this.hide();
			break;
		case R.id.ll_bind:
			this.bind();
			break;
		}
	}
	
	private void bind(){
		String card_id = et_num.getText().toString().trim();
		String card_pwd = et_password.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty. The card
		// number is checked before the password, so at most one message shows.
		if(TextUtils.isEmpty(card_id)){
			UIHelper.showMsg(activity, "卡号不能为空");
		}
		else if(TextUtils.isEmpty(card_pwd)){
			UIHelper.showMsg(activity, "密码不能为空");
		}
		else{
			HttpAsync async = new HttpAsync(activity);
	        async.addOnHttpAsyncCallBackListener(this);
	        // request code 43: bind vip card
	        async.executeOnExecutor(ThreadPoolUtil.executorService, new String[]{
	        		String.valueOf(43), card_id, card_pwd});
		}
	}
	
	@Override
	public void onHttpAsyncCallBack(Object... params) {
		// params[0] is the request code and params[1] the result flag, both as numeric strings. A
		// non-numeric value makes parseInt throw NumberFormatException.
		int request_code = Integer.parseInt((String)params[0]);
		int rst = Integer.parseInt((String)params[1]);
		switch(request_code){
		case 43:
			// A result of 1 means bound. The dialog closes before the activity is told to refresh
			// its data.
			if(1 == rst){
				UIHelper.showMsg(activity, "绑定成功");
				this.hide();
				activity.notifyDataSetChanged();
			}
			else if(-1 == rst){
				int errno = Integer.parseInt((String)params[2]);
				if(2801 == errno){
					String error_msg = (String)params[3];
					if(error_msg.contains("card already used")){
						UIHelper.showMsg(activity, "卡号和密码错误或会员卡已经被使用");
					}
					else{
						UIHelper.showMsg(activity, "卡号和密码错误或会员卡已经被使用");
					}
				}
				else if(2802 == errno){
					UIHelper.showMsg(activity, "绑定失败，请联系系统管理员");
				}
			}
			break;
			default:
				break;
		}
	}
}
