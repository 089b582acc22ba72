/*
 * Asks the user to confirm removing a family member and, on confirm, sends the removal to the
 * server. show() keeps the member and builds a new cancelable full-screen dialog; cancel just
 * hides it, and submit calls delete. delete starts an HttpAsync with request code 27 and the
 * member's uid on the shared executor, registers this object for the reply and hides the dialog at
 * once. onHttpAsyncCallBack removes the member from the grid adapter only when the result is 1,
 * and reports the listed failure codes otherwise.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.GridViewInviteMembersAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

/**
 * 提示删除成员
 */
public class TipsDeleteInviteMembersDlg implements View.OnClickListener,OnHttpAsyncCallBackListener {
	private Dialog dialog = null;
	private Activity activity = null;
	private GridViewInviteMembersAdapter adapter = null;
	private FamilyMember familyMember = null;
	
	public TipsDeleteInviteMembersDlg(Activity activity,GridViewInviteMembersAdapter adapter){
		this.activity = activity;
		this.adapter = adapter;
	}
	
	public void show(FamilyMember familyMember){
		this.familyMember = familyMember;
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView =  View.inflate(activity, R.layout.dlg_tips_delete_invite_members, null);
		
		TextView view = (TextView)diaView.findViewById(R.id.tv_content);
		TextView tv_cancel = (TextView)diaView.findViewById(R.id.tv_cancel);
		TextView tv_submit = (TextView)diaView.findViewById(R.id.tv_submit);
		tv_cancel.getPaint().setFakeBoldText(true); // 设置加粗
		
		dialog.setContentView(diaView);

		dialog.setCancelable(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();
		tv_cancel.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
	
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.hide();
			break;
		case R.id.tv_submit:
			this.delete();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 删除
	 */
	private void delete() {
		// Uses the member stored by show(), so show must run first; the request goes as string
		// params, code "27" then the uid.
		int fid = familyMember.getUid();
		HttpAsync async = new HttpAsync(activity);
		async.addOnHttpAsyncCallBackListener(this);
		async.executeOnExecutor(ThreadPoolUtil.executorService,
				new String[]{String.valueOf(27),String.valueOf(fid)});
		// The dialog closes without waiting for the reply; the result arrives later in
		// onHttpAsyncCallBack.
		this.hide();
	}

	@Override
	public void onHttpAsyncCallBack(Object... params) {
		// params[0] echoes the request code and params[1] the result, both as strings; any result
		// value other than those below is ignored.
		int request_code = Integer.parseInt((String)params[0]);
		int rst = Integer.parseInt((String)params[1]);
		switch (request_code) {
		case 27: // 删除成员
			if(1 == rst){
				// Removes whichever member the field holds when the reply arrives.
				adapter.deleteInviteMembers(familyMember);
			}else if(-1 == rst){
				UIHelper.showMsg(activity,"删除失败");
			}else if(-1004 == rst){
				UIHelper.showServerException(activity);
			}else if(-2 == rst){
				UIHelper.showJsonException(activity);
			}
			break;

		default:
			break;
		}
	}
}
