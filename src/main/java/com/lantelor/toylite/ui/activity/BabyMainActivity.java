/*
 * Shows a screen that lists videos or games for one of five categories, fetching pages from the
 * server through HttpAsync and keeping the results in two lists that the list adapter also uses.
 * Tapping a category button or the type toggle resets paging, fills the list from CacheData when
 * it holds items, and then requests page 1. Swipe refresh and pull-down loading go through reload,
 * which sends either the video or the game request depending on type. Replies pass a filter that
 * drops any whose type, tag or page no longer match, then onHttpAsyncCallBack replaces or appends
 * items and advances page. The selected category button is drawn 1.2 times larger using sizes
 * measured after layout, and the profile picture and flower count are refreshed after a
 * login-check reply and on resume.
 */
package com.lantelor.toylite.ui.activity;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.ListViewVideoGameItemsAdapter;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.AutoSwipeRefreshLayout;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg_1;
import com.lantelor.toylite.ui.dialog.UnlockDlg;
import com.lantelor.toylite.utils.BabyLogoTool;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for HTTP replies, clicks, pull-down loading and swipe refresh; video
 * and game replies reach onHttpAsyncCallBack only through the filter built by current_only, while
 * the login-check reply is delivered to it directly.
 */
public class BabyMainActivity extends BaseActivity implements OnHttpAsyncCallBackListener, View.OnClickListener, PullableListView.OnPullDownLoadListener, SwipeRefreshLayout.OnRefreshListener {

    private PullableListView lstv = null;
    /**
     * Logged-in user id read from ConfigDat; isLogin sends nothing when it is 0, set_bb_logo shows
     * the default picture unless it is above 0, and refreshData replaces it when ConfigDat reports
     * a different id.
     */
    private int uid = 0;
    private int bbid = 0;

    private int tag = 4; // 1 = 数字逻辑；2 = 语言培养；3 = 美术兴趣；4= 音乐感知；5= 日常认知 默认展示音乐感知的视频和游戏
    private int type = 1; // 1 -> 视频 ；2 -> 游戏
    /**
     * Next page to request; set back to 1 on a tag, type or refresh change, and raised by one only
     * after a successful reply, so a pull-down after page 1 arrived asks for page 2.
     */
    private int page = 1;
    /**
     * Items per request; the list view gets half of it as its page size because items are shown
     * two per row, so a full page of 20 items is 10 rows.
     */
    private int pagesize = 20;
    /**
     * True when getData found cached items for the current tag and type; retry reads it to stay
     * quiet when a failed first-page request still has cached items on screen.
     */
    private boolean is_get_from_cache = false;
    private LinearLayout ll_bg;
    private ImageView iv_type;
    private BabyLogoTool babyLogoTool;
    private ImageView iv_shuxueluoji;
    private ImageView iv_yuyanpeiyang;
    private ImageView iv_meishuxingqu;
    private ImageView iv_yinyueganzhi;
    private ImageView iv_richangrenzhi;
    private ImageView iv_back;

    /**
     * Measured size of each category button, at index n - 1 for tag n, and the enlarged size 1.2
     * times larger; all stay 0 until the runnables posted by init_img_width_hight run.
     */
    private int[] src_width = {0, 0, 0, 0, 0};
    private int[] target_width = {0, 0, 0, 0, 0};
    private int[] src_height = {0, 0, 0, 0, 0};
    private int[] target_height = {0, 0, 0, 0, 0};
    /**
     * The same list objects are handed to the adapter in initViews, so getData and the reply
     * handling change them in place and then call notifyDataSetChanged.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    private List<GameItem> gameItems = new ArrayList<>();
    private ListViewVideoGameItemsAdapter itemsAdapter = null;
    public ImageView iv_lock_video_game;
    private AutoSwipeRefreshLayout swipeLayout;
    private LogoView iv_bb_logo;
    public LinearLayout ll_flower;
    private TextView tv_flower_num;
    /**
     * Dialog opened by the back button, leading to MainFragmentActivity; the second one is built
     * lazily by jumpToBonusFlowers for BonusFlowerActivity and then reused.
     */
    private NewUnlockDlg_1 newUnlockDlg;
    private NewUnlockDlg_1 newUnlockDlg_to_add_bonus;

    /**
     * Set in initVariables and cleared in onDestroy, so other code sees null once this screen is
     * gone.
     */
    public static BabyMainActivity instance = null;

