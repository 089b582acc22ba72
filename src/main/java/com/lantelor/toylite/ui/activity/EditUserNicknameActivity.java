/*
 * Edits the user's nickname. initViews loads the current nickname from the cached "parent_info"
 * JSON and puts the cursor at its end. save rejects an empty nickname and closes without a request
 * when it is unchanged. Otherwise it sends the Base64-encoded JSON to the edit endpoint on a pool
 * thread. On success it refetches the user info into the cache, and each outcome reaches the
 * handler through set_message.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户昵称的activity
 *
 */
public class EditUserNicknameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_save;
    private EditText et_nickname;
    /**
     * Holds the nickname loaded from the cache, or "" when there is none. save compares against it
     * to skip unchanged input.
     */
    String nickname = "";

    /**
     * arg1 1 means success and anything else failure; the activity closes in both cases.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.arg1) {
                UIHelper.showMsg(EditUserNicknameActivity.this, "更改成功");
                finish();
            } else {
                UIHelper.showMsg(EditUserNicknameActivity.this, "更改失败");
                finish();
            }
        }
    };

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_edit_user_nickname);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        set_nickname();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    private void save() {

        // Trimming makes whitespace-only input count as empty and keeps surrounding spaces out of
        // both the comparison and the request.
        final String nick = et_nickname.getText().toString().trim();
        if (nick.equals("")) {
            DialogHelp.getMessageDialog(this,"提示","没有输入昵称，请重新填写",null).show();
            return;
        }

        if (nick.equals(nickname)) {
            finish();
            return;
        }

        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    int uid = ConfigDat.getInstance().getUid();
                    try {
                        obj.put("uid", uid);
                        obj.put("nickname", nick);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        set_message(0);
                    }
                    String data = obj.toString();
                    // Same encoding chain as the address screens: JSON, then bytes, then Base64
                    // with default flags, then URL encoding for the query string.
                    byte[] input = data.getBytes();
                    String encoded = Base64.encodeToString(input, 0);
                    String info = URLEncoder.encode(encoded, "UTF-8");
                    String result = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/edit_user_info.php?info=" + info);
                    if (AppConfig.DEBUG) {
                        Log.v("toylog_n", "edit_parent_info:" + result);
                    }
                    // After a successful edit, the user info is fetched again and cached under
                    // "parent_info" only if that fetch also returns code 0. This way set_nickname
                    // sees the new name next time.
                    int code = UserInfoUtil.getInstance().checkResult(result);
                    if (code == 0) {
                        String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/user/get_user_info.php?uid=" + uid);
                        if (AppConfig.DEBUG) {
                            Log.v("toylog", "get_parent_info:" + dataStr);
                        }

                        int code1 = UserInfoUtil.getInstance().checkResult(dataStr);
                        if (code1 == 0) {
                            UserInfoUtil.getInstance().setDataToXml("parent_info", dataStr);

                            set_message(1);
                        } else {
                            set_message(0);
                        }
                    } else {
                        set_message(0);
                    }
                } catch (IOException e) {
                    set_message(0);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fresh Message whose arg1 carries the outcome flag read by the handler.
     */
    private void set_message(int arg1) {
        Message msg = new Message();
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * If the cached JSON has no "nickname" key, the field stays "". The finally block sets the
     * text even when parsing throws, and setSelection places the cursor after the last character.
     */
    private void set_nickname() {
        try {
            JSONObject json = UserInfoUtil.getInstance().getJsonObj("parent_info");
            if(json.has("nickname")) {
                nickname = json.getString("nickname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            et_nickname.setText(nickname);
            Editable nickTxt = et_nickname.getText();
            if(nickTxt instanceof Spannable) {
                Spannable spanText = (Spannable)nickTxt;
                Selection.setSelection(spanText, nickTxt.length());
            }
        }
    }
}
