/*
 * Handles the result WeChat sends back after a login authorization request. When the response
 * reports success and carries the state "wechat_login", the code is exchanged on a pool thread for
 * an access token and openid. Those are then used to fetch the user's profile, and the merged JSON
 * is broadcast within this app under the action "wechat". Any other response closes the activity
 * at once. A wait dialog covers the network work, and the activity finishes when the background
 * task ends, whether it succeeded or failed.
 */
package com.lantelor.toylite.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_entry);
        // Both the first launch and any later intent delivered to a running instance go through
        // handleIntent, so each WeChat callback is processed.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only errCode 0 with the state "wechat_login" starts the token exchange. Any other code or
     * state, including a null state, finishes the activity without a broadcast.
     */
    private void handleIntent(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == 0) {
            String codeRequest = resp.code;
            String state = resp.state;
            if (state != null && state.equals("wechat_login")) {
                getAccessTokenAndOpenId(codeRequest);
                return;
            }
        }
        finish();
    }

    /**
     * With a null code nothing happens, and the activity stays open, because handleIntent returned
     * before reaching its finish call.
     */
    private void getAccessTokenAndOpenId(String code) {
        // 获取授权
        if (code != null) {
            final ProgressDialog loadDialog=DialogHelp.getWaitDialog(this,"加载中...");
            loadDialog.show();

            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&grant_type=authorization_code&code=%s";
            final String tokenUrl =
                    String.format(
                            url,
                            "YOUR_WECHAT_APP_ID",
                            "YOUR_WECHAT_APP_SECRET",
                            code
                    );

            // The network calls run off the main thread on the shared executor, one after another,
            // since the userinfo request needs the token and openid from the first reply.
            ThreadPoolUtil.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String openid_info = OKHttpUtil.get(tokenUrl);
                        if (AppConfig.DEBUG) {
                            Log.d(Constants.TAG, "access_token:" + openid_info);
                        }

                        JSONObject json = new JSONObject(openid_info);
                        // getString throws JSONException when access_token or openid is missing,
                        // as in an error reply. That skips the broadcast but still reaches the
                        // finally block.
                        String access_token = json.getString("access_token");
                        String openid = json.getString("openid");

                        String user_info = getUserinfo(access_token, openid);
                        // If the userinfo request fails, getUserinfo returns null and the
                        // broadcast still goes out, with an empty nickname and headimgurl and a
                        // gender of 0.
                        if (user_info != null) {
                            JSONObject jUserInfo = new JSONObject(user_info);
                            json.put("nickname", jUserInfo.getString("nickname"));
                            // The profile's "sex" value is stored under the key "gender" in the
                            // broadcast JSON.
                            int gender = jUserInfo.getInt("sex");
                            json.put("gender", gender);
                            json.put("headimgurl", jUserInfo.getString("headimgurl"));

                        } else {
                            json.put("nickname", "");
                            json.put("gender", 0);
                            json.put("headimgurl", "");
                        }
                        Intent bundle = new Intent("wechat");
                        // Setting the package limits delivery of the broadcast to receivers in
                        // this app.
                        bundle.setPackage(getPackageName());
                        bundle.putExtra("bundle_key_openid_info", json.toString());
                        sendBroadcast(bundle);
                        WXEntryActivity.this.finish();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // The finally block runs on every path, including the caught exceptions,
                        // so the activity always closes and the dialog is dismissed.
                        WXEntryActivity.this.finish();
                        loadDialog.dismiss();
                    }
                }
            });
        }
    }


    /**
     * Requests a new token using the refresh token. The reply is only logged in debug builds and
     * is not returned.
     */
    private void refreshAccessToken(String refresh_token) {
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";
        String tokenUrl =
                String.format(
                        url,
                        "YOUR_WECHAT_APP_ID",
                        refresh_token
                );
        try {
            String openid_info = OKHttpUtil.get(tokenUrl);
            if (AppConfig.DEBUG) {
                Log.d(Constants.TAG, "refresh_token:" + openid_info);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the access token against the openid. The reply is only logged in debug builds.
     */
    private void auth(String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s";
        String tokenUrl =
                String.format(
                        url,
                        access_token,
                        openid
                );
        try {
            String openid_info = OKHttpUtil.get(tokenUrl);
            if (AppConfig.DEBUG) {
                Log.d(Constants.TAG, "auth:" + openid_info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the raw response body, or null when the request throws IOException. The caller does
     * the parsing.
     */
    private String getUserinfo(String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
        String tokenUrl =
                String.format(
                        url,
                        access_token,
                        openid
                );
        String user_info = null;
        try {
            user_info = OKHttpUtil.get(tokenUrl);
            if (AppConfig.DEBUG) {
                Log.d(Constants.TAG, "getUserinfo:" + user_info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return user_info;
    }
}
