/*
 * Uploads a baby avatar file through OKHttpUtil and reduces the JSON reply to 1 on success or -1
 * otherwise.
 */
package com.lantelor.toylite.net;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户文件上传
 */
public class UserFilesTool {

    /**
     * 上传宝宝头像 dirPath + fileName (uid.jpg 或 uid_bbid.jpg)，在工作线程调用。
     *
     * @return 1 服务器返回 errno 0；否则 -1
     */
    public static int upload_bb_logo(int uid, int bbId, String dirPath, String fileName) {
        int suc = -1;
        // Only uid goes to the server; bbId is used only in the log line.
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("uid", String.valueOf(uid));
        try {
            String responseText = OKHttpUtil.upload(Constants.getBaseUrl_10080() + Constants.USER_PUT_PHP, rawParams, dirPath, fileName);
            LogUtil.record(Constants.TAG, "upload_bb_logo:" + bbId + "," + responseText);
            // A null or empty reply stays -1. A reply that is not JSON, or that has no int errno,
            // throws JSONException and also yields -1.
            if (responseText != null && !responseText.equals("")) {
                JSONObject obj = new JSONObject(responseText);
                if (obj.getInt("errno") == 0) {
                    suc = 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return suc;
    }
}
