/*
 * Static helpers that give web view pages access to per-user local records and to JSON summaries
 * of each baby's progress. The save methods check for an existing row through a DAO built for the
 * given uid. They then insert a new row or update the existing one, and one score path adds to the
 * stored value. The summary builders combine DAO totals, the UserDat singleton, SharedPreferences
 * values and server responses cached in TempDatUtil. The asynchronous get_bb_data_new caches
 * today's and the history knowledge point responses before get_kp_list reads them back in the same
 * task. It reports through a Handler message with arg1 1 on success and 0 on failure. get_score
 * and get_game_score recreate UserDat with NewInstance(uid) and overwrite its five p_ values, so
 * later reads of UserDat see those values.
 */
package com.lantelor.toylite.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.db.bean.GameData;
import com.lantelor.toylite.db.bean.GameScore;
import com.lantelor.toylite.db.bean.KPRecord;
import com.lantelor.toylite.db.bean.KPRecordExtend;
import com.lantelor.toylite.db.bean.Score;
import com.lantelor.toylite.db.dao.GameDataDAO;
import com.lantelor.toylite.db.dao.GameScoreDAO;
import com.lantelor.toylite.db.dao.KPRecordDAO;
import com.lantelor.toylite.db.dao.KPRecordExtendDAO;
import com.lantelor.toylite.db.dao.ScoreDAO;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.KPRecordUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no fields, so the only shared state lives in the
 * singletons and DAOs it calls.
 */
public class WebViewAPI {
    /**
     * Upserts the game data for one baby and game. The lookup decides only whether to update or
     * insert, and the found row's contents are never read.
     */
    public static void save_game_data(int uid, int bb_id, int gid, String data) {
        GameDataDAO game_data_dao = new GameDataDAO(uid);
        GameData game_data = new GameData();
        game_data.setBb_id(bb_id);
        game_data.setGid(gid);
        game_data.setData(data);
        // The placeholders are bound in order from the string array, so bb_id comes first and gid
        // second.
        List<GameData> list = game_data_dao.getList("bb_id=? and gid=?",
                new String[] {
                        String.valueOf(bb_id),
                        String.valueOf(gid)
                }, null, null, null, null);
        // Any non-empty match, even with several rows, leads to a single update call with the new
        // object.
        if (list.size() > 0) {
            game_data_dao.update(game_data);
        } else {
            game_data_dao.save(game_data);
        }
    }

    /**
     * Returns the data of the first matching row, or "" when there is none. A missing row and a
     * stored empty string therefore look the same to the caller.
     */
    public static String get_game_data(int uid, int bb_id, int gid) {
        String data = "";
        GameDataDAO game_data_dao = new GameDataDAO(uid);
        List<GameData> list = game_data_dao.getList("bb_id=? and gid=?",
                new String[] {
                        String.valueOf(bb_id),
                        String.valueOf(gid)
                }, null, null, null, null);
        if (list.size() > 0) {
            data = list.get(0).getData();
        }
        return data;
    }

