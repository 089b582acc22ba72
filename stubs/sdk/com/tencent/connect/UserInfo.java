// Stand-in for the QQ connect SDK's user info call (com.tencent.connect.UserInfo): answers through the IUiListener
// with the profile of the signed-in QQ user, derived from the token's open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token is not valid", "sign in first"));
                    return;
                }
                String openId = token.getOpenId();
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", 0);
                    // Nickname and gender are made from the open id here, unlike the QQ SDK, which
                    // fetches the user's real profile from its server.
                    json.put("nickname", "QQ" + openId.substring(0, Math.min(6, openId.length())));
                    json.put("gender", (openId.hashCode() & 1) == 0 ? "男" : "女");
                    json.put("figureurl_qq_2", avatar(openId, 100));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                listener.onComplete(json);
            }
        });
    }

    private String avatar(String openId, int size) {
        return "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + openId + "/" + size;
    }
}
