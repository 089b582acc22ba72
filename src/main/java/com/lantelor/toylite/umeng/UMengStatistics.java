/*
 * Wraps UMeng's MobclickAgent to record plain count events, events with one attribute, and timed
 * events, logging some of them through LogUtil. Timed events keep a start time per event id in a
 * static map. onEventBeginDuration stamps the current time; onEventEndDuration reports the elapsed
 * milliseconds and then resets the entry to 0, so each end needs its own earlier begin. The video
 * and game helpers fix the event ids and attribute names.
 */
package com.lantelor.toylite.umeng;

import android.content.Context;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 友盟统计
 */
public class UMengStatistics {

    /**
     * Start time in milliseconds for each event id, where 0 means already ended. There is one
     * entry per id, so a second begin before an end restarts the timing.
     */
    private static Map<String, Long> event_map = new HashMap<String, Long>();

    public static final String ACCOUNTS_CLICK = "accounts_click";
    public static final String TAG_CLICK = "tag_click";
    public static final String CLICK_GOODS = "click_goods";
    public static final String INDEX_DURATION = "index_duration";
    public static final String SONGBABY_CLICK = "songbaby_click";
    public static final String JINGXUAN_CLICK = "jingxuan_click";
    public static final String TIXING_CLICK = "tixing_click";
    public static final String SHANGPIN_SHARE = "shangpin_share";
    public static final String SHOPPING_CAR_CLICK = "shopping_car_click";
    public static final String MY_ORDER = "my_order";
    public static final String YOUHUI_CLICK = "youhui_click";
    public static final String JINGXUAN_DETAILS_CLICK = "jingxuan_details_click";
    public static final String PERSONAL_CENTER = "personal_center";
    public static final String SEARCH_CLICK = "search_click";
    public static final String VIDEO_PLAY = "video_play";
    public static final String VIDEO_DURATION = "video_duration";
    public static final String GAME_PLAY = "game_play";
    public static final String GAME_DURATION = "game_duration";


    /**
     * 单个事件开始, 时长统计开始
     */
    public static void onEventBeginDuration(String event_id) {
        long event_begintime = System.currentTimeMillis();
        event_map.put(event_id, event_begintime);
    }

    /**
     * 单个事件结束, 时长统计结束
     */
    public static void onEventEndDuration(Context mContext, String event_id) {
        // An id that was never begun has no entry, and one already ended holds 0. Both cases
        // return without reporting, so a repeated end sends nothing.
        Long event_begintime = event_map.get(event_id);
        if (null == event_begintime) {
            return;
        }
        if (0 == event_begintime) {
            return;
        }

        long event_endtime = System.currentTimeMillis();
        // Elapsed milliseconds, cast to int. For example, a begin at 1000 and an end at 4500
        // report 3500.
        int time_duration = (int) (event_endtime - event_begintime);
        MobclickAgent.onEventValue(mContext, event_id, null, time_duration); // 统计事件时长
        LogUtil.record(Constants.TAG, "onEventValue: " + event_id + ", duration: " + time_duration);
        // The entry is reset to 0 rather than removed, which marks the timing as ended.
        event_map.put(event_id, 0l);
    }

    /**
     * 默认计数事件统计
     * @param event_id Id
     */
    public static void onEvent(Context context, String event_id) {
        MobclickAgent.onEvent(context, event_id);
        LogUtil.record(Constants.TAG, "onEvent: " + event_id);
    }

    /**
     * 不同属性事件统计
     * @param event_id Id
     * @param param_name 属性名
     * @param param_val 属性值
     */
    public static void onEventParams(Context context, String event_id, String param_name, String param_val) {
        // A new single-entry map is built on each call, so each event carries exactly one
        // attribute name and value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(param_name, param_val);
        MobclickAgent.onEvent(context, event_id, map);
    }

    /**
     * 视频播放统计, 属性为视频 tvid_episodeid
     */
    public static void onEventVideo(Context context, int tvid, int episodeid) {
        // The attribute value joins both ids with an underscore; for example, tvid 12 and episode
        // 3 give "12_3".
        onEventParams(context, VIDEO_PLAY, "video", tvid + "_" + episodeid);
    }

    public static void onEventBeginVideoDuration() {
        onEventBeginDuration(VIDEO_DURATION);
    }

    public static void onEventEndVideoDuration(Context context, int tvid, int episodeid) {
        // Only the elapsed time is reported, under VIDEO_DURATION; tvid and episodeid are not
        // sent.
        onEventEndDuration(context, VIDEO_DURATION);
    }

    /**
     * 游戏统计, 属性为游戏 id
     */
    public static void onEventGame(Context context, String game_id) {
        onEventParams(context, GAME_PLAY, "game", game_id);
    }

    public static void onEventBeginGameDuration() {
        onEventBeginDuration(GAME_DURATION);
    }

    public static void onEventEndGameDuration(Context context, String game_id) {
        // As with video, only the elapsed time is reported under GAME_DURATION, and game_id is not
        // sent.
        onEventEndDuration(context, GAME_DURATION);
    }

}
