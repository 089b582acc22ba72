/*
 * Runs a sign-in screen that accepts a phone number and password, or an authorization from WeChat,
 * QQ, Weibo (through UMeng) or Xiaomi, and routes every path into login(catalog), which sends the
 * account and sign through HttpAsync on the shared thread pool. Each provider path first fills the
 * shared user field with account, token, expiry and profile data, sometimes after a profile fetch
 * on a worker thread that hands control back through a Handler. onHttpAsyncCallBack receives the
 * server result; on success save_login_user_info stores the uid, credentials and expiry in
 * ConfigDat and profile fields in UserDat, may download and re-upload the avatar, and then
 * finishes the activity. When the launching intent carries is_auto_login 1, initViews replays the
 * stored credentials without user input.
 */
package com.lantelor.toylite.ui.activity;

import android.accounts.OperationCanceledException;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.User;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.activity.ForgetPwdActivity;
import com.lantelor.toylite.ui.activity.RegisterActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.umeng.UMengConfig;
import com.lantelor.toylite.utils.AsyncBitmapLoader;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.RegularUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SystemStatusTool;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserDat;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity  implements View.OnClickListener,  IUiListener, OnHttpAsyncCallBackListener {
    private LinearLayout ll_back;
    /** 手机号码 */
    private EditText et_username;
    /** 密码 */
    private EditText et_password;
    /** 注册 */
    private TextView tv_register;
    /** 忘记密码	 */
    private TextView tv_forget_pwd;
    /**
     * Container that acts as the login button; its click runs validate before a phone-number
     * login.
     */
    private LinearLayout ll_login;
    /** 手机号码登录 */
    private final int PHONENUMBER_LOGIN = 1;
    /**
     * These catalog values are sent to the server as the login type and persisted through
     * ConfigDat.setLoginType, so on a later launch initViews compares the stored value against
     * them to choose the restore path.
     */
    private final int QQ_LOGIN = 2;
    private final int WX_LOGIN = 3;
    private final int SINA_LOGIN = 4;
    private final int XIAOMI_LOGIN = 5;

    /**
     * Created in qqLogin on each QQ click, and recreated in onComplete if it is null, before the
     * token is set on it.
     */
    private Tencent mTencent;
    private ImageView qq_login;
    private ImageView wx_login;
    private ImageView sina_login;
    private ImageView iv_xiaomi_login;
    /**
     * Shown by login just before the request and dismissed in onHttpAsyncCallBack for LOGIN_PHP
     * whatever the result; each login call replaces the reference.
     */
    private ProgressDialog waitDialog;
    /**
     * Single mutable User shared by every login path, the receiver and the pool threads; each path
     * overwrites the fields it knows before login reads account and sign, and the save step reads
     * the rest.
     */
    private User user;
    /**
     * Extra key the WeChat broadcast receiver reads; its value must be a JSON string with openid,
     * access_token, refresh_token, expires_in, headimgurl, nickname and gender, or the login is
     * skipped.
     */
    public static final String BUNDLE_KEY_OPENIDINFO = "bundle_key_openid_info";
    private UMShareAPI mShareAPI = null;
    /**
     * A result matches only when both codes agree: the register and forget-password screens are
     * started with REQUEST_CODE, and onActivityResult logs in only if they return RESULT_CODE.
     */
    public static final int RESULT_CODE = 2;
    private static final int REQUEST_CODE = 1;
    /**
     * When REQUEST_GUIDE_CODE comes back with RESULT_GUIDE_CODE, onActivityResult goes straight to
     * jumpToMain without logging in.
     */
    private static final int REQUEST_GUIDE_CODE = 3;
    public static final int RESULT_GUIDE_CODE = 4;
    /** 1:自动登录 */
    private int is_auto_login = 0;

    @Override
    protected void initLayout() {
        SystemStatusTool.setTranslucentStatus(this);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initVariables() {
        // UMeng is configured before UMShareAPI.get; mShareAPI is used by sinaLogin and receives
        // every onActivityResult call.
        UMengConfig.init();
        mShareAPI = UMShareAPI.get(this);
        // Created before initViews so the third-party auto-login branch has an object to fill.
        user = new User();
        getExtras();
    }

    @Override
    protected void initViews() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);

        qq_login  = (ImageView) findViewById(R.id.iv_qq_login);
        wx_login  = (ImageView) findViewById(R.id.iv_wx_login);
        sina_login  = (ImageView) findViewById(R.id.iv_sina_login);

        iv_xiaomi_login = (ImageView) findViewById(R.id.iv_xiaomi_login);

        ll_back.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        sina_login.setOnClickListener(this);
        iv_xiaomi_login.setOnClickListener(this);

        // The stored login type picks the restore path: phone credentials go into the text fields,
        // any other type is rebuilt into user.
        int login_type = ConfigDat.getInstance().getLoginType();
        if(PHONENUMBER_LOGIN==login_type)
        {
            // Fields are prefilled even without auto-login; login(PHONENUMBER_LOGIN) reads the
            // EditTexts, so setText must happen before it, and it fires only when both stored
            // values are non-empty.
            String username = ConfigDat.getInstance().getAccount().trim();
            String pwd = ConfigDat.getInstance().getPwd().trim();
            et_username.setText(username);
            et_password.setText(pwd);

            if (1==is_auto_login && !username.equals("") && !pwd.equals("")) {
                login(PHONENUMBER_LOGIN);
            }
        }
        else
        {
            if (1==is_auto_login)
            {
                // For a third-party type the stored account is the provider id and the stored
                // password is the saved sign, so login runs from user without authorizing with the
                // provider again.
                String username = ConfigDat.getInstance().getAccount().trim();
                String pwd = ConfigDat.getInstance().getPwd().trim();

                if (1==is_auto_login && !username.equals("") && !pwd.equals("")) {
                    user.setAccount(username);
                    user.setSign(pwd);
                    user.setLogin_type(login_type);
                    // Refresh token, expiry and logo are restored so that save_login_user_info
                    // writes them back instead of clearing them after a successful login.
                    user.setFresh_token(ConfigDat.getInstance().getFreshToken());
                    user.setExpires_in(ConfigDat.getInstance().getExpiresIn());

                    user.setLogo(ConfigDat.getInstance().get_user_logo());
                    login(login_type);
                }
            }
        }
    }

    @Override
    protected void loadData() {

    }


    @Override
    protected void onDestroy() {
        // Unregisters the WeChat receiver if no broadcast arrived before the screen closed; the
        // field is then nulled so it is not unregistered twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Leaves is_auto_login at 0 when there is no intent, no extras bundle or no such key.
     */
    private void getExtras() {
        Intent intent = getIntent();
        if(intent!=null)
        {
            Bundle data = intent.getExtras();
            if (data!=null)
            {
                is_auto_login = data.getInt("is_auto_login", 0);
            }
        }
    }

    /**
     * At most one WeChat receiver is registered at a time: wxLogin replaces any earlier one, and
     * onReceive and onDestroy unregister it.
     */
    BroadcastReceiver receiver;
    private void wxLogin() {
        // A new WeChat API object is created and registered on each click; when the client app is
        // missing only a message is shown and no receiver is registered.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        // Send auth request
        if (!api.isWXAppInstalled()) {
            UIHelper.showMsg(this,"手机中没有安装微信客户端");
        } else {
            // Requests the user-info scope; the result does not come back to this method but is
            // picked up by the receiver below, which listens for the "wechat" action.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            api.sendReq(req);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("wechat");

            // Dropping the previous receiver first keeps two quick taps from leaving two receivers
            // that would both call login for one broadcast.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent!=null)
                    {
                        // Any missing key makes the JSON getters throw, which skips login, but the
                        // receiver is still unregistered below.
                        String openid_info = intent.getStringExtra(BUNDLE_KEY_OPENIDINFO);
                        try {
                            JSONObject json = new JSONObject(openid_info);
                            user.setLogin_type(WX_LOGIN);
                            user.setAccount(json.getString("openid"));
                            user.setSign(json.getString("access_token"));
                            user.setFresh_token(json.getString("refresh_token"));
                            user.setExpires_in(json.getInt("expires_in"));

                            user.setLogo(json.getString("headimgurl"));
                            user.setNickname(json.getString("nickname"));
                            user.setGender(json.getInt("gender"));

                            login(WX_LOGIN);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Unregistering after the first broadcast means one authorization leads to
                        // at most one login call.
                        if(receiver!=null) {
                            unregisterReceiver(receiver);
                            receiver = null;
                        }
                    }
                }
            };
            // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, which
            // limits delivery to broadcasts sent from this app; older versions use the
            // two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, intentFilter);
            }
        }
    }


    /**
     * Runs on the shared pool: downloads the avatar at up to 500 by 500, saves it under
     * SD_PATH/toylite/uid/image/uid.jpg (uid 42 gives .../toylite/42/image/42.jpg), uploads it,
     * then posts the nickname. The Handler is bound to the looper of the calling thread, so jumpTo
     * runs there and not on the pool thread.
     */
    private void get_user_logo(final int uid) {
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                jumpTo();
            }
        };

        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(user.getLogo())) {
                        Bitmap bmp = AsyncBitmapLoader.getURLImage(user.getLogo(), 500, 500);
                        // If the download returns null, nothing is saved or uploaded, but the
                        // nickname post and jumpTo still happen.
                        if (bmp != null) {
                            String path = SDCardUtil.SD_PATH + "/toylite/" + uid + "/image";
                            File file = new File(path);
                            if (!file.exists())
                                file.mkdirs();
                            AsyncBitmapLoader.saveFile(bmp, path + "/" + uid + ".jpg");
                            LogUtil.record(Constants.TAG, "save user logo successfully.");
                            upload_user_logo(uid);
                        }
                    }

                    if (!TextUtils.isEmpty(user.getNickname())) {
                        JSONObject jObject = new JSONObject();
                        jObject.put("uid", uid);
                        jObject.put("nickname", user.getNickname());
                        // The nickname travels as Base64 of a JSON object such as
                        // {"uid":42,"nickname":"Ann"}; Base64.DEFAULT adds line breaks every 76
                        // characters and a trailing newline.
                        String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("info", infoStr);
                        // The response of this post is not read; only an IOException affects the
                        // flow, and that lands in the catch below.
                        OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/user/edit_user_info.php", rawParams);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Sent in finally, so jumpTo runs once whether the download, upload or
                    // nickname post succeeded or threw.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Uploads synchronously on the caller's thread, which is the pool thread when called from
     * get_user_logo; if the file is absent nothing is sent.
     */
    public void upload_user_logo(int uid) {
        // 上传用户头像
        String bb_logo_path = SDCardUtil.SD_PATH + "/toylite/" + uid + "/image/";

        // The directory ends with a slash and the name is uid plus .jpg, so this resolves to the
        // same file that get_user_logo saved.
        String filename = uid + ".jpg";
        File fFile = new File(bb_logo_path + filename);
        if (fFile.exists()) {
            String url = Constants.getBaseUrl_10080()+"itf/user/put.php";
            Map<String, String> rawParams = new HashMap<String, String>();
            rawParams.put("uid", String.valueOf(uid));
            try {
                String responseText  = OKHttpUtil.upload(url, rawParams, bb_logo_path, filename);
                LogUtil.record(Constants.TAG, "upload_user_logo:"+responseText);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity itself is the IUiListener, so the QQ result arrives in onComplete, onError and
     * onCancel below; scope "all" is requested.
     */
    private void qqLogin() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        mTencent.login(this, "all", this);
    }

    /**
     * First stage stores openid, token and expiry, with an empty refresh token; the token is then
     * set on both mTencent and its QQToken so UserInfo can fetch the profile, and login is only
     * called from that nested listener.
     */
    @Override
    public void onComplete(Object o) {
        try {
            JSONObject json = new JSONObject(o.toString());
            user.setLogin_type(QQ_LOGIN);
            user.setAccount(json.getString("openid"));
            user.setSign(json.getString("access_token"));
            user.setFresh_token("");
            user.setExpires_in(json.getInt("expires_in"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mTencent == null)
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        mTencent.setOpenId(user.getAccount());
        // Expiry is passed as a string by concatenation, for example 7776000 becomes "7776000".
        mTencent.setAccessToken(user.getSign(),""+user.getExpires_in());
        mTencent.getQQToken().setOpenId(user.getAccount());
        mTencent.getQQToken().setAccessToken(user.getSign(),""+user.getExpires_in());
        UserInfo info = new UserInfo(this, mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if(AppConfig.DEBUG)
                    Log.d(Constants.TAG, "qq getUserInfo:"+o.toString());
                try {
                    JSONObject json = new JSONObject(o.toString());
                    user.setLogo(json.getString("figureurl_qq_2"));
                    user.setNickname(json.getString("nickname"));
                    // Exactly one fixed gender value maps to 1 and any other value maps to 0,
                    // matching the Weibo branch where "m" gives 1.
                    if (json.getString("gender").equals("男")) {
                        user.setGender(1);
                    } else {
                        user.setGender(0);
                    }
                    login(QQ_LOGIN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The nested onError and onCancel do nothing, so a failed profile fetch leaves the
            // screen idle with no login and no message.
            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {
            }
        });
    }
    /**
     * An authorization error is only logged, and only in debug builds; the user sees nothing.
     */
    @Override
    public void onError(UiError uiError) {
        if(AppConfig.DEBUG)
            Log.d(Constants.TAG, "qq onError:" + uiError.errorDetail);
    }
    @Override
    public void onCancel() {

    }

    /** 登录 */
    private void login(int catalog) {
        // A net state of 0 counts as offline and nothing is sent. Otherwise phone logins read the
        // text fields and reset user through setUser, while other catalogs send the account and
        // sign already placed in user.
        if(0== CheckNetStateUtil.getNetState(this)) {
            UIHelper.showNotInternet(this);
        } else {
            String acc;
            String pwd;
            if (PHONENUMBER_LOGIN==catalog)
            {
                /** 手机号码登录 */
                acc = et_username.getText().toString().trim();
                pwd = et_password.getText().toString().trim();
                setUser(acc, pwd);
            }
            else
            {
                /** 第三方登录 */
                acc = user.getAccount();
                pwd = user.getSign();
            }

            // The wait dialog is shown before the task starts; its reference is replaced on each
            // call and dismissed when the LOGIN_PHP callback arrives.
            waitDialog = DialogHelp.getWaitDialog(this, "登录中...");
            waitDialog.show();
            HttpAsync async = new HttpAsync(this);
            async.addOnHttpAsyncCallBackListener(this);
            // Five string parameters: the LOGIN_PHP request code, the catalog, account, sign and a
            // fixed 0; the result comes back through onHttpAsyncCallBack on this listener.
            async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.LOGIN_PHP),String.valueOf(catalog), acc, pwd, String.valueOf(0));
        }
    }

    /**
     * Clears nickname, gender and logo so profile data from an earlier third-party attempt is not
     * saved with a phone login; with an empty logo, save_user_data skips the avatar step unless
     * the server returns a pic.
     */
    private void setUser(String account, String sign) {
        user.setLogin_type(PHONENUMBER_LOGIN);
        user.setAccount(account);
        user.setSign(sign);

        user.setNickname("");
        user.setGender(0);
        user.setLogo("");
    }

    /**
     * Checks run in order and stop at the first failure, showing its message and returning false;
     * for example, a valid mobile number with an empty password shows the empty-password message.
     * The length rule is decided by RegularUtil.isPwdLength.
     */
    private boolean validate() {
        String acc = et_username.getText().toString().trim();
        String pwd = et_password.getText().toString().trim();
        if(acc.equals("")){
            UIHelper.showMsg(this,"手机号码不能为空");
        } else if (!RegularUtil.isMobileNO(acc)) {
            UIHelper.showMsg(this,getResources().getString(R.string.mobile_phone_number_format_is_not_correct));
        } else if(pwd.equals("")){
            UIHelper.showMsg(this, "密码不能为空");
        }else if(!RegularUtil.isPwdLength(pwd)){
            UIHelper.showMsg(this, "密码必须是6-12位");
        }else{
            return true;
        }
        return false;
    }

    /** 接收注册或则引导界面返回的信息 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_CODE reply to REQUEST_CODE with non-empty acc and pwd fills the fields before
        // calling login, because phone login reads the EditTexts; the register flag, defaulting to
        // 0, is stored in ConfigDat.
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_CODE==requestCode && RESULT_CODE==resultCode) {
            // 注册成功接受用户账号和密码并立即登陆
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String phonenumber = data.getExtras().getString("acc");
                    String pwd = data.getExtras().getString("pwd");
                    int register = data.getExtras().getInt("register", 0);

                    if (phonenumber != null && pwd != null
                            && !phonenumber.equals("") && !pwd.equals("")) {
                        et_username.setText(phonenumber);
                        et_password.setText(pwd);
                        ConfigDat.getInstance().setRegister(register);
                        login(PHONENUMBER_LOGIN);
                    }
                }
            }
        } else if(REQUEST_GUIDE_CODE==requestCode && RESULT_GUIDE_CODE==resultCode) {
            // 用户引导界面响应
            jumpToMain();
        }
        // Every result, including those handled above, is forwarded to UMeng so the Weibo
        // authorization started in sinaLogin can deliver its callback.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks the shopping cart for refresh and closes this screen, returning to whatever activity
     * started it.
     */
    private void jumpToMain() {
        AppConfig.is_refresh_shopping_cart  = true;
        finish();
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] is the request code and params[1] the result code, both as numeric strings;
        // for LOGIN_PHP, params[2] holds the response body on success or an error number when the
        // result is -1.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case HttpAsync.LOGIN_PHP:
            {
                if(waitDialog!=null) {
                    waitDialog.dismiss();
                }

                // Result 1 saves the response; -1 shows an unknown-account message for errno 104
                // and a wrong-credentials message otherwise; -2 and -1004 show JSON and server
                // errors; -2000 fails and resets the stored uid to 0. Other values only dismiss
                // the dialog.
                if (1 == rst)
                {
                    String responseString = (String) params[2];
                    save_login_response(responseString);
                }
                else
                {
                    if(-1 ==rst)
                    {
                        int errno = Integer.parseInt((String) params[2]);
                        if(104==errno)
                            UIHelper.showMsg(this, "账号不存在");
                        else
                            UIHelper.showMsg(this, "手机号码或密码错误");
                    }
                    else if(-2 ==rst)
                    {
                        UIHelper.showJsonException(this);
                    }
                    else if(-1004 ==rst)
                    {
                        UIHelper.showServerException(this);
                    }
                    else if(-2000 ==rst)
                    {
                        UIHelper.showMsg(this, "登录失败！");
                        ConfigDat.getInstance().setUid(0);
                        ConfigDat.getInstance().save();
                    }
                }
            }
            break;
        }
    }

    /**
     * Thin wrapper that passes the response straight to save_login_user_info.
     */
    private void save_login_response(String responseString) {
        save_login_user_info(responseString);
    }

    /** 保存登录的用户信息 */
    private void save_login_user_info(String responseString) {
        // uid stays 0 when the response is not valid JSON or lacks the uid key, yet the steps
        // after the try still run. A returned access_token replaces the sign, so that token is
        // what setPwd stores below.
        int uid = 0;
        try {
            JSONObject json = new JSONObject(responseString);
            uid = json.getInt(User.UID);
            user.setUid(uid);
            if(json.has("access_token")&&!json.isNull("access_token")) {
                user.setSign(json.getString("access_token"));
            }
            if(json.has("nickname")&&!json.isNull("nickname")) {
                user.setNickname(json.getString("nickname"));
            }
            if(json.has("pic")&&!json.isNull("pic")) {
                user.setLogo(json.getString("pic"));
            }
            ConfigDat.getInstance().setUid(uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These stored values are what initViews reads for the next auto-login: type, account, and
        // the sign saved as the password.
        ConfigDat.getInstance().setLoginType(user.getLogin_type());
        ConfigDat.getInstance().setAccount(user.getAccount());
        ConfigDat.getInstance().setPwd(user.getSign());

        ConfigDat.getInstance().setFreshToken(user.getFresh_token());
        // With a non-empty expiry, the expiry and the current time in seconds are stored, for
        // example 12345678 ms gives 12345; otherwise the expiry is reset to 0 and the login time
        // is left untouched.
        if (null!=user.getExpires_in() && !user.getExpires_in().equals(""))
        {
            ConfigDat.getInstance().setExpiresIn(user.getExpires_in());
            ConfigDat.getInstance().setAuthLoginTime(System.currentTimeMillis()/1000);
        }
        else
        {
            ConfigDat.getInstance().setExpiresIn(0);
        }

        // The logo is stored so a later third-party auto-login can restore it into user.
        ConfigDat.getInstance().set_user_logo(user.getLogo());
        ConfigDat.getInstance().save();

        // Continues with the parsed uid, which is 0 when parsing failed.
        save_user_data(uid);
    }

    /** 保存用户信息到本地 */
    private void save_user_data(int uid) {
        // Profile fields are written only for a positive uid: NewInstance(uid) runs first, then
        // nickname, gender and an empty desc are set and saved.
        if(uid>0) {
            // 配置文件操作类
            UserDat.NewInstance(uid);
            UserDat.Instance().setUser("nickname",user.getNickname());
            UserDat.Instance().setUser("gender",user.getGender());
            UserDat.Instance().setUser("desc","");
            UserDat.Instance().save();
        }

        // The avatar and nickname step needs both a logo and a nickname; get_user_logo calls
        // jumpTo from its handler later, so both branches reach jumpTo once.
        if(!user.getLogo().equals("") && !TextUtils.isEmpty(user.getNickname()))
        {
            get_user_logo(uid);
        }
        else
        {
            jumpTo();
        }
    }

    /**
     * Sets the avatar-change flag, then finishes through jumpToMain, which also sets the
     * cart-refresh flag.
     */
    private void jumpTo()
    {
        AppConfig.parentLogoChange = true;

        jumpToMain();
    }

    @Override public void onClick(View v) {
        // Every click is debounced through isFastDoubleClick, with 1000 ms for local actions and
        // 3000 ms for the third-party launches. Register logs before the check, so rapid taps are
        // still logged.
        switch (v.getId()) {
            case R.id.ll_back:
                if (!CommonUtils.isFastDoubleClick(1000L)) {
                    finish();
                }
                break;
            case R.id.tv_forget_pwd:
                if (!CommonUtils.isFastDoubleClick(1000L)) {
                    UIHelper.jumpForResult(this, ForgetPwdActivity.class, REQUEST_CODE);
                }
                break;
            case R.id.ll_login:
                if (!CommonUtils.isFastDoubleClick(1000L)) {
                    // Only manual phone logins pass through validate; the auto-login and
                    // post-registration paths call login directly.
                    if (validate()) {
                        login(PHONENUMBER_LOGIN);
                    }
                }
                break;
            case R.id.iv_wx_login:
                if (!CommonUtils.isFastDoubleClick(3000L)) {
                    wxLogin();
                }
                break;
            case R.id.iv_sina_login:
                if (!CommonUtils.isFastDoubleClick(3000L)) {
                    SHARE_MEDIA platform = SHARE_MEDIA.SINA;
                    sinaLogin(platform);
                }
                break;
            case R.id.iv_qq_login:
                if (!CommonUtils.isFastDoubleClick(3000L)) {
                    qqLogin();
                }
                break;
            case R.id.iv_xiaomi_login:
                if (!CommonUtils.isFastDoubleClick(3000L)) {
                    xiaomiLogin();
                }
                break;
            case R.id.tv_register:
                LogUtil.record(Constants.TAG, "register");
                if (!CommonUtils.isFastDoubleClick(1000L)) {
                    UIHelper.jumpForResult(this, RegisterActivity.class, REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * Starts UMeng OAuth for the given platform; the result reaches umAuthListener only if
     * onActivityResult forwards to mShareAPI.
     */
    private void sinaLogin(SHARE_MEDIA platform) {
        mShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Each entry of the result map is copied as a string into a JSONObject; a null map
            // does nothing, and a failing key is logged while the others are kept.
            if (data!=null)
            {
                JSONObject json = new JSONObject();
                for (String key : data.keySet()) {
                    try {
                        json.put(key, data.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                saveSinaLoginInfo(json);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Error and cancel show only a toast; user is left unchanged and no login is
            // attempted.
            Toast.makeText(LoginActivity.this, "get fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "get cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Needs uid, access_token, refresh_token and expires_in; values arrived as strings, and getInt
     * parses a numeric string such as "157679999" into 157679999. A missing key skips the profile
     * fetch and the login.
     */
    private void saveSinaLoginInfo(JSONObject json) {
        try {
            user.setLogin_type(SINA_LOGIN);
            user.setAccount(json.getString("uid"));
            user.setSign(json.getString("access_token"));
            user.setFresh_token(json.getString("refresh_token"));
            user.setExpires_in(json.getInt("expires_in"));

            get_sina_user_info();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the Weibo profile on the pool thread and posts to a Handler bound to the calling
     * thread's looper, which then calls login(SINA_LOGIN).
     */
    private void get_sina_user_info() {
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                login(SINA_LOGIN);
            }
        };

        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.weibo.com/2/users/show.json?access_token="+user.getSign()+"&uid="+user.getAccount();

                try {
                    String responseString = OKHttpUtil.get(url);
                    // A JSON error leaves the profile partly filled but still leads to login; an
                    // IOException sends no message, so no login happens.
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String nickname = json.getString("name");
                        user.setNickname(nickname);

                        String sex = json.getString("gender");
                        int gender = 0;
                        // "m" maps to 1 and any other value maps to 0.
                        if (sex!=null && sex.equals("m"))
                            gender = 1;
                        user.setGender(gender);

                        String logo = json.getString("profile_image_url");
                        if(logo!=null)
                            user.setLogo(logo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Message msg = new Message();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The only message code xiaomiHandler acts on; other codes fall through to default and are
     * ignored.
     */
    private final int GET_CODE = 1;

    /** 处理小米授权结果 */
    private Handler xiaomiHandler  = new Handler() {
        // Created with the activity, so login runs on the thread that built this screen. arg1
        // equal to 1 carries the OAuth results; any other value shows a failure message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_CODE:
                    int arg1 = msg.arg1;
                    if (1 == arg1) {
                        XiaomiOAuthResults rst = (XiaomiOAuthResults) msg.obj;
                        LogUtil.record(Constants.TAG, "rst received");

                        if (user == null)
                            user = new User();
                        user.setLogin_type(XIAOMI_LOGIN);
                        // The authorization code is sent as the account with an empty sign, and
                        // all profile fields, the expiry and the uid are reset so no data from an
                        // earlier attempt is saved.
                        user.setAccount(rst.getCode());
                        user.setSign("");

                        user.setNickname("");
                        user.setExpires_in(0);
                        user.setFresh_token("");
                        user.setGender(0);
                        user.setLogo("");
                        user.setUid(0);
                        LogUtil.record(Constants.TAG, "code received");
                        login(XIAOMI_LOGIN);
                    } else {
                        UIHelper.showMsg(LoginActivity.this, "授权失败");
                        LogUtil.record(Constants.TAG, "授权失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The redirect address depends on AppConfig.DEBUG. startGetOAuthCode runs on the current
     * thread and returns a future; its blocking getResult runs on the pool thread below.
     */
    private void xiaomiLogin()
    {
        Long appId = 0L; // Xiaomi app id
        String redirectUri;
        if (AppConfig.DEBUG)
            redirectUri = "http://test.app.example:10080/itf/xiaomi.php";
        else
            redirectUri = "http://app.example:12580/itf/xiaomi.php";
        LogUtil.record(Constants.TAG, "XiaomiOAuthFuture begin");
        final XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(appId)
                .setRedirectUrl(redirectUri)
                .setKeepCookies(true)
                .setNoMiui(true)
                .startGetOAuthCode(this);
        LogUtil.record(Constants.TAG, "XiaomiOAuthFuture end");

        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = GET_CODE;

                try {
                    LogUtil.record(Constants.TAG, "future.getResult()");
                    // Blocks until the authorization finishes; a null result and each of the three
                    // caught exceptions send arg1 -1, so each handled outcome sends one GET_CODE
                    // message.
                    XiaomiOAuthResults rst = future.getResult();
                    if (rst != null) {
                        msg.arg1 = 1;
                        msg.obj = rst;
                        xiaomiHandler.sendMessage(msg);
                    } else {
                        msg.arg1 = -1;
                        xiaomiHandler.sendMessage(msg);
                    }
                    LogUtil.record(Constants.TAG, "XiaomiOAuthResults rst:" + (rst != null));

                } catch (OperationCanceledException e) {
                    LogUtil.record(Constants.TAG, "OperationCanceledException");
                    e.printStackTrace();
                    msg.arg1 = -1;
                    xiaomiHandler.sendMessage(msg);
                } catch (IOException e) {
                    LogUtil.record(Constants.TAG, "IOException");
                    e.printStackTrace();
                    msg.arg1 = -1;
                    xiaomiHandler.sendMessage(msg);
                } catch (XMAuthericationException e) {
                    LogUtil.record(Constants.TAG, "XMAuthericationException");
                    e.printStackTrace();
                    msg.arg1 = -1;
                    xiaomiHandler.sendMessage(msg);
                }
            }
        });
    }
}
