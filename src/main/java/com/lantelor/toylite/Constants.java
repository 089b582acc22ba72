/*
 * Holds the server endpoint paths, numeric result codes, local storage paths and web page
 * addresses used across the app, and picks debug or release hosts through four getters. Each
 * getter reads AppConfig.DEBUG at call time rather than caching it, so flipping that mutable flag
 * changes every later result. The endpoint paths carry no leading slash while both base URLs end
 * in one, so appending a path to getBaseUrl_10080() yields a full request URL. Several public
 * static fields are not final, so any code can overwrite them, and they act as process-wide shared
 * state.
 */
package com.lantelor.toylite;

public class Constants {

    /**
     * Failure codes here are negative and success is 1, so a sign check separates them;
     * JSONEXCEPTION -2 and ON_FAILURE -1 stay apart from the -1001 to -1005 block below.
     */
    public static final int JSONEXCEPTION = -2;
    public static final int NETWORK_ERROR = -1001;
    public static final int ON_FAILURE = -1;
    public static final int ON_SUCCESS = 1;
    /**
     * REFRESH has the same value 1 as ON_SUCCESS, so one switch cannot use both as case labels,
     * because Java rejects duplicate case constants.
     */
    public static final int REFRESH = 1;
    public static final int PULL_DOWN_LOAD = 2;
    public static final String RECORD_GOODS_EYESON_PHP = "itf/mall/record_goods_eyeson.php";
    public static final String MALL_SEARCH_3_PHP = "itf/mall/search3.php";
    /**
     * Not final, so any class can reassign the tag, and later readers see the new value.
     */
    public static String TAG = "yrh";
    public static final String VIDEO_LIST_PHP = "itf/video/list.php";

    /**
     * Failure codes -1001 to -1005 form one contiguous block, while NOT_EXIST_ACCOUNT is the
     * positive value 104.
     */
    public static final int SDCARD_NOT_FREE_SIZE = -1002;
    public static final int SDCARD_ERROR = -1003;
    public static final int SERVER_EXCEPTION = -1004;
    public static final int NOT_INTERNET = -1005;
    public static final int NOT_EXIST_ACCOUNT = 104;
    public static final String CREATE_BB = "itf/baby/create_baby.php";
    /**
     * Mutable shared goods state: numbers are held as text, so GOODS_INDEX starts as "0" and
     * GOODS_NUM as "1", and a reader must parse them to do arithmetic.
     */
    public static String GOODS_NAME = "";
    public static String GOODS_ID = "";
    public static String GOODS_STYLE = "";
    public static String GOODS_INDEX = "0";
    public static String GOODS_NUM = "1";
    public static final String CREATE_ORDER = "itf/mall/create_order2.php";

    public static final String BIND_CARD_PHP = "itf/card/bind_card.php";
    public static final String LIST_CARD_PHP = "itf/card/list_card.php";
    public static final String EXPRESS_INFO_PHP = "itf/mall/express_info.php";
    public static final String SHARE_CARD_PHP = "itf/card/share_card.php";
    public static final String ADVERT_LIST_PHP = "itf/advert/list.php";
    public static final String ADVERT_IMAGE_PHP = "itf/advert/image.php";
    public static final String MALL_IMAGE_PHP = "itf/mall/image.php";
    public static final String GET_VIDEO_IMAGE_PHP = "itf/video/image.php";
    public static final String MALL_IS_ONSELL_PHP = "itf/mall/is_onsell.php";
    public static final String GET_MALL_LIST_BY_TAG_PHP = "itf/mall/get_list_by_tag.php";
    public static final String SUB_VIEW_GET_LIST_BY_TAG_PHP = "itf/view/subview_get_list_by_tag.php";
    public static final String GET_MALL_WEBVIEW_PHP = "itf/mall/info.php";
    public static final String COMM_VISIT_PHP = "itf/comm/visit.php";
    public static final String DEL_ORDER_PHP = "itf/order/del_order.php";
    public static final String CANCEL_ORDER_PHP = "itf/order/cancel_order.php";

