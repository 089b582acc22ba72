/*
 * Refreshes a third-party login token and stores the result in ConfigDat. wxRefreshToken sends a
 * GET with the app id and refresh token in the query. sinaPostRefreshToken posts them as form
 * fields together with the client id and secret. Both pass the reply text to save_token. Network
 * errors are only printed, and nothing is stored.
 */
package com.lantelor.toylite.api;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.umeng.UMengConfig;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录 (微信 3 / 新浪 4) 的 access_token 过期后用 refresh_token 换新，
 * 新的 access_token 存为静默登录用的 pwd。在工作线程调用。
 */
public class RefreshTokenAPI {

    private static final String WX_REFRESH_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";
    private static final String SINA_REFRESH_URL = "https://api.weibo.com/oauth2/access_token";

    public static void wxRefreshToken(String refreshToken) {
        String url = String.format(WX_REFRESH_URL, Constants.WX_APP_ID, refreshToken);
        try {
            save_token(OKHttpUtil.get(url));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sinaPostRefreshToken(String refreshToken) {
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("client_id", UMengConfig.SINA_APPID);
        rawParams.put("client_secret", UMengConfig.SINA_APPKEY);
        rawParams.put("grant_type", "refresh_token");
        rawParams.put("refresh_token", refreshToken);
        try {
            save_token(OKHttpUtil.post(SINA_REFRESH_URL, rawParams));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void save_token(String responseString) {
        LogUtil.record(Constants.TAG, "refresh token response received");
        try {
            JSONObject json = new JSONObject(responseString);
            // A reply without access_token, such as an error body, changes nothing.
            if (json.has("access_token")) {
                ConfigDat.getInstance().setPwd(json.getString("access_token"));
                // If no new refresh_token comes back, the stored one is kept.
                if (json.has("refresh_token")) {
                    ConfigDat.getInstance().setFreshToken(json.getString("refresh_token"));
                }
                // expires_in must be present and an integer. Otherwise JSONException is thrown
                // here and save() is not reached.
                ConfigDat.getInstance().setExpiresIn(json.getInt("expires_in"));
                // Login time is kept in whole seconds; for example, 12,345 ms becomes 12.
                ConfigDat.getInstance().setAuthLoginTime(System.currentTimeMillis() / 1000);
                ConfigDat.getInstance().save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