    @Override
    protected void initLayout() {
        // Window features must be requested before setContentView, so these calls must keep this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_baby_main);
    }

    @Override
    protected void initVariables() {
        instance=this;
        uid = ConfigDat.getInstance().getUid();
        babyLogoTool = new BabyLogoTool();
        String s = "CREATE TABLE IF NOT EXISTS kp_record_extend (bb_id Integer,tag Integer,kp Integer,kp_type Integer,study_day TEXT,remark TEXT)";
        LogUtil.record(Constants.TAG, "db:"+s);
        newUnlockDlg = new NewUnlockDlg_1(this, MainFragmentActivity.class, true);
        initUMeng();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_container);
        lstv = (PullableListView) findViewById(R.id.lstv);
        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        iv_type = (ImageView) findViewById(R.id.iv_type);

        iv_shuxueluoji = (ImageView) findViewById(R.id.iv_shuxueluoji);
        iv_yuyanpeiyang = (ImageView) findViewById(R.id.iv_yuyanpeiyang);
        iv_meishuxingqu = (ImageView) findViewById(R.id.iv_meishuxingqu);
        iv_yinyueganzhi = (ImageView) findViewById(R.id.iv_yinyueganzhi);
        iv_richangrenzhi = (ImageView) findViewById(R.id.iv_richangrenzhi);
        ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
        tv_flower_num = (TextView) findViewById(R.id.tv_flowers);
        iv_bb_logo = (LogoView) findViewById(R.id.iv_bb_logo);
        iv_lock_video_game = (ImageView) findViewById(R.id.iv_lock_video_game);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        lstv.setPageSize(pagesize / 2);
        // The list view's own refresh is turned off because pull-to-refresh is handled by
        // swipeLayout, which calls onRefresh on this activity.
        lstv.setRefreshEnable(false);
        lstv.setOnPullDownLoadListener(this);
        iv_back.setOnClickListener(this);
        iv_type.setOnClickListener(this);
        iv_shuxueluoji.setOnClickListener(this);
        iv_yuyanpeiyang.setOnClickListener(this);
        iv_meishuxingqu.setOnClickListener(this);
        iv_yinyueganzhi.setOnClickListener(this);
        iv_richangrenzhi.setOnClickListener(this);
        ll_flower.setOnClickListener(this);

        // Only queues the size measurements; they run later, after layout, so the arrays are still
        // 0 when the adapter is attached below.
        init_img_width_hight();

