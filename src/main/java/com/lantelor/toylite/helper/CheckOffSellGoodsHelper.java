/*
 * Keeps a shared map of goods ids known to be off sale, refreshed by a background query.
 * get_invalid_goods asks the server about a comma-separated id list and collects the ids reported
 * as on sale. It then removes those from off_sell_goods and marks every other requested id.
 * Readers only check whether a key is present.
 */
package com.lantelor.toylite.helper;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验商品是否已下架。off_sell_goods 以商品id (字符串) 为键，有值即为已下架或已不存在。
 */
public class CheckOffSellGoodsHelper {

    /**
     * A concurrent map, because it is written from pool threads.
     */
    public static Map<String, String> off_sell_goods = new ConcurrentHashMap<String, String>();

    /**
     * 在线程池里查询 ids (逗号分隔) 的在售状态并更新 off_sell_goods。
     * 应答 {errno:0, items:[{id, is_onsell (1 在售, 0 下架)}]}，没有返回的id视为已不存在。
     */
    public static void get_invalid_goods(final String ids) {
        // Null or empty input makes no request.
        if (ids == null || ids.equals("")) {
            return;
        }
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseString = OKHttpUtil.get(Constants.getBaseUrl_10080() + Constants.MALL_IS_ONSELL_PHP + "?ids=" + ids);
                    LogUtil.record(Constants.TAG, "is_onsell:" + responseString);
                    JSONObject json = new JSONObject(responseString);
                    // Any non-zero errno leaves the map unchanged.
                    if (json.getInt("errno") == 0) {
                        Set<String> onsell = new HashSet<String>();
                        JSONArray items = json.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // Server ids are parsed as long and printed back, so "007" becomes
                            // "7". A bad id throws NumberFormatException before the map is
                            // touched.
                            if (1 == item.getInt("is_onsell")) {
                                onsell.add(String.valueOf(Long.parseLong(item.getString("id"))));
                            }
                        }
                        // Example: ids "12, 34," with only 12 on sale removes 12, marks 34 with
                        // "1" and skips the trailing empty piece. Request ids are trimmed but not
                        // reparsed as numbers.
                        for (String id : ids.split(",")) {
                            id = id.trim();
                            if (onsell.contains(id)) {
                                off_sell_goods.remove(id);
                            } else if (!id.equals("")) {
                                off_sell_goods.put(id, "1");
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