    public static final String IS_LOGIN_PHP = "itf/user/islogin.php";
    public static final String USER_GET_PHP = "itf/user/get.php";
    public static final String USER_PUT_PHP = "itf/user/put.php";

    public static final String SEND_CHECK_CODE_PHP = "itf/comm/send_check_code.php";
    public static final String REGISTER_URL = "itf/user/register.php";
    public static final String LOGIN_URL = "itf/user/login.php";
    public static final String AUTO_COUPON_PHP = "itf/mall/auto_coupon.php";
    public static final String LIST_COUPON_PHP = "itf/mall/list_coupon.php";
    public static final String ADD_COUPON_PHP = "itf/mall/add_coupon.php";
    public static final String LOGOUT_PHP = "itf/user/logout.php";
    public static final String RESETPWD_PHP = "itf/user/resetpwd.php";
    public static final String SEND_FEEDBACK_PHP = "itf/feedback/add2.php";
    public static final String GET_FEEDBACK_PHP = "itf/feedback/list2.php";
    /**
     * Private, so they are reachable only through getBaseUrl_10080(); only the debug address uses
     * port 10080, although the suffix is on both names.
     */
    private static final String BASE_URL_RELEASE_10080 = "http://api.example:12580/";//正式地址
    private static final String BASE_URL_DEBUG_10080 = "http://api-test.example:10080/";//测试地址
    public static final String CREATE_ORDER_4 = "itf/order/create_order.php";

    public static final String PAY_ORDER_4 = "itf/pingpp_pay/pay_order2.php";//支付宝+汇付天下
    public static final String WX_PAY_ORDER = "itf/wx_pay/pay_order.php";//微信

    /**
     * These constants end in an open query parameter, so the value is appended directly; for
     * example, appending "x" gives "itf/mall/list.php?tag=x", and the value is not escaped here.
     */
    public static final String GET_MALL_LIST = "itf/mall/list.php?tag=";

    public static final String GET_GOOD_TIMES = "itf/mall/get_grateful.php?ids=";
    public static final String CLICK_GOOD = "itf/mall/add_grateful.php?id=";//点赞接口

    public static final String GOODS_BRIEF = "itf/mall/goods_brief.php";//商品品牌信息

    public static final String GET_SHELF_LIST3 = "itf/mall/get_shelf_list3.php";//获取推举商品列表(增加品牌信息)
    public static final String GET_MALL_WEBVIEW = "itf/mall/info.php?id=";
    /**
     * 商品图片
     */
    public static final String GOODS_PIC_PHP1 = "itf/mall/goods_pic.php";
    /**
     * Format template with three %s slots filled in the order id, spec, fmt by String.format;
     * GOODS_PIC_PHP1 is the same path with no query.
     */
    public static final String GOODS_PIC_PHP = "itf/mall/goods_pic.php?id=%s" +
            "&spec=%s&fmt=%s";

    public static final String GET_GOODS_INFO = "itf/mall/goods_info3.php?id=";//获取商品详细信息
    public static final String ORDER_INFO = "itf/order/order_info.php";       //提交订单时验证是否能买
    public static final String GET_MALL_AD = "itf/advert/list.php?tag=";//商城顶部广告预览区
    /**
     * Joining literals with + still gives a compile-time constant, so each split declaration here
     * and below equals one unbroken literal.
     */
    public static final String WRITINGS_BRIEF = "itf/writings/writings_brief" +
            ".php";
    // 查询系统公告
    public static final String GET_NOTICE_PHP = "itf/notice/get.php";
    /**
     * These three are field names to look up, not numeric codes like those above.
     */
    public static final String ERR_MSG = "errMsg";
    public static final String ERR_CODE = "errCode";
    public static final String ERR_NO = "errno";
    public static final String GET_NOTICE_IMAGE_PHP = "itf/notice/image.php";//查询系统公告图片
    // 启动页广告
    public static final String LIST_BOOT_AD = "itf/advert/list_boot_ad.php";
    public static final String LIST_ORDER = "itf/order/list_order.php";
    /**
     * 宝宝管理
     */
    public static final String DEL_BB = "itf/baby/del_baby.php";
    /**
     * Builds the same path as GET_ONE_BABY, so either constant reaches the same endpoint.
     */
    public static final String GET_BB = "itf/baby/get_one_baby"
            + ".php";
    public static final String GET_BB_LIST = "itf/baby/get_all_baby.php";
    public static final String EDIT_BB = "itf/baby/edit_baby.php";
    /**
     * Ends with "fn=", so the name is appended directly with no escaping.
     */
    public static final String GET_MALL_PHOTO = "itf/oss/get.php?fn=";
    //    标签
    public static final String GET_LABEL = "itf/view/list_user_label" +
            ".php";
    //    获取幼儿状态值(身高,健康,外表)
    public static final String GET_BABY_STATE = "itf/view/get_prop_score_count" +
            ".php";

