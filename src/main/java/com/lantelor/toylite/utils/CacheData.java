package com.lantelor.toylite.utils;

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
        json = FileUtil.readJsonFile(path);
    }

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
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        FileUtil.saveJsonObject(json, path);
    }
}
