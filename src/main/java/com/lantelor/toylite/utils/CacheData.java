/*
 * Holds a process-wide key/value cache of server responses, kept as one JSON object in a file on
 * external storage. The single instance reads the file once when getInstance first runs. Each call
 * to set updates the in-memory object and rewrites the whole file. The list getters parse cached
 * raw responses of the form {errno, items:[...]} into video and game models.
 */
package com.lantelor.toylite.utils;

import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据缓存工具
 */

public class CacheData {
    public static final String MALL_HOME_AD = "mall_home_ad";//商城首页推荐广告坑位
    public static final String GOODS_BRIEF = "goods_brief_tuijian";//商品库中薯条推荐商品信息
    public static final String SHELF_LIST = "shelf_list_tuijian";//书库中薯条推荐商品信息
    public static final String WRITINGS_INFO = "writings_info_tuijian";//文字库中薯条推荐商品信息
    public static final String VIDEO_LIST = "video_list";//儿童模式视频列表 (请求29)
    public static final String VIDEOS_TAG = "videos_tag";//按分类的视频列表, 加tag (请求7)
    public static final String GAMES_TAG = "games_tag";//按分类的游戏列表, 加tag (请求8)

    /**
     * Created on the first getInstance call; later calls return the same object, so all callers
     * share one in-memory JSON.
     */
    private static CacheData instance = null;
    private final String path = SDCardUtil.SD_PATH.concat("/toylite/temp").concat("/cache.dat");
    private JSONObject json;

    public static CacheData getInstance() {
        if (instance == null) {
            instance = new CacheData();
        }
        return instance;
    }

    private CacheData() {
        // The file is read only here, so changes made to it later by other code are not seen by
        // this instance.
        json = FileUtil.readJsonFile(path);
    }

    /**
     * A missing key yields an empty string, which get_items treats as "nothing cached".
     */
    public String get(String key) {
        String content = "";
        if (json.has(key)) {
            try {
                content = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public void set(String key, String value) {
        try {
            json.put(key, value);
            // Each single set rewrites the entire cache file.
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<VideoItem> get_video_list() {
        return parse_videos(get(VIDEO_LIST));
    }

    public List<VideoItem> get_videos(int tag) {
        // The tag is appended to the key prefix: tag 3 reads the entry "videos_tag3".
        return parse_videos(get(VIDEOS_TAG + tag));
    }

    public List<GameItem> get_games(int tag) {
        List<GameItem> list = new ArrayList<GameItem>();
        JSONArray items = get_items(get(GAMES_TAG + tag));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not objects are skipped; missing fields fall back to 0 or an empty
            // string through the opt getters.
            if (item == null) continue;
            GameItem gameItem = new GameItem();
            gameItem.setId(item.optInt("id"));
            gameItem.setName(item.optString("name"));
            gameItem.setBonus(item.optInt("bonus"));
            list.add(gameItem);
        }
        return list;
    }

    private List<VideoItem> parse_videos(String content) {
        List<VideoItem> list = new ArrayList<VideoItem>();
        JSONArray items = get_items(content);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            VideoItem videoItem = new VideoItem();
            videoItem.setTvid(item.optInt("tvid"));
            videoItem.setEpisodeid(item.optInt("episodeid"));
            videoItem.setName(item.optString("name"));
            videoItem.setBonus(item.optInt("bonus"));
            videoItem.setKps(item.optString("kps"));
            videoItem.setSeq(item.optInt("seq"));
            videoItem.setScore(item.optInt("score"));
            videoItem.setCost(item.optInt("cost"));
            videoItem.setTag(item.optInt("tag"));
            list.add(videoItem);
        }
        return list;
    }

    /**
     * 缓存的是服务器原始返回 {errno:0, items:[...]}; 没有缓存时为空列表
     */
    private JSONArray get_items(String content) {
        JSONArray items = null;
        // Empty content, unparsable JSON or a missing "items" array all give an empty JSONArray,
        // so callers never receive null.
        if (!content.equals("")) {
            try {
                JSONObject obj = new JSONObject(content);
                items = obj.optJSONArray("items");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items == null ? new JSONArray() : items;
    }

    public void save() {
        FileUtil.saveJsonObject(json, path);
    }
}