    public static final String GET_ONE_BABY = "itf/baby/get_one_baby.php";

    /**
     * 规则
     */
    public static final String GET_RULE = "itf/market/get_rule.php";
    public static final String SEARCH_BY_LABEL = "itf/mall/search_by_label" +
            ".php";
    public static final String ADD_CUSTOM_LABEL = "itf/mall/label_rec" +
            ".php?label=";

    public static final String ADD_ADDRESS = "itf/user/add_address.php";
    public static final String DEL_ADDRESS = "itf/user/del_address.php";
    public static final String EDIT_ADDRESS = "itf/user/edit_address.php";
    public static final String GET_ADDRESS = "itf/user/list_address" +
            ".php";
    public static final String ADD_CALL = "itf/user/add_call.php";
    public static final String DEL_CALL = "itf/user/del_call.php";
    public static final String LIST_CALL = "itf/user/list_call.php";
    /**
     * A paired reference size with a width-to-height ratio of 750:1334, about 0.562.
     */
    public static final int REFER_WIDTH = 750;
    public static final int REFER_HEIGHT = 1334;
    public static final String GET_KP_PHP = "itf/baby/get_kp.php";
    public static final String RECORD_BB_SCORE_PHP = "itf/view/record_bb_score" +
            ".php";
    public static final String RECORD_ALL_BB_SCORE_PHP = "itf" +
            "/view/record_all_bb_score.php";
    public static final String RECORD_KP_PHP = "itf/baby/record_kp" +
            ".php";

    /**
     * 父亲中心，修改用户信息的接口
     */
    public static final String EDIT_PARENT_INFO = "itf/user/edit_user_info" +
            ".php";
    public static final String GET_PARENT_INFO = "itf/user/get_user_info" +
            ".php";
    /**
     * Local paths start with a slash and repeat the "/toylite" text of TOYLITE instead of building
     * on it, so changing TOYLITE alone moves none of them.
     */
    public static final String CONFIG_DAT = "/toylite/config.dat";//服务器地址路径，读取存储
    /**
     * Not final, so the value "none" can be replaced at runtime for every reader.
     */
    public static String NONE = "none";
    /**
     * <p>
     * 外网测试地址
     */
    private static final String GOODS_DEBUG_URL = "http://mobile-test.example/embed/goods/detail.html";
    /**
     * Private web page addresses, reachable only through getGoods_url(), getShare_url() and
     * getWritings_url().
     */
    private static final String SHARE_DEBUG_URL = "http://mobile-test.example/mall/index.html";
    private static final String WRITINGS_DEBUG_URL = "http://mobile-test.example/embed/writings/articles.html";

    /**
     * <p>
     * 正式环境地址
     */
    private static final String GOODS_RELEASE_URL = "http://mobile.example/embed/goods/detail.html";
    private static final String SHARE_RELEASE_URL = "http://mobile.example/mall/index.html";
    private static final String WRITINGS_RELEASE_URL = "http://mobile.example/embed/writings/articles.html";

