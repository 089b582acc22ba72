/*
 * Runs the app's requests to its PHP backend on an AsyncTask worker thread and hands each reply to
 * registered listeners as a progress event. The caller passes a numeric request code as the first
 * string argument, followed by that request's arguments in a fixed order. doInBackground
 * dispatches on the code to one private method, which builds a GET query or a POST form, parses
 * the JSON reply and may store parts of it in the shared singletons ConfigDat, UserConfigDat,
 * TempDatUtil and CacheData. Results go out through publishProgress as an Object array: element 0
 * is the request code as a string and element 1 is a status string, mostly 1 for success, -1 for a
 * nonzero errno, -2 for unparsable JSON and -1004 for a network failure or empty body. Some
 * methods run further requests in the same run, so one execute can emit events under several
 * codes, and events published before a listener is added are not replayed to it.
 */
package com.lantelor.toylite.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.api.RefreshTokenAPI;
import com.lantelor.toylite.helper.CheckOffSellGoodsHelper;
import com.lantelor.toylite.helper.FeedBackHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.model.CouponList;
import com.lantelor.toylite.model.FeedBack;
import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Links;
import com.lantelor.toylite.model.Logistics;
import com.lantelor.toylite.model.MallItem;
import com.lantelor.toylite.model.MenuTab;
import com.lantelor.toylite.model.MyOrder;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.model.User;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.model.VipCard;
import com.lantelor.toylite.model.Writings;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.CharacterUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.LoginOkRequestUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * The generic types are String for the execute arguments, Object for progress values, which may be
 * strings, lists or other objects depending on the request, and String for the result, which
 * doInBackground sets to null on every path. The real output of the task is therefore the sequence
 * of publishProgress events, not the value that onPostExecute receives.
 */
public class HttpAsync extends AsyncTask<String, Object, String> {

    /**
     * Set once in the constructor to the application context. It is used for the package manager
     * in comm_visit, for SharedPreferencesUtil in record_bb_score and for FeedBackHelper in
     * getFeedBack, none of which need an Activity context.
     */
    private Context mContext;
    /**
     * Request codes. The caller passes one of these as a decimal string in params[0], and every
     * event published for that request carries the same code, again as a string, in values[0], so
     * listeners compare values[0] against String.valueOf of these constants. The numbers are
     * neither contiguous nor in order, but none repeats, and the switch in doInBackground depends
     * on that because duplicate case labels do not compile.
     */
    public static final int LOGIN_PHP = 1; // 用户登录
    public static final int SEND_CHECK_CODE_PHP = 2; // 发送验证码
    public static final int REGISTER_PHP = 3;// 注册
    public static final int RESETPWD_PHP = 4; // 重设密码
    public static final int SEND_FEEDBACK_PHP = 13; // 发送反馈
    public static final int LOGOUT_PHP = 14; // 退出登录
    public static final int IS_LOGIN = 15; // 是否登录
    public static final int GET_FEEDBACK_PHP = 19; // 获取反馈内容
    public static final int GET_NOTICE_PHP = 20; // 公告
    public static final int GET_MALL_SEARCH_PHP = 21; // 检索
    public static final int LIST_ORDER_PHP = 22; // 我的订单
    public static final int ORDER_INFO = 23;    // 订单详情
    public static final int CANCEL_ORDER_PHP = 24; // 取消订单
    public static final int CHECK_IS_LOGIN = 30;   //登录状态
    public static final int ADD_COUPON = 31;    // 添加优惠券
    public static final int LIST_COUPON = 32;   // 优惠券列表
    public static final int DEL_ORDER = 33;  // 删除订单
    public static final int GET_MALL_HOME_DATA = 34;    // 获取微商主页数据
    public static final int MALL_SEARCH_3_PHP = 35; // 检索
    public static final int SEARCH_BY_LABEL = 36;  // 按标签搜索
    public static final int ADD_CALL = 37;  // 添加静音时段
    public static final int LIST_CALL = 38;   //  静音时段列表
    public static final int DEL_CALL = 39;   // 删除静音时段
    public static final int EXPRESS_INFO_PHP = 40;  // 物流信息
    public static final int AUTO_COUPON_PHP = 41;   // 自动领取优惠券
    public static final int LIST_VIP_CARD = 42; // 获取可用的vip年卡
    public static final int BIND_CARD_PHP = 43;// 绑定vip年卡
    public static final int SHARE_CARD_PHP = 44;// 赠送vip年卡
    public static final int COMM_VISIT_PHP = 45;// 统计渠道信息
    public static final int RECORD_GOODS_EYESON_PHP = 46;// 商品分享出去记录
    /**
     * These codes fall numerically between the earlier ones. GET_VIDEO_LIST_BY_TAG and
     * GET_GAME_LIST_BY_TAG share one handler that branches on which of the two arrived, so a new
     * list type added to that handler needs both a constant here and a branch there.
     */
    public static final int GET_VIDEO_LIST_BY_TAG = 7; // 按分类的视频列表
    public static final int GET_GAME_LIST_BY_TAG = 8; // 按分类的游戏列表
    public static final int RECORD_BB_SCORE = 18; // 记录宝宝成绩
    public static final int GET_RELATION_LIST = 25; // 家庭成员列表
    public static final int CREATE_INVITE_CODE = 26; // 生成邀请码
    public static final int DELETE_RELATION = 27; // 删除家庭成员
    public static final int CONFIRM_INVITE_CODE = 28; // 使用邀请码加入宝宝圈
    public static final int VIDEO_LIST = 29; // 儿童模式视频更新列表

    /**
     * The listeners to notify. Because it is a HashSet, adding the same listener twice still
     * delivers each event to it once, and the order in which listeners are called is not fixed.
     * onProgressUpdate iterates it on the main thread, and a HashSet changed by another thread
     * during that iteration can throw ConcurrentModificationException.
     */
    private Set<OnHttpAsyncCallBackListener> set = new HashSet<OnHttpAsyncCallBackListener>();

    /**
     * Only the application context is kept, so a task that is still running after an Activity
     * closes does not keep that Activity reachable. A null context throws NullPointerException
     * here, before the task can be executed.
     */
    public HttpAsync(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Runs on the AsyncTask worker thread. params[0] is the request code and the remaining strings
     * are arguments whose meaning depends on that code. Numeric arguments are parsed here, so a
     * non-numeric code or argument throws NumberFormatException out of the task. Missing arguments
     * throw ArrayIndexOutOfBoundsException. A code that matches no case does nothing and publishes
     * no event, and the method returns null on every path.
     */
    @Override
    protected String doInBackground(String... params) {
        int http_async_type = Integer.parseInt(params[0]);
        switch (http_async_type) {
            // Arguments for login: [1] is the login type, where 1 means the password is MD5-hashed
            // before it is sent and other types send [3] unchanged; [2] is the account; [3] is the
            // password or credential; [4] is the auto-login flag as 0 or 1. For example,
            // execute("1", "1", "user", "pw", "0") performs a password login.
            case LOGIN_PHP: {
                int login_type = Integer.parseInt(params[1]);
                String acc = params[2];
                String pwd = params[3];
                int isAutoLogin = Integer.parseInt(params[4]);
                login(login_type, acc, pwd, isAutoLogin);
            }
            break;
            // [1] is the phone number that receives the code. The request is signed with a random
            // key in sendCheckCodePhp, so the caller supplies nothing beyond the number.
            case SEND_CHECK_CODE_PHP: {
                String phonenum = params[1];
                sendCheckCodePhp(phonenum);
            }
            break;
            // Arguments for registration: [1] is the register type as an int string, [2] the
            // account, [3] the password and [4] the check code the user received. All four are
            // sent in one Base64 JSON payload.
            case REGISTER_PHP: {
                int register_type = Integer.parseInt(params[1]);
                String rgAcc = params[2];
                String rgPwd = params[3];
                String rgCheck = params[4];
                register(register_type, rgAcc, rgPwd, rgCheck);
            }
            break;
            // [1] is the phone number, which is sent as the account, [2] the new password and [3]
            // the check code. The new password is sent as given; unlike a type 1 login, it is not
            // hashed first.
            case RESETPWD_PHP: {
                String phonenumber = params[1];
                String password = params[2];
                String check = params[3];
                resetpwd(phonenumber, password, check);
            }
            break;
            // [1] is the uid as an int string. [2] to [7] are the app version, the question text,
            // the baby name, the gender, the birthday and the contact. The gender must be numeric
            // because sendFeedBack parses it with Integer.valueOf.
            case SEND_FEEDBACK_PHP: {
                int uid = Integer.parseInt(params[1]);
                String version = params[2];
                String quest = params[3];
                String bbname = params[4];
                String gender = params[5];
                String birthday = params[6];
                String contact = params[7];
                sendFeedBack(uid, version, quest, bbname, gender, birthday, contact);
            }
            break;
            case LOGOUT_PHP: {
                logout();
            }
            break;
            // IS_LOGIN does not ask the server about the session. It goes straight to a silent
            // re-login with the stored credentials, and that re-login reports under LOGIN_PHP.
            case IS_LOGIN: {
                auto_login();
            }
            break;
            case GET_FEEDBACK_PHP: {
                getFeedBack();
            }
            break;
            case GET_NOTICE_PHP: {
                getNotice();
            }
            break;
            case GET_MALL_SEARCH_PHP: {
                String search_key = params[1];
                int page = Integer.parseInt(params[2]);
                int pagesize = Integer.parseInt(params[3]);
                getMallSearch(search_key, page, pagesize);
            }
            break;
            // This uid is declared at switch level rather than inside braces, so it stays in scope
            // for the cases below, and ORDER_INFO and CANCEL_ORDER_PHP assign it rather than
            // declaring it again. The uid in the SEND_FEEDBACK_PHP block lives inside its own
            // braces, so the two names do not clash.
            case LIST_ORDER_PHP:
                int uid = ConfigDat.getInstance().getUid();
                get_my_order(uid);
                break;
            case ORDER_INFO:
                uid = ConfigDat.getInstance().getUid();
                String payid = params[1];
                order_info(uid, payid);
                break;
            case CANCEL_ORDER_PHP:
                uid = ConfigDat.getInstance().getUid();
                String cancel_order_id = params[1];
                cancel_order(uid, cancel_order_id);
                break;
            // isLogin checks the session on the server and re-logs in when errno is nonzero. Its
            // events carry IS_LOGIN, not CHECK_IS_LOGIN, in values[0], so a listener for this
            // request must match IS_LOGIN.
            case CHECK_IS_LOGIN:
                isLogin();
                break;
            case ADD_COUPON: {
                String coupon = params[1];
                add_coupon(coupon);
            }
            break;
            case LIST_COUPON: {
                list_coupon();
            }
            break;
            case DEL_ORDER:
                String pay_id = params[1];
                del_order(pay_id);
                break;
            // [1] is the tag id, [2] the page and [3] the page size. Tag 0 with page 1 also
            // fetches the advert list into the cache before the shelves are loaded; see
            // get_mall_home_data.
            case GET_MALL_HOME_DATA: {
                int tag_id = Integer.parseInt(params[1]);
                int page = Integer.parseInt(params[2]);
                int pagesize = Integer.parseInt(params[3]);
                get_mall_home_data(tag_id, page, pagesize);
            }
            break;
            case MALL_SEARCH_3_PHP: {
                String keyword = params[1];
                get_mall_search(keyword);
            }
            break;
            // Integer.valueOf returns an Integer that is unboxed into sort. A non-numeric sort
            // string throws NumberFormatException out of the task before any request is made.
            case SEARCH_BY_LABEL:
                String label = params[1];
                int sort = Integer.valueOf(params[2]);
                get_search_by_label(label, sort);
                break;

            // Arguments for a quiet period: [1] text, [2] valid date, [3] comma-separated times,
            // [4] mode, [5] repeat mode and [6] del_event_id. del_event_id is 0 for a new entry,
            // or the id of an existing entry that add_call deletes before adding the new one,
            // which turns the pair into an edit.
            case ADD_CALL: {
                String txt = params[1];
                String valid_date = params[2];
                String date_times = params[3];
                int mode = Integer.valueOf(params[4]);
                int repeat_mode = Integer.valueOf(params[5]);
                int del_event_id = Integer.valueOf(params[6]);
                add_call(txt, valid_date, date_times, mode, repeat_mode, del_event_id);
            }
            break;
            case LIST_CALL: {
                list_call();
            }
            break;
            case DEL_CALL: {
                int event_id = Integer.valueOf(params[1]);
                del_call(event_id);
            }
            break;
            // Tracking numbers and carrier types arrive as two comma-separated strings and are
            // paired by index. For example, "A1,B2" with "t1,t2" queries A1 with t1 and then B2
            // with t2. The type list must have at least as many entries as the number list, or
            // get_express_info reads past the end of type_arr.
            case EXPRESS_INFO_PHP: {
                String nu_str = params[1];
                String type_str = params[2];
                String[] nu_arr = nu_str.split(",");
                String[] type_arr = type_str.split(",");
                get_express_info(nu_arr, type_arr);
            }
            break;
            // [1] is the coupon type. [2] is an order id that is sent only when it is non-empty,
            // so passing "" claims a coupon that is not tied to an order.
            case AUTO_COUPON_PHP: {
                String coupon_type = params[1];
                String order_id = params[2];
                auto_coupon(coupon_type, order_id);
            }
            break;
            case LIST_VIP_CARD: {
                get_vip_card();
            }
            break;
            case BIND_CARD_PHP: {
                String card_id = params[1];
                String card_pwd = params[2];
                bind_vip_card(card_id, card_pwd);
            }
            break;
            case SHARE_CARD_PHP: {
                String cardid = params[1];
                String blessing = params[2];
                share_vip_card(cardid, blessing);
            }
            break;
            case COMM_VISIT_PHP:{
               comm_visit();
            }
            break;
            case RECORD_GOODS_EYESON_PHP:{
                String goods_id = params[1];
                record_goods_eyeson(goods_id);
            }
            break;
            // Both list codes share this block, and http_async_type is passed on so
            // get_list_by_tag can choose the endpoint, the item class and the cache key, and can
            // echo the right code back to listeners.
            case GET_VIDEO_LIST_BY_TAG:
            case GET_GAME_LIST_BY_TAG: {
                int tag = Integer.parseInt(params[1]);
                int page = Integer.parseInt(params[2]);
                int pagesize = Integer.parseInt(params[3]);
                get_list_by_tag(http_async_type, tag, page, pagesize);
            }
            break;
            case RECORD_BB_SCORE: {
                record_bb_score();
            }
            break;
            case GET_RELATION_LIST: {
                get_relation_list();
            }
            break;
            // [1] is the relation and [2] the relation nickname for the family member to be
            // invited. Both are sent as plain form fields, and the server's invite code comes back
            // as values[2] on success.
            case CREATE_INVITE_CODE: {
                String relat = params[1];
                String relat_nick = params[2];
                create_invite_code(relat, relat_nick);
            }
            break;
            case DELETE_RELATION: {
                String fid = params[1];
                delete_relation(fid);
            }
            break;
            case CONFIRM_INVITE_CODE: {
                String code = params[1];
                confirm_invite_code(code);
            }
            break;
            case VIDEO_LIST: {
                get_video_list();
            }
            break;
        }
        return null;
    }

    // 视频(7)、游戏(8)分类列表，第一页缓存到 CacheData
    private void get_list_by_tag(int type, int tag, int page, int pagesize) {
        // Any type other than GET_VIDEO_LIST_BY_TAG falls through to the game endpoint, and the
        // same comparison later selects the item class and the cache prefix, so all three choices
        // stay consistent.
        String php = (GET_VIDEO_LIST_BY_TAG == type) ? Constants.GET_VIDEO_LIST_BY_TAG_PHP : Constants.GET_GAME_LIST_BY_TAG_PHP;
        String url_format = Constants.getBaseUrl_10080() + php + "?tag=%s&page=%s&pagesize=%s";
        // The values are formatted into the query with %s. For example, tag 3, page 1 and pagesize
        // 20 give "...?tag=3&page=1&pagesize=20".
        String url = String.format(url_format, tag, page, pagesize);
        try {
            String responseString  = OKHttpUtil.get(url);
            // An empty or null body and an IOException from OKHttpUtil are both reported as -1004,
            // so listeners cannot tell a dropped connection from a blank reply.
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(type), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "get_list_by_tag:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // Required fields are read with getInt or getString, so one item that
                        // lacks tvid, episodeid, name or id throws JSONException and the whole
                        // page is reported as -2. Optional fields use optInt or optString, which
                        // give 0 or an empty string when the field is absent.
                        JSONArray items = json.getJSONArray("items");
                        List<Object> list = new ArrayList<Object>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            if (GET_VIDEO_LIST_BY_TAG == type) {
                                VideoItem videoItem = new VideoItem();
                                videoItem.setTvid(item.getInt("tvid"));
                                videoItem.setEpisodeid(item.getInt("episodeid"));
                                videoItem.setName(item.getString("name"));
                                videoItem.setBonus(item.optInt("bonus"));
                                videoItem.setKps(item.optString("kps"));
                                videoItem.setSeq(item.optInt("seq"));
                                videoItem.setScore(item.optInt("score"));
                                videoItem.setCost(item.optInt("cost"));
                                // When an item carries no tag of its own, it takes the tag that
                                // was requested, so a VideoItem always has a usable tag for the
                                // caller.
                                videoItem.setTag(item.optInt("tag", tag));
                                list.add(videoItem);
                            } else {
                                GameItem gameItem = new GameItem();
                                gameItem.setId(item.getInt("id"));
                                gameItem.setName(item.getString("name"));
                                gameItem.setBonus(item.optInt("bonus"));
                                list.add(gameItem);
                            }
                        }
                        if (1 == page) {
                            // The key is the type prefix followed by the tag number, for example
                            // CacheData.VIDEOS_TAG + 5 for video tag 5. The raw response text is
                            // stored, not the parsed list, so a reader of the cache has to parse
                            // it again.
                            String key = ((GET_VIDEO_LIST_BY_TAG == type) ? CacheData.VIDEOS_TAG : CacheData.GAMES_TAG) + tag;
                            CacheData.getInstance().set(key, responseString);
                        }
                        // On success values[2] is a List<Object> that holds only VideoItem or only
                        // GameItem instances, in server order, depending on which code was
                        // requested.
                        publishProgress(String.valueOf(type), String.valueOf(1), list);
                    } else {
                        publishProgress(String.valueOf(type), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(type), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(type), String.valueOf(-1004));
        }
    }

