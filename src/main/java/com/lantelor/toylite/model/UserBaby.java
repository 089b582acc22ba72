/*
 * Wraps one baby's JSON and reads and writes it in place through the opt and put methods of
 * org.json. The constructor normalises the input so that the jsondata entry inside json is the
 * very JSONObject held in jsonData. The setters for progress, flowers and seq write into that
 * shared object, while setScore writes to the top level. Getters fall back to defaults when a key
 * is missing.
 */
package com.lantelor.toylite.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝：对宝贝信息JSON（本地userData中以bbid为键保存的对象，或get_one_baby.php的应答）的读写封装。
 * bbid、bb_nick、gender、birthday、score在顶层；各项积分、小红花、观看进度在扩展数据jsondata中
 * （jsondata可为对象或JSON字符串）。setter直接写入所封装的JSON，调用者随后保存getJsonData()/getJson()。
 */
public class UserBaby {

    public static final String BBID = "bbid";
    public static final String BB_NICK = "bb_nick";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String SCORE = "score";
    public static final String JSON_DATA = "jsondata";
    public static final String P_MATH = "p_math";
    public static final String P_LANG = "p_lang";
    public static final String P_ARTS = "p_arts";
    public static final String P_MUSIC = "p_music";
    public static final String P_USUAL = "p_usual";
    public static final String BONUS = "bonus";
    public static final String BONUS_DAY = "bonus_day";
    public static final String BONUS_TAG = "bonus_tag";
    public static final String SEQ = "seq";

    private JSONObject json;        // 宝贝信息
    private JSONObject jsonData;    // 扩展数据
    /**
     * bbid is read once at construction and is not refreshed if json's bbid changes later.
     */
    private int bbid;               // 宝贝id

    /**
     * @param json 宝贝信息，null视为空对象
     * @param id   json中没有bbid时使用的宝贝id（部分调用者传入的是uid，此时json中总带有bbid）
     */
    public UserBaby(JSONObject json, int id) {
        // A null argument becomes a fresh empty object, so later reads never meet a null json.
        this.json = json != null ? json : new JSONObject();
        // optInt prefers json's bbid and falls back to id only when the key is missing or not
        // numeric; for example, json {"bbid":7} with id 3 gives 7.
        bbid = this.json.optInt(BBID, id);
        Object data = this.json.opt(JSON_DATA);
        if (data instanceof JSONObject) {
            jsonData = (JSONObject) data;
        } else {
            // Assigned before parsing, so an empty, non-string or unparsable jsondata still leaves
            // a usable empty object; a failed parse is only printed.
            jsonData = new JSONObject();
            if (data instanceof String && !((String) data).isEmpty()) {
                try {
                    jsonData = new JSONObject((String) data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Writes the object back under jsondata, replacing any string form, so getJson() and
        // getJsonData() share one object and edits made through either are saved together.
        put(this.json, JSON_DATA, jsonData);
    }

    /**
     * Swallows JSONException so that setters need no throws clause; a failed put is only printed.
     */
    private static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public int getBbid() {
        return bbid;
    }

    public String getBb_nick() {
        return json.optString(BB_NICK);
    }

    public String getBirthday() {
        return json.optString(BIRTHDAY);
    }

    public int getGender() {
        return json.optInt(GENDER);
    }

    public int getScore() {
        return json.optInt(SCORE);
    }

    /**
     * score lives at the top level of json, unlike the other counters, which go into jsonData.
     */
    public void setScore(int score) {
        put(json, SCORE, score);
    }

    public int getP_math() {
        // optInt returns 0 when the key is missing, so a new baby reads every counter as 0.
        return jsonData.optInt(P_MATH);
    }

    public void setP_math(int p_math) {
        put(jsonData, P_MATH, p_math);
    }

    public int getP_lang() {
        return jsonData.optInt(P_LANG);
    }

    public void setP_lang(int p_lang) {
        put(jsonData, P_LANG, p_lang);
    }

    public int getP_arts() {
        return jsonData.optInt(P_ARTS);
    }

    public void setP_arts(int p_arts) {
        put(jsonData, P_ARTS, p_arts);
    }

    public int getP_music() {
        return jsonData.optInt(P_MUSIC);
    }

    public void setP_music(int p_music) {
        put(jsonData, P_MUSIC, p_music);
    }

    public int getP_usual() {
        return jsonData.optInt(P_USUAL);
    }

    public void setP_usual(int p_usual) {
        put(jsonData, P_USUAL, p_usual);
    }

    public int getBonus() {
        return jsonData.optInt(BONUS);
    }

    public void setBonus(int bonus) {
        put(jsonData, BONUS, bonus);
    }

    public int getBonus_day() {
        return jsonData.optInt(BONUS_DAY);
    }

    public void setBonus_day(int bonus_day) {
        put(jsonData, BONUS_DAY, bonus_day);
    }

    public String getBonus_tag() {
        // Passing null as the fallback lets callers tell an absent tag from an empty one.
        return jsonData.optString(BONUS_TAG, null);
    }

    public void setBonus_tag(String bonus_tag) {
        // Android's JSONObject.put with a null value removes the key, so setBonus_tag(null) clears
        // the tag and getBonus_tag then returns null.
        put(jsonData, BONUS_TAG, bonus_tag);
    }

    /**
     * 观看进度，未保存时为1（与ChildrenModelHomeActivity、PlayVideoActivity读取"seq"时的默认值一致）
     */
    public int getSeq() {
        return jsonData.optInt(SEQ, 1);
    }

    public void setSeq(int seq) {
        put(jsonData, SEQ, seq);
    }
}
