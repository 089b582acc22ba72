/*
 * Holds the app id and key pairs for WeChat, Sina Weibo and QQ Zone, and registers them with the
 * UMeng social SDK through PlatformConfig when init is called. The share tool calls init from each
 * of its constructors.
 */
package com.lantelor.toylite.umeng;

import com.umeng.socialize.PlatformConfig;

/**
 * Description: 友盟配置
 */
public class UMengConfig {

    /**
     * 微信AppID
     */
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    /**
     * 微信AppKey
     */
    public static final String WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY";
    /**
     * 新浪微博AppID
     */
    public static final String SINA_APPID = "YOUR_SINA_APPID";
    /**
     * 新浪微博AppKey
     */
    public static final String SINA_APPKEY = "YOUR_SINA_APPKEY";
    /**
     * QQ AppID
     */
    public static final String QZONE_APPID = "YOUR_QZONE_APPID";
    /**
     * QQ AppKey
     */
    public static final String QZONE_APPKEY = "YOUR_QZONE_APPKEY";

    /**
     * 友盟初始化
     */
    public static void init() {
        // Each call registers one platform's id and key pair. Nothing guards against repeats, so
        // every new share tool makes the same three calls again.
        PlatformConfig.setWeixin(WEIXIN_APPID, WEIXIN_APPKEY);
        PlatformConfig.setSinaWeibo(SINA_APPID, SINA_APPKEY);
        PlatformConfig.setQQZone(QZONE_APPID, QZONE_APPKEY);
    }
}