    // 儿童模式视频列表，有变化时更新缓存并返回 is_refresh 为 1
    private void get_video_list() {
        try {
            // Asks for the children's-mode video list; it takes no arguments, and listeners only
            // learn whether the cached copy changed, never the list itself.
            String responseString  = OKHttpUtil.get(Constants.getBaseUrl_10080() + Constants.VIDEO_LIST_PHP);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(VIDEO_LIST), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "get_video_list:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        int is_refresh = 0;
                        // The raw reply is compared as text with the cached copy. On the first
                        // fetch the cache holds nothing, equals(null) is false, and is_refresh
                        // becomes 1. An identical reply leaves the cache alone and reports 0.
                        if (!responseString.equals(CacheData.getInstance().get(CacheData.VIDEO_LIST))) {
                            CacheData.getInstance().set(CacheData.VIDEO_LIST, responseString);
                            is_refresh = 1;
                        }
                        // values[2] is "1" when the cache was just replaced and "0" when the reply
                        // matched it, so a listener reloads its list only on "1".
                        publishProgress(String.valueOf(VIDEO_LIST), String.valueOf(1), String.valueOf(is_refresh));
                    } else {
                        publishProgress(String.valueOf(VIDEO_LIST), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(VIDEO_LIST), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(VIDEO_LIST), String.valueOf(-1004));
        }
    }

