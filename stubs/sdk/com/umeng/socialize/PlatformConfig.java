// Stand-in for UMeng share's platform keys (com.umeng.socialize.PlatformConfig): keeps the app id and key of each platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> configs = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        set(appId, appSecret, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        set(appKey, appSecret, SHARE_MEDIA.SINA);
    }

    public static void setQQZone(String appId, String appKey) {
        set(appId, appKey, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
    }

    private static synchronized void set(String id, String key, SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA p : platforms) {
            configs.put(p, new String[]{id, key});
        }
    }

    /** The app id set for the platform, or null when the app set none. */
    static synchronized String getAppId(SHARE_MEDIA platform) {
        String[] c = configs.get(platform);
        return c == null ? null : c[0];
    }
}
