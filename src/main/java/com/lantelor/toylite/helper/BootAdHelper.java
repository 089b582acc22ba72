/*
 * Fetches the start-up ad list on a pool thread, caches the raw response and sets a status flag
 * that decides whether the next start shows an ad. A new or changed first ad becomes ready only
 * when its picture request succeeds. An unchanged ad keeps its status, so a status the ad page has
 * already changed is not reset. is_start_up_ad only reads that flag.
 */
package com.lantelor.toylite.helper;

import android.content.Context;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页广告。列表原样存入 TempDatUtil 的 start_up_ad_content (BootAdvertActivity 解析第一条)，
 * start_up_ad_status: 0 无广告, 1 新广告且图片可取到, 3 用户已跳过或点击过 (BootAdvertActivity 写入)。
 */
public class BootAdHelper {

    private static final int STATUS_NONE = 0;
    private static final int STATUS_READY = 1;

    private static BootAdHelper instance = null;

    /**
     * Lazily creates the single instance; the context is not stored.
     */
    public static BootAdHelper getInstance(Context mContext) {
        if (instance == null) {
            instance = new BootAdHelper();
        }
        return instance;
    }

    private BootAdHelper() {
    }

    /**
     * 是否有要播放的启动页广告
     */
    public boolean is_start_up_ad() {
        return STATUS_READY == TempDatUtil.getInstance().get_start_up_ad_status();
    }

    /**
     * 在线程池里获取启动页广告列表并缓存，下次启动时播放
     */
    public void list_boot_ad() {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseString = OKHttpUtil.get(Constants.getBaseUrl_10080() + Constants.LIST_BOOT_AD);
                    LogUtil.record(Constants.TAG, "list_boot_ad:" + responseString);
                    JSONObject json = new JSONObject(responseString);
                    // On a non-zero errno nothing changes, so the previous cache and status are
                    // kept.
                    if (json.getInt("errno") != 0) {
                        return;
                    }
                    TempDatUtil tempDat = TempDatUtil.getInstance();
                    // The first ad of the new response is compared with the first ad of the cached
                    // one by their JSON text.
                    JSONObject ad = first_ad(responseString);
                    JSONObject old_ad = first_ad(tempDat.get_start_up_content());
                    // Example: with no cached ad, a new ad A with a reachable picture gives 1. The
                    // same A next time with status 3 keeps 3, while A with status 0 is checked
                    // again. An empty list gives 0.
                    if (ad == null) {
                        tempDat.set_start_up_ad_status(STATUS_NONE);
                    } else if (old_ad == null || !ad.toString().equals(old_ad.toString())
                            || STATUS_NONE == tempDat.get_start_up_ad_status()) {
                        // 新广告: 图片能取到才播放
                        tempDat.set_start_up_ad_status(is_pic_ok(ad.getString("pic")) ? STATUS_READY : STATUS_NONE);
                    }
                    // The response is cached even when it has no ad, so the next run compares
                    // against it.
                    tempDat.set_start_up_content(responseString);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 第一条广告，没有广告时为 null
     */
    private static JSONObject first_ad(String content) {
        // Returns null for a missing cache, an unparsable string, a missing items array or an
        // empty list.
        if (content == null || content.equals("")) {
            return null;
        }
        try {
            JSONArray items = new JSONObject(content).getJSONArray("items");
            if (items.length() > 0) {
                return items.getJSONObject(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean is_pic_ok(String pic) {
        try {
            // Blocking request on the calling pool thread. The response is closed whether or not
            // it succeeded, and any I/O error counts as unavailable.
            Response response = OKHttpUtil.getResponse(Constants.getBaseUrl_10080() + Constants.GET_MALL_PHOTO + pic);
            try {
                return response.isSuccessful();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
