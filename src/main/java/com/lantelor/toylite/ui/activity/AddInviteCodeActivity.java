/*
 * A dialog-styled screen where the user enters an invite code. The confirm button sends the
 * trimmed code through HttpAsync on the shared thread pool, with this activity registered as the
 * callback. onHttpAsyncCallBack receives string parameters: the request code, a result code and,
 * for result -1, an error number. It updates a per-user flag, shows a message for the result and
 * closes the screen whatever the outcome.
 */
package com.lantelor.toylite.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

public class AddInviteCodeActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {
    private ImageView iv_cancel;
    private EditText et_invite_code;
    private Button btn_invite;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_9f000000);
        setContentView(R.layout.dlg_add_invite_code);
    }

    @Override
    protected void initVariables() {
        UMengStatistics.onEvent(this, "add_invite_code");
    }

    @Override
    protected void initViews() {
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        et_invite_code = (EditText) findViewById(R.id.et_invite_code);
        btn_invite = (Button) findViewById(R.id.btn_invite);

        iv_cancel.setOnClickListener(this);
        btn_invite.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    private void hide(){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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

    private void confirm_invite_code() {
        // Trimming means a whitespace-only entry counts as empty; it shows a prompt and sends no
        // request.
        String code = et_invite_code.getText().toString().trim();
        if(code.equals("")){
            UIHelper.showMsg(this, "请填写邀请码");
        }else{
            HttpAsync async = new HttpAsync(this);
            async.addOnHttpAsyncCallBackListener(this);
            // The listener is registered before execute so the result reaches this activity. The
            // request code is passed as a string and parsed back in the callback.
            async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.CONFIRM_INVITE_CODE), code);
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // Every parameter arrives as a String; a non-numeric value would make parseInt throw
        // NumberFormatException.
        int request_code = Integer.parseInt((String)params[0]);
        int rst = Integer.parseInt((String)params[1]);

        switch (request_code){
            case HttpAsync.CONFIRM_INVITE_CODE:{
                // Loads the per-user config for the logged-in uid, then sets the flag to 1 unless
                // it is already 2. This happens on every outcome, failures included.
                int uid = ConfigDat.getInstance().getUid();
                UserConfigDat.newInstance(uid);
                if(2 != UserConfigDat.getInstance().is_bb_circle_red()){
                    UserConfigDat.getInstance().set_bb_circle_red(1);
                    UserConfigDat.getInstance().save();
                }

                // Result 1 is success. Result -1 carries an error number in params[2], and 2104
                // means an invalid code. -1004 and -2 show server and JSON error messages. Any
                // other value shows nothing but still closes the screen.
                if(1 == rst){
                    UIHelper.showMsg(this, "添加邀请码成功");
                }else if(-1 == rst){
                    int errno = Integer.parseInt((String) params[2]);
                    if(2104 == errno){
                        UIHelper.showMsg(this, "无效的邀请码");
                    }else{
                        UIHelper.showMsg(this, "添加邀请码失败");
                    }
                }else if(-1004 == rst){
                    UIHelper.showServerException(this);
                }else if(-2 == rst){
                    UIHelper.showJsonException(this);
                }

                hide();
                break;
            }
            default:
                break;
        }

    }
}
