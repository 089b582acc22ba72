/*
 * Sends a title, text, link and one picture to QQ, QQ Zone, Sina Weibo, WeChat friends or WeChat
 * Moments through UMeng's ShareAction builder, on behalf of one Activity. Each constructor first
 * registers platform credentials through UMengConfig.init, then picks the picture. That picture is
 * either the launcher icon or a per-item photo on external storage, if one exists. The picture is
 * kept in a field and reused by every share method. The host Activity's onActivityResult is
 * forwarded through this class to UMShareAPI.
 */
package com.lantelor.toylite.umeng;

import android.app.Activity;
import android.content.Intent;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.SDCardUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Description: 友盟社会化分享工具
 */
public class UMengSocialShareTool {

    private Activity activity;
    /**
     * Picture attached to shares. A constructor or init sets it, and every share method reads it,
     * so calling init again changes the picture for all later shares.
     */
    private UMImage image;

    /**
     * Credentials are registered before init resolves the picture from the three ids.
     */
    public UMengSocialShareTool(Activity activity, int bbsId, int bbId, int bbGender) {
        this.activity = activity;
        UMengConfig.init();
        init(bbsId, bbId, bbGender);
    }

    /**
     * Uses the launcher icon directly, without looking on storage for a per-item photo.
     */
    public UMengSocialShareTool(Activity activity) {
        this.activity = activity;
        UMengConfig.init();
        image = new UMImage(activity, R.drawable.ic_launcher);
    }

    /**
     * Passes the host Activity's result unchanged to the UMShareAPI instance for this activity, so
     * the SDK sees what the platform app returned.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    public void init(int bbsId, int bbId, int bbGender) {
        // The path is SD_PATH/toylite/<bbsId>/image/<bbsId>_<bbId>.jpg. For example, bbsId 3 and
        // bbId 7 give .../toylite/3/image/3_7.jpg.
        File image_file = new File(SDCardUtil.SD_PATH
                + "/toylite/" + bbsId + "/image/" + bbsId + "_" + bbId + ".jpg");
        // A stored photo takes priority; if there is none, the launcher icon is used.
        if (image_file.exists()) {
            image = new UMImage(activity, image_file);
        } else if (1 == bbGender) {
            image = new UMImage(activity, R.drawable.ic_launcher);
        } else {
            image = new UMImage(activity, R.drawable.ic_launcher);
        }
    }

    /**
     * The same builder chain is used by every direct share: umShareListener receives the outcome,
     * and the cached picture is attached.
     */
    public void derectShareQQ(String title, String content, String url) {
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image)
                .share();
    }

    public void directShareQZone(String title, String content, String url) {
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image)
                .share();
    }

    /**
     * Only the Weibo share can swap in another picture. With shareType 0 it tries
     * toylite/temp/share.jpg and falls back to the cached picture if that file is absent; any
     * other value uses the cached picture.
     */
    public void directShareSina(String title, String content, String url, int shareType) {
        UMImage image_wb;
        if (shareType == 0) { //本地图片
            File share_image = new File(SDCardUtil.SD_PATH + "/toylite/temp/share.jpg");
            if (share_image.exists()) {
                image_wb = new UMImage(activity, share_image);
            } else {
                image_wb = image;
            }
        } else { //默认图片
            image_wb = image;
        }
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image_wb)
                .share();
    }

    public void directShareWeixinFriend(String title, String content, String url) {
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image)
                .share();
    }

    public void directShareWeixinCircle(String title, String content, String url) {
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .withTitle(title)
                .withText(content)
                .withTargetUrl(url)
                .withMedia(image)
                .share();
    }

    /**
     * The single callback given to every share. All three handlers are empty, so success, failure
     * and cancel are not passed on to callers.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
