// Stand-in for UMeng share's sign-in entry (com.umeng.socialize.UMShareAPI): doOauthVerify answers as for a user
// who signed in, with an identity derived from the app's own request (its platform app id and package name).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    /** The action code handed to UMAuthListener for a sign-in. */
    private static final int ACTION_AUTHORIZE = 0;
    /** Lifetime of a token, in seconds (30 days). */
    private static final int EXPIRES_IN = 30 * 24 * 3600;

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** No platform screen is opened by this stand-in, so no result is waiting here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doOauthVerify(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final String appId = PlatformConfig.getAppId(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException("no app key set for " + platform));
                    return;
                }
                String seed = platform + ":" + appId + ":" + activity.getPackageName();
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", String.valueOf(uuid(seed).getMostSignificantBits() >>> 28));
                data.put("access_token", hex(seed + ":access"));
                data.put("refresh_token", hex(seed + ":refresh"));
                data.put("expires_in", String.valueOf(EXPIRES_IN));
                listener.onComplete(platform, ACTION_AUTHORIZE, data);
            }
        });
    }

    private static UUID uuid(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String s) {
        return uuid(s).toString().replace("-", "");
    }
}