        // The adapter starts with the default tag 4 and type 1 and is told of later changes
        // through setTag and setType.
        itemsAdapter = new ListViewVideoGameItemsAdapter(this, tag, type, videoItems, gameItems);
        lstv.setAdapter(itemsAdapter);
        show_guide();
    }

    private void initUMeng() {
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void loadData() {
        // The login check runs independently of the item loading; its reply only refreshes the
        // picture and flower count.
        isLogin();
        getData();
    }

    private void isLogin() {
        if (uid != 0) {
            HttpAsync isLogin = new HttpAsync(this);
            isLogin.addOnHttpAsyncCallBackListener(this);
            // Request code 15 is sent here; its reply is handled by the branch for codes 1 and 15
            // in onHttpAsyncCallBack.
            isLogin.executeOnExecutor(ThreadPoolUtil.executorService, new String[]{String.valueOf(15)});
        }
    }

    private void getData() {
        // Reset on every call so a cache flag left from the previous tag or type cannot silence
        // retry.
        is_get_from_cache = false;
        if (1 == type) {
            List<VideoItem> videos = CacheData.getInstance().get_videos(tag);
            // When the cache holds nothing for this tag, the list keeps its current items until a
            // page-1 reply clears it.
            if (!videos.isEmpty()) {
                videoItems.clear();
                videoItems.addAll(videos);
                is_get_from_cache = true;
            }
        } else if (2 == type) {
            List<GameItem> games = CacheData.getInstance().get_games(tag);
            if (!games.isEmpty()) {
                gameItems.clear();
                gameItems.addAll(games);
                is_get_from_cache = true;
            }
        }
        itemsAdapter.notifyDataSetChanged();
        // With cached items on screen the server request starts at once through reload; with none,
        // autoRefresh on the swipe layout is called instead.
        if (is_get_from_cache) {
            reload();
        } else {
            swipeLayout.autoRefresh();
        }

    }

    private void getVideos() {
        HttpAsync getVideos = new HttpAsync(this);
        getVideos.addOnHttpAsyncCallBackListener(current_only(1));
        // Request code 7 is followed by tag, page and page size as strings, e.g. 7, 4, 1, 20 for
        // the first page of the default category.
        getVideos.executeOnExecutor(ThreadPoolUtil.executorService, new String[]{String.valueOf(7), String.valueOf(tag), String.valueOf(page), String.valueOf(pagesize)});
    }

    private void getGames() {
        HttpAsync getGames = new HttpAsync(this);
        getGames.addOnHttpAsyncCallBackListener(current_only(2));
        // Same parameter order as getVideos but with request code 8, which the reply handler uses
        // to pick the game branch.
        getGames.executeOnExecutor(ThreadPoolUtil.executorService, new String[]{String.valueOf(8), String.valueOf(tag), String.valueOf(page), String.valueOf(pagesize)});
    }

    /**
     * Captures tag and page at request time and compares them, together with the requested type,
     * against the current fields when the reply arrives. Example: a video reply for tag 4, page 1
     * that comes after the user tapped tag 2 is dropped, so its items never mix into the new list.
     */
    private OnHttpAsyncCallBackListener current_only(final int req_type) {
        final int req_tag = tag;
        final int req_page = page;
        return new OnHttpAsyncCallBackListener() {
            @Override
            public void onHttpAsyncCallBack(Object... params) {
                // Replies for a type, tag or page that is no longer current are dropped.
                if (req_type == type && req_tag == tag && req_page == page) {
                    BabyMainActivity.this.onHttpAsyncCallBack(params);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each category button plays the sound effect with index tag - 1 before switching
        // category; the type toggle plays none.
        switch (v.getId()) {
            case R.id.iv_meishuxingqu:
                MusicUtil.playBupEffect(BabyMainActivity.this, 2);
                set_tag_get_data(3);
                break;
            case R.id.iv_yuyanpeiyang:
                MusicUtil.playBupEffect(BabyMainActivity.this, 1);
                set_tag_get_data(2);
                break;
            case R.id.iv_shuxueluoji:
                MusicUtil.playBupEffect(BabyMainActivity.this, 0);
                set_tag_get_data(1);
                break;
            case R.id.iv_yinyueganzhi:
                MusicUtil.playBupEffect(BabyMainActivity.this, 3);
                set_tag_get_data(4);
                break;
            case R.id.iv_richangrenzhi:
                MusicUtil.playBupEffect(BabyMainActivity.this, 4);
                set_tag_get_data(5);
                break;
            case R.id.ll_flower:
                MusicUtil.playBupEffect(BabyMainActivity.this, 7);
                jumpToBonusFlowers();
                break;
            case R.id.iv_back:
                MusicUtil.playBupEffect(BabyMainActivity.this, 7);
                // The back button opens the dialog built in initVariables rather than closing the
                // screen.
                newUnlockDlg.showDlg();
                break;
            case R.id.iv_type:
                set_type_get_data();
                break;
        }
    }

    private void set_type_get_data() {
        // Toggles between type 1 and 2 and swaps the button picture; page goes back to 1 before
        // getData so the first reply replaces the list.
        if (1 == type) {
            iv_type.setBackgroundResource(R.drawable.children_btn_game);
            type = 2;
        } else {
            iv_type.setBackgroundResource(R.drawable.children_btn_video);
            type = 1;
        }
        itemsAdapter.setType(type);
        page = 1;
        getData();
    }

    private void set_tag_get_data(int tag) {
        // Tapping the category that is already selected does nothing. The old button is shrunk and
        // the new one enlarged before this.tag changes, because the old value is still needed
        // here.
        if (this.tag != tag) {
            anim(this.tag, false);
            anim(tag, true);
            this.tag = tag;
            itemsAdapter.setTag(tag);
            page = 1;
            getData();
        }
    }

    /**
     * For tags 1 to 5, either sets the button to its enlarged size and brings it above its
     * neighbours, or returns it to its measured size; any other tag only logs. Both branches set
     * the same background image, so only size and drawing order change.
     */
    private void anim(int tag, boolean is_large) {
        LogUtil.record(Constants.TAG, "tag:" + tag);
        switch (tag) {
            case 1:
                if (is_large) {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_shuxueluoji.getLayoutParams();
                    rLp.width = target_width[0];
                    rLp.height = target_height[0];
                    iv_shuxueluoji.setLayoutParams(rLp);
                    iv_shuxueluoji.setBackgroundResource(R.drawable.children_btn_math_1);
                    iv_shuxueluoji.bringToFront();
                } else {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_shuxueluoji.getLayoutParams();
                    rLp.width = src_width[0];
                    rLp.height = src_height[0];
                    iv_shuxueluoji.setLayoutParams(rLp);
                    iv_shuxueluoji.setBackgroundResource(R.drawable.children_btn_math_1);
                }
                break;
            case 2:
                if (is_large) {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_yuyanpeiyang.getLayoutParams();
                    rLp.width = target_width[1];
                    rLp.height = target_height[1];
                    iv_yuyanpeiyang.setLayoutParams(rLp);
                    iv_yuyanpeiyang.setBackgroundResource(R.drawable.children_btn_language_1);
                    iv_yuyanpeiyang.bringToFront();
                } else {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_yuyanpeiyang.getLayoutParams();
                    rLp.width = src_width[1];
                    rLp.height = src_height[1];
                    iv_yuyanpeiyang.setLayoutParams(rLp);
                    iv_yuyanpeiyang.setBackgroundResource(R.drawable.children_btn_language_1);
                }
                break;
            case 3:
                if (is_large) {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_meishuxingqu.getLayoutParams();
                    rLp.width = target_width[2];
                    rLp.height = target_height[2];
                    iv_meishuxingqu.setLayoutParams(rLp);
                    iv_meishuxingqu.setBackgroundResource(R.drawable.children_btn_artr_1);
                    iv_meishuxingqu.bringToFront();
                } else {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_meishuxingqu.getLayoutParams();
                    rLp.width = src_width[2];
                    rLp.height = src_height[2];
                    iv_meishuxingqu.setLayoutParams(rLp);
                    iv_meishuxingqu.setBackgroundResource(R.drawable.children_btn_artr_1);
                }
                break;
            case 4:
                if (is_large) {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_yinyueganzhi.getLayoutParams();
                    rLp.width = target_width[3];
                    rLp.height = target_height[3];
                    iv_yinyueganzhi.setLayoutParams(rLp);
                    iv_yinyueganzhi.setBackgroundResource(R.drawable.children_btn_music_1);
                    iv_yinyueganzhi.bringToFront();
                } else {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_yinyueganzhi.getLayoutParams();
                    rLp.width = src_width[3];
                    rLp.height = src_height[3];
                    iv_yinyueganzhi.setLayoutParams(rLp);
                    iv_yinyueganzhi.setBackgroundResource(R.drawable.children_btn_music_1);
                }
                break;
            case 5:
                if (is_large) {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_richangrenzhi.getLayoutParams();
                    rLp.width = target_width[4];
                    rLp.height = target_height[4];
                    iv_richangrenzhi.setLayoutParams(rLp);
                    iv_richangrenzhi.setBackgroundResource(R.drawable.children_btn_cognitive_1);
                    iv_richangrenzhi.bringToFront();
                } else {
                    RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_richangrenzhi.getLayoutParams();
                    rLp.width = src_width[4];
                    rLp.height = src_height[4];
                    iv_richangrenzhi.setLayoutParams(rLp);
                    iv_richangrenzhi.setBackgroundResource(R.drawable.children_btn_cognitive_1);
                }
                break;
            default:
                break;
        }
    }

    public void jumpToBonusFlowers(){
        // Reads the uid from ConfigDat again instead of using the field, so a login made elsewhere
        // counts even before onResume updates the field.
        int uid = ConfigDat.getInstance().getUid();
        if(uid<=0){
            // Without a logged-in user, the unlock dialog leads to LoginActivity instead of the
            // flower screen.
            UnlockDlg.show(this, LoginActivity.class, false);
        }else{
            if(newUnlockDlg_to_add_bonus==null){
                newUnlockDlg_to_add_bonus = new NewUnlockDlg_1(this,BonusFlowerActivity.class, false);
            }
            newUnlockDlg_to_add_bonus.showDlg();
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] is the request code and params[1] the result, both as strings; params[2] is
        // the item list on success.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case 7:
                // Both loading indicators are stopped first, whatever the result, so a failed
                // request does not leave them running.
                lstv.onLoadComplete();
                swipeLayout.setRefreshing(false);
                if (1 == rst) {
                    // Page 1 replaces the list after a refresh or a tag or type change; later
                    // pages append.
                    if (1 == page) {
                        videoItems.clear();
                    }
                    List<VideoItem> items = (List<VideoItem>) params[2];
                    if (null == items || items.isEmpty()) {
                        lstv.setResultSize(0);
                    } else {
                        videoItems.addAll(items);
                        // 每行两项，计算行数
                        int count = items.size();
                        int size ;
                        // Rounds up: 20 items give 10 rows and 7 items give 3 + 1 = 4 rows; an
                        // empty or null list reports 0 rows instead.
                        if (count % 2 == 0) {
                            size = count / 2;
                        } else {
                            size = count / 2 + 1;
                        }
                        lstv.setResultSize(size);
                    }
                    itemsAdapter.notifyDataSetChanged();
                    // Advanced only on success, so after a failure the next pull-down asks for the
                    // same page again.
                    page++;
                } else if (-1 == rst) {
                    // Results -1 and -1004 both lead to the retry dialog; any result other than 1,
                    // -1, -1004 and -2 only stops the indicators.
                    retry();
                } else if (-1004 == rst) {
                    retry();
                } else if (-2 == rst) { // JSON 解析异常
                    UIHelper.showJsonException(this);
                }
                break;
            // Same handling as code 7, but for games and gameItems.
            case 8:
                lstv.onLoadComplete();
                swipeLayout.setRefreshing(false);
                if (1 == rst) {
                    if (1 == page) {
                        gameItems.clear();
                    }
                    List<GameItem> items = (List<GameItem>) params[2];
                    if (null == items || items.isEmpty()) {
                        lstv.setResultSize(0);
                    } else {
                        gameItems.addAll(items);
                        // 每行两项，计算行数
                        int count = items.size();
                        int size;
                        if (count % 2 == 0) {
                            size = count / 2;
                        } else {
                            size = count / 2 + 1;
                        }
                        lstv.setResultSize(size);
                    }
                    itemsAdapter.notifyDataSetChanged();
                    page++;
                } else if (-1 == rst) {
                    retry();
                } else if (-1004 == rst) {
                    retry();
                } else if (-2 == rst) { // JSON 解析异常
                    UIHelper.showJsonException(this);
                }
                break;
            case 1:
            // Replies with code 1 or 15 carry no items; they only refresh the picture and flower
            // count.
            case 15:
                set_bb_logo();
                setFlowerNum();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh always restarts at page 1, so its reply clears the list before adding.
        page = 1;
        reload();
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onPullDownLoad() {
        // Requests the current value of page, which the last successful reply has already
        // advanced.
        lstv.setLoading(true);
        reload();
    }

    /**
     * 请求服务器失败后是否重试
     */
    private void retry() {
        // Stays silent only when page is 1 and the list came from cache: a failed refresh over
        // cached items shows no dialog, but a failed page 2 or an uncached first load does.
        // Choosing retry calls reload with the same page.
        if (1 != page || !is_get_from_cache) {
            AlertDialog.Builder builder = DialogHelp.getConfirmDialog(this, "请求超时，加载数据失败！", "重试", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reload();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * 加载数据
     */
    private void reload() {
        // A state of 0 from CheckNetStateUtil means no network: the message is shown, the list
        // gets result size -1, the swipe indicator stops and no request is sent.
        if (0 == CheckNetStateUtil.getNetState(this)) {
            UIHelper.showNotInternet(this);
            lstv.setResultSize(-1);
            swipeLayout.setRefreshing(false);
        } else {
            if (1 == type) {
                getVideos();
            } else if (2 == type) {
                getGames();
            }
        }
    }

    private void show_guide() {
    }

    private void set_bb_logo(){
        // Without a logged-in user, or without a current baby, the default girl picture is shown.
        if(uid>0){
            bbid= UserInfoUtil.getInstance().getCurrentBB();
            if(bbid<=0){
                iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);
            }else{
                // For example, uid 12 and baby 3 give the file name 12_3.jpg and the query
                // uid=12&fn=12_3.jpg on the base URL.
                String url_format = Constants.getBaseUrl_10080()+"itf/user/get.php?uid=%s&fn=%s";
                String filename = uid + "_" + bbid + ".jpg";
                String url = String.format(url_format, String.valueOf(uid), filename);
                LogUtil.record(Constants.TAG, "bb logo url:" + url);
                UserBaby userBaby = new UserBaby(UserInfoUtil.getInstance().getBBobjInList(bbid),uid);
                int gender = userBaby.getGender();
                // Gender 0 uses the girl picture and any other value the boy picture, both as the
                // placeholder while loading and as the fallback on error.
                if (gender == 0) {
                    Glide.with(this).load(url).placeholder(R.drawable.babyinformation_gril).error(R.drawable.babyinformation_gril).into(iv_bb_logo);
                } else {
                    Glide.with(this).load(url).placeholder(R.drawable.babyinformation_boy).error(R.drawable.babyinformation_boy).into(iv_bb_logo);
                }
            }
        }else{
            iv_bb_logo.setImageResource(R.drawable.babyinformation_gril);
        }
    }

    private void setFlowerNum(){
        int bonus = BonusFlowerUtil.getInstance().get_bonus();
        tv_flower_num.setText(""+bonus);
    }

    private void refreshData() {
        int _uid = ConfigDat.getInstance().getUid();
        // Only a changed user id triggers the update; the baby id, picture and adapter uid follow
        // it, and the adapter is redrawn for the new user.
        if (uid != _uid) {
            uid = _uid;
            bbid = UserInfoUtil.getInstance().getCurrentBB();
            set_bb_logo();
            itemsAdapter.setUid(uid);
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on each return to the screen, picking up a login or logout made elsewhere and any
        // change in the flower count.
        refreshData();
        setFlowerNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared instance and empties three static collections of DownloadVideoHelper
        // when this screen is destroyed.
        instance = null;
        DownloadVideoHelper.v_more_download.clear();
        DownloadVideoHelper.v_more_percentview.clear();
        DownloadVideoHelper.v_see.clear();
    }


    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    private void exit() {
        // A second press within 2000 ms finishes the screen: presses at 0 s and 1.5 s exit, while
        // presses at 0 s and 2.5 s show the hint twice.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void init_img_width_hight() {
        // post delays each measurement until the view has been laid out, when getMeasuredWidth and
        // getMeasuredHeight hold real sizes.
        iv_shuxueluoji.post(new Runnable() {
            @Override
            public void run() {
                int width = iv_shuxueluoji.getMeasuredWidth();
                int height = iv_shuxueluoji.getMeasuredHeight();
                src_width[0] = width;
                src_height[0] = height;
                // The cast truncates, so a 101 by 80 button becomes 121 by 96.
                width = (int) (width * 1.2f);
                height = (int) (height * 1.2f);
                target_width[0] = width;
                target_height[0] = height;
            }
        });
        iv_yuyanpeiyang.post(new Runnable() {
            @Override
            public void run() {
                int width = iv_yuyanpeiyang.getMeasuredWidth();
                int height = iv_yuyanpeiyang.getMeasuredHeight();
                src_width[1] = width;
                src_height[1] = height;
                width = (int) (width * 1.2f);
                height = (int) (height * 1.2f);
                target_width[1] = width;
                target_height[1] = height;
            }
        });
        iv_meishuxingqu.post(new Runnable() {
            @Override
            public void run() {
                int width = iv_meishuxingqu.getMeasuredWidth();
                int height = iv_meishuxingqu.getMeasuredHeight();
                src_width[2] = width;
                src_height[2] = height;
                width = (int) (width * 1.2f);
                height = (int) (height * 1.2f);
                target_width[2] = width;
                target_height[2] = height;
            }
        });
        iv_yinyueganzhi.post(new Runnable() {
            @Override
            public void run() {
                int width = iv_yinyueganzhi.getMeasuredWidth();
                int height = iv_yinyueganzhi.getMeasuredHeight();
                src_width[3] = width;
                src_height[3] = height;
                width = (int) (width * 1.2f);
                height = (int) (height * 1.2f);
                target_width[3] = width;
                target_height[3] = height;
                // Tag 4 is the default, so its button is enlarged as soon as its own size is
                // known.
                anim(4, true);
            }
        });
        iv_richangrenzhi.post(new Runnable() {
            @Override
            public void run() {
                int width = iv_richangrenzhi.getMeasuredWidth();
                int height = iv_richangrenzhi.getMeasuredHeight();
                src_width[4] = width;
                src_height[4] = height;
                width = (int) (width * 1.2f);
                height = (int) (height * 1.2f);
                target_width[4] = width;
                target_height[4] = height;
            }
        });
    }

}