    public static final String TOYLITE = "/toylite";
    // 各种资源文件
    public static final String TOYLITE_GAME_IMAGE = "/toylite/game/image";
    public static final String TOYLITE_GAME_JS = "/toylite/game/js";
    public static final String TOYLITE_MODEL_IMAGE = "/toylite/model/image";
    public static final String TOYLITE_MODEL_JS = "/toylite/model/js";
    public static final String TOYLITE_GAME = "/toylite/game";
    public static final String TOYLITE_MODEL = "/toylite/model";
    public static final String TOYLITE_MUSIC = "/toylite/music";
    public static final String TOYLITE_VIDEO = "/toylite/video";
    public static final String TOYLITE_TEMP = "/toylite/temp";
    // log
    public static final String TOYLITE_LOG = "/toylite/log";
    //图片
    public static final String TOYLITE_PICTURE = "/toylite/picture";
    //临时数据保存地址
    public static final String TMP_DAT = "/toylite/temp/temp.dat";

    public static final String CREATE_INVITE_CODE_PHP = "itf/relation/create_invite_code.php";
    public static final String CONFIRM_INVITE_CODE_PHP = "itf/relation/confirm_invite_code.php";
    public static final String GET_RELATION_LIST_PHP = "itf/relation/get_relat_list.php";
    public static final String GET_RELATION_BBLIST_PHP = "itf/relation/get_relat_baby_list.php";//获取关联宝宝列表
    public static final String DELETE_RELATION_PHP = "itf/relation/del_relation.php";

    public static final String GAME_RES_PHP = "itf/game/res.php";
    /**
     * 微信分享需要
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Two %s slots, inviter then invitenum; no getter chooses between the debug and release forms,
     * so the caller must check AppConfig.DEBUG itself.
     */
    public static final String INVITE_MEMBER_HTML_DEBUG = "http://mgr-test.example/iqbbinvite?inviter=%s&invitenum=%s";
    public static final String INVITE_MEMBER_HTML_RELEASE = "http://mgr.example/iqbbinvite?inviter=%s&invitenum=%s";
    /**
     * Lies inside the TOYLITE_TEMP directory, next to TMP_DAT.
     */
    public static final String MULTI_THREAD_DOWNLOAD_DB = "/toylite/temp/downloadfile.db";
    /**
     * Unlike the endpoint paths, this is an absolute address, and its trailing slash lets a file
     * name be appended directly.
     */
    public static final String GET_GAME_IMG_URL = "http://res.example/leqiH5Icon/";
    /**
     * 获取游戏得分统计
     */
    public static final String GET_GAME_SCORE_COUNT_PHP = "itf/view/get_game_score_count.php";
    /**
     * 获取游戏列表
     */
    public static final String GET_GAME_LIST_BY_TAG_PHP = "itf/game/get_list_by_tag.php";
    public static final String GET_VIDEO_LIST_BY_TAG_PHP = "itf/video/get_list_by_tag.php";
    public static final String GET_VIDEO_PLAY_PHP = "itf/video/play.php";
    public static final String GET_MALL_SEARCH = "itf/mall/search.php";

    /**
     * Checks the flag on every call, so a URL built and kept before DEBUG changes still points at
     * the old host.
     */
    public static String getBaseUrl_10080() {
        if (AppConfig.DEBUG) {
            return BASE_URL_DEBUG_10080;
        } else {
            return BASE_URL_RELEASE_10080;
        }
    }

    /**
     * Same debug-or-release choice as getBaseUrl_10080(), made per call.
     */
    public static String getWritings_url() {
        if (AppConfig.DEBUG) {
            return WRITINGS_DEBUG_URL;
        } else {
            return WRITINGS_RELEASE_URL;
        }
    }

    /**
     * Returns the goods detail page address for the current AppConfig.DEBUG value.
     */
    public static String getGoods_url() {
        if (AppConfig.DEBUG) {
            return GOODS_DEBUG_URL;
        } else {
            return GOODS_RELEASE_URL;
        }
    }

    /**
     * Returns the share page address for the current AppConfig.DEBUG value.
     */
    public static String getShare_url() {
        if (AppConfig.DEBUG) {
            return SHARE_DEBUG_URL;
        } else {
            return SHARE_RELEASE_URL;
        }
    }

}