    // 上传当前宝宝的成绩，返回超过的百分比 surpass (WebViewAPI.get_p_max 读取)
    private void record_bb_score() {
        // With no logged-in user the method returns without a request and without publishing
        // anything, so a listener waiting for RECORD_BB_SCORE gets no event at all.
        int uid = ConfigDat.getInstance().getUid();
        if (uid <= 0) {
            return;
        }
        // The scores are not passed in by the caller. They come from the stored object of the
        // currently selected baby, which is wrapped in a UserBaby together with its id.
        int bbid = UserInfoUtil.getInstance().getCurrentBB();
        UserBaby baby = new UserBaby(UserInfoUtil.getInstance().getBBobjInList(bbid), bbid);
        // The overall score and the five p_ subject values are sent as decimal strings alongside
        // uid and bb_id, all as one POST form.
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid", String.valueOf(uid));
        rawParams.put("bb_id", String.valueOf(bbid));
        rawParams.put("score", String.valueOf(baby.getScore()));
        rawParams.put("p_math", String.valueOf(baby.getP_math()));
        rawParams.put("p_lang", String.valueOf(baby.getP_lang()));
        rawParams.put("p_arts", String.valueOf(baby.getP_arts()));
        rawParams.put("p_music", String.valueOf(baby.getP_music()));
        rawParams.put("p_usual", String.valueOf(baby.getP_usual()));
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080() + Constants.RECORD_BB_SCORE_PHP, rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(RECORD_BB_SCORE), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "record_bb_score:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // surpass is optional. When it is present it is stored per user and baby,
                        // for example under "record_bb_score_42_7" for uid 42 and baby 7. Success
                        // is published whether or not it was present.
                        if (json.has("surpass") && !json.isNull("surpass")) {
                            new SharedPreferencesUtil(mContext).set("record_bb_score_" + uid + "_" + bbid, json.getString("surpass"));
                        }
                        publishProgress(String.valueOf(RECORD_BB_SCORE), String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(RECORD_BB_SCORE), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(RECORD_BB_SCORE), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(RECORD_BB_SCORE), String.valueOf(-1004));
        }
    }

    // 家庭成员列表，原样存入 TempDatUtil (InviteMembersHelper.get_relation_list 解析)
    private void get_relation_list() {
        int uid = ConfigDat.getInstance().getUid();
        // The same uid fills both uid and parent_id. For example, uid 42 gives
        // "?uid=42&parent_id=42".
        String url_format = Constants.getBaseUrl_10080() + Constants.GET_RELATION_LIST_PHP + "?uid=%s&parent_id=%s";
        String url = String.format(url_format, uid, uid);
        try {
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(GET_RELATION_LIST), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "get_relation_list:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // The raw reply is stored under the uid before the success event is
                        // published, so a listener can read the fresh relation list from
                        // TempDatUtil as soon as it sees status 1.
                        TempDatUtil.getInstance().set_relation_list(uid, responseString);
                        publishProgress(String.valueOf(GET_RELATION_LIST), String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(GET_RELATION_LIST), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(GET_RELATION_LIST), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(GET_RELATION_LIST), String.valueOf(-1004));
        }
    }

    // 生成邀请码，成功时第三个参数为邀请码
    private void create_invite_code(String relat, String relat_nick) {
        // The uid is read from ConfigDat here rather than passed in, so it reflects whoever is
        // logged in when the task runs.
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid", String.valueOf(ConfigDat.getInstance().getUid()));
        rawParams.put("relat", relat);
        rawParams.put("relat_nick", relat_nick);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080() + Constants.CREATE_INVITE_CODE_PHP, rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(CREATE_INVITE_CODE), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "create_invite_code:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // values[2] is the invite code. A success reply without a "code" field
                        // throws JSONException, and then only -2 is published.
                        publishProgress(String.valueOf(CREATE_INVITE_CODE), String.valueOf(1), json.getString("code"));
                    } else {
                        publishProgress(String.valueOf(CREATE_INVITE_CODE), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(CREATE_INVITE_CODE), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(CREATE_INVITE_CODE), String.valueOf(-1004));
        }
    }

    private void delete_relation(String fid) {
        // The caller's fid is sent as relat_uid. The request and the result reporting are shared
        // with confirm_invite_code through post_relation.
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid", String.valueOf(ConfigDat.getInstance().getUid()));
        rawParams.put("relat_uid", fid);
        post_relation(DELETE_RELATION, Constants.DELETE_RELATION_PHP, rawParams);
    }

    private void confirm_invite_code(String code) {
        // The code entered by the user is sent with the current uid. Only the status reaches
        // listeners; no relation data is stored here.
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid", String.valueOf(ConfigDat.getInstance().getUid()));
        rawParams.put("code", code);
        post_relation(CONFIRM_INVITE_CODE, Constants.CONFIRM_INVITE_CODE_PHP, rawParams);
    }

    // 删除成员(27)、使用邀请码(28)：只返回结果与 errno
    private void post_relation(int type, String php, Map<String, String> rawParams) {
        // Shared POST handler for requests that report only a status. Success publishes just 1, a
        // nonzero errno adds it as values[2], and no field of the reply other than errno is read.
        // The endpoint path doubles as the log label.
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080() + php, rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(type), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, php + ":" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        publishProgress(String.valueOf(type), String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(type), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(type), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(type), String.valueOf(-1004));
        }
    }

    private void record_goods_eyeson(String goods_id) {
        // Publishes no event whatever happens, so the caller gets no confirmation. is_share is
        // always "1", and goods_id is sent exactly as the caller passed it.
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("is_share", "1");
        rawParams.put("goods_id", goods_id);
        rawParams.put("uid",String.valueOf(ConfigDat.getInstance().getUid()));
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/mall/record_goods_eyeson.php", rawParams);
            LogUtil.record(Constants.TAG, "record_goods_eyeson:" + responseString);
            if (!responseString.equals("")) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void comm_visit(){
        // The guest id is created only when TempDatUtil has none, and then stored, so later calls
        // send the same id.
        String guest_id = TempDatUtil.getInstance().get("guest_id");
        LogUtil.record(Constants.TAG, "guest_id:" + guest_id);
        if(guest_id == null || guest_id.equals("")){
            // The seed is the current Unix time in seconds joined with a random number from 0 to
            // 999, and its MD5 becomes the id. For example, seconds 1234 and random 56 hash the
            // string "123456". If MD5 is unavailable, the id stays empty or null and is still
            // sent.
            long time_str = System.currentTimeMillis() / 1000;
            Random random = new Random();
            int random_num = random.nextInt(1000);
            try {
                guest_id = User.getMD5("" + time_str + random_num);
                LogUtil.record(Constants.TAG, "save guest_id:" + guest_id);
                TempDatUtil.getInstance().set("guest_id",guest_id);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // This literal is used when the package manager cannot find the app's own package.
        String channel = "lantelor";

        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo info = null;
        try {
            // GET_META_DATA is needed for info.metaData to be filled in. The channel then comes
            // from the manifest meta-data key named in the call.
            info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");
            LogUtil.record(Constants.TAG, "channel:" + channel);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("guest_id", guest_id);
        rawParams.put("channel", channel);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/comm/visit.php", rawParams);
            LogUtil.record(Constants.TAG, "comm_visit:" + responseString);
            if (responseString == null || responseString.equals("")) {

            }else{
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    // Only a zero errno records today's date, formatted yyyy-MM-dd, as guest_date
                    // in TempDatUtil. Nothing is published for this request in any case.
                    if (errno == 0) {
                        String now_date = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
                        TempDatUtil.getInstance().set("guest_date",now_date);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void share_vip_card(String card_id, String blessing) {
        // Nothing is sent and nothing is published when no user is logged in, so a listener
        // waiting for SHARE_CARD_PHP gets no event.
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0) {
            JSONObject jObject = new JSONObject();
            try {
                // uid goes in as a string here, whereas add_coupon puts it in as a number; the
                // JSON types differ between the two payloads.
                jObject.put("uid", String.valueOf(uid));
                jObject.put("card_id", card_id);
                jObject.put("blessing", blessing);
            } catch (JSONException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(SHARE_CARD_PHP),String.valueOf(-2));
                return;
            }
            // The JSON payload travels Base64-encoded in the single form field "info".
            // Base64.DEFAULT output ends with a line break, which is sent inside the field as
            // well.
            String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
            Map<String, String> rawParams = new HashMap<>();
            rawParams.put("info", infoStr);
            try {
                String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/card/share_card.php", rawParams);
                if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(SHARE_CARD_PHP),String.valueOf( -1004));
                } else {
                    LogUtil.record(Constants.TAG, "share_vip_card:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            String share_key = "";
                            // share_key falls back to an empty string when it is absent or null,
                            // so values[2] is never null on success.
                            if (json.has("share_key") && !json.isNull("share_key")) {
                                share_key = json.getString("share_key");
                            }
                            publishProgress(String.valueOf(SHARE_CARD_PHP),String.valueOf(1), share_key);
                        } else {
                            // On failure values[2] is errno and values[3] is the server message.
                            // If errMsg is missing, getString throws before this publish, and
                            // listeners get only -2.
                            publishProgress(String.valueOf(SHARE_CARD_PHP),String.valueOf(-1), String.valueOf(errno), json.getString("errMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(SHARE_CARD_PHP),String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(SHARE_CARD_PHP),String.valueOf(-1004));
            }
        }
    }

    private void bind_vip_card(String card_id, String card_pwd) {
        // Works like share_vip_card: nothing is sent and nothing is published for a logged-out
        // user, and the card id and password travel inside the Base64 "info" payload.
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0) {
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("uid", String.valueOf(uid));
                jObject.put("card_id", card_id);
                jObject.put("card_pwd", card_pwd);
            } catch (JSONException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(BIND_CARD_PHP),String.valueOf(-2));
                return;
            }
            String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
            Map<String, String> rawParams = new HashMap<>();
            rawParams.put("info", infoStr);
            try {
                String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/card/bind_card.php", rawParams);
                if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(BIND_CARD_PHP),String.valueOf( -1004));
                } else {
                    LogUtil.record(Constants.TAG, "bind_vip_card:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            publishProgress(String.valueOf(BIND_CARD_PHP),String.valueOf(1));
                        } else {
                            // On failure values[3] holds the server's errMsg for display. A reply
                            // that has no errMsg turns into a -2 event instead.
                            publishProgress(String.valueOf(BIND_CARD_PHP),String.valueOf(-1), String.valueOf(errno), json.getString("errMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(BIND_CARD_PHP),String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(BIND_CARD_PHP),String.valueOf(-1004));
            }
        }
    }

    //LIST_VIP_CARD
    private void get_vip_card() {
        // The list is created before the uid check so that the logged-out path can publish it
        // empty.
        List<VipCard> list = new ArrayList<VipCard>();
        int uid = ConfigDat.getInstance().getUid();
        // A logged-out user receives a success event with an empty list instead of an error, so
        // the UI can show no cards without treating it as a failure.
        if (uid <= 0) {
            publishProgress(String.valueOf(LIST_VIP_CARD),String.valueOf(1),list);
            return;
        }
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid", String.valueOf(uid));
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/card/list_card.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(LIST_VIP_CARD),String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "get_vip_card:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // vmoney is required in the reply. newInstance(uid) runs before
                        // getInstance so the balance is written to this user's UserConfigDat and
                        // not to another user's.
                        int vmoney = json.getInt("vmoney");//VIP,余额
                        UserConfigDat.newInstance(uid);
                        UserConfigDat.getInstance().set_vmoney(vmoney);

                        JSONArray jsonArray = json.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            int status = item.getInt("card_status");
                            // Only cards with card_status 2 or 3 reach the list. Cards with any
                            // other status are read and skipped.
                            if(2 == status || 3 == status) {
                                VipCard vipCard = new VipCard();
                                vipCard.setCard_id(item.getString("card_id"));
                                vipCard.setCard_pwd(item.getString("card_pwd"));
                                vipCard.setCard_status(status);
                                vipCard.setFee(item.getInt("fee"));
                                list.add(vipCard);
                            }
                        }
                        // values[2] is a List<VipCard>, which may be empty when no card has status
                        // 2 or 3.
                        publishProgress(String.valueOf(LIST_VIP_CARD),String.valueOf(1),list);
                    } else {
                        publishProgress(String.valueOf(LIST_VIP_CARD),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(LIST_VIP_CARD),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(LIST_VIP_CARD),String.valueOf(-1004));
        }
    }

    private void auto_coupon(String coupon_type, String order_id) {
        // Nothing is sent and nothing is published for a logged-out user. order_id is sent only
        // when TextUtils.isEmpty reports it non-empty, so both null and "" omit it.
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0) {
            Map<String, String> rawParams = new HashMap<>();
            rawParams.put("uid", String.valueOf(uid));
            rawParams.put("coupon_type",coupon_type);
            if(!TextUtils.isEmpty( order_id)) {
                rawParams.put("order_id", order_id);
            }
            try {
                String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/mall/auto_coupon.php", rawParams);
                if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(AUTO_COUPON_PHP),String.valueOf( -1004));
                } else {
                    LogUtil.record(Constants.TAG, "auto_coupon:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            // On success the coupon list is reloaded in the same run, so listeners
                            // get AUTO_COUPON_PHP with status 1 and then LIST_COUPON events, and
                            // the expiry flag in list_coupon is re-evaluated.
                            publishProgress(String.valueOf(AUTO_COUPON_PHP),String.valueOf(1));
                            list_coupon();
                        } else {
                            publishProgress(String.valueOf(AUTO_COUPON_PHP),String.valueOf(-1), String.valueOf(errno));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(AUTO_COUPON_PHP),String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(AUTO_COUPON_PHP),String.valueOf(-1004));
            }
        }
    }

    private void get_express_info(String[] nu_arr, String[] type_arr) {
        // Stays true only if every tracking number succeeds. The first failure publishes its own
        // status, sets it false and leaves the loop, so partial results are dropped rather than
        // reported.
        boolean is_suc = true;
        List<Logistics> Logistics_arr = new ArrayList<Logistics>();
        for (int i = 0; i < nu_arr.length; i++) {
            try {
                String url_format = Constants.getBaseUrl_10080()+"itf/mall/express_info.php?nu=%s&type=%s";
                // One GET per tracking number, for example "...?nu=A1&type=t1". The requests run
                // one after another, so the total wait grows with the number of entries.
                String url = String.format(url_format, nu_arr[i], type_arr[i]);
                LogUtil.record(Constants.TAG, "get_express_info url:" + url);
                String responseString  = OKHttpUtil.get(url);
                if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(EXPRESS_INFO_PHP),String.valueOf( -1004));
                    is_suc = false;
                    break;
                } else {
                    LogUtil.record(Constants.TAG, "get_express_info:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            Logistics logistics = new Logistics();
                            logistics.setNumber(json.getString("number"));

                            // The type is taken from the request, not from the reply, so each
                            // Logistics keeps the carrier code the caller asked with.
                            logistics.setType(type_arr[i]);
                            logistics.setDeliverystatus(json.getInt("deliverystatus"));
                            logistics.setTel(json.getString("tel"));
                            logistics.setName(json.getString("name"));
                            // time_list and content_list are filled in the same loop, so entry k
                            // of each describes the same tracking step, in the order the server
                            // lists them.
                            List<String> time_list  = new ArrayList<String>();
                            List<String> content_list  = new ArrayList<String>();
                            JSONArray jArray = json.getJSONArray("list");
                            for (int k = 0; k < jArray.length(); k++) {
                                JSONObject item = jArray.getJSONObject(k);
                                time_list.add(item.getString("time"));
                                content_list.add(item.getString("status"));
                            }
                            logistics.setTime_list(time_list);
                            logistics.setContent_list(content_list);

                            Logistics_arr.add(logistics);
                        } else {
                            publishProgress(String.valueOf(EXPRESS_INFO_PHP),String.valueOf(-1), String.valueOf(errno));
                            is_suc = false;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(EXPRESS_INFO_PHP),String.valueOf(-2));
                        is_suc = false;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(EXPRESS_INFO_PHP),String.valueOf(-1004));
                is_suc = false;
                break;
            }
        }
        // Only an unbroken run publishes success, with values[2] being a List<Logistics> in the
        // same order as nu_arr. After a failure the loop has already published exactly one error
        // event.
        if(is_suc){
            publishProgress(String.valueOf(EXPRESS_INFO_PHP),String.valueOf(1),Logistics_arr);
        }
    }

    private void del_call(int event_id) {
        // Both fields are sent as decimal strings. The event id is the one the server returned in
        // the call list that list_call stores.
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid",String.valueOf(ConfigDat.getInstance().getUid()));
        rawParams.put("event_id", String.valueOf(event_id));
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/user/del_call.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(DEL_CALL),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "del_call:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // The list is refreshed before DEL_CALL success is published, so listeners
                        // receive a LIST_CALL event first and see the updated list in
                        // UserConfigDat when DEL_CALL arrives.
                        list_call();
                        publishProgress(String.valueOf(DEL_CALL),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(DEL_CALL),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(DEL_CALL),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(DEL_CALL),String.valueOf(-1004));
        }
    }

    private void list_call() {
        String url_format = Constants.getBaseUrl_10080()+"itf/user/list_call.php?uid=%s";
        // uid is formatted into the query, for example "...list_call.php?uid=42".
        String url = String.format(url_format, ConfigDat.getInstance().getUid());
        try {
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(LIST_CALL),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "list_call:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // newInstance(uid) runs before getInstance so the raw list is stored for
                        // the current user. Listeners then read it from UserConfigDat, because the
                        // success event carries no data.
                        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
                        UserConfigDat.getInstance().set_user_call(responseString);
                        publishProgress(String.valueOf(LIST_CALL),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(LIST_CALL),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(LIST_CALL),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(LIST_CALL),String.valueOf(-1004));
        }
    }


    private void add_call(String txt,
                          String valid_date,
                          String date_times,
                          int mode,
                          int repeat_mode, int del_event_id) {
        // A nonzero del_event_id first deletes the old entry, which publishes its own DEL_CALL and
        // LIST_CALL events, and then adds the new one. An edit therefore emits several events
        // before ADD_CALL.
        if (del_event_id != 0) {
            del_call(del_event_id);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", ConfigDat.getInstance().getUid());
            jsonObject.put("txt", txt);
            jsonObject.put("valid_date", valid_date);
            // The comma-separated times become a JSON array of strings. For example, "08:00,12:30"
            // becomes ["08:00","12:30"]. A string with no comma becomes a one-element array.
            String[] arr_date_times = date_times.split(",");
            JSONArray jArray = new JSONArray();
            for (String date : arr_date_times) {
                jArray.put(date);
            }
            jsonObject.put("date_times", jArray);
            jsonObject.put("mode", mode);
            jsonObject.put("repeat_mode", repeat_mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Like the other JSON requests, the payload is Base64-encoded and sent as the single form
        // field "info".
        String infoStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);

        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/user/add_call.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(ADD_CALL),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "add_call:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // The list is refreshed before ADD_CALL success is published, so the
                        // stored list is already current when listeners handle status 1.
                        list_call();
                        publishProgress(String.valueOf(ADD_CALL),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(ADD_CALL),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(ADD_CALL),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(ADD_CALL),String.valueOf(-1004));
        }
    }
    private void get_search_by_label(String label, int sort) {
        String url_format = Constants.getBaseUrl_10080()+"itf/mall/search_by_label.php?label=%s&sort=%s";
        // The label and the sort order are formatted into the query as given, for example label
        // "x" with sort 2 gives "...?label=x&sort=2".
        String url = String.format(url_format, label,sort);
        try {
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(SEARCH_BY_LABEL),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "get_search_by_label:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        List<Shelf> shelfs = new ArrayList<Shelf>();
                        JSONArray jArray = json.getJSONArray("items");
                        // Items are packed two per shelf because the loop body advances i a second
                        // time. With three items A, B and C, the first shelf holds A and B, the
                        // second holds C with no second goods, and the loop ends.
                        for (int i = 0; i < jArray.length(); i++) {
                            Shelf shelf = new Shelf();
                            // Search shelves carry no colour from the server, so every shelf gets
                            // the same default bg_color that get_shelf_list uses when jsondata has
                            // none.
                            shelf.setBg_color("f6f7f8");

                            JSONObject item = jArray.getJSONObject(i);
                            long id = Long.parseLong(item.getString("id"));
                            String name = item.getString("name");
                            // id, grateful, price and price_now arrive as strings and are parsed
                            // here. Any of them missing makes getString throw, and the whole
                            // search is reported as -2.
                            int gratefule  = Integer.valueOf(item.getString("grateful"));
                            int price = Integer.parseInt(item.getString("price"));
                            int price_now = Integer.parseInt(item.getString("price_now"));

                            shelf.setGoodsid1(id);
                            Goods goods1 = new Goods();
                            goods1.setId(id);
                            goods1.setName(name);
                            goods1.setPrice(price);
                            goods1.setPrice_now(price_now);
                            goods1.setGratefule(gratefule);
                            shelf.setGoods1(goods1);

                            i++;
                            if (i< jArray.length()){
                                JSONObject item2 = jArray.getJSONObject(i);
                                id = Long.parseLong(item2.getString("id"));
                                name = item2.getString("name");
                                gratefule  = Integer.parseInt(item2.getString("grateful"));
                                price = Integer.parseInt(item2.getString("price"));
                                price_now = Integer.parseInt(item2.getString("price_now"));

                                shelf.setGoodsid1(id);
                                Goods goods2 = new Goods();
                                goods2.setId(id);
                                goods2.setName(name);
                                goods2.setPrice(price);
                                goods2.setPrice_now(price_now);
                                goods2.setGratefule(gratefule);

                                shelf.setGoods2(goods2);
                            }else{
                                // An odd item count leaves the last shelf with goods2 set to null,
                                // so code that shows shelves must handle a single-goods row.
                                shelf.setGoods2(null);
                            }
                            // Type 4 is the same code get_shelf_list gives to a row of two goods,
                            // so search results share one shelf layout with the mall page.
                            shelf.setType(4);
                            shelfs.add(shelf);
                        }
                        // guess is optional. When it is absent or null, values[3] is an empty list
                        // rather than null.
                        List<Shelf> guesses = new ArrayList<Shelf>();
                        if(json.has("guess") && !json.isNull("guess")) {
                            JSONArray jArray1 = json.getJSONArray("guess");
                            for (int i = 0; i < jArray1.length(); i++) {
                                Shelf shelf = new Shelf();
                                shelf.setBg_color("f6f7f8");

                                JSONObject item = jArray1.getJSONObject(i);
                                long id = Long.parseLong(item.getString("id"));
                                String name = item.getString("name");
                                int gratefule = Integer.valueOf(item.getString("grateful"));
                                int price = Integer.parseInt(item.getString("price"));
                                int price_now = Integer.parseInt(item.getString("price_now"));

                                shelf.setGoodsid1(id);
                                Goods goods1 = new Goods();
                                goods1.setId(id);
                                goods1.setName(name);
                                goods1.setPrice(price);
                                goods1.setPrice_now(price_now);
                                goods1.setGratefule(gratefule);
                                shelf.setGoods1(goods1);
                                // Only the first guess shelf, at index 0, is flagged with
                                // is_search_like 1. Later shelves start at even indices 2, 4 and
                                // so on, so they never match.
                                if(i == 0){
                                    shelf.setIs_search_like(1);
                                }

                                i++;
                                if (i < jArray1.length()) {
                                    JSONObject item2 = jArray1.getJSONObject(i);
                                    id = Long.parseLong(item2.getString("id"));
                                    name = item2.getString("name");
                                    gratefule = Integer.valueOf(item2.getString("grateful"));
                                    price = Integer.parseInt(item2.getString("price"));
                                    price_now = Integer.parseInt(item2.getString("price_now"));

                                    shelf.setGoodsid1(id);
                                    Goods goods2 = new Goods();
                                    goods2.setId(id);
                                    goods2.setName(name);
                                    goods2.setPrice(price);
                                    goods2.setPrice_now(price_now);
                                    goods2.setGratefule(gratefule);

                                    shelf.setGoods2(goods2);
                                } else {
                                    shelf.setGoods2(null);
                                }
                                shelf.setType(4);
                                guesses.add(shelf);
                            }
                        }
                        // values[2] holds the result shelves and values[3] the guess shelves, both
                        // List<Shelf> in server order.
                        publishProgress(String.valueOf(SEARCH_BY_LABEL),String.valueOf(1), shelfs, guesses);
                    } else {
                        publishProgress(String.valueOf(SEARCH_BY_LABEL),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(SEARCH_BY_LABEL),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(SEARCH_BY_LABEL),String.valueOf(-1004));
        }
    }

    private void get_mall_search(String keyword) {
        String url_format = Constants.getBaseUrl_10080()+"itf/mall/search3.php?keyword=%s";
        try {
            // The keyword is URL-encoded as UTF-8 before formatting, so "toy car" becomes
            // "toy+car". UnsupportedEncodingException is an IOException, so that case ends in the
            // -1004 branch.
            String url = String.format(url_format, URLEncoder.encode(keyword, "UTF-8"));
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(MALL_SEARCH_3_PHP),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "getMallSearch:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // Results and guesses are paired two per shelf exactly as in
                        // get_search_by_label, including the null goods2 for an odd count and the
                        // flag on the first guess shelf.
                        List<Shelf> shelfs = new ArrayList<Shelf>();
                        JSONArray jArray = json.getJSONArray("items");
                        for (int i = 0; i < jArray.length(); i++) {
                            Shelf shelf = new Shelf();
                            shelf.setBg_color("f6f7f8");

                            JSONObject item = jArray.getJSONObject(i);
                            long id = Long.parseLong(item.getString("id"));
                            String name = item.getString("name");
                            int gratefule  = Integer.valueOf(item.getString("grateful"));
                            int price = Integer.parseInt(item.getString("price"));
                            int price_now = Integer.parseInt(item.getString("price_now"));

                            shelf.setGoodsid1(id);
                            Goods goods1 = new Goods();
                            goods1.setId(id);
                            goods1.setName(name);
                            goods1.setPrice(price);
                            goods1.setPrice_now(price_now);
                            goods1.setGratefule(gratefule);
                            shelf.setGoods1(goods1);

                            i++;
                            if (i< jArray.length()){
                                JSONObject item2 = jArray.getJSONObject(i);
                                id = Long.parseLong(item2.getString("id"));
                                name = item2.getString("name");
                                gratefule  = Integer.parseInt(item2.getString("grateful"));
                                price = Integer.parseInt(item2.getString("price"));
                                price_now = Integer.parseInt(item2.getString("price_now"));

                                shelf.setGoodsid1(id);
                                Goods goods2 = new Goods();
                                goods2.setId(id);
                                goods2.setName(name);
                                goods2.setPrice(price);
                                goods2.setPrice_now(price_now);
                                goods2.setGratefule(gratefule);

                                shelf.setGoods2(goods2);
                            }else{
                                shelf.setGoods2(null);
                            }
                            shelf.setType(4);
                            shelfs.add(shelf);
                        }
                        List<Shelf> guesses = new ArrayList<Shelf>();
                        if(json.has("guess") && !json.isNull("guess")) {
                            JSONArray jArray1 = json.getJSONArray("guess");
                            for (int i = 0; i < jArray1.length(); i++) {
                                Shelf shelf = new Shelf();
                                shelf.setBg_color("f6f7f8");

                                JSONObject item = jArray1.getJSONObject(i);
                                long id = Long.parseLong(item.getString("id"));
                                String name = item.getString("name");
                                int gratefule = Integer.valueOf(item.getString("grateful"));
                                int price = Integer.parseInt(item.getString("price"));
                                int price_now = Integer.parseInt(item.getString("price_now"));

                                shelf.setGoodsid1(id);
                                Goods goods1 = new Goods();
                                goods1.setId(id);
                                goods1.setName(name);
                                goods1.setPrice(price);
                                goods1.setPrice_now(price_now);
                                goods1.setGratefule(gratefule);
                                shelf.setGoods1(goods1);
                                if(i == 0){
                                    shelf.setIs_search_like(1);
                                }

                                i++;
                                if (i < jArray1.length()) {
                                    JSONObject item2 = jArray1.getJSONObject(i);
                                    id = Long.parseLong(item2.getString("id"));
                                    name = item2.getString("name");
                                    gratefule = Integer.valueOf(item2.getString("grateful"));
                                    price = Integer.parseInt(item2.getString("price"));
                                    price_now = Integer.parseInt(item2.getString("price_now"));

                                    shelf.setGoodsid1(id);
                                    Goods goods2 = new Goods();
                                    goods2.setId(id);
                                    goods2.setName(name);
                                    goods2.setPrice(price);
                                    goods2.setPrice_now(price_now);
                                    goods2.setGratefule(gratefule);

                                    shelf.setGoods2(goods2);
                                } else {
                                    shelf.setGoods2(null);
                                }
                                shelf.setType(4);
                                guesses.add(shelf);
                            }
                        }
                        // The success event has the same layout as SEARCH_BY_LABEL: values[2] are
                        // result shelves and values[3] guess shelves.
                        publishProgress(String.valueOf(MALL_SEARCH_3_PHP),String.valueOf(1), shelfs, guesses);
                    } else {
                        publishProgress(String.valueOf(MALL_SEARCH_3_PHP),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(MALL_SEARCH_3_PHP),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(MALL_SEARCH_3_PHP),String.valueOf(-1004));
        }
    }

    // 限时购
    private void get_limited_goods(int tag_id) {
        try {
            String url_format = Constants.getBaseUrl_10080()+"itf/mall/get_shelf_list3.php?tag_id=%s&page=%s&pagesize=%s";
            String url = String.format(url_format, tag_id, 1, 100);
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {

            } else {
                LogUtil.record(Constants.TAG, "get_limited_goods:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        String key = "shelf_list_tuijian" + tag_id;
                        CacheData.getInstance().set(key, responseString);
                        JSONArray items = json.getJSONArray("items");
                        String goods_ids = "";
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject jsondata = item.getJSONObject("json");
                            int type = Integer.parseInt(jsondata.getString("type"));
                            if(7 == type) {
                                long goods1 = Long.valueOf(jsondata.getString("goods1"));
                                long goods2 = Long.parseLong(jsondata.getString("goods2"));
                                if(goods_ids.equals("")){
                                    goods_ids = String.valueOf(goods1) + "," + goods2;
                                }else{
                                    goods_ids = goods_ids + "," + goods1 + "," + goods2;
                                }
                            }
                        }
                        if (!goods_ids.equals("")) {
                            get_goods_brief(goods_ids, tag_id, 1);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        } catch (IOException e) {
        }
    }

    // 优惠券
    private void get_mall_home_coupon(int tag_id) {
        try {
            String url_format = Constants.getBaseUrl_10080()+"itf/mall/get_shelf_list3.php?tag_id=%s&page=%s&pagesize=%s";
            String url = String.format(url_format, tag_id, 1, 100);
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {

            } else {
                LogUtil.record(Constants.TAG, "get_mall_home_coupon:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        String key = "shelf_list_tuijian" + tag_id;
                        CacheData.getInstance().set(key, responseString);
                    }
                } catch (JSONException e) {
                }
            }
        } catch (IOException e) {
        }
    }

    // 限时购
    private void get_linited_time_goods(int tag_id) {
        try {
            String url_format = Constants.getBaseUrl_10080()+"itf/mall/get_shelf_list3.php?tag_id=%s&page=%s&pagesize=%s";
            String url = String.format(url_format, tag_id, 1, 100);
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {

            } else {
                LogUtil.record(Constants.TAG, "get_linited_time_goods:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        String key = "shelf_list_tuijian" + tag_id;
                        CacheData.getInstance().set(key, responseString);
                        JSONArray items = json.getJSONArray("items");
                        String goods_ids = "";
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject jsondata = item.getJSONObject("json");
                            int type = Integer.parseInt(jsondata.getString("type"));
                            if(8 == type) {
                                long goods1 = Long.valueOf(jsondata.getString("goods1"));
                                long goods2 = Long.parseLong(jsondata.getString("goods2"));
                                if(goods_ids.equals("")){
                                    goods_ids = String.valueOf(goods1) + "," + goods2;
                                }else{
                                    goods_ids = goods_ids + "," + goods1 + "," + goods2;
                                }
                            }
                        }
                        if (!goods_ids.equals("")) {
                            get_goods_brief(goods_ids, tag_id, 1);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        } catch (IOException e) {
        }
    }

    private void get_mall_home_data(int tag_id, int page, int pagesize) {

        // The advert list is loaded only for tag 0 on page 1. It runs synchronously before the
        // shelf list, so the "mall_home_ad" cache entry is already filled when GET_MALL_HOME_DATA
        // success reaches listeners.
        if(tag_id == 0 && 1 == page){
           get_mall_home_advert();
        }
        get_shelf_list(tag_id, page, pagesize);
    }


    private void get_shelf_list(int tag_id, int page, int pagesize) {

        LogUtil.record(Constants.TAG, "page=" + page + ", pagesize=" + pagesize);
        // Holds the shelves that survive the second pass below; shelves whose goods or writings
        // cannot be resolved are left out.
        List<Shelf> shelfes = new ArrayList<Shelf>();

        try {
            String url_format = Constants.getBaseUrl_10080()+"itf/mall/get_shelf_list3.php?tag_id=%s&page=%s&pagesize=%s";
            // For example, tag 0, page 2 and pagesize 10 give "...?tag_id=0&page=2&pagesize=10".
            String url = String.format(url_format, tag_id, page, pagesize);
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(GET_MALL_HOME_DATA), String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "get_shelf_list:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {
                        JSONArray items = json.getJSONArray("items");
                        LogUtil.record(Constants.TAG, "get_shelf_list:" + responseString);
                        // Only page 1 is cached, under "shelf_list_tuijian" followed by the tag
                        // id, so the cache always holds the top of each tag's list.
                        if (1 == page) {
                            String key = "shelf_list_tuijian" + tag_id;
                            CacheData.getInstance().set(key, responseString);
                        }
                        String goods_ids = "";
                        String writings_ids = "";
                        // The first pass only collects ids so that all briefs can be fetched in
                        // one request per kind. For example, a type 4 shelf with goods 11 and 12
                        // followed by a type 8 shelf with goods 13 and 14 gives goods_ids
                        // "11,12,13,14".
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            JSONObject jsondata = item.getJSONObject("json");
                            int type = Integer.parseInt(jsondata.getString("type"));
                            if (3 == type) {
                                long writings_id = Long.parseLong(jsondata.getString("writings_id"));
                                if (writings_ids.equals("")) {
                                    writings_ids = String.valueOf(writings_id);
                                } else {
                                    writings_ids = writings_ids + "," + String.valueOf(writings_id);
                                }
                            } else if (4 == type || 7 == type || 8 == type) {
                                // Types 4, 7 and 8 all carry a pair goods1 and goods2, and both
                                // ids are added for each such shelf. Ids are not de-duplicated, so
                                // the same id may appear twice in the request.
                                long goods1 = Long.valueOf(jsondata.getString("goods1"));
                                long goods2 = Long.parseLong(jsondata.getString("goods2"));
                                if (goods_ids.equals("")) {
                                    goods_ids = String.valueOf(goods1) + "," + goods2;
                                } else {
                                    goods_ids = goods_ids + "," + goods1 + "," + goods2;
                                }
                            }
                        }

                        // Both maps start empty so that lookups in the second pass return null
                        // when no ids were collected or the brief request failed.
                        Map<String, Writings> map_writings = new HashMap<String, Writings>();
                        Map<String, Goods> map_goods = new HashMap<String, Goods>();

                        if (!writings_ids.equals("")) {
                            map_writings = writings_brief(writings_ids, tag_id, page);
                        }
                        if (!goods_ids.equals("")) {
                            // The goods briefs are fetched first, and then the same id list is
                            // given to CheckOffSellGoodsHelper. Both calls block this worker
                            // thread before the shelves are built.
                            map_goods = get_goods_brief(goods_ids, tag_id, page);
                            CheckOffSellGoodsHelper.get_invalid_goods(goods_ids);
                        }

                        // The second pass builds one Shelf per item in server order. Shelves that
                        // need goods or writings are added only when everything they reference was
                        // found, and items of a type not handled below are dropped.
                        for (int i = 0; i < items.length(); i++) {
                            Shelf shelf = new Shelf();
                            JSONObject item = items.getJSONObject(i);
                            // shelf
                            JSONObject jsondata = item.getJSONObject("json");
                            long shelf_id = Long.valueOf(item.getString("shelf_id"));
                            int type = Integer.parseInt(jsondata.getString("type"));

                            shelf.setShelf_id(shelf_id);
                            shelf.setType(type);
                            // A missing or null top-level pic becomes an empty string, so getPic
                            // never returns null for a shelf built here.
                            if(item.has("pic") && !item.isNull("pic")){
                                shelf.setPic(item.getString("pic"));
                            }else{
                                shelf.setPic("");
                            }

                            // bg_color falls back to the same default that the search methods use,
                            // and margin_top falls back to 0. margin_top arrives as a string and
                            // is parsed.
                            if(jsondata.has("bg_color") && !jsondata.isNull("bg_color")){
                                shelf.setBg_color(jsondata.getString("bg_color"));
                            }else{
                                shelf.setBg_color("f6f7f8");
                            }
                            if(jsondata.has("margin_top") && !jsondata.isNull("margin_top")){
                                shelf.setMargin_top(Integer.parseInt(jsondata.getString("margin_top")));
                            }else{
                                shelf.setMargin_top(0);
                            }

                            // Types 1 and 2 require both pic and url. If either is missing,
                            // getString throws and the whole page is reported as -2 rather than
                            // that shelf being skipped.
                            if (1 == type) {
                                //大图
                                Links links = new Links();
                                links.setPic(jsondata.getString("pic"));
                                links.setUrl(jsondata.getString("url"));
                                shelf.setLinks(links);
                                shelfes.add(shelf);
                            } else if (2 == type) {
                                //小图
                                Links links = new Links();
                                links.setPic(jsondata.getString("pic"));
                                links.setUrl(jsondata.getString("url"));
                                shelf.setLinks(links);
                                shelfes.add(shelf);
                            } else if (3 == type) {
                                //文章
                                long writings_id = Long.valueOf(jsondata.getString("writings_id"));
                                // A writings shelf is kept only when writings_brief returned that
                                // id. Otherwise the shelf is dropped without any error.
                                Writings writings = map_writings.get(String.valueOf(writings_id));
                                shelf.setWritings_id(writings_id);
                                if (writings != null) {
                                    shelf.setWritings(writings);
                                    shelfes.add(shelf);
                                }
                            } else if (4 == type) {
                                //普通商品
                                long goodsid1 = Long.valueOf(jsondata.getString("goods1"));
                                long goodsid2 = Long.parseLong(jsondata.getString("goods2"));
                                Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                                Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                                // A goods pair is shown only when both briefs were found. One
                                // missing goods drops the whole shelf, so the row never shows a
                                // single item.
                                if (goods1 != null && goods2 != null) {
                                    shelf.setGoods1(goods1);
                                    shelf.setGoods2(goods2);
                                    shelfes.add(shelf);
                                }
                            } else if(5==type){
                                //轮播图
                                Links links = new Links();
                                // Type 5 needs only a picture, which defaults to an empty string;
                                // no url is read for it.
                                if(jsondata.has("pic") && !jsondata.isNull("pic")){
                                    links.setPic(jsondata.getString("pic"));
                                }else{
                                    links.setPic("");
                                }
                                shelf.setLinks(links);
                                shelfes.add(shelf);
                            }else if(6==type){
                                // Type 6 links to another tag. pic, tag_id and tag_title each
                                // default to an empty string, so a type 6 shelf is always added.
                                Links links = new Links();
                                if(jsondata.has("pic") && !jsondata.isNull("pic")){
                                    links.setPic(jsondata.getString("pic"));
                                }else{
                                    links.setPic("");
                                }
                                if(jsondata.has("tag_id") && !jsondata.isNull("tag_id")){
                                    links.setTag_id(jsondata.getString("tag_id"));
                                }else{
                                    links.setTag_id("");
                                }
                                if(jsondata.has("tag_title") && !jsondata.isNull("tag_title")){
                                    links.setTag_title(jsondata.getString("tag_title"));
                                }else{
                                    links.setTag_title("");
                                }
                                shelf.setLinks(links);
                                shelfes.add(shelf);
                            }else if( 7 == type){
                                // Type 7 is handled like type 4: both goods must resolve from the
                                // brief map, or the shelf is skipped.
                                long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                                long goodsid2 = Long.parseLong(jsondata.getString("goods2"));
                                Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                                Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                                if (goods1 != null && goods2 != null) {
                                    shelf.setGoods1(goods1);
                                    shelf.setGoods2(goods2);
                                    shelfes.add(shelf);
                                }
                            }else if( 8 == type) {
                                // Type 8 adds a begin_time and an end_time, each defaulting to an
                                // empty string, on top of the same two-goods rule as types 4 and
                                // 7.
                                if(jsondata.has("begin_time")&& !jsondata.isNull("begin_time")){
                                    shelf.setBegin_time(jsondata.getString("begin_time"));
                                }else{
                                    shelf.setBegin_time("");
                                }
                                if(jsondata.has("end_time")&& !jsondata.isNull("end_time")){
                                    shelf.setEnd_time(jsondata.getString("end_time"));
                                }else{
                                    shelf.setEnd_time("");
                                }
                                long goodsid1 = Long.parseLong(jsondata.getString("goods1"));
                                long goodsid2 = Long.parseLong(jsondata.getString("goods2"));
                                Goods goods1 = map_goods.get(String.valueOf(goodsid1));
                                Goods goods2 = map_goods.get(String.valueOf(goodsid2));
                                if (goods1 != null && goods2 != null) {
                                    shelf.setGoods1(goods1);
                                    shelf.setGoods2(goods2);
                                    shelfes.add(shelf);
                                }
                            }else if(10 == type){
                                // Type 10 carries times like type 8 but shows a picture instead of
                                // goods, so it is added even when all three fields are missing.
                                if(jsondata.has("begin_time")&& !jsondata.isNull("begin_time")){
                                    shelf.setBegin_time(jsondata.getString("begin_time"));
                                }else{
                                    shelf.setBegin_time("");
                                }
                                if(jsondata.has("end_time")&& !jsondata.isNull("end_time")){
                                    shelf.setEnd_time(jsondata.getString("end_time"));
                                }else{
                                    shelf.setEnd_time("");
                                }
                                Links links = new Links();
                                if(jsondata.has("pic") && !jsondata.isNull("pic")){
                                    links.setPic(jsondata.getString("pic"));
                                }else{
                                    links.setPic("");
                                }
                                shelf.setLinks(links);
                                shelfes.add(shelf);
                            }else if(9 == type){//优惠券
                                // Up to three coupons. Each one is set only when both its pic and
                                // its coupon_type are present and not null, so a CouponList can
                                // have gaps, for example coupon 2 set while coupon 1 is absent.
                                CouponList coupon_list = new CouponList();
                                if(jsondata.has("pic1") && !jsondata.isNull("pic1") && jsondata.has("coupon_type1") && !jsondata.isNull("coupon_type1")){
                                    Coupon coupon_1 = new Coupon();
                                    coupon_1.setPic(jsondata.getString("pic1"));
                                    coupon_1.setCoupon_type(jsondata.getString("coupon_type1"));
                                    coupon_list.setCoupon_1(coupon_1);
                                }
                                if(jsondata.has("pic2") && !jsondata.isNull("pic2") && jsondata.has("coupon_type2") && !jsondata.isNull("coupon_type2")){
                                    Coupon coupon_2 = new Coupon();
                                    coupon_2.setPic(jsondata.getString("pic2"));
                                    coupon_2.setCoupon_type(jsondata.getString("coupon_type2"));
                                    coupon_list.setCoupon_2(coupon_2);
                                }
                                if(jsondata.has("pic3") && !jsondata.isNull("pic3") && jsondata.has("coupon_type3") && !jsondata.isNull("coupon_type3")){
                                    Coupon coupon_3 = new Coupon();
                                    coupon_3.setPic(jsondata.getString("pic3"));
                                    coupon_3.setCoupon_type(jsondata.getString("coupon_type3"));
                                    coupon_list.setCoupon_3(coupon_3);
                                }
                                shelf.setCoupon_list(coupon_list);
                                shelfes.add(shelf);
                            }else if(11 == type){
                                // A menu tab is kept only when pics, tag_id and tag_title are all
                                // present. The nested checks skip incomplete entries, and a type
                                // 11 shelf is still added even if no tab survives.
                                JSONArray jsonArray = jsondata.getJSONArray("lists");
                                List<MenuTab> menuTabs = new ArrayList<MenuTab>();
                                for(int k = 0; k<jsonArray.length(); k++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    MenuTab menuTab = new MenuTab();
                                    if (jsonObject.has("pics") && !jsonObject.isNull("pics")) {
                                        menuTab.setPics(jsonObject.getString("pics"));
                                        if (jsonObject.has("tag_id") && !jsonObject.isNull("tag_id")) {
                                            menuTab.setTag_id(jsonObject.getString("tag_id"));
                                            if (jsonObject.has("tag_title") && !jsonObject.isNull("tag_title")) {
                                                menuTab.setTag_title(jsonObject.getString("tag_title"));
                                                menuTabs.add(menuTab);
                                            }
                                        }
                                    }
                                }
                                shelf.setMenu_tab_items(menuTabs);
                                shelfes.add(shelf);
                            }
                        }
                        // values[2] is the List<Shelf> in server order, without the shelves that
                        // were dropped for unresolved references or unknown types.
                        publishProgress(String.valueOf(GET_MALL_HOME_DATA),String.valueOf(1),shelfes);
                    } else {
                        publishProgress(String.valueOf(GET_MALL_HOME_DATA), String.valueOf(-1), String.valueOf(errCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(GET_MALL_HOME_DATA),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            // The IOException is reported as -1004 without printing a stack trace.
            publishProgress(String.valueOf(GET_MALL_HOME_DATA),String.valueOf(-1004));
        }
    }

    public Map<String, Goods> get_goods_brief(String ids, int tag_id, int page) {
        // Public, and returns its result instead of publishing an event. Any failure leaves the
        // map empty, which callers see as goods that are missing.
        LogUtil.record(Constants.TAG, "get_goods_brief ids:" + ids);
        Map<String, Goods> goodses = new HashMap<String, Goods>();
        try {
            String url_format = Constants.getBaseUrl_10080()+"itf/mall/goods_brief.php?ids=%s";
            // ids is the comma list built by the caller, for example "11,12,13,14", and it is
            // placed into the query as given.
            String url = String.format(url_format, String.valueOf(ids));

            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {

            } else {
                LogUtil.record(Constants.TAG, "get_goods_brief:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {
                        JSONArray items = json.getJSONArray("items");
                        // Page 1 replies are cached under "goods_brief_tuijian" followed by the
                        // tag id, next to the shelf list cache for the same tag.
                        if (1 == page) {
                            String key = "goods_brief_tuijian"+tag_id;
                            CacheData.getInstance().set(key, responseString);
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            Goods goods = new Goods();
                            goods.setId(Long.parseLong(item.getString("id")));
                            // A null or missing name becomes an empty string. price and price_now
                            // are required and parsed from strings, so a reply without either
                            // throws JSONException and returns an empty map.
                            if(!item.isNull("name")){
                                goods.setName(item.getString("name"));
                            }else{
                                goods.setName("");
                            }
                            goods.setPrice(Integer.parseInt(item.getString("price")));
                            goods.setPrice_now(Integer.parseInt(item.getString("price_now")));
                            // depot defaults to 0 when it is absent or null.
                            if(item.has("depot") && !item.isNull("depot")){
                                goods.setDepot(Integer.parseInt(item.getString("depot")));
                            }else{
                                goods.setDepot(0);
                            }
                            // When there is no party price, price_party copies price_now, so
                            // getPrice_party always has a value to show. For example, price_now
                            // 990 with no price_party gives price_party 990.
                            if(item.has("price_party") && !item.isNull("price_party")){
                                goods.setPrice_party(Integer.parseInt(item.getString("price_party")));
                            }else{
                                goods.setPrice_party(goods.getPrice_now());
                            }

                            // Keys are String.valueOf(long) of the id, which matches how
                            // get_shelf_list turns goods1 and goods2 into lookup keys.
                            goodses.put(String.valueOf(goods.getId()), goods);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return goodses;
    }

    private Map<String, Writings> writings_brief(String ids, int tag_id, int page) {
        // Same pattern as get_goods_brief, but for articles: one GET for all ids, the first page
        // cached under "writings_info_tuijian" plus the tag id, and a map keyed by the writings_id
        // string.
        LogUtil.record(Constants.TAG, "writings_brief ids:" + ids);
        Map<String, Writings> writingses = new HashMap<String, Writings>();
        try {
            String url_format = Constants.getBaseUrl_10080()+"itf/writings/writings_brief.php?ids=%s";
            String url = String.format(url_format, String.valueOf(ids));

            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {

            } else {
                LogUtil.record(Constants.TAG, "writings_brief:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {
                        JSONArray items = json.getJSONArray("items");
                        if (1 == page) {
                            String key = "writings_info_tuijian"+tag_id;
                            CacheData.getInstance().set(key, responseString);
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            Writings writings = new Writings();
                            writings.setWritings_id(Long.parseLong(item.getString("writings_id")));
                            // JSONObject.isNull is true both for an explicit null and for a
                            // missing key, so title, subtitle, pic and lable all default to an
                            // empty string without a separate has check.
                            if(!item.isNull("title")){
                                writings.setTitle(item.getString("title"));
                            }else{
                                writings.setTitle("");
                            }
                            if(!item.isNull("subtitle")){
                                writings.setSubtitle(item.getString("subtitle"));
                            }else{
                                writings.setSubtitle("");
                            }
                            if(!item.isNull("pic")){
                                writings.setPic(item.getString("pic"));
                            }else{
                                writings.setPic("");
                            }
                            if(!item.isNull("lable")){
                                writings.setLable(item.getString("lable"));
                            }else{
                                writings.setLable("");
                            }

                            // grateful, shared and discuss are required and parsed from strings. A
                            // missing one aborts the whole parse, and the method then returns the
                            // map with only the items parsed before it.
                            writings.setGrateful(Integer.parseInt(item.getString("grateful")));
                            writings.setShared(Integer.parseInt(item.getString("shared")));
                            writings.setDiscuss(Integer.parseInt(item.getString("discuss")));
                            writingses.put(String.valueOf(writings.getWritings_id()), writings);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writingses;
    }

    private void get_mall_home_advert() {
        try {
            // Advert replies are only cached under "mall_home_ad" on a zero errno; no event is
            // published, so readers pick up the data from CacheData.
            String url = Constants.getBaseUrl_10080()+"itf/advert/list.php?tag=推荐";
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {

            } else {
                LogUtil.record(Constants.TAG, "get_mall_home_advert:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {
                        CacheData.getInstance().set("mall_home_ad", responseString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void del_order(String pay_id) {
        // pay_id is the payment id. get_my_order passes getPayment_id when it removes orders, so
        // the field name and the id kind match.
        int uid = ConfigDat.getInstance().getUid();
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("uid", String.valueOf(uid));
        rawParams.put("pay_id", pay_id);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/order/del_order.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(DEL_ORDER),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "del_order:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {
                        publishProgress(String.valueOf(DEL_ORDER),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(DEL_ORDER),String.valueOf(-1),String.valueOf(errCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(DEL_ORDER),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            // The IOException is reported as -1004 without printing a stack trace.
            publishProgress(String.valueOf(DEL_ORDER),String.valueOf(-1004));
        }
    }

    private void list_coupon() {
        int uid = ConfigDat.getInstance().getUid();
        // Nothing is requested and nothing is published for a logged-out user.
        // after_login_do_get_user_data calls this after ConfigDat has the new uid, so the check
        // passes there.
        if(uid > 0) {
            Map<String, String> rawParams = new HashMap<>();
            rawParams.put("uid", String.valueOf(uid));
            try {
                String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/mall/list_coupon.php", rawParams);
                if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(LIST_COUPON),String.valueOf(-1004));
                } else {
                    LogUtil.record(Constants.TAG, "list_coupon:" + responseString);
                    // The raw reply is stored under "list_coupon_" plus the uid before it is
                    // parsed, so even an error reply replaces the stored copy.
                    TempDatUtil.getInstance().set("list_coupon_" + String.valueOf(uid), responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errCode = json.getInt("errno");
                        if (errCode == 0) {
                            // Success is published before the expiry scan, so the red-dot flag may
                            // be set shortly after listeners handle the event.
                            publishProgress(String.valueOf(LIST_COUPON), String.valueOf(1));
                            JSONArray jsonArray = json.getJSONArray("items");
                            if (jsonArray.length() > 0) {
                                String now_date = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
                                // 有7天内到期的优惠券时标红提示
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Every coupon item must have endTime. A missing one throws
                                    // JSONException and adds a -2 event after the success already
                                    // sent.
                                    String endTime = jsonArray.getJSONObject(i).getString("endTime");
                                    int dt = DateUtil.get_days(endTime, now_date);
                                    // The first coupon whose DateUtil.get_days(endTime, today)
                                    // falls in 0 to 7 inclusive sets is_coupon_red to 1, saves the
                                    // config and stops the scan. The flag is only ever set here,
                                    // never cleared.
                                    if (dt >= 0 && dt <= 7) {
                                        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
                                        UserConfigDat.getInstance().set_red("is_coupon_red", 1);
                                        UserConfigDat.getInstance().save();
                                        break;
                                    }
                                }
                            }
                        } else {
                            publishProgress(String.valueOf(LIST_COUPON), String.valueOf(-1), String.valueOf(errCode));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(LIST_COUPON), String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                publishProgress(String.valueOf(LIST_COUPON), String.valueOf(-1004));
            }
        }
    }

    private void add_coupon(String coupon) {
        int uid = ConfigDat.getInstance().getUid();
        // uid is put in as a number, even when it is 0 for a logged-out user; the server decides
        // what to do with it.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("uid"  , uid);
            jObject.put("coupon", coupon);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(ADD_COUPON),String.valueOf(-2));
            return;
        }
        // The code the user typed travels with the uid inside the Base64 "info" field.
        String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/mall/add_coupon.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(ADD_COUPON),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "add_coupon:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        publishProgress(String.valueOf(ADD_COUPON),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(ADD_COUPON),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(ADD_COUPON),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(ADD_COUPON),String.valueOf(-1004));
        }
    }

    private void sendCheckCodePhp(String phonenum) {
        // A new eight-character random key, lower-cased, is made for every request and sent
        // together with the signature.
        String key = CharacterUtils.getRandomString(8).toLowerCase();
        // The string that is signed is the key, then the phone number, then a fixed suffix, joined
        // without separators.
        String info = key+phonenum+"SIGN_SALT_PLACEHOLDER";
        String sign = "";
        try {
            // If MD5 is unavailable, sign stays an empty string and the request is still sent.
            sign = User.getMD5(info);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        LogUtil.record(Constants.TAG,"send_check_code key:"+key+", sign:"+sign);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("phonenum", phonenum);
        rawParams.put("key", key);
        rawParams.put("sign", sign);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/comm/send_check_code.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(SEND_CHECK_CODE_PHP),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "sendCheckCodePhp:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {
                        publishProgress(String.valueOf(SEND_CHECK_CODE_PHP),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(SEND_CHECK_CODE_PHP),String.valueOf(-1), String.valueOf(errCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(SEND_CHECK_CODE_PHP),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            publishProgress(String.valueOf(SEND_CHECK_CODE_PHP),String.valueOf(-1004));
        }

    }

    // 用户注册
    private void register(int register_type, String rgAcc, String rgPwd, String rgCheck) {
        JSONObject jObject = new JSONObject();
        try {
            // type is a number; account, pwd and check are strings. The server receives all four
            // only inside the Base64 "info" field.
            jObject.put("type"   , register_type);
            jObject.put("account", rgAcc);
            jObject.put("pwd"    , rgPwd);
            jObject.put("check"  , rgCheck);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(REGISTER_PHP),String.valueOf(-2));
            return;
        }
        String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/user/register.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(REGISTER_PHP),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "register:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    // Success publishes only the status. The uid in the reply is not stored, so a
                    // new user still has to log in.
                    if (errno == 0) {
                        int uid = json.getInt(User.UID);
                        publishProgress(String.valueOf(REGISTER_PHP),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(REGISTER_PHP),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(REGISTER_PHP),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(REGISTER_PHP),String.valueOf(-1004));
        }

    }

    /**
     * 用户登陆
     */
    private void login(int login_type, String acc, String pwd, int isAutoLogin) {
        JSONObject jObject = new JSONObject();
        String pwdMD5;
        try {
            // Only type 1 hashes the password. Other types send the value as given, which
            // auto_login relies on when it re-sends the stored credential for token-based types 3
            // and 4.
            if (1 == login_type) {
                pwdMD5 = User.getMD5(pwd);
            } else {
                pwdMD5 = pwd;
            }

            jObject.put("type"   , login_type);
            jObject.put("account", acc);
            jObject.put("sign"   , pwdMD5);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(-2));
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(-2));
            return;
        }
        // The account and the hashed or raw credential travel in the Base64 "info" form field, not
        // as separate fields.
        String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/user/login.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(-1004));
                // Every failure path clears the stored login data, so a failed login or silent
                // re-login leaves the app logged out instead of half logged in.
                ConfigDat.getInstance().reset_user_login_data();
            } else {
                LogUtil.record(Constants.TAG, "login response received.");
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // data_time is optional. When it is present and non-empty, it becomes both
                        // the user data and the database last-update time.
                        if(json.has("data_time") && json.getString("data_time") != null && !json.getString("data_time").equals("")){
                            ConfigDat.getInstance().put_user_dat_last_update_time(json.getString("data_time"));
                            ConfigDat.getInstance().put_db_last_update_time(json.getString("data_time"));
                        }
                        // uid and ssid are required. If ssid is missing after uid has been set,
                        // the JSONException branch resets the login data again.
                        ConfigDat.getInstance().setUid(json.getInt("uid"));
                        ConfigDat.getInstance().setSSID(json.getString("ssid"));
                        if (1 != login_type) {// 非账号密码登录时额外保存注册标志
                            ConfigDat.getInstance().setRegister(json.getInt("register"));
                        }
                        // vmoney is optional and is stored per user through newInstance with the
                        // uid just received.
                        if(json.has("vmoney") && !json.isNull("vmoney")) {
                            UserConfigDat.newInstance(json.getInt("uid"));
                            UserConfigDat.getInstance().set_vmoney(json.getInt("vmoney"));
                        }
                        // The configuration is saved before do_after_login and before listeners
                        // hear about the login, so both see the new uid and ssid.
                        ConfigDat.getInstance().save();

                        LoginOkRequestUtil.getInstance().do_after_login();
                        // values[2] is the full raw reply, so listeners can read fields that are
                        // not stored here.
                        publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(1), responseString);

                        // These follow-up requests run after the LOGIN_PHP success event, so
                        // listeners then receive GET_FEEDBACK_PHP and LIST_COUPON events from the
                        // same task.
                        after_login_do_get_user_data();
                    } else {
                        // 需要重设sessionid
                        ConfigDat.getInstance().reset_user_login_data();
                        // values[2] is errno and values[3] is the raw reply, so the UI can show
                        // the server's own message.
                        publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(-1), String.valueOf(errno), responseString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(-2));
                    ConfigDat.getInstance().reset_user_login_data();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(LOGIN_PHP),String.valueOf(-1004));
            ConfigDat.getInstance().reset_user_login_data();
        }
    }

    private void after_login_do_get_user_data() {
        // Runs in sequence on the worker thread right after a successful login, when ConfigDat
        // already holds the new uid, so the uid checks in getFeedBack and list_coupon pass.
        getFeedBack();
        list_coupon();
        ShoppingCartHelper.getInstance().get_invalid_goods();
    }

    private void resetpwd(String phonenumber, String password, String check) {
        // The phone number goes in as the account, and the check code proves ownership of it.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("account", phonenumber);
            jObject.put("pwd"    , password);
            jObject.put("check"  , check);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(RESETPWD_PHP),String.valueOf(-2));
            return;
        }
        String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString  = OKHttpUtil.post(Constants.getBaseUrl_10080()+"itf/user/resetpwd.php", rawParams);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(RESETPWD_PHP),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "resetpwd:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        publishProgress(String.valueOf(RESETPWD_PHP),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(RESETPWD_PHP),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(RESETPWD_PHP),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(RESETPWD_PHP),String.valueOf(-1004));
        }
    }

    private void getMallSearch(String search_key,int page, int pagesize) {
        String url_format = Constants.getBaseUrl_10080()+"itf/mall/search.php?keyword=%s";
        String url = String.format(url_format, search_key);
        try {
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(GET_MALL_SEARCH_PHP),String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "getMallSearch:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if(errno == 0){
                            List<MallItem> mallItems =  new ArrayList<MallItem>();
                            JSONArray jArray = json.getJSONArray("items");
                            String goods_ids = "";
                            for (int i = 0; i<jArray.length(); i++){
                                JSONObject item = jArray.getJSONObject(i);
                                int id = item.getInt("id");
                                if(goods_ids.equals("")){
                                    goods_ids = goods_ids + id;
                                }else{
                                    goods_ids = goods_ids + ","+id;
                                }
                            }
                            publishProgress(String.valueOf(GET_MALL_SEARCH_PHP),String.valueOf(1),mallItems);
                        }else{
                            publishProgress(String.valueOf(GET_MALL_SEARCH_PHP),String.valueOf(-1),String.valueOf(errno));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(GET_MALL_SEARCH_PHP),String.valueOf(-2));
                    }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(GET_MALL_SEARCH_PHP),String.valueOf(-1004));
        }
    }

    private void get_my_order(int uid) {
        // Nothing is requested and nothing is published for uid 0 or below.
        if(uid>0) {
            String url_format = Constants.getBaseUrl_10080()+"itf/order/list_order.php?uid=%s";
            String url = String.format(url_format, uid);
            try {
                String responseString  = OKHttpUtil.get(url);
                if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(LIST_ORDER_PHP), String.valueOf(-1004));
                } else {
                    LogUtil.record(Constants.TAG, "get_my_order:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errCode = json.getInt("errno");
                        if (errCode == 0) {
                            List<MyOrder> myOrders  = new ArrayList<MyOrder>();
                            List<MyOrder> expired_orders  = new ArrayList<MyOrder>();
                            JSONArray jArray = json.getJSONArray("items");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject item = jArray.getJSONObject(i);
                                MyOrder myOrder = new MyOrder();
                                myOrder.setOrder_id(item.getString("order_id"));
                                myOrder.setPayment_id(item.getString("payment_id"));
                                myOrder.setIs_virtual(item.getInt("is_virtual"));//VIP卡业务不同的购卡标识
                                myOrder.setVip_fee(item.getInt("vip_fee"));//VIP卡业务，卡所需金额
                                myOrder.setFinal_fee(item.getInt("final_fee"));//VIP卡业务，第三方支付所需金额
                                myOrder.setStatus1(item.getInt("status1"));
                                myOrder.setGoods_id(item.getInt("goods_id"));
                                myOrder.setGoods_name(item.getString("goods_name"));
                                myOrder.setGoods_spec(item.getInt("goods_spec"));
                                myOrder.setGoods_spec_name(item.getString("goods_spec_name"));
                                myOrder.setGoods_price(item.getInt("goods_price"));
                                myOrder.setGoods_num(item.getInt("goods_num"));
                                myOrder.setStatus2(item.getInt("status2"));
                                myOrder.setExpress_company(item.getString("express_company"));
                                myOrder.setExpress_order(item.getString("express_order"));
                                myOrder.setCreate_time(item.getString("create_time"));
                                //VIP卡业务,
                                if(myOrder.getVip_fee()>0 && myOrder.getFinal_fee() <= 0){
                                    // Pay mode is 99 when the VIP card covers the whole amount,
                                    // meaning vip_fee is above 0 and final_fee is 0 or less;
                                    // otherwise it is 0. For example, vip_fee 199 with final_fee 0
                                    // gives 99, and vip_fee 199 with final_fee 50 gives 0.
                                    myOrder.setPay_mode(99);
                                }else {
                                    myOrder.setPay_mode(0);
                                }

                                // Orders with status2 0 that DateUtil.check_expired_orders marks
                                // as expired by their create_time are set aside and do not appear
                                // in the published list.
                                if(myOrder.getStatus2() == 0 && DateUtil.check_expired_orders(myOrder.getCreate_time())){
                                    expired_orders.add(myOrder);
                                }else{
                                    myOrders.add(myOrder);
                                }
                            }
                            // The visible orders are published first, and then each set-aside
                            // order is deleted on the server. Every deletion publishes its own
                            // DEL_ORDER events after LIST_ORDER_PHP.
                            publishProgress(String.valueOf(LIST_ORDER_PHP), String.valueOf(1), myOrders);
                            for (MyOrder order:expired_orders) {
                                del_order(order.getPayment_id());
                            }
                        } else {
                            publishProgress(String.valueOf(LIST_ORDER_PHP), String.valueOf(-1), String.valueOf(errCode));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(LIST_ORDER_PHP), String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(LIST_ORDER_PHP), String.valueOf(-1004));
            }
        }
    }


    private void order_info(int uid, String pay_id) {
        List<MyOrder> myOrders  = new ArrayList<MyOrder>();
        String url_format = Constants.getBaseUrl_10080()+"itf/order/order_info.php?uid=%s&pay_id=%s";
        // For example, uid 42 with pay_id p1 gives "...?uid=42&pay_id=p1". A payment can contain
        // several orders, hence the list.
        String url = String.format(url_format, uid,pay_id);
        LogUtil.record(Constants.TAG, "order_info url:"+url);
        try {
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                    publishProgress(String.valueOf(ORDER_INFO),String.valueOf( -1004));
            } else {
                LogUtil.record(Constants.TAG, "order_info:" + responseString);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if(errno == 0){
                            JSONArray jArray = json.getJSONArray("items");
                            for (int i = 0; i<jArray.length(); i++){
                                JSONObject item = jArray.getJSONObject(i);
                                MyOrder myOrder = new MyOrder();
                                myOrder.setPayment_id(item.getString("payment_id"));
                                myOrder.setOrder_id(item.getString("order_id"));
                                myOrder.setGoods_fee(item.getInt("goods_fee"));
                                myOrder.setExpress_fee(item.getInt("express_fee"));
                                myOrder.setTotal_fee(item.getInt("total_fee"));
                                myOrder.setIs_virtual(item.getInt("is_virtual"));
                                myOrder.setFree_express(item.getInt("free_express"));
                                myOrder.setCoupon_fee(item.getInt("coupon_fee"));
                                myOrder.setVip_fee(item.getInt("vip_fee"));//VIP卡业务，卡所需金额
                                myOrder.setFinal_fee(item.getInt("final_fee"));//VIP卡业务，第三方支付所需金额
                                myOrder.setRemarks(item.getString("remarks"));
                                myOrder.setStatus1(item.getInt("status1"));
                                // goods_id is read as a long here, while get_my_order reads it
                                // with getInt.
                                myOrder.setGoods_id(item.getLong("goods_id"));
                                myOrder.setGoods_name(item.getString("goods_name"));
                                myOrder.setGoods_spec(item.getInt("goods_spec"));
                                myOrder.setGoods_spec_name(item.getString("goods_spec_name"));
                                myOrder.setGoods_price(item.getInt("goods_price"));
                                myOrder.setGoods_num(item.getInt("goods_num"));
                                myOrder.setStatus2(item.getInt("status2"));
                                myOrder.setExpress_company(item.getString("express_company"));
                                myOrder.setExpress_order(item.getString("express_order"));
                                myOrder.setExpress_name(item.getString("express_name"));
                                myOrder.setExpress_phone(item.getString("express_phone"));
                                myOrder.setExpress_to(item.getString("express_to"));
                                myOrder.setCreate_time(item.getString("create_time"));
                                // market_fee is optional and defaults to 0. Every other field is
                                // required, and a missing one makes the whole reply a -2.
                                if(item.has("market_fee") && !item.isNull("market_fee")){
                                    myOrder.setMarket_fee(item.getInt("market_fee"));
                                }else{
                                    myOrder.setMarket_fee(0);
                                }
                                myOrders.add(myOrder);
                            }

                        // values[2] is a List<MyOrder> with one entry per order in the payment.
                        publishProgress(String.valueOf(ORDER_INFO),String.valueOf(1),myOrders);
                    }else{
                            publishProgress(String.valueOf(ORDER_INFO),String.valueOf(-1),String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(ORDER_INFO),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(ORDER_INFO),String.valueOf(-1004));
        }
    }

    //取消订单
    private void cancel_order(int uid, String order_id) {
        String url_format = Constants.getBaseUrl_10080()+"itf/order/cancel_order.php?uid=%s&order_id=%s";
        // The cancellation is sent as a GET, for example "...?uid=42&order_id=o1". Only the status
        // is published.
        String url = String.format(url_format, uid, order_id);
        try {
            String responseString  = OKHttpUtil.get(url);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(CANCEL_ORDER_PHP),String.valueOf(-1004));
            } else {
                LogUtil.record(Constants.TAG, "cancel_order:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        publishProgress(String.valueOf(CANCEL_ORDER_PHP),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(CANCEL_ORDER_PHP),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(CANCEL_ORDER_PHP),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(CANCEL_ORDER_PHP),String.valueOf(-1004));
        }
    }


    private void sendFeedBack(int uid, String version, String quest,
                              String bbname, String gender, String birthday, String contact) {
        // The question text and the contact are written to the log together with the uid and
        // version.
        LogUtil.record(Constants.TAG, "uid:"+uid+",version:"+version+", quest:"+quest+", contact:"+contact);
        JSONObject jsonInfo = null;
        try {
            jsonInfo = new JSONObject();
            jsonInfo.put("uid", uid);
            jsonInfo.put("version", version);
            jsonInfo.put("txt", quest);
            jsonInfo.put("contact", contact);
            // The gender string becomes a JSON number, so "1" is sent as 1, and a non-numeric
            // gender throws NumberFormatException out of the task.
            jsonInfo.put("gender", Integer.valueOf(gender));
            jsonInfo.put("birthday", birthday);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(SEND_FEEDBACK_PHP), String.valueOf(-2));
        }
        String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> params = new HashMap<>();
        params.put("info", info);
        String url = Constants.getBaseUrl_10080()+"itf/feedback/add2.php";
        try {
            String responseString = OKHttpUtil.post(url, params);
            LogUtil.record(Constants.TAG, "sendFeedBack:" + responseString);
            if (responseString == null || responseString.equals("")) {
                // Unlike most requests, an empty reply is reported as -1 with -1 in values[2] and
                // the text "response empty." in values[3].
                publishProgress(String.valueOf(SEND_FEEDBACK_PHP), String.valueOf(-1),String.valueOf(-1), String.valueOf("response empty."));
            } else {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        publishProgress(String.valueOf(SEND_FEEDBACK_PHP), String.valueOf(1));
                    } else {
                        // values[3] carries the whole raw reply when errno is nonzero, not only a
                        // message field.
                        publishProgress(String.valueOf(SEND_FEEDBACK_PHP), String.valueOf(-1),String.valueOf(errno), String.valueOf(responseString));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(SEND_FEEDBACK_PHP), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(SEND_FEEDBACK_PHP), String.valueOf(-1004));
        }
    }

    private void logout() {
        Map<String, String> params = new HashMap<>();
        // The uid is sent even when it is 0. Local login data is cleared only after the server
        // confirms.
        params.put("uid", String.valueOf(ConfigDat.getInstance().getUid()));
        String url = Constants.getBaseUrl_10080()+"itf/user/logout.php";
        try {
            String responseString  = OKHttpUtil.post(url, params);
            LogUtil.record(Constants.TAG, "logout:" + responseString);
            if (responseString == null || responseString.equals("")) {
                // An empty reply is reported as -1, not -1004, and the local login data is kept.
                publishProgress(String.valueOf(LOGOUT_PHP),String.valueOf(-1));
            } else {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        // The local session is reset before the success event, so listeners see a
                        // logged-out ConfigDat when they handle it.
                        ConfigDat.getInstance().reset_user_login_data();
                        publishProgress(String.valueOf(LOGOUT_PHP),String.valueOf(1));
                    } else {
                        publishProgress(String.valueOf(LOGOUT_PHP),String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(LOGOUT_PHP),String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(LOGOUT_PHP),String.valueOf(-1004));
        }
    }

    /**
     * 是否登录
     */
    public void isLogin() {
        // Public, so it can be called directly as well as through CHECK_IS_LOGIN. For uid 0 or
        // below it does nothing and publishes nothing.
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            String url = Constants.getBaseUrl_10080() + "itf/user/islogin.php";
            try {
                String responseString = OKHttpUtil.post(url, params);
                LogUtil.record(Constants.TAG, "isLogin:" + responseString);

                if (responseString == null || responseString.equals("")) {
                    // These events use IS_LOGIN as their code, and an empty reply is reported as
                    // -1 rather than -1004.
                    publishProgress(String.valueOf(IS_LOGIN), String.valueOf(-1));
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            publishProgress(String.valueOf(IS_LOGIN), String.valueOf(1));
                        } else {
                            publishProgress(String.valueOf(IS_LOGIN), String.valueOf(-1), String.valueOf(errno));
                            // After reporting the failure, a silent re-login runs in the same task
                            // and publishes LOGIN_PHP events.
                            auto_login();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(IS_LOGIN), String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(IS_LOGIN), String.valueOf(-1004));
            }
        }
    }
    private void auto_login(){
        // The stored login type decides both whether a token refresh runs first and how login
        // treats the stored credential.
        int login_type = ConfigDat.getInstance().getLoginType();
        LogUtil.record(Constants.TAG, "auto login.");
        // Types 3 and 4 may refresh the stored token before logging in, and only when RefreshToken
        // finds it expired.
        if(3 == login_type || 4 == login_type ){
            RefreshToken(login_type);
        }
        // The stored account and credential are trimmed and re-sent with the auto-login flag 1. A
        // type 1 account has its stored password hashed again inside login.
        login(login_type, ConfigDat.getInstance().getAccount().trim(), ConfigDat.getInstance().getPwd().trim(), 1);// 静默登录
    }

    private void RefreshToken(int type) {
        // All times are in seconds. The token counts as expired once now reaches the last
        // authorisation time plus its lifetime.
        long cur_time = System.currentTimeMillis() / 1000;
        long last_auth_login_time = ConfigDat.getInstance().getAuthLoginTime();
        long expires_in = ConfigDat.getInstance().getExpiresIn();
        // For example, last_auth_login_time 1000 and expires_in 7200 give an effective time of
        // 8200, so a refresh runs at cur_time 8200 or later.
        long effective_time = last_auth_login_time + expires_in;
        LogUtil.record(Constants.TAG, "last_auth_login_time:"+last_auth_login_time+", expires_in:"+ expires_in+", cur_time:"+ cur_time);

        if(cur_time >= effective_time){
            String refresh_token = ConfigDat.getInstance().getFreshToken();
            // Type 3 calls wxRefreshToken and type 4 calls sinaPostRefreshToken, both with the
            // stored refresh token. Other types never reach here from auto_login.
            if(3 == type){
                RefreshTokenAPI.wxRefreshToken(refresh_token);
            }else if(4 == type){
                RefreshTokenAPI.sinaPostRefreshToken(refresh_token);
            }
        }
    }
    /**
     * 获取反馈内容
     */
    private void getFeedBack() {
        int uid = ConfigDat.getInstance().getUid();
        // Nothing is requested and nothing is published for uid 0 or below.
        if(uid > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            String url = Constants.getBaseUrl_10080() + "itf/feedback/list2.php";
            try {
                String responseString = OKHttpUtil.post(url, params);
                LogUtil.record(Constants.TAG, "getFeedBack:" + responseString);
                if (responseString == null || responseString.equals("")) {
                    // An empty reply is reported as -1, not -1004.
                    publishProgress(String.valueOf(GET_FEEDBACK_PHP), String.valueOf(-1));
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errno = json.getInt("errno");
                        if (errno == 0) {
                            JSONArray items = json.getJSONArray("items");
                            List<FeedBack> list = new ArrayList<FeedBack>();
                            int size = items.length();
                            String feedback_last_time = "";
                            for (int i = 0; i < size; i++) {
                                JSONObject item = items.getJSONObject(i);

                                FeedBack feedBack = new FeedBack();
                                feedBack.setSid(item.getInt("sid"));
                                feedBack.setType(item.getInt("type"));
                                feedBack.setTxt(item.getString("txt"));
                                feedBack.setTime(item.getString("time"));
                                list.add(feedBack);
                                // Only items of type 1 update the time, and later items overwrite
                                // earlier ones, so it ends as the time of the last type 1 item in
                                // reply order.
                                if (1 == feedBack.getType()) {
                                    feedback_last_time = item.getString("time");
                                }
                            }

                            LogUtil.record(Constants.TAG, "feedback_last_time:" + feedback_last_time);
                            FeedBackHelper helper = FeedBackHelper.getInstance(mContext);

                            // With no type 1 item the red-dot state is left as it was. Otherwise
                            // the dot is set and the time stored when nothing was stored before or
                            // when the stored time differs; an equal time changes nothing.
                            if (feedback_last_time == null || feedback_last_time.equals("")) {

                            } else {
                                String old_feedback_last_time = helper.get_last_feedback_time(uid);
                                LogUtil.record(Constants.TAG, "old_feedback_last_time:" + old_feedback_last_time);
                                if (old_feedback_last_time == null || old_feedback_last_time.equals("")) {
                                    helper.set_red_feedback(uid, true);
                                    helper.set_last_feedback_time(uid, feedback_last_time);
                                    LogUtil.record(Constants.TAG, "not equal.");
                                } else {
                                    if (old_feedback_last_time.equals(feedback_last_time)) {
                                        LogUtil.record(Constants.TAG, "equal.");

                                    } else {
                                        helper.set_red_feedback(uid, true);
                                        helper.set_last_feedback_time(uid, feedback_last_time);
                                        LogUtil.record(Constants.TAG, "not equal.");
                                    }
                                }
                            }
                            // The raw reply is stored on every successful fetch, whether or not
                            // the red-dot state changed.
                            helper.set_feedback(uid,responseString);

                            // values[2] is a List<FeedBack> in the server's order.
                            publishProgress(String.valueOf(GET_FEEDBACK_PHP), String.valueOf(1), list);
                        } else {
                            publishProgress(String.valueOf(GET_FEEDBACK_PHP), String.valueOf(-1), String.valueOf(errno));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        publishProgress(String.valueOf(GET_FEEDBACK_PHP), String.valueOf(-2));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(GET_FEEDBACK_PHP), String.valueOf(-1004));
            }
        }
    }

    private void getNotice() {
        try {
            String url_path = Constants.getBaseUrl_10080()+"itf/notice/get.php";

            String responseString  = OKHttpUtil.get(url_path);
            LogUtil.record(Constants.TAG, "getNotice:" + responseString);
            if (responseString == null || responseString.equals("")) {
                publishProgress(String.valueOf(GET_NOTICE_PHP), String.valueOf(-1));
            } else {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        String id = "";
                        String url = "";
                        // id, url and to each default to an empty string when the field is absent.
                        if(json.has("url")){
                            url = json.getString("url");
                        }
                        String to = "";
                        if(json.has("to")){
                            to = json.getString("to");
                        }
                        if(json.has("id")){
                            id = json.getString("id");
                        }
                        // The notice fields are published as values[2] id, values[3] url and
                        // values[4] to, in that order.
                        publishProgress(String.valueOf(GET_NOTICE_PHP), String.valueOf(1), id, url, to);
                    } else {
                        publishProgress(String.valueOf(GET_NOTICE_PHP), String.valueOf(-1), String.valueOf(errno));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(GET_NOTICE_PHP), String.valueOf(-2));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(GET_NOTICE_PHP),String.valueOf(-1004));
        }
    }

    /**
     * Runs on the main thread for each publishProgress call, in the order the calls were made on
     * the worker thread, and passes the same values array to every registered listener.
     */
    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // A null listener can be stored because HashSet accepts null, and this check skips it.
        for (OnHttpAsyncCallBackListener mOnHttpAsyncCallBackListener : set) {
            if (mOnHttpAsyncCallBackListener != null) {
                mOnHttpAsyncCallBackListener.onHttpAsyncCallBack(values);
            }
        }
    }

    /**
     * doInBackground returns null on every path, so s is always null here and no final result
     * reaches listeners.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    /**
     * Registration has to happen before execute to be sure of seeing every event, because events
     * already delivered are not replayed. Adding an instance that is already registered has no
     * effect.
     */
    public void addOnHttpAsyncCallBackListener(OnHttpAsyncCallBackListener onHttpAsyncCallBackListener) {
        set.add(onHttpAsyncCallBackListener);
    }

    public void removeOnHttpAsyncCallBackListener(OnHttpAsyncCallBackListener onHttpAsyncCallBackListener) {
    }

}
