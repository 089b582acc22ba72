/*
 * Turns cached JSON responses for the mall home screen into model lists. Each public method reads
 * one CacheData entry by key, accepts it only when errno is 0, and walks its items array, mapping
 * each item to an Advert, CouponList or Shelf. The shelf readers first build id-keyed maps of
 * Goods and Writings from separate cache entries for the same tag, then attach those objects to
 * each shelf and drop any shelf whose referenced goods or writing is missing. A JSONException is
 * caught and printed, and the caller gets whatever was built before it, so an empty, absent or
 * rejected entry yields an empty list.
 */
package com.lantelor.toylite.helper;

import android.text.TextUtils;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.Advert;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.model.CouponList;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Links;
import com.lantelor.toylite.model.MenuTab;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.model.Writings;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and there are no fields, so each call rereads the cache and builds new
 * model objects; nothing is carried over between calls.
 */
public class MallDataHelper {
    /**
     * 返回的是首页广告的数据（从缓存读取）
     */
    public static List<Advert> getAdverts() {
        //创建返回列表
        List<Advert> adverts = new ArrayList<>();
        // The cached text is compared with the empty string; an empty entry skips parsing and the
        // method returns an empty list.
        String content = CacheData.getInstance().get("mall_home_ad");
        if (!content.equals("")) {
            try {
                JSONObject json = new JSONObject(content);
                // A non-zero errno discards the whole response and the list stays empty; getInt
                // also throws JSONException when errno is absent, which reaches the catch below
                // with nothing added.
                int errCode = json.getInt("errno");
                if (errCode == 0) {
                    JSONArray items = json.getJSONArray("items");
                    //添加数据
                    for (int i = 0; i < items.length(); i++) {
                        // 每一个JSONObject是一个ad的所有key对应的value，再放到一个对象里面
                        JSONObject item = items.getJSONObject(i);
                        int id = item.getInt("id");
                        String pic = item.getString("pic");
                        // getJSONObject throws when jsondata is absent or not an object, which
                        // ends the loop in the catch; adverts added for earlier items stay in the
                        // returned list.
                        JSONObject jsonData = item.getJSONObject("jsondata");
                        //type: 1为链接，2为商品，3为文章，4为优惠券
                        int type = 0;
                        String url = "";
                        int goodsid = 0;
                        int writing_id = 0;
                        String coupon_type = "";
                        if (jsonData != null) {
                            // type is stored as a string and parsed here; a non-numeric value
                            // throws NumberFormatException, which is not a JSONException and so is
                            // not caught by this method.
                            type = Integer.parseInt(jsonData.getString("type"));
                            if(type == 1){
                                // The cast expects url to be a JSON string; a value of another
                                // JSON type makes the cast throw ClassCastException.
                                url = (String) jsonData.get("url");
                            }else if(2 == type){
                                goodsid = Integer.parseInt(jsonData.getString("id"));
                            }else if(3 == type){
                                writing_id = Integer.parseInt(jsonData.getString("id"));
                            }else if(4 == type){
                                coupon_type = jsonData.getString("coupon_type");
                            }
                        }

                        Advert advert = new Advert();
                        advert.setId(id);
                        advert.setPic(pic);
                        advert.setType(type);
                        advert.setGoodsid(goodsid);
                        advert.setWritings(writing_id);
                        advert.setUrl(url);
                        advert.setCoupon_type(coupon_type);

                        // Adverts are appended in the order of the items array, so the caller sees
                        // the cached order.
                        adverts.add(advert);
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed, so a caller cannot tell a parse failure from an
                // empty cache.
                e.printStackTrace();
            }
        }
        return adverts;
    }

    /**
     * 优惠券等
     */
    public static List<CouponList> get_coupon_list() {
        //创建返回列表
        List<CouponList> list = new ArrayList<>();
        // Coupon rows come from the shelf entry for tag 9998, stored under the same key pattern
        // that get_shelf_list builds from its tag id.
        String content = CacheData.getInstance().get("shelf_list_tuijian9998");
        LogUtil.record(Constants.TAG, "cache get_coupon_list:" + content);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing cache entry also gives
        // an empty list.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                int errCode = json.getInt("errno");
                if (errCode == 0) {

                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        CouponList couponList = new CouponList();

                        JSONObject item = items.getJSONObject(i);
                        // Each item's settings are read from its json object; a missing json key
                        // throws and ends parsing with the rows collected so far.
                        JSONObject jsondata = item.getJSONObject("json");

                        int type = Integer.valueOf(jsondata.getString("type"));

                        // org.json reports isNull as true for an absent key too, so both a missing
                        // and a null pic become an empty string.
                        if (!item.has("pic") || item.isNull("pic")) {
                            couponList.setPic("");
                        } else {
                            couponList.setPic(item.getString("pic"));
                        }

                        if (!jsondata.has("bg_color") || jsondata.isNull("bg_color")) {
                            // Default background used when the item gives no bg_color.
                            couponList.setBg_color("ffffff");
                        } else {
                            couponList.setBg_color(jsondata.getString("bg_color"));
                        }

                        //优惠券
                        if (9 == type) {
                            // A slot is filled only when both its picture and its coupon type are
                            // present and non-null; otherwise it keeps CouponList's default. e.g.
                            // pic1/coupon_type1 and pic3/coupon_type3 present with coupon_type2
                            // null fills slots 1 and 3 only.
                            if (jsondata.has("pic1") && !jsondata.isNull("pic1") && jsondata.has("coupon_type1") && !jsondata.isNull("coupon_type1")) {
                                Coupon coupon_1 = new Coupon();
                                coupon_1.setPic(jsondata.getString("pic1"));
                                coupon_1.setCoupon_type(jsondata.getString("coupon_type1"));
                                couponList.setCoupon_1(coupon_1);
                            }

                            if (jsondata.has("pic2") && !jsondata.isNull("pic2") && jsondata.has("coupon_type2") && !jsondata.isNull("coupon_type2")) {
                                Coupon coupon_2 = new Coupon();
                                coupon_2.setPic(jsondata.getString("pic2"));
                                coupon_2.setCoupon_type(jsondata.getString("coupon_type2"));
                                couponList.setCoupon_2(coupon_2);
                            }

                            if (jsondata.has("pic3") && !jsondata.isNull("pic3") && jsondata.has("coupon_type3") && !jsondata.isNull("coupon_type3")) {
                                Coupon coupon_3 = new Coupon();
                                coupon_3.setPic(jsondata.getString("pic3"));
                                coupon_3.setCoupon_type(jsondata.getString("coupon_type3"));
                                couponList.setCoupon_3(coupon_3);
                            }

                            // The row is added even when none of the three slots were filled.
                            list.add(couponList);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 限量
     */
    public static List<Shelf> get_limited_goods_list() {
        //创建返回列表
        List<Shelf> shelfses = new ArrayList<>();
        // Reads the shelf entry for tag 9997 and, below, the goods brief for the same tag; the
        // goods map is built once before the loop, so each item needs only map lookups.
        String content = CacheData.getInstance().get("shelf_list_tuijian9997");
        LogUtil.record(Constants.TAG, "cache get_limited_goods_list:" + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                int errCode = json.getInt("errno");
                if (errCode == 0) {

                    JSONArray items = json.getJSONArray("items");
                    // get_goods_brief also passes the ids it read to CheckOffSellGoodsHelper, so
                    // each call of this method makes that call too.
                    Map<String, Goods> map_goods = get_goods_brief(9997);
                    for (int i = 0; i < items.length(); i++) {
                        Shelf shelf = new Shelf();

                        JSONObject item = items.getJSONObject(i);
                        JSONObject jsondata = item.getJSONObject("json");

                        int type = Integer.valueOf(jsondata.getString("type"));
                        shelf.setType(type);

                        if (!item.has("pic") || item.isNull("pic")) {
                            shelf.setPic("");
                        } else {
                            shelf.setPic(item.getString("pic"));
                        }

                        if (!jsondata.has("bg_color") || jsondata.isNull("bg_color")) {
                            // Default background for this shelf group when bg_color is missing or
                            // null.
                            shelf.setBg_color("ffe5ed");
                        } else {
                            shelf.setBg_color(jsondata.getString("bg_color"));
                        }

                        if (!jsondata.has("margin_top") || jsondata.isNull("margin_top")) {
                            shelf.setMargin_top(0);
                        } else {
                            // margin_top arrives as a string and is parsed to int; a missing or
                            // null value gives 0, a non-numeric one throws NumberFormatException.
                            shelf.setMargin_top(Integer.parseInt(jsondata.getString("margin_top")));
                        }

                        //限量热卖
                        if (7 == type) {
                            // Ids are parsed to long and turned back into strings for the lookup,
                            // matching the keys written by get_goods_brief; e.g. "0042" becomes 42
                            // and looks up "42".
                            long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                            long goodsid2 = Long.parseLong(jsondata.getString("goods2"));

                            Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                            Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                            // If either goods id is absent from the brief map, the whole shelf is
                            // dropped; both products of the pair must be found.
                            if (goods1 != null && goods2 != null) {
                                shelf.setGoods1(goods1);
                                shelf.setGoods2(goods2);
                                shelfses.add(shelf);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shelfses;
    }

    //限时特卖
    public static List<Shelf> get_limited_time_goods_list() {
        //创建返回列表
        List<Shelf> shelfses = new ArrayList<>();
        // Reads the shelf entry for tag 9996 with the goods brief cached for the same tag.
        String content = CacheData.getInstance().get("shelf_list_tuijian9996");
        LogUtil.record(Constants.TAG, "cache get_limited_time_goods_list:" + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                int errCode = json.getInt("errno");
                if (errCode == 0) {
                    JSONArray items = json.getJSONArray("items");
                    Map<String, Goods> map_goods = get_goods_brief(9996);
                    for (int i = 0; i < items.length(); i++) {
                        Shelf shelf = new Shelf();

                        JSONObject item = items.getJSONObject(i);
                        JSONObject jsondata = item.getJSONObject("json");

                        int type = Integer.valueOf(jsondata.getString("type"));
                        shelf.setType(type);

                        if (!item.has("pic") || item.isNull("pic")) {
                            shelf.setPic("");
                        } else {
                            shelf.setPic(item.getString("pic"));
                        }

                        if (!jsondata.has("bg_color") || jsondata.isNull("bg_color")) {
                            shelf.setBg_color("ffe5ed");
                        } else {
                            shelf.setBg_color(jsondata.getString("bg_color"));
                        }

                        // begin_time and end_time are kept as the raw strings from the cache, each
                        // an empty string when missing or null; nothing here parses them as times.
                        if (!jsondata.has("begin_time") || jsondata.isNull("begin_time")) {
                            shelf.setBegin_time("");
                        } else {
                            shelf.setBegin_time(jsondata.getString("begin_time"));
                        }

                        if (!jsondata.has("end_time") || jsondata.isNull("end_time")) {
                            shelf.setEnd_time("");
                        } else {
                            shelf.setEnd_time(jsondata.getString("end_time"));
                        }

                        if (!jsondata.has("margin_top") || jsondata.isNull("margin_top")) {
                            shelf.setMargin_top(0);
                        } else {
                            shelf.setMargin_top(Integer.parseInt(jsondata.getString("margin_top")));
                        }

                        //限时特卖
                        if (8 == type) {
                            long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                            long goodsid2 = Long.parseLong(jsondata.getString("goods2"));

                            Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                            Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                            if (goods1 != null && goods2 != null) {
                                shelf.setGoods1(goods1);
                                shelf.setGoods2(goods2);
                                shelfses.add(shelf);
                            }
                        }else if(10 == type){
                            //限时特卖
                            Links links = new Links();

                            // Missing or null pic gives the link an empty picture.
                            if (!jsondata.has("pic") || jsondata.isNull("pic")) {
                                links.setPic("");
                            } else {
                                links.setPic(jsondata.getString("pic"));
                            }
                            shelf.setLinks(links);

                            shelfses.add(shelf);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shelfses;
    }

    /**
     * Reads shelves for any tag id from shelf_list_tuijian plus that id, with the writings and
     * goods briefs cached for the same tag. Shelves come back in cached order; types outside 1–11
     * are skipped, as are type 3, 4, 7 and 8 shelves whose referenced writing or goods are not in
     * the briefs.
     */
    public static List<Shelf> get_shelf_list(int tag_id) {
        //创建返回列表
        List<Shelf> shelfses = new ArrayList<>();
        String content = CacheData.getInstance().get("shelf_list_tuijian" + tag_id);
        LogUtil.record(Constants.TAG, "cache get_shelf_list:" + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                int errCode = json.getInt("errno");
                if (errCode == 0) {
                    JSONArray items = json.getJSONArray("items");
                    // Both maps are built once before the loop, so every item resolves its
                    // references with map lookups; either map is empty when its own cache entry is
                    // empty, rejected or unparsable.
                    Map<String, Writings> map_writings = writings_brief(tag_id);
                    Map<String, Goods> map_goods = get_goods_brief(tag_id);
                    //添加数据
                    for (int i = 0; i < items.length(); i++) {
                        Shelf shelf = new Shelf();
                        // 每一个JSONObject是一个key对应的value，再放到一个对象里面
                        JSONObject item = items.getJSONObject(i);
                        JSONObject jsondata = item.getJSONObject("json");

                        // shelf_id is required here; a missing key throws JSONException and ends
                        // parsing with the shelves collected so far.
                        long shelf_id = Long.parseLong(item.getString("shelf_id"));
                        int type = Integer.valueOf(jsondata.getString("type"));

                        shelf.setShelf_id(shelf_id);
                        shelf.setType(type);

                        if (!item.has("pic") || item.isNull("pic")) {
                            shelf.setPic("");
                        } else {
                            shelf.setPic(item.getString("pic"));
                        }

                        if (!jsondata.has("bg_color") || jsondata.isNull("bg_color")) {
                            shelf.setBg_color("f6f7f8");
                        } else {
                            shelf.setBg_color(jsondata.getString("bg_color"));
                        }

                        if (!jsondata.has("margin_top") || jsondata.isNull("margin_top")) {
                            shelf.setMargin_top(0);
                        } else {
                            shelf.setMargin_top(Integer.parseInt(jsondata.getString("margin_top")));
                        }

                        // Types 1 and 2 are read the same way and both require pic and url;
                        // getString throws when either is absent, which ends the whole parse
                        // rather than skipping only this item.
                        if (1 == type) {
                            Links links = new Links();
                            links.setPic(jsondata.getString("pic"));
                            links.setUrl(jsondata.getString("url"));
                            shelf.setLinks(links);

                            shelfses.add(shelf);
                        } else if (2 == type) {
                            Links links = new Links();
                            links.setPic(jsondata.getString("pic"));
                            links.setUrl(jsondata.getString("url"));
                            shelf.setLinks(links);

                            shelfses.add(shelf);
                        } else if (3 == type) {
                            // The shelf records writings_id before the lookup, but it is only
                            // added to the list when map_writings holds that writing.
                            long writings_id = Long.parseLong(jsondata.getString("writings_id"));
                            Writings writings = map_writings.get(String.valueOf(writings_id));
                            shelf.setWritings_id(writings_id);
                            if (writings != null) {
                                shelf.setWritings(writings);
                                shelfses.add(shelf);
                            }
                        } else if (4 == type) {
                            // Same rule as the other two-goods shelves: the shelf is added only
                            // when both ids resolve in map_goods.
                            long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                            long goodsid2 = Long.parseLong(jsondata.getString("goods2"));
                            Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                            Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                            if (goods1 != null && goods2 != null) {
                                shelf.setGoods1(goods1);
                                shelf.setGoods2(goods2);
                                shelfses.add(shelf);
                            }
                        } else if (5 == type) {
                            // Type 5 carries only a picture link, which defaults to an empty
                            // string.
                            Links links = new Links();

                            if (!jsondata.has("pic") || jsondata.isNull("pic")) {
                                links.setPic("");
                            } else {
                                links.setPic(jsondata.getString("pic"));
                            }
                            shelf.setLinks(links);

                            shelfses.add(shelf);
                        } else if (6 == type) {
                            // Type 6 fills pic, tag_id and tag_title on its link, each defaulting
                            // to an empty string when missing or null.
                            Links links = new Links();

                            if (!jsondata.has("pic") || jsondata.isNull("pic")) {
                                links.setPic("");
                            } else {
                                links.setPic(jsondata.getString("pic"));
                            }

                            if (!jsondata.has("tag_id") || jsondata.isNull("tag_id")) {
                                links.setTag_id("");
                            } else {
                                links.setTag_id(jsondata.getString("tag_id"));
                            }

                            if (!jsondata.has("tag_title") || jsondata.isNull("tag_title")) {
                                links.setTag_title("");
                            } else {
                                links.setTag_title(jsondata.getString("tag_title"));
                            }

                            shelf.setLinks(links);

                            shelfses.add(shelf);
                        } else if (7 == type) {
                            //限量热卖
                            long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                            // Both goods ids are required; a missing key throws and ends the
                            // parse, and an id not in map_goods drops only this shelf.
                            long goodsid2 = Long.parseLong(jsondata.getString("goods2"));

                            Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                            Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                            if (goods1 != null && goods2 != null) {
                                shelf.setGoods1(goods1);
                                shelf.setGoods2(goods2);
                                shelfses.add(shelf);
                            }
                        } else if (8 == type) {
                            // Type 8 records its time window as raw strings before the goods
                            // lookup; those values are kept only if both goods are then found.
                            if (!jsondata.has("begin_time") || jsondata.isNull("begin_time")) {
                                shelf.setBegin_time("");
                            } else {
                                shelf.setBegin_time(jsondata.getString("begin_time"));
                            }

                            if (!jsondata.has("end_time") || jsondata.isNull("end_time")) {
                                shelf.setEnd_time("");
                            } else {
                                shelf.setEnd_time(jsondata.getString("end_time"));
                            }

                            //限时特卖
                            long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                            long goodsid2 = Long.parseLong(jsondata.getString("goods2"));

                            Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                            Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                            if (goods1 != null && goods2 != null) {
                                shelf.setGoods1(goods1);
                                shelf.setGoods2(goods2);
                                shelfses.add(shelf);
                            }
                        }else if(10 == type){
                            // Type 10 takes the same time fields as type 8 but no goods lookup,
                            // and is added with just a picture link.
                            if (!jsondata.has("begin_time") || jsondata.isNull("begin_time")) {
                                shelf.setBegin_time("");
                            } else {
                                shelf.setBegin_time(jsondata.getString("begin_time"));
                            }

                            if (!jsondata.has("end_time") || jsondata.isNull("end_time")) {
                                shelf.setEnd_time("");
                            } else {
                                shelf.setEnd_time(jsondata.getString("end_time"));
                            }

                            //限时特卖
                            Links links = new Links();

                            if (!jsondata.has("pic") || jsondata.isNull("pic")) {
                                links.setPic("");
                            } else {
                                links.setPic(jsondata.getString("pic"));
                            }
                            shelf.setLinks(links);

                            shelfses.add(shelf);
                        } else if (9 == type) {
                            // Type 9 follows the same slot rule as get_coupon_list, but the
                            // coupons are stored on the shelf, which keeps its own pic and
                            // bg_color.
                            CouponList coupon_list = new CouponList();
                            if (jsondata.has("pic1") && !jsondata.isNull("pic1") && jsondata.has("coupon_type1") && !jsondata.isNull("coupon_type1")) {
                                Coupon coupon_1 = new Coupon();
                                coupon_1.setPic(jsondata.getString("pic1"));
                                coupon_1.setCoupon_type(jsondata.getString("coupon_type1"));
                                coupon_list.setCoupon_1(coupon_1);
                            }

                            if (jsondata.has("pic2") && !jsondata.isNull("pic2") && jsondata.has("coupon_type2") && !jsondata.isNull("coupon_type2")) {
                                Coupon coupon_2 = new Coupon();
                                coupon_2.setPic(jsondata.getString("pic2"));
                                coupon_2.setCoupon_type(jsondata.getString("coupon_type2"));
                                coupon_list.setCoupon_2(coupon_2);
                            }

                            if (jsondata.has("pic3") && !jsondata.isNull("pic3") && jsondata.has("coupon_type3") && !jsondata.isNull("coupon_type3")) {
                                Coupon coupon_3 = new Coupon();
                                coupon_3.setPic(jsondata.getString("pic3"));
                                coupon_3.setCoupon_type(jsondata.getString("coupon_type3"));
                                coupon_list.setCoupon_3(coupon_3);
                            }

                            shelf.setCoupon_list(coupon_list);

                            shelfses.add(shelf);
                        } else if (11 == type) {
                            // lists is required; getJSONArray throws when it is absent and ends
                            // the parse.
                            JSONArray jsonArray = jsondata.getJSONArray("lists");


                            List<MenuTab> menuTabs = new ArrayList<>();
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(k);

                                MenuTab menuTab = new MenuTab();
                                // A tab missing any of pics, tag_id or tag_title is skipped by
                                // continue, so only complete tabs are added; e.g. three entries
                                // where the second lacks tag_title give two tabs.
                                if (jsonObject.has("pics") && !jsonObject.isNull("pics")) {
                                    menuTab.setPics(jsonObject.getString("pics"));
                                } else {
                                    continue;
                                }
                                if (jsonObject.has("tag_id") && !jsonObject.isNull("tag_id")) {
                                    menuTab.setTag_id(jsonObject.getString("tag_id"));
                                } else {
                                    continue;
                                }
                                if (jsonObject.has("tag_title") && !jsonObject.isNull("tag_title")) {
                                    menuTab.setTag_title(jsonObject.getString("tag_title"));
                                } else {
                                    continue;
                                }
                                menuTabs.add(menuTab);
                            }
                            // The shelf is added even when menuTabs ends up empty.
                            shelf.setMenu_tab_items(menuTabs);
                            shelfses.add(shelf);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shelfses;
    }

    /**
     * Builds a map from goods id string to Goods for one tag from goods_brief_tuijian plus the tag
     * id. An empty cache, non-zero errno or early parse error gives an empty map; items read
     * before a JSONException stay in it.
     */
    private static Map<String, Goods> get_goods_brief(int tag_id) {
        final Map<String, Goods> goodses = new HashMap<>();
        String key="goods_brief_tuijian" + tag_id;
        String responseString = CacheData.getInstance().get(key);
        LogUtil.record(Constants.TAG, "cache get_goods_brief:" + responseString);
        // Both null and empty content are treated as no data.
        if (responseString != null && !responseString.equals("")) {
            try {
                final JSONObject json = new JSONObject(responseString);
                final int errCode = json.getInt("errno");
                if (errCode == 0) {
                    //添加数据
                    JSONArray items = json.getJSONArray("items");
                    String goods_ids = "";
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        final Goods goods = new Goods();
                        // The key is String.valueOf of the parsed long, the same form the shelf
                        // readers look up; a repeated id replaces the earlier Goods in the map but
                        // is appended to goods_ids again.
                        long goods_id = Long.parseLong(item.getString("id"));
                        goods.setId(goods_id);
                        // isNull is also true for an absent name, so a missing name becomes an
                        // empty string.
                        if (!item.isNull("name")) {
                            goods.setName(item.getString("name"));
                        } else {
                            goods.setName("");
                        }
                        // price and price_now have no default; a missing key throws JSONException
                        // and a non-numeric value throws NumberFormatException.
                        goods.setPrice(Integer.parseInt(item.getString("price")));
                        goods.setPrice_now(Integer.parseInt(item.getString("price_now")));
                        //缺省库存
                        if (!item.has("depot") || item.isNull("depot")) {
                            goods.setDepot(0);
                        } else {
                            goods.setDepot(Integer.parseInt(item.getString("depot")));
                        }
                        // A missing price_party copies price_now, so this must run after
                        // setPrice_now; e.g. price_now 1990 with no price_party gives price_party
                        // 1990.
                        if (!item.has("price_party") || item.isNull("price_party")) {
                            goods.setPrice_party(goods.getPrice_now());
                        } else {
                            goods.setPrice_party(Integer.parseInt(item.getString("price_party")));
                        }
                        goodses.put(String.valueOf(goods.getId()), goods);
                        // goods_ids grows as a comma-separated list in item order with no leading
                        // comma; ids 12, 34, 56 give "12,34,56".
                        if (goods_ids.equals("")) {
                            goods_ids += goods_id;
                        } else {
                            goods_ids += "," + goods_id;
                        }
                    }

                    // The ids are passed on only when at least one item was read; an empty items
                    // array, or a JSONException inside the loop, skips the call.
                    if (!goods_ids.equals("")) {
                        CheckOffSellGoodsHelper.get_invalid_goods(goods_ids);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return goodses;
    }

    /**
     * Builds a map from writings_id string to Writings for one tag from writings_info_tuijian plus
     * the tag id, with the same empty-map cases as get_goods_brief.
     */
    private static Map<String, Writings> writings_brief(int tag_id) {
        final Map<String, Writings> writingses = new HashMap<>();

        String key = "writings_info_tuijian"+tag_id;
        String responseString = CacheData.getInstance().get(key);
        LogUtil.record(Constants.TAG, "cache writings_brief:" + responseString);

        if (responseString != null && !responseString.equals("")) {
            try {
                final JSONObject json = new JSONObject(responseString);
                final int errCode = json.getInt("errno");
                if (errCode == 0) {
                    //添加数据
                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        final Writings writings = new Writings();
                        // writings_id is required and parsed to long; its string form becomes the
                        // map key that get_shelf_list looks up.
                        writings.setWritings_id(Long.parseLong(item.getString("writings_id")));
                        // Each text field becomes an empty string when missing or null, since
                        // isNull covers both cases.
                        if (!item.isNull("title")) {
                            writings.setTitle(item.getString("title"));
                        } else {
                            writings.setTitle("");
                        }
                        if (!item.isNull("subtitle")) {
                            writings.setSubtitle(item.getString("subtitle"));
                        } else {
                            writings.setSubtitle("");
                        }
                        if (!item.isNull("pic")) {
                            writings.setPic(item.getString("pic"));
                        } else {
                            writings.setPic("");
                        }
                        // The lable key is read under that spelling, matching the setter on
                        // Writings.
                        if (!item.isNull("lable")) {
                            writings.setLable(item.getString("lable"));
                        } else {
                            writings.setLable("");
                        }
                        // The three counts have no default; a missing key throws JSONException, a
                        // non-numeric value throws NumberFormatException.
                        writings.setGrateful(Integer.parseInt(item.getString("grateful")));
                        writings.setShared(Integer.parseInt(item.getString("shared")));
                        writings.setDiscuss(Integer.parseInt(item.getString("discuss")));
                        // A repeated writings_id replaces the earlier entry, so the last one in
                        // the array wins.
                        writingses.put(String.valueOf(writings.getWritings_id()), writings);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return writingses;
    }
}