    // 保存有效知识点
    public static void save_kp_record(int uid, int bb_id, JSONArray kps) {
        if (kps == null || kps.length() == 0) {
            return;
        }

        KPRecordDAO dao = new KPRecordDAO(uid);

        try {
            for (int i = 0; i < kps.length(); i++) {
                // The cast needs an Integer element. Any other element type throws
                // ClassCastException, which the JSONException handler below does not catch.
                int kp = (int)kps.get(i);
                // Integer division drops the last three digits, so kp 21005 gives tag 21.
                int tag = kp / 1000;
                KPRecord item = new KPRecord();
                item.setBb_id(bb_id);
                item.setTag(tag);
                item.setKp(kp);

                List<KPRecord> list = dao.getList("bb_id=? and tag=? and kp=?",
                        new String[]{
                                String.valueOf(bb_id),
                                String.valueOf(tag),
                                String.valueOf(kp)
                        }, null, null, null, null);
                // An exception partway through the array keeps the rows already saved and skips
                // the rest.
                if (list.size() == 0) {
                    dao.save(item);
                    LogUtil.record(Constants.TAG, "add kp: " + item.getKp());
                }
                else {
                    KPRecord temp = list.get(0);
                    LogUtil.record(Constants.TAG, "added kp: " + temp.getKp());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 保存有效知识点
    public static void save_kp_record_extend(int uid, int bb_id, JSONArray kps) {
        // Records each knowledge point at most once per baby per calendar day. A point already
        // recorded on an earlier day gets a new row today.
        if (kps == null || kps.length() == 0) {
            return;
        }

        KPRecordExtendDAO dao = new KPRecordExtendDAO(uid);

        // The date is computed once before the loop, so every point in one call shares the same
        // study_day even if the loop crosses midnight.
        String study_day = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
        try {
            for (int i = 0; i < kps.length(); i++) {
                int kp = (int)kps.get(i);
                // Both values come from the same kp by integer division. For example, kp 21005
                // gives tag 2 and kp_type 21.
                int tag = kp / 10000;
                int kp_type = kp / 1000;
                KPRecordExtend item = new KPRecordExtend();
                item.setBb_id(bb_id);
                item.setTag(tag);
                item.setKp_type(kp_type);
                item.setKp(kp);
                item.setStudy_day(study_day);
                item.setRemark("");

                // The match includes study_day, which is what makes the uniqueness per day rather
                // than per baby.
                List<KPRecordExtend> list = dao.getList("bb_id=? and tag=? and kp=? and kp_type=? and study_day=?",
                        new String[]{
                                String.valueOf(bb_id),
                                String.valueOf(tag),
                                String.valueOf(kp),
                                String.valueOf(kp_type),
                                study_day
                        }, null, null, null, null);
                if (list.size() == 0) {
                    dao.save(item);
                    LogUtil.record(Constants.TAG, "add kp: " + item.getKp());
                }
                else {
                    KPRecordExtend temp = list.get(0);
                    LogUtil.record(Constants.TAG, "added kp: " + temp.getKp());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts a game score, taking the tag from the digits above the last five of gid. For
     * example, gid 300015 gives tag 3. The new score is passed to updateScore without reading the
     * stored one.
     */
    private static void save_game_score(int uid, int bb_id, int gid, int score) {
        int tag = gid / 100000;
        GameScoreDAO game_score_dao = new GameScoreDAO(uid);
        GameScore game_score = new GameScore();
        game_score.setBb_id(bb_id);
        game_score.setGid(gid);
        game_score.setTag(tag);
        game_score.setScore(score);

        List<GameScore> list = game_score_dao.getList("bb_id=? and gid=? and tag=?",
                new String[] {
                        String.valueOf(game_score.getBb_id()),
                        String.valueOf(game_score.getGid()),
                        String.valueOf(game_score.getTag())
                }, null, null, null, null);
        if (list.size() > 0) {
            game_score_dao.updateScore(game_score);
        } else {
            game_score_dao.save(game_score);
        }
    }

    /**
     * Adds score to the stored total for the baby, itemid and tag, or inserts it as the first
     * total.
     */
    public static void save_score(int uid, int bb_id, int itemid, int tag, int score) {
        ScoreDAO score_dao = new ScoreDAO(uid);
        if (score_dao != null) {
            LogUtil.record(Constants.TAG, "begin add score.");
            Score mScore = new Score();
            mScore.setBb_id(bb_id);
            mScore.setItemid(itemid);
            mScore.setTag(tag);
            mScore.setScore(score);

            List<Score> list = score_dao.getList("bb_id=? and itemid=? and tag=?",
                    new String[]{
                            String.valueOf(mScore.getBb_id()),
                            String.valueOf(mScore.getItemid()),
                            String.valueOf(mScore.getTag())
                    }, null, null, null, null);
            if (list.size() > 0) {
                // Only the first match's score is read. For example, a stored 30 plus an incoming
                // 5 is written back as 35.
                int old_score = list.get(0).getScore();
                mScore.setScore(old_score + score);
                score_dao.updateScore(mScore);
                LogUtil.record(Constants.TAG, "add score old:" + old_score + ", now score:" + mScore.getScore());
            } else {
                score_dao.save(mScore);
                LogUtil.record(Constants.TAG, "add score.");
            }
        }
    }

    /**
     * Builds one baby's statistics object. Defaults go in first, then the score totals, age, DAO
     * knowledge point counts, stored p_surpass, the strongest category, the level and the profile
     * fields. A JSONException stops filling at that point, and the partly filled object is still
     * returned.
     */
    public static JSONObject get_baby_statistics(Context context, int uid, int bb_id) {
        JSONObject result = new JSONObject();

        try {
            // The "0" strings are only defaults. Any key with the same name in
            // kp_record_statistics' map overwrites them below.
            result.put("kp_21", "0");
            result.put("kp_22", "0");
            result.put("kp_23", "0");
            result.put("kp_24", "0");
            result.put("kp_25", "0");
            result.put("kp_11", "0");
            result.put("kp_12", "0");
            result.put("kp_51", "0");
            result.put("kp_52", "0");
            result.put("kp_53", "0");
            result.put("kp_31", "0");
            result.put("kp_32", "0");
            result.put("kp_33", "0");
            result.put("kp_41", "0");

            // Besides returning the five totals, get_score recreates UserDat for uid, stores the
            // totals and the level in it and saves it. So birthday, prop scores and level are read
            // after that refresh.
            int[] scores = get_score(uid, bb_id);
            result.put("p_1", scores[0]);
            result.put("p_2", scores[1]);
            result.put("p_3", scores[2]);
            result.put("p_4", scores[3]);
            result.put("p_5", scores[4]);

            String birth = (String)UserDat.Instance().getBB("birthday");
            String age = getAge(birth);
            result.put("age", age);

            Map<String, String> map = kp_record_statistics(uid, bb_id);
            for (String key : map.keySet()) {
                result.put(key, map.get(key));
            }

            String p_max = get_p_max(context, uid, bb_id);
            result.put("p_surpass", p_max);

            // UserDat is recreated again before the prop scores are read, so p_tag comes from that
            // fresh instance and not from the array just returned.
            UserDat.NewInstance(uid);
            scores = UserDat.Instance().getPropScores();
            int p_tag = 1;
            int x = -1;
            // The strict comparison makes ties go to the earliest category. For example, [10, 40,
            // 40, 5, 0] gives p_tag 2. Starting x at -1 lets a first score of 0 win.
            for (int i = 0; i < scores.length; i++) {
                if (scores[i] > x) {
                    p_tag = i+1;
                    x = scores[i];
                }
            }
            // The sort reorders the array, so it must run after the p_tag loop. If the sorted
            // maximum equals the minimum, all five scores are equal, as in [7, 7, 7, 7, 7], and
            // p_tag becomes 6.
            Arrays.sort(scores);
            if (scores[scores.length - 1] == scores[0]) {
                p_tag = 6;
            }
            result.put("p_tag", p_tag);

            int p_level = UserDat.Instance().get_level();
            result.put("p_level", p_level);

            result.put("bbid", bb_id);
            String name = (String)UserDat.Instance().getBB("nickname");
            result.put("name", name);
            int gender = (int)UserDat.Instance().getBB("gender");
            result.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Returns an age in months as a string, counted in whole 365-day years when at least one year
     * has passed and in 30-day months otherwise. A null or unparsable birthday throws inside the
     * try and leaves the default "1".
     */
    public static String getAge(String birth) {
        String ret = "1";
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthDay = myFmt.parse(birth);
            Date now = new Date();
            long day = now.getTime() - birthDay.getTime();
            // day is a long, so the division already truncates and Math.floor changes nothing. For
            // example, 700 days gives 1 year, which becomes 12 months, not 23.
            int temp = (int)Math.floor(day / (24 * 60 * 60 * 1000) / 365);
            temp = 12 * temp;
            if (temp == 0) {
                // Only reached when under a year old. For example, 200 days gives 6. A future
                // birthday makes day negative, so the result is negative: -100 days gives "-3".
                temp = (int)Math.floor(day / (24 * 60 * 60 * 1000) / 30);
            }
            ret = temp + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the value SharedPreferencesUtil keeps for this uid and baby. The summary builders
     * use it as p_surpass.
     */
    public static String get_p_max(Context context, int uid, int bb_id) {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
        return sp.get_record_bb_scord(uid, bb_id);
    }

    /**
     * Maps DAO totals keyed p_1 to p_5 onto array slots 0 to 4 and onto the matching UserDat
     * fields. Keys outside p_1 to p_5 are ignored.
     */
    public static int[] get_score(int uid, int bb_id) {
        ScoreDAO dao = new ScoreDAO(uid);
        int[] result = new int[]{0, 0, 0, 0, 0};
        if (dao != null) {
            Map<String, Integer> map = dao.get_score(bb_id);
            LogUtil.record(Constants.TAG, "get_score map:" + map.toString());
            UserDat.NewInstance(uid);
            // Resetting all five fields first means a category missing from the map ends at 0
            // instead of keeping its previous value.
            UserDat.Instance().setBB("p_math", 0);
            UserDat.Instance().setBB("p_lang", 0);
            UserDat.Instance().setBB("p_arts", 0);
            UserDat.Instance().setBB("p_music", 0);
            UserDat.Instance().setBB("p_usual", 0);
            for (String key : map.keySet()) {
                Integer item = map.get(key);
                int temp = 0;
                // A null total in the map is treated as 0.
                if (item != null) temp = item;
                switch (key) {
                    case "p_1":
                        result[0] = temp;
                        UserDat.Instance().setBB("p_math", temp);
                        break;
                    case "p_2":
                        result[1] = temp;
                        UserDat.Instance().setBB("p_lang", temp);
                        break;
                    case "p_3":
                        result[2] = temp;
                        UserDat.Instance().setBB("p_arts", temp);
                        break;
                    case "p_4":
                        result[3] = temp;
                        UserDat.Instance().setBB("p_music", temp);
                        break;
                    case "p_5":
                        result[4] = temp;
                        UserDat.Instance().setBB("p_usual", temp);
                        break;
                }
            }
            // The level is recomputed after all five fields are set and only then saved, so it
            // reflects the new totals.
            UserDat.Instance().set_level();
            UserDat.Instance().save();
        }

        return result;
    }

    /**
     * Same key-to-slot mapping as get_score, but each value is derived from the two-element list.
     * Unlike get_score, it neither resets the fields nor recomputes the level.
     */
    private static int[] get_game_score(int uid, int bb_id) {
        GameScoreDAO dao = new GameScoreDAO(uid);
        int[] result =  new int[]{0, 0, 0, 0, 0};
        if (dao != null) {
            Map<String, List<Integer>> map = dao.get_game_score(bb_id);
            LogUtil.record(Constants.TAG, "get_game_score map:" + map.toString());
            UserDat.NewInstance(uid);
            for (String key : map.keySet()) {
                List<Integer> item = map.get(key);
                // 0.7 * item.get(0) is a double, so the division is in floating point. For
                // example, [300, 5] gives 20 + 42 = 62. A zero second element yields Infinity or
                // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                int temp = (int)(20 + 0.7 * item.get(0) / item.get(1));
                switch (key) {
                    case "p_1":
                        result[0] = temp;
                        UserDat.Instance().setBB("p_math", temp);
                        break;
                    case "p_2":
                        result[1] = temp;
                        UserDat.Instance().setBB("p_lang", temp);
                        break;
                    case "p_3":
                        result[2] = temp;
                        UserDat.Instance().setBB("p_arts", temp);
                        break;
                    case "p_4":
                        result[3] = temp;
                        UserDat.Instance().setBB("p_music", temp);
                        break;
                    case "p_5":
                        result[4] = temp;
                        UserDat.Instance().setBB("p_usual", temp);
                        break;
                }
            }

            UserDat.Instance().save();
        }
        return result;
    }

    private static Map<String, String> kp_record_statistics(int uid, int bb_id) {
        KPRecordDAO kp_record_dao = new KPRecordDAO(uid);
        Map<String, String> result = kp_record_dao.kp_record_statistics(bb_id);
        LogUtil.record(Constants.TAG, "statistics_record map:" + result.toString());
        return result;
    }

    /**
     * Delegates to the synchronous two-argument get_bb_data_new.
     */
    public static JSONObject get_bb_data(Context context, int uid) {
        return get_bb_data_new(context, uid);
    }

    /**
     * Runs on the shared thread pool and posts one Message to handler: obj is the data object with
     * arg1 1 on success, or obj is null with arg1 0 on failure. The requests use the uid from
     * ConfigDat, and parent_id only appears as "uid" in the output.
     */
    public static void get_bb_data_new(final Context context, final int parent_id, final int bbid, final Handler handler) {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int uid = ConfigDat.getInstance().getUid();
                    Map<String, String> params_rawdata = new HashMap<>();
                    params_rawdata.put("uid", String.valueOf(uid));
                    params_rawdata.put("bbid", String.valueOf(bbid));
                    String responseStr = OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/baby/get_one_baby.php", params_rawdata);
                    LogUtil.record(Constants.TAG, "get one baby:" + uid + "_" + bbid + "  data:" + responseStr);
                    // A null or empty baby response ends the task before either knowledge point
                    // request is made.
                    if (responseStr == null || responseStr.equals("")) {
                        Message msg = new Message();
                        msg.obj = null;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        return;
                    }
                    // A response that is not a JSON object throws here, and the catch below sends
                    // the failure message.
                    JSONObject result = new JSONObject(responseStr);
                    UserBaby baby = new UserBaby(result, uid);
                    String current_date = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
                    params_rawdata.clear();
                    params_rawdata.put("uid", String.valueOf(uid));
                    params_rawdata.put("bb_id", String.valueOf(bbid));
                    params_rawdata.put("date", current_date);
                    // This request sends today's date. The second request below omits the date and
                    // its response is cached under the history key.
                    responseStr = OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/baby/get_kp.php", params_rawdata);
                    LogUtil.record(Constants.TAG, "today_kp_" + uid + "_" + bbid + "  data:" + responseStr);
                    if (responseStr != null && !responseStr.equals("")) {
                        JSONObject temp = new JSONObject(responseStr);
                        // Only responses with errno 0 are cached. Otherwise get_kp_list reads
                        // whatever the cache already held under that key. A missing errno throws
                        // and fails the whole task.
                        if (temp.getInt("errno") == 0) {
                            TempDatUtil.getInstance().set("today_kp_" + uid + "_" + bbid, responseStr);
                        }
                    }
                    params_rawdata.clear();
                    params_rawdata.put("uid", String.valueOf(uid));
                    params_rawdata.put("bb_id", String.valueOf(bbid));
                    responseStr = OKHttpUtil.post(Constants.getBaseUrl_10080() + "itf/baby/get_kp.php", params_rawdata);
                    LogUtil.record(Constants.TAG, "history_kp_" + uid + "_" + bbid + "  data:" + responseStr);
                    if (responseStr != null && !responseStr.equals("")) {
                        JSONObject temp = new JSONObject(responseStr);
                        if (temp.getInt("errno") == 0) {
                            TempDatUtil.getInstance().set("history_kp_" + uid + "_" + bbid, responseStr);
                        }
                    }

                    // The result holds a single baby, the requested one, and it is also reported
                    // as current_bb.
                    JSONObject data = new JSONObject();
                    JSONArray bbs = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("bb_id", bbid);
                    json.put("nickname", baby.getBb_nick());
                    String age = getAge(baby.getBirthday());
                    json.put("age", age);
                    int gender = baby.getGender();
                    json.put("gender", gender);
                    int propScores[] = new int[5];
                    propScores[0] = baby.getP_math();
                    propScores[1] = baby.getP_lang();
                    propScores[2] = baby.getP_arts();
                    propScores[3] = baby.getP_music();
                    propScores[4] = baby.getP_usual();
                    // Same strongest-category rule as in get_baby_statistics: the earliest maximum
                    // wins, and all-equal scores give 6.
                    int p_tag = 1;
                    int x = -1;
                    for (int i = 0; i < propScores.length; i++) {
                        if (propScores[i] > x) {
                            p_tag = i + 1;
                            x = propScores[i];
                        }
                    }
                    Arrays.sort(propScores);
                    if (propScores[propScores.length - 1] == propScores[0]) {
                        p_tag = 6;
                    }
                    json.put("p_tag", p_tag);
                    String p_surpass = "0";
                    // Here p_surpass comes from the server response with a "0" default, whereas
                    // the synchronous builder reads it from SharedPreferences.
                    if (result.has("surpass")) {
                        p_surpass = result.getString("surpass");
                    }
                    json.put("p_surpass", p_surpass);
                    // By this point the two cache writes above have finished, so get_kp_list sees
                    // this task's fresh responses when they were valid.
                    json.put("kp_list", get_kp_list(uid, bbid));
                    bbs.put(json);

                    data.put("uid", parent_id);
                    data.put("current_bb", bbid);
                    data.put("bb_data", bbs);

                    Message msg = new Message();
                    msg.obj = data;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    LogUtil.record(Constants.TAG, "bb_data_new:" + data.toString());
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.obj = null;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds the baby list synchronously from locally held data. The result has the same shape as
     * the asynchronous version but may contain several babies.
     */
    public static JSONObject get_bb_data_new(Context context, int uid) {
        JSONObject result = null;
        int current_user_uid = ConfigDat.getInstance().getUid();
        // Any uid of zero or below counts as logged out.
        if (current_user_uid <= 0) {
            // not logged in: return a default placeholder baby
            result = new JSONObject();
            try {
                result.put("uid", 0);
                result.put("current_bb", 0);
                JSONArray bb_data = new JSONArray();
                JSONObject bb_obj = new JSONObject();
                bb_obj.put("bb_id", 0);
                bb_obj.put("nickname", "IQ");
                bb_obj.put("age", "24");
                bb_obj.put("gender", 0);
                bb_obj.put("p_tag", 0);
                bb_obj.put("p_surpass", 0);
                JSONArray kp_list = new JSONArray();
                // Five entries, matching the five items that get_kp_list always produces.
                for (int i = 0; i < 5; i++) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put("today_kp", "");
                        item.put("his_kp_1", "");
                        item.put("his_kp_2", "");
                        kp_list.put(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bb_obj.put("kp_list", kp_list);
                bb_data.put(bb_obj);
                result.put("bb_data", bb_data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.record(Constants.TAG, "get_bb_data_new:" + result.toString());
        } else {
            result = new JSONObject();
            JSONArray bb_data = new JSONArray();
            // If the array is null or empty, the result is an empty object with no uid, current_bb
            // or bb_data keys.
            JSONArray babies = UserInfoUtil.getInstance().getBBarray();
            if (babies != null && babies.length() > 0) {
                try {
                    for (int i = 0; i < babies.length(); i++) {
                        UserBaby baby = new UserBaby(babies.getJSONObject(i), current_user_uid);
                        JSONObject bb_obj = new JSONObject();
                        bb_obj.put("bb_id", baby.getBbid());
                        bb_obj.put("nickname", baby.getBb_nick());
                        String age = getAge(baby.getBirthday());
                        bb_obj.put("age", age);
                        int gender = baby.getGender();
                        bb_obj.put("gender", gender);
                        int propScores[] = new int[5];
                        propScores[0] = baby.getP_math();
                        propScores[1] = baby.getP_lang();
                        propScores[2] = baby.getP_arts();
                        propScores[3] = baby.getP_music();
                        propScores[4] = baby.getP_usual();
                        int p_tag = 1;
                        int x = -1;
                        for (int j = 0; j < propScores.length; j++) {
                            if (propScores[j] > x) {
                                p_tag = j + 1;
                                x = propScores[j];
                            }
                        }
                        // propScores is a local array, so sorting it affects nothing outside this
                        // iteration.
                        Arrays.sort(propScores);
                        if (propScores[propScores.length - 1] == propScores[0]) {
                            p_tag = 6;
                        }
                        bb_obj.put("p_tag", p_tag);
                        String p_max = get_p_max(context, current_user_uid, baby.getBbid());
                        bb_obj.put("p_surpass", p_max);

                        JSONArray kp_list = get_kp_list(current_user_uid, baby.getBbid());
                        bb_obj.put("kp_list", kp_list);
                        bb_data.put(bb_obj);
                    }

                    // These keys are set only after the loop, so a JSONException on any baby
                    // leaves the result without them.
                    result.put("uid", current_user_uid);
                    result.put("current_bb", UserInfoUtil.getInstance().getCurrentBB());
                    result.put("bb_data", bb_data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.record(Constants.TAG, "bb_data_new:" + result.toString());
        }
        return result;
    }

    /**
     * Always returns five items, one per tag. Each holds today's point names and the two history
     * columns converted by the name lookups below. An exception in one item skips only that item.
     */
    private static JSONArray get_kp_list(int uid, int bbid) {
        JSONArray kp_list = new JSONArray();
        // Both arrays come from cached server responses, so get_bb_data_new must have stored them
        // for this uid and bbid beforehand.
        String[] today_kp_record_tags = get_kp_record_tags(uid, bbid);
        String[][] his_kp_record_tags = get_his_kp_record_tags(uid, bbid);
        for (int j = 0; j < 5; j++) {
            try {
                JSONObject item = new JSONObject();
                item.put("today_kp", today_kp_num_to_str(today_kp_record_tags[j]));
                item.put("his_kp_1", his_kp_num_to_str(his_kp_record_tags[j][0]));
                item.put("his_kp_2", his_kp_num_to_str(his_kp_record_tags[j][1]));
                kp_list.put(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return kp_list;
    }

    // Reads today's cached knowledge points per tag as comma-separated strings
    private static String[] get_kp_record_tags(int uid, int bbid) {
        // Every slot starts as "", so a missing cache entry, missing tags or a parse failure still
        // yield five non-null strings.
        String[] result = new String[]{"", "", "", "", ""};
        String temp = TempDatUtil.getInstance().get("today_kp_" + uid + "_" + bbid);
        if (temp == null) {
            return result;
        }
        if (temp.equals("")) return result;
        JSONObject json = null;
        try {
            json = new JSONObject(temp);
            // A missing "items" key throws and returns the defaults. A non-object value, such as
            // an array, leaves all five slots empty.
            Object obj = json.get("items");
            if (obj instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                int i, j;
                for (i = 0; i < 5; i++) {
                    String key = "" + (i + 1);
                    if (items.has(key)) {
                        // Array entries are trimmed and joined with commas. For example, tag "1"
                        // holding ["a", " b"] gives "a,b".
                        JSONArray json_array = items.getJSONArray(key);
                        String item = "";
                        for (j = 0; j < json_array.length(); j++) {
                            if (item.equals("")) {
                                item = json_array.getString(j).trim();
                            }
                            else {
                                item = item + "," + json_array.getString(j).trim();
                            }
                        }
                        result[i] = item;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Reads the cached knowledge point history per tag; only the first column is filled
    private static String[][] get_his_kp_record_tags(int uid, int bbid) {
        // Five rows of two columns, all starting as "", so callers can index [j][0] and [j][1] for
        // every tag.
        String[][] result = new String[][]{{"", ""}, {"", ""}, {"", ""},{"", ""},{"", ""},};
        String temp = TempDatUtil.getInstance().get("history_kp_" + uid + "_" + bbid);
        if (temp == null) {
            return result;
        }
        if (temp.equals("")) return result;
        JSONObject json = null;
        try {
            json = new JSONObject(temp);
            Object obj = json.get("items");
            if (obj instanceof JSONObject) {
                JSONObject items = json.getJSONObject("items");
                int i, j;
                for (i = 0; i < 5; i++) {
                    String key = "" + (i + 1);
                    if (items.has(key)) {
                        JSONObject json_object = items.getJSONObject(key);
                        // For tag n, the inner keys from 10n to 20n - 1 are scanned in numeric
                        // order. Tag 1 scans "10" to "19", and tag 3 scans "30" to "59".
                        for (j = (i + 1) * 10; j < (i + 1) * 10 * 2; j++) {
                            String k = j + "";
                            if (json_object.has(k)) {
                                JSONArray json_array = json_object.getJSONArray(k);
                                String item = "";
                                for (int x = 0; x < json_array.length(); x++) {
                                    if (item.equals("")) {
                                        item = json_array.getString(x).trim();
                                    }
                                    else {
                                        item = item + "," + json_array.getString(x).trim();
                                    }
                                }
                                // Each inner array is joined and appended to the tag's first
                                // column. For example, {"12": ["a"], "10": ["b", "c"]} gives
                                // "b,c,a".
                                if (result[i][0].equals("")) result[i][0] = item;
                                else result[i][0] = result[i][0] + "," + item;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same five-item layout as the other get_kp_list, but the tags come from KPRecordExtendDAO
     * instead of the cache.
     */
    private static JSONArray get_kp_list(KPRecordExtendDAO dao, int bb_id) {
        JSONArray kp_list = new JSONArray();
        String[] today_kp_record_tags = dao.get_kp_record_tags(bb_id);
        String[][] his_kp_record_tags = dao.get_his_kp_record_tags(bb_id);
        for (int j = 0; j < 5; j++) {
            try {
                JSONObject item = new JSONObject();
                item.put("today_kp", today_kp_num_to_str(today_kp_record_tags[j]));
                item.put("his_kp_1", his_kp_num_to_str(his_kp_record_tags[j][0]));
                item.put("his_kp_2", his_kp_num_to_str(his_kp_record_tags[j][1]));
                kp_list.put(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return kp_list;
    }

    /**
     * Turns comma-separated point keys into display names joined with "、". Empty tokens and keys
     * with no name or an empty name are dropped. For example, "a,,b" with only a mapped gives a's
     * name alone.
     */
    private static String today_kp_num_to_str(String kps) {
        String result = "";
        String[] arr = kps.split(",");
        for (String kp : arr) {
            if (kp.equals("")) continue;
            String kp_str = KPRecordUtil.kps_map.get(kp);
            if (kp_str == null || kp_str.equals("")) continue;
            if (result.equals("")) {
                result = kp_str;
            }
            else {
                result = result + "、" + kp_str;
            }
        }
        return result;
    }

    /**
     * Like today_kp_num_to_str, but it looks up every token, including empty ones, and skips only
     * null names. Those are logged when AppConfig.DEBUG is set. A mapped empty name is kept.
     */
    private static String his_kp_num_to_str(String kps) {
        String result = "";
        String[] arr = kps.split(",");
        if (arr.length > 0) {
            String temp = "";
            for (int i = 0; i < arr.length; i++) {
                String kp_str = KPRecordUtil.kps_map.get(arr[i]);
                if (kp_str == null) {
                    if (AppConfig.DEBUG) {
                        Log.d("kp_debug", "kp:" + arr[i] + " is null.");
                    }
                } else {
                    if (temp.equals(""))
                        temp = kp_str;
                    else
                        temp = temp + "、" + kp_str;
                }
            }
            // result starts empty, so this simply returns the joined names.
            result = result + temp;
        }
        return result;
    }
}
