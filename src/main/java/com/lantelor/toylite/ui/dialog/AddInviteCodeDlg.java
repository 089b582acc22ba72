/*
 * Shows a full-screen dialog where the user types an invite code, sends it to the server in the
 * background and reports the outcome through UIHelper messages. show() builds and displays the
 * dialog and routes both buttons to onClick, which either closes it or calls confirm_invite_code.
 * That method checks the trimmed input, starts an HttpAsync request with this object as listener
 * and closes the dialog at once, so the reply arrives later in onHttpAsyncCallBack. On success the
 * per-user config for the current uid is reloaded, a flag is set and saved, and a success message
 * is shown.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

public class AddInviteCodeDlg implements OnClickListener,
                                                    OnHttpAsyncCallBackListener {
    /**
     * Replaced on each show() and cleared by hide(), so null means no dialog is open.
     */
    private Dialog dialog = null;
    private Activity activity = null;
    /**
     * Kept as a field because confirm_invite_code reads it after show() has returned.
     */
    private EditText et_invite_code;

    public AddInviteCodeDlg(final Activity activity) {
        this.activity = activity;
    }

    public void show() {

        dialog = new Dialog(activity, R.style.dialog_style_half_trans);

        View diaView = View.inflate(activity, R.layout.dlg_add_invite_code, null);
        ImageView iv_cancel = (ImageView) diaView.findViewById(R.id.iv_cancel);
        et_invite_code = (EditText) diaView.findViewById(R.id.et_invite_code);
        Button btn_invite = (Button) diaView.findViewById(R.id.btn_invite);

        dialog.setContentView(diaView);
        dialog.setCancelable(true);
        // The window is centred, full width and as tall as the measured screen, so the
        // half-transparent style covers the whole screen.
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialog.show();

        iv_cancel.setOnClickListener(this);
        btn_invite.setOnClickListener(this);
    }

    /**
     * The null check makes repeat calls do nothing, such as a second close after a submit.
     */
    private void hide() {
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                hide();
                break;
            case R.id.btn_invite:
                confirm_invite_code();
                break;
            default:
                break;
        }
    }

    private void confirm_invite_code(){
        // Trimming means input of only spaces counts as empty and is rejected below.
        String code = et_invite_code.getText().toString().trim();
        if(code.equals("")){
            UIHelper.showMsg(activity,"请填写邀请码");
        }else{
            HttpAsync async = new HttpAsync(activity);
            async.addOnHttpAsyncCallBackListener(this);
            // request 28: confirm invite code
            async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.CONFIRM_INVITE_CODE),code);
            // The dialog closes before the reply comes back, so the callback only uses the
            // activity to show its messages.
            hide();
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] carries the request code and params[1] the result code, both as strings; a
        // non-numeric string here throws NumberFormatException.
        int request_code = Integer.parseInt((String)params[0]);
        int rst = Integer.parseInt((String)params[1]);

        switch (request_code){
            case HttpAsync.CONFIRM_INVITE_CODE:
                // Result 1 takes the success path, -1 reads an error number from params[2], -1004
                // and -2 go to the server and JSON exception helpers, and any other result shows
                // nothing.
                if( 1 == rst){
                    int uid = ConfigDat.getInstance().getUid();
                    // Recreates the user config for the current uid so that the getInstance, set
                    // and save calls that follow act on that user's data.
                    UserConfigDat.newInstance(uid);
                    UserConfigDat.getInstance().set_bb_circle_red(1);
                    UserConfigDat.getInstance().save();
                    UIHelper.showMsg(activity, "添加邀请码成功");
                }else if( -1 == rst) {
                    int errno = Integer.parseInt((String)params[2]);
                    // Two error numbers get their own messages; any other number falls back to the
                    // generic failure message.
                    if (2104 == errno) {
                        UIHelper.showMsg(activity, "邀请码过期");
                    }else if(2105 == errno){
                        UIHelper.showMsg(activity, "已加入宝宝圈");
                    }else {
                        UIHelper.showMsg(activity, "添加邀请码失败");
                    }
                }else if(-1004 == rst){
                    UIHelper.showServerException(activity);
                }else if(-2 == rst){
                    UIHelper.showJsonException(activity);
                }
                break;
        }
    }

}
