/*
 * Runs the screen where a user enters a phone number, asks for a verification code and binds that
 * phone to the current account. Asking for a code validates the number, starts a 60-second
 * countdown on the button and sends the request through HttpAsync, whose result comes back in
 * onHttpAsyncCallBack. Binding validates both fields and hands the work to a pool thread, which
 * posts success or failure to handler, and handler shows a message and closes the screen. A
 * background Timer and MyHandler share timer and mTimer to drive the countdown text on the main
 * thread.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.RegularUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {

    private EditText et_phonenumber;
    private Button btn_send_verification_code;
    private EditText et_verification_code;
    private Button btn_bind;
    private Button btn_jump;

    /**
     * Created on the main thread, so handleMessage runs there and may touch the UI. An arg1 of 1
     * means the bind worked and any other value means it failed; both cases close the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.arg1) {
                UIHelper.showMsg(BindPhoneActivity.this, "绑定成功");
                finish();
            } else {
                UIHelper.showMsg(BindPhoneActivity.this, "绑定失败");
                finish();
            }
        }
    };

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews() {
        et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        btn_send_verification_code = (Button) findViewById(R.id.btn_send_verification_code);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        btn_jump = (Button) findViewById(R.id.btn_jump);

        btn_send_verification_code.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        btn_jump.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks for which CommonUtils.isFastDoubleClick(1000L) reports true are dropped without
        // any action.
        if (!CommonUtils.isFastDoubleClick(1000L)) {
            switch (v.getId()) {
                case R.id.btn_send_verification_code: {
                    sendCheckCodePhp();
                }
                break;
                case R.id.btn_bind: {
                    bind();
                }
                break;

                case R.id.btn_jump: {
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * timer is non-null only while a countdown is running, and MyHandler ignores ticks once it is
     * cleared. mTimer holds the seconds still to show.
     */
    private Timer timer = null;
    private int mTimer = 60;
    private MyHandler mHandler = new MyHandler();

    /**
     * The checks run in order and each validator shows its own message, so the user sees only the
     * first problem. A network state of 0 is treated as offline and nothing is sent.
     */
    private void bind() {
        final String phonemunber = et_phonenumber.getText().toString().trim();
        final String vercode = et_verification_code.getText().toString().trim();
        if (validatePhoneNumber(phonemunber)) {
            if (validateVercode(vercode)) {
                if (CheckNetStateUtil.getNetState(this) == 0) {
                    UIHelper.showNotInternet(this);
                } else {
                    save(phonemunber, vercode);
                }
            }
        }
    }

    /**
     * Both network calls run on a pool thread, and the outcome reaches the UI only through
     * set_message. On success the profile is fetched again and cached under "parent_info".
     */
    private void save(final String phonemunber, final String vercode) {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    int uid = ConfigDat.getInstance().getUid();
                    try {
                        obj.put("uid", uid);
                        obj.put("phone", phonemunber);
                        obj.put("check", vercode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        set_message(0);
                    }

                    // The JSON text is Base64-encoded and then URL-encoded, because Base64.DEFAULT
                    // output can contain '+', '/', '=' and line breaks that would break a query
                    // parameter.
                    String info = URLEncoder.encode(Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT), "UTF-8");
                    String result = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/edit_user_info.php?info=" + info);
                    if (AppConfig.DEBUG) Log.v("yrh", "edit_parent_info:" + result);
                    // A code of 0 from checkResult counts as success; any other code stops the
                    // flow with a failure message.
                    int code = UserInfoUtil.getInstance().checkResult(result);
                    if (code == 0) {
                        String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/get_user_info.php?uid=" + uid);
                        if (AppConfig.DEBUG) Log.v("yong", "get_parent_info:" + dataStr);
                        code = UserInfoUtil.getInstance().checkResult(dataStr);
                        if (code == 0) {
                            UserInfoUtil.getInstance().setDataToXml("parent_info", dataStr);
                            set_message(1);
                        } else {
                            set_message(0);
                        }
                    } else {
                        set_message(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    set_message(0);
                }
            }
        });
    }

    /**
     * Posts arg1 to handler so the result is shown on the main thread and not on the pool thread.
     */
    private void set_message(int arg1) {
        final Message msg = new Message();
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    private void sendCheckCodePhp() {
        String phonemunber = et_phonenumber.getText().toString().trim();
        if (validatePhoneNumber(phonemunber)) {
            if (CheckNetStateUtil.getNetState(this) == 0) {
                UIHelper.showNotInternet(this);
            } else {
                // The countdown starts before the request, which disables the button right away.
                // Only a -1 result in onHttpAsyncCallBack undoes it.
                countDown();
                HttpAsync async = new HttpAsync(this);
                async.addOnHttpAsyncCallBackListener(this);
                async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.SEND_CHECK_CODE_PHP), phonemunber);
            }
        }
    }

    /**
     * Returns true only when the number is non-empty and passes RegularUtil.isMobileNO. The empty
     * check comes first, so an empty field gets its own message.
     */
    private boolean validatePhoneNumber(String phonemunber) {
        boolean flag = false;
        if (phonemunber.equals("")) {
            UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_can_not_be_empty));
        } else if (!RegularUtil.isMobileNO(phonemunber)) {
            UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_format_is_not_correct));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Checks only that the code is not empty; its format is left to the server.
     */
    private boolean validateVercode(String vercode) {
        boolean flag = true;
        if (vercode.equals("")) {
            UIHelper.showMsg(this, "验证码不能为空");
            flag = false;
        }
        return flag;
    }

    /**
     * The button is made unclickable so a second countdown cannot start. The fixed-rate task has
     * no delay and fires every 1000 ms on the Timer's own thread, so it sends a message to
     * mHandler instead of touching views.
     */
    private void countDown() {
        btn_send_verification_code.setClickable(false);
        mTimer = 60;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);

            }
        }, 0, 1000);

    }

    /**
     * Cancels the timer and drops queued ticks, so MyHandler does not update the button after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] carries the request code and params[1] the result, both as strings.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case HttpAsync.SEND_CHECK_CODE_PHP:
                // Result 1 means sent and -1 means failed; -1004 and -2 show server and JSON
                // errors. Only -1 stops the countdown and re-enables the button, so for -1004 and
                // -2 the user still waits out the 60 seconds.
                if (1 == rst) {
                    UIHelper.showMsg(this, "验证码已发送");
                } else if (-1 == rst) {
                    UIHelper.showMsg(this, "发送验证码失败");
                    if (timer != null)
                        timer.cancel();
                    // Clearing timer also makes any tick already in the queue return early in
                    // MyHandler.
                    timer = null;
                    mHandler.removeMessages(1);
                    btn_send_verification_code.setTextColor(0xfffd8999);
                    btn_send_verification_code.setText(R.string.send_verification_code);
                    btn_send_verification_code.setClickable(true);
                } else if (-1004 == rst) {
                    UIHelper.showServerException(this);
                } else if (-2 == rst) {
                    UIHelper.showJsonException(this);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Built as a field on the main thread, so ticks from the Timer thread are handled on the main
     * thread. Trace: mTimer starts at 60, so the button shows "60S", then "59S" and so on down to
     * "0S". On that last tick the timer is cancelled and the idle text and colour come back, and
     * mTimer ends at -1.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (timer == null)
                return;
            btn_send_verification_code.setTextColor(0xffc7c7cd);
            btn_send_verification_code.setText(mTimer + "S");
            if (mTimer == 0) {
                if (timer != null) {
                    timer.cancel();
                }
                btn_send_verification_code.setTextColor(0xfffd8999);
                btn_send_verification_code.setText(R.string.send_verification_code);
                btn_send_verification_code.setClickable(true);
            }
            // The decrement comes after the display, so the first tick shows the full 60.
            mTimer--;
        }
    }
}
