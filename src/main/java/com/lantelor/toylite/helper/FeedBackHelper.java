/*
 * Keeps per-user feedback state: a last feedback time and an unread ("red") flag in shared
 * preferences, plus a cached feedback response held by TempDatUtil, which set_feedback stores and
 * getFeeBacks parses into FeedBack objects. One instance is shared through getInstance, and every
 * key ends with the user id so users do not overwrite each other.
 */
package com.lantelor.toylite.helper;

import android.content.Context;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.model.FeedBack;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.TempDatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackHelper {
    private static FeedBackHelper instance = null;
    private SharedPreferencesUtil sp = null;

    public static FeedBackHelper getInstance(Context mContext) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the shared instance
            // does not hold on to an activity.
            instance = new FeedBackHelper(mContext.getApplicationContext());
        }
        return instance;
    }

    private FeedBackHelper(Context mContext) {
        sp = new SharedPreferencesUtil(mContext);
    }

    public String get_last_feedback_time(int uid) {
        String feedback_time = sp.get("feedback_time_" + uid);

        // With no stored value a fixed default timestamp string is returned, so callers always get
        // a non-null time.
        if (feedback_time == null)
            feedback_time = "2016-01-01 0:0:0";

        return feedback_time;
    }

    public void set_last_feedback_time(int uid, String time) {
        sp.set("feedback_time_" + uid, time);
    }


    public boolean is_red_feedback(int uid) {
        String str = sp.get("feedback_red_" + uid);

        // Any stored value other than "0" counts as set, and a missing key counts as not set.
        return ((str != null) && (!str.equals("0")));
    }

    public void set_red_feedback(int uid, boolean b) {
        if (b)
            sp.set("feedback_red_" + uid, "1");
        else
            sp.set("feedback_red_" + uid, "0");
    }


    public List<FeedBack> getFeeBacks(int uid) {
        List<FeedBack> list = new ArrayList<>();

        String responseString = TempDatUtil.getInstance().get_feedback(uid);
        LogUtil.record(Constants.TAG, "getFeedBack:" + responseString);

        // A null or empty cache yields an empty list without any parsing.
        if (responseString == null || responseString.equals(""))
            return list;

        try {
            JSONObject jsonObject1;
            jsonObject1 = new JSONObject(responseString);
            int errno = jsonObject1.getInt("errno");
            // A non-zero errno skips the items and returns the empty list.
            if (errno == 0) {
                JSONArray array = jsonObject1.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    FeedBack feedBack = new FeedBack();

                    feedBack.setSid(item.getInt("sid"));
                    feedBack.setType(item.getInt("type"));
                    feedBack.setTxt(item.getString("txt"));
                    feedBack.setTime(item.getString("time"));

                    list.add(feedBack);
                }
            }
        } catch (JSONException e) {
            // A missing key or wrong-typed field stops the loop here; items added before it are
            // still returned.
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure while parsing leaves the list as collected so far
        }

        return list;
    }

    public void set_feedback(int uid, String responseString) {
        TempDatUtil.getInstance().set_feedback(uid, responseString);
    }
}
