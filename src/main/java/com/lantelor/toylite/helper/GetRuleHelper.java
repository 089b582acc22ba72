/*
 * Fetches market rules on a background thread and fills the shared static map_rule from the JSON
 * reply. get_rule returns at once, so the map is filled only some time after the call. A reader
 * that looks immediately may find it empty, or holding rules from an earlier call, since the map
 * is never cleared.
 */
package com.lantelor.toylite.helper;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.Rule;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRuleHelper {
    /**
     * Keys have the form goods_id#spec; for example goods 12 with spec 3 gives "12#3".
     */
    public static Map<String, Rule> map_rule = new HashMap<>();


    public static void get_rule() {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call runs on the pool thread, not on the caller's thread.
                    String responseString = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/market/get_rule.php");
                    LogUtil.record(Constants.TAG, "get_rule:" + responseString);

                    JSONObject jsonObject1 = new JSONObject(responseString);
                    int errCode = jsonObject1.getInt("errno");
                    // A non-zero errno leaves the map unchanged.
                    if (errCode == 0) {
                        JSONArray array = jsonObject1.getJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Rule rule = new Rule();
                            // Fields arrive as strings. A non-numeric value throws
                            // NumberFormatException, which is caught below, so only
                            // the rules put before it stay in the map.
                            rule.setRule_id(Integer.parseInt(jsonObject.getString("rule_id")));
                            rule.setRule_name(jsonObject.getString("rule_name"));
                            rule.setCategory(Integer.parseInt(jsonObject.getString("category")));
                            rule.setDiscount_type(Integer.parseInt(jsonObject.getString("discount_type")));
                            rule.setDiscount_value(Integer.parseInt(jsonObject.getString("discount_value")));
                            rule.setGoods_id(Integer.parseInt(jsonObject.getString("goods_id")));
                            rule.setSpec(Integer.parseInt(jsonObject.getString("spec")));
                            rule.setNum(Integer.parseInt(jsonObject.getString("num")));

                            // Two rules with the same goods and spec share a key, so the later one
                            // in the array replaces the earlier.
                            map_rule.put(rule.getGoods_id()+"#"+rule.getSpec(), rule);
                        }
                    }
                } catch (IOException e) {
                    // A failed request or malformed reply is only logged; rules already put stay
                    // in the map.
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
