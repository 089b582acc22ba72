// Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): login answers through the IUiListener as for a QQ
// user who signed in, with an open id and token derived from the app's own request (app id, package, scope).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class Tencent {

    /** Lifetime of a token, in seconds (90 days). */
    private static final int EXPIRES_IN = 90 * 24 * 3600;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(final Activity activity, final String scope, final IUiListener listener) {
        // No QQ app or page opens, unlike the real login; the result is posted to the main looper,
        // so it arrives after login returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token.getAppId() == null || token.getAppId().isEmpty()) {
                    listener.onError(new UiError(-6, "appid is empty", null));
                    return;
                }
                String seed = token.getAppId() + ":" + activity.getPackageName();
                // Hashes of app id and package, and of scope for the token, so each sign-in
                // repeats them; QQ issues fresh ones.
                String openId = hex(seed).toUpperCase(Locale.US);
                String accessToken = hex(seed + ":" + scope).toUpperCase(Locale.US);
                setOpenId(openId);
                setAccessToken(accessToken, String.valueOf(EXPIRES_IN));
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", 0);
                    json.put("openid", openId);
                    json.put("access_token", accessToken);
                    json.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                listener.onComplete(json);
            }
        });
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    private static String hex(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
