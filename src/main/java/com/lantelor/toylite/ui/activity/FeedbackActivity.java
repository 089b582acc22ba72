/*
 * Shows a feedback form and the current user's earlier messages. The message list is first filled
 * from FeedBackHelper for the stored uid, then replaced by the server copy when the list request
 * returns. Sending checks, in order, the login state, the optional contact against the selected
 * checkbox type, the message text and the network state, then posts in the background. All server
 * replies arrive in onHttpAsyncCallBack, keyed by request type. A send rejected with server code
 * 105 starts an auto-login request, and a successful login reply re-runs the send from the current
 * form contents.
 */
package com.lantelor.toylite.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.FeedbackAdapter;
import com.lantelor.toylite.helper.FeedBackHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.FeedBack;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.RegularUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题反馈 activity
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {

    private ImageView iv_back;// 顶部栏左上角返回图片

    private TextView tv_send;// 顶部栏右上角发送文本

    private ListView lstv;// 我的留言列表

    private EditText et_contact_information;// 联系方式

    private CheckBox rb_qq;
    private CheckBox rb_phone;
    private CheckBox rb_email;

    private EditText et_content;// 留言内容

    /**
     * The adapter keeps a reference to this list, so replies clear and refill this same instance
     * instead of assigning a new one; initVariables must assign it before initViews builds the
     * adapter, or the adapter would hold the discarded empty list.
     */
    private List<FeedBack> feedBacks = new ArrayList<FeedBack>();// 我的留言数据集合

    private FeedbackAdapter adapter;// 我的留言适配器

    /**
     * Starts at 2, so the phone type applies before any checkbox click; with 0 the entered contact
     * text is dropped when sending.
     */
    private int contact_type = 2;// 联系方式类型: 0 无, 1 QQ, 2 手机, 3 邮箱

    /**
     * Stays empty if the package lookup fails, and is sent unchanged with every feedback post.
     */
    private String version = "";// 版本号


    @Override
    protected void initLayout() {

        SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);

        setContentView(R.layout.activity_feedback);

    }


    @Override
    protected void initVariables() {

        // 获取我的留言数据
        feedBacks = FeedBackHelper.getInstance(this).getFeeBacks((ConfigDat.getInstance().getUid()));

    }


    @Override
    protected void initViews() {

        iv_back = (ImageView) findViewById(R.id.back);

        tv_send = (TextView) findViewById(R.id.tv_send);

        lstv = (ListView) findViewById(R.id.lstv);

        et_contact_information = (EditText) findViewById(R.id.et_contact_information);

        rb_qq = (CheckBox) findViewById(R.id.rb_qq);

        rb_phone = (CheckBox) findViewById(R.id.rb_phone);

        rb_email = (CheckBox) findViewById(R.id.rb_email);

        et_content = (EditText) findViewById(R.id.et_content);

        // 设置我的留言列表适配器
        adapter = new FeedbackAdapter(this, feedBacks);

        lstv.setAdapter(adapter);

        iv_back.setOnClickListener(this);

        tv_send.setOnClickListener(this);

        rb_qq.setOnClickListener(this);

        rb_phone.setOnClickListener(this);

        rb_email.setOnClickListener(this);

    }


    @Override
    protected void loadData() {

        // 获取app版本信息
        get_version();

        // 获取我的留言列表
        getFeedbackList();

    }


    /**
     * 获取app版本信息
     */
    private void get_version() {

        try {

            PackageInfo oldInfo = getPackageManager().getPackageInfo(getPackageName(),0);

            String versionName = oldInfo.versionName;// 版本号名称
            String device_model = Build.MODEL;// 手机型号
            int currentapiVersion = Build.VERSION.SDK_INT;// 系统版本号
            String version_release = Build.VERSION.RELEASE;// 系统版本名称

            // Joins the model, OS release and app version with underscores; a model X, release R
            // and app version V give X_androidR_V.
            version = device_model + "_android" + version_release + "_" + versionName;

            LogUtil.record(Constants.TAG, "version:" + version);

        } catch (PackageManager.NameNotFoundException e) {

            // On lookup failure the exception is only printed and version keeps its previous
            // value, which is empty on first load.
            e.printStackTrace();
        }
    }


    /**
     * 获取我的留言列表
     */
    private void getFeedbackList() {

        int uid = ConfigDat.getInstance().getUid();

        HttpAsync async = new HttpAsync(this);

        async.addOnHttpAsyncCallBackListener(this);

        // Request code and uid both go as strings; the reply is handled under case 19 of
        // onHttpAsyncCallBack, which replaces the shown list.
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.GET_FEEDBACK_PHP), String.valueOf(uid));
    }


    /**
     * 发送用户反馈
     */
    private void sendFeedback() {

        // The uid is read from ConfigDat on every call rather than cached, so a send retried after
        // auto-login sees the current value; zero or below stops the send.
        int uid = ConfigDat.getInstance().getUid();

        // 验证用户信息
        if(uid <= 0) {

            UIHelper.showMsg(this, "未登陆, 发送失败！");

            return;
        }

        // 获取联系方式
        String contact = "";

        // An empty contact field skips every branch below and sends an empty contact, and with
        // type 0 non-empty text is dropped too; otherwise the text must pass the RegularUtil check
        // for the selected type and gets a prefix, e.g. QQ type with 12345 becomes QQ:12345 if
        // checkQQ accepts it.
        String contact_information = et_contact_information.getText().toString().trim();

        if(!contact_information.equals("") && 1 == contact_type) {

            if(!RegularUtil.checkQQ(contact_information)) {

                UIHelper.showMsg(this, "QQ格式错误");

                return;
            }

            contact = "QQ:" + contact_information;
        }

        else if(!contact_information.equals("") && 2 == contact_type) {

            if(!RegularUtil.checkCellphone(contact_information)) {

                UIHelper.showMsg(this, "手机号码格式错误");

                return;
            }

            contact = "PHONE:" + contact_information;
        }

        else if(!contact_information.equals("") && 3 == contact_type) {

            if(!RegularUtil.checkEmail(contact_information)) {

                UIHelper.showMsg(this, "邮箱格式错误");

                return;
            }

            contact = "EMAIL:" + contact_information;
        }

        // 获取留言内容
        String quest = et_content.getText().toString().trim();

        // The content was trimmed, so text made only of whitespace counts as empty.
        if(quest.equals("")) {

            UIHelper.showMsg(this, "内容不能为空");

            return;

        }

        // 检测网络
        if(CheckNetStateUtil.getNetState(this) == 0) {

            // The network check comes after validation, so format errors are still reported while
            // offline.
            UIHelper.showNotInternet(this);

            return;
        }

        // These profile fields are fixed to empty strings and gender 0 and go out with every
        // message.
        String bbname = "";
        Integer gender = 0;
        String birthday = "";

        LogUtil.record(Constants.TAG, "bbname:" + bbname + ", gender:" + gender + ", birthday:" + birthday);

        // Arguments are positional: request code 13, uid, version, content, the three profile
        // fields and the prefixed contact; the reply is handled under case 13.
        HttpAsync async = new HttpAsync(this);

        async.addOnHttpAsyncCallBackListener(this);

        // 发送留言
        async.executeOnExecutor(ThreadPoolUtil.executorService,
                String.valueOf(13),
                String.valueOf(uid),
                version,
                quest,
                bbname,
                gender.toString(),
                birthday,
                contact);
    }


    /**
     * 执行自动登陆操作
     */
    private void autoLogin() {

        // 获取用户登陆信息
        int uid = ConfigDat.getInstance().getUid();

        // Only a nonzero uid sends the request; a successful reply under case 1 or 15 re-runs
        // sendFeedback.
        if(uid != 0) {

            HttpAsync async = new HttpAsync(this);

            async.addOnHttpAsyncCallBackListener(this);

            async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.IS_LOGIN));
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 顶部栏左上角返回图片
            case R.id.back:
                finish();
                break;

            // 顶部栏右上角发送文本
            case R.id.tv_send:

                // 防止快速点击
                if(!CommonUtils.isFastDoubleClick(500)) {

                    // The send runs only when CommonUtils.isFastDoubleClick(500) returns false.
                    sendFeedback();
                }
                break;

            // 联系方式qq复选框
            case R.id.rb_qq:
                // A CheckBox toggles its state before the click listener runs, so isChecked is
                // already the new state; unchecking leaves type 0, and the other two boxes are
                // cleared so at most one stays checked.
                if(!rb_qq.isChecked()) {
                    contact_type = 0;
                }
                else {
                    contact_type = 1;
                }
                rb_phone.setChecked(false);
                rb_email.setChecked(false);
                break;

            // 联系方式phone复选框
            case R.id.rb_phone:
                if(!rb_phone.isChecked()) {
                    contact_type = 0;
                }
                else {
                    contact_type = 2;
                }

                rb_qq.setChecked(false);

                rb_email.setChecked(false);

                break;

            // 联系方式email复选框
            case R.id.rb_email:
                if(!rb_email.isChecked()) {
                    contact_type = 0;
                }
                else {
                    contact_type = 3;
                }

                rb_qq.setChecked(false);

                rb_phone.setChecked(false);

                break;
        }
    }


    @Override
    public void onHttpAsyncCallBack(Object... params) {

        // The first two params are numeric strings: the request type and a result code in which 1
        // means success.
        int type = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);

        switch (type) {

            // 获取我的留言
            case 19:

                if (1 == rst) {

                    // On success params[2] holds the fetched list, which is copied into the
                    // adapter's list before notifying it.
                    List<FeedBack> list = (List<FeedBack>) params[2];

                    // 更新我的留言列表
                    feedBacks.clear();

                    feedBacks.addAll(list);

                    adapter.notifyDataSetChanged();

                }
                break;

            // 留言反馈
            case 13:

                if (1 == rst) {

                    UIHelper.showMsg(this, "发送成功");

                    finish();
                }
                else if (-1 == rst) {

                    // For result -1, params[2] carries the server error code as text; code 105
                    // starts an auto-login instead of showing the error.
                    String msg = (String) params[2];

                    // 服务端错误代码
                    if(105 == Integer.parseInt(msg)) {

                        // 执行自动登陆操作
                        autoLogin();
                    }
                    else {

                        UIHelper.showMsg(this, "发送失败:" + msg);
                    }
                }
                else if (-1004 == rst) {
                    UIHelper.showServerException(this);
                }
                else if (-2 == rst) {
                    UIHelper.showJsonException(this);
                }
                break;

            // 登陆 / 自动登陆
            case 1:
            case 15:

                // A successful login reply retries the send with the current form, so all checks
                // run again.
                if(1 == rst) {

                    // 执行用户反馈
                    sendFeedback();
                }
                break;
        }
    }
}
