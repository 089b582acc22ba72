/*
 * Hosts the app's main screen: five bottom tabs, each backed by a fragment, with their icons,
 * unread markers and launch-time redirects. Tab index is the shared key across fragmentArray,
 * mTextviewArray, iv_tabs and the paired icon drawables, so their orders must stay aligned. The
 * setup methods load the icons and read the launch extras, build the tabs, then start login checks
 * and statistics, with cur_tab_index carrying the chosen tab between them. On every resume the
 * stored login is re-checked, the new-user gift dialog may be shown, and badges are refreshed;
 * login results come back through onHttpAsyncCallBack.
 */
package com.lantelor.toylite.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.CommonHelper;
import com.lantelor.toylite.helper.DynamicResourceHelper;
import com.lantelor.toylite.helper.GetRuleHelper;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.helper.StatisticsHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseFragmentActivity;
import com.lantelor.toylite.ui.dialog.DlgNewPackage;
import com.lantelor.toylite.ui.dialog.NoticeDlg;
import com.lantelor.toylite.ui.fragment.AlbumFragment;
import com.lantelor.toylite.ui.fragment.GiftFragment;
import com.lantelor.toylite.ui.fragment.MallHomeFragment;
import com.lantelor.toylite.ui.fragment.PersonalFragment;
import com.lantelor.toylite.ui.fragment.ShoppingCartFragment;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.HomeReceiver;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MeiQiaUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.SystemStatusTool;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.umeng.analytics.MobclickAgent;

/**
 * Acts as its own tab-change listener and as the callback target for the HttpAsync login requests
 * it starts.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements TabHost.OnTabChangeListener, OnHttpAsyncCallBackListener {
    /**
     * Public so other code can switch tabs; it is null until initViews assigns it, which is why
     * check_is_jump tests it.
     */
    public FragmentTabHost mTabHost;

    /**
     * Array position is the tab index used everywhere else: 0 mall home, 1 gift, 2 album, 3
     * shopping cart, 4 personal.
     */
    private final Class[] fragmentArray = new Class[]{
            MallHomeFragment.class,
            GiftFragment.class,
            AlbumFragment.class,
            ShoppingCartFragment.class,
            PersonalFragment.class
    };

    // 布局
    private LayoutInflater layoutInflater;

    /**
     * Time in ms of the last back press that showed the exit toast; 0 at start, so the first press
     * always shows the toast.
     */
    private long exitTime;
    private MeiQiaUtil meiQiaUtil;

    /**
     * Badge views from the cart tab (index 3) and personal tab (index 4), public static so code
     * outside this activity can reach them; they are set in getTabItemView and cleared in
     * onDestroy.
     */
    public static ImageView iv_shopping_cart_red = null;
    public static ImageView iv_personal_red = null;
    public static TextView tv_number_red = null;


    private ProgressDialog waitDialog;
    /**
     * Holds the whole tab layout of index 2, captured in getTabItemView.
     */
    private LinearLayout ll_pinpaiguan_tab;
    // 图片
    private int[] mImageViewArray = {
            R.drawable.tab_mall,
            R.drawable.tab_album,
            R.drawable.tab_gift,
            R.drawable.tab_shopping_cart,
            R.drawable.tab_personal
    };

    /**
     * Each pair holds [0] the icon for the unselected tab and [1] the icon for the selected tab,
     * as select_tab_icon uses them; jingtiao is tab 0, kuaixuan tab 1, tashuo tab 2, shopcar tab 3
     * and personal tab 4.
     */
    private Drawable[] jingtiao = new Drawable[2];
    private Drawable[] tashuo = new Drawable[2];
    private Drawable[] kuaixuan = new Drawable[2];
    private Drawable[] shopcar = new Drawable[2];
    private Drawable[] personal = new Drawable[2];
    /**
     * Icon view of each tab by index, filled by getTabItemView; select_tab_icon needs all five set
     * before it runs.
     */
    private ImageView[] iv_tabs = new ImageView[5];

    // 选项内容
    private String[] mTextviewArray = null;

    /**
     * Stored user id; 0 means no logged-in user to check.
     */
    private int uid = 0;
    /**
     * Index of the last accepted tab, used to undo a blocked switch in onTabChanged and preset by
     * check_is_jump to open a given tab.
     */
    private int cur_tab_index = 0;


    protected void initLayout() {
        SystemStatusTool.setTranslucentStatus(MainFragmentActivity.this);//透明状态栏
        setContentView(R.layout.activity_main_fragment);
    }

    protected void initVariables() {
        // Read here for the loadData check and re-read in onResume.
        uid = ConfigDat.getInstance().getUid();
        meiQiaUtil = new MeiQiaUtil(MainFragmentActivity.this);//美洽
        // Labels in the same index order as fragmentArray; each label is also used as that tab's
        // tag in initViews.
        mTextviewArray = new String[]{getString(R.string.shangcheng), getString(R.string.baobaoshuju), getString(R.string.album), getString(R.string.gouwuche), getString(R.string.gerenzhongxin),};
        // Icons must be loaded before initViews, which draws them through select_tab_icon.
        init_tab_icon();
        // Launch extras may redirect to a web page or set cur_tab_index to 4 so initViews opens
        // the personal tab.
        check_is_jump();
    }

    protected void initViews() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // 布局
        layoutInflater = LayoutInflater.from(MainFragmentActivity.this);
        // 实例化tabhost
        mTabHost.setup(MainFragmentActivity.this, getSupportFragmentManager(), R.id.contentPanel);

        // 得到fragment的个数
        int count = fragmentArray.length;
        // Loops once per fragment class, so mTextviewArray and iv_tabs need at least
        // fragmentArray.length entries; each indicator view comes from getTabItemView, which also
        // records that tab's icon and badge views.
        for (int i = 0; i < count; i++) {
            // 给每个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置分割线透明
            mTabHost.getTabWidget().setDividerDrawable(null);
        }
        // The listener is attached only after all tabs are added, so adding tabs fires no
        // tab-change callbacks here.
        mTabHost.setOnTabChangedListener(MainFragmentActivity.this);
        mTabHost.setCurrentTab(cur_tab_index);
        // Drawn here because onTabChanged skips the redraw when the tab equals cur_tab_index, and
        // no callback fires at all when tab 0 is already current.
        select_tab_icon(cur_tab_index);

        initUMeng();

        //显示公告对话框
        NoticeDlg dlg = new NoticeDlg(MainFragmentActivity.this);
        // The notice dialog decides for itself whether to appear.
        dlg.checkShowDlg();
    }

    private void initUMeng() {
        // Turns on the analytics debug mode and disables automatic activity duration tracking;
        // session reporting still comes from the onResume and onPause calls below.
        MobclickAgent.setDebugMode(true);
        //打开页面计时功能关闭
        MobclickAgent.openActivityDurationTrack(false);
        //设置场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }


    /**
     * The online check runs only if a user id is stored, then a visit is reported and the rules
     * are requested.
     */
    protected void loadData() {
        // 判断是否再线
        isLogin();
        // 统计
        StatisticsHelper.comm_visit(MainFragmentActivity.this);
        //获取规则
        GetRuleHelper.get_rule();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        //再线
        uid = ConfigDat.getInstance().getUid();
        // uid has just been re-read, so a login or logout made in another screen is taken into
        // account here.
        check_is_login();
        // Shows the new-user dialog only after a fresh registration; the method clears the flag so
        // later resumes skip it.
        set_new_package_dlg();
        // 取消消息
        meiQiaUtil.cancel_notification();
        meiQiaUtil.current_client_exit_ui();

        // Registered on every resume and unregistered in onDestroy; the home-click marker is reset
        // to 0 each time the screen comes back.
        HomeReceiver.registerHomeKeyReceiver(this);
        HomeReceiver.is_click_home = 0;

        // Uses a global flag that other code may set to send the user back to the mall tab.
        check_jump_to_mall();

        //获取清单
        CommonHelper.check_shopping_cart_num();
        // Refreshes the personal badge from the static view that getTabItemView captured.
        CommonHelper.check_personel_red(MainFragmentActivity.this, iv_personal_red);
    }

    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics session covers this screen.
        MobclickAgent.onPause(this);

    }

    private void check_jump_to_mall() {
        LogUtil.record(Constants.TAG, "check_jump_to_mall");
        // The flag is cleared right after use so the mall tab is forced only once per request.
        if (1 == AppConfig.jump_to_main_mall) {

            setCurrentTab(0);
            AppConfig.jump_to_main_mall = 0;

        }

    }

    /**
     * Delegates to the tab host, which calls onTabChanged when the index actually changes.
     */
    public void setCurrentTab(int cursor) {
        mTabHost.setCurrentTab(cursor);
    }


    protected void onDestroy() {
        super.onDestroy();
        HomeReceiver.unregisterHomeKeyReceiver(this);
        // Drops the static references so the destroyed tab views are not held.
        iv_personal_red = null;
        iv_shopping_cart_red = null;
        tv_number_red = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, by the double-press exit check.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                break;
            default:
                break;
        }
        // Returns false for every key, leaving the event unconsumed.
        return false;
    }


    private void exit() {
        // A second press within 2000 ms closes the activity: a press at 10000 with exitTime 0
        // gives 10000 > 2000, so it shows the toast and stores 10000; a press at 11500 gives 1500,
        // so it finishes.
        if ((System.currentTimeMillis() - exitTime) > 2 * 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        // The tab_content layout is inflated without a parent; the tab widget attaches it when the
        // spec is added.
        View view = layoutInflater.inflate(R.layout.tab_content, null);

        LinearLayout ll_tab = (LinearLayout) view.findViewById(R.id.ll_tab);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_icon);
        // Keeps the icon view by tab index for select_tab_icon.
        iv_tabs[index] = imageView;

        TextView txt = (TextView) view.findViewById(R.id.tx_tab_txt);
        ImageView iv_red = (ImageView) view.findViewById(R.id.iv_red_icon);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number_red);

        // Both badges start hidden; the helper calls in onResume decide when they show.
        iv_red.setVisibility(View.GONE);
        tv_number.setVisibility(View.GONE);
        txt.setText(mTextviewArray[index]);
        // Only the cart tab (3) keeps both badge views and only the personal tab (4) keeps its red
        // dot, so the statics stay null for the other tabs.
        if (3 == index) {
            iv_shopping_cart_red = iv_red;
            tv_number_red = tv_number;
        } else if (4 == index) {
            iv_personal_red = iv_red;
        } else if (2 == index) {
            ll_pinpaiguan_tab = ll_tab;
        }

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        //总共5个标签
        if (cur_tab_index != mTabHost.getCurrentTab()) {
            select_tab_icon(mTabHost.getCurrentTab());
        }
        //选择清单
        if (3 == mTabHost.getCurrentTab()) {
            int uid = ConfigDat.getInstance().getUid();
            if (uid <= 0) {
                UIHelper.jump(MainFragmentActivity.this, LoginActivity.class);
                mTabHost.setCurrentTab(cur_tab_index);
                select_tab_icon(cur_tab_index);
                return;
            }
        }
        // Stored only after the login gate, so a blocked cart switch never becomes the remembered
        // tab.
        cur_tab_index = mTabHost.getCurrentTab();
        if (mTabHost.getCurrentTab() == 0) {
            UMengStatistics.onEvent(MainFragmentActivity.this, "jingxuan_click");
        } else if (1 == mTabHost.getCurrentTab()) {
            UMengStatistics.onEvent(MainFragmentActivity.this, "songbaby_click");
        } else if (2 == mTabHost.getCurrentTab()) {
            // 此标签不统计
        } else if (3 == mTabHost.getCurrentTab()) {
            UMengStatistics.onEvent(MainFragmentActivity.this, "shopping_car_click");

            // Opening the cart hides its red dot, though the number badge is left as it is.
            iv_shopping_cart_red.setVisibility(View.GONE);
        } else if (4 == mTabHost.getCurrentTab()) {
            UMengStatistics.onEvent(MainFragmentActivity.this, "personal_center");
        }
    }

    /**
     * 判断是否再线
     */
    private void isLogin() {
        // Skipped with no stored user and for login type 5.
        if (0 != uid) {
            if (5 != ConfigDat.getInstance().getLoginType()) {
                HttpAsync http = new HttpAsync(this);
                http.addOnHttpAsyncCallBackListener(this);
                http.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.IS_LOGIN));
            }
        }
    }

    private void check_is_login() {
        // Unlike isLogin, this check runs for every login type and on every resume.
        if (0 != uid) {
            HttpAsync http = new HttpAsync(this);
            http.addOnHttpAsyncCallBackListener(this);
            http.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.CHECK_IS_LOGIN));
        }
    }

    /**
     * 跳转到登录页面
     */
    private void jumpToLogin() {
        UIHelper.jump(MainFragmentActivity.this, LoginActivity.class);
    }

    private void login_failure_jump_to_login() {
        // Clears the stored login before opening the login screen.
        ConfigDat.getInstance().reset_user_login_data();
        jumpToLogin();
    }

    @Override
    public void onHttpAsyncCallBack(Object... result) {
        // Both the request code and the result arrive as strings in result[0] and result[1] and
        // are parsed as ints.
        int request_code = Integer.parseInt((String) result[0]);
        int rst = Integer.parseInt((String) result[1]);
        switch (request_code) {
            case HttpAsync.CHECK_IS_LOGIN:
                // A result of -1 for the login check counts as a lost login; any other value
                // leaves the user as is.
                if (-1 == rst) {
                    login_failure_jump_to_login();
                }
                break;

            // Request code 19 only refreshes the personal badge.
            case 19:
                CommonHelper.check_personel_red(MainFragmentActivity.this, iv_personal_red);
                break;
            default:
                break;
        }
    }

    private void check_is_jump() {
        Intent intent = this.getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // A missing or zero type means a normal launch with no redirect.
                int type = bundle.getInt("type", 0);
                if (type > 0) {
                    // Type 2 opens a goods page, 1 an external URL, 3 a writing page and 4 the
                    // personal tab; the ids "" and "0" are ignored, and so is an empty URL.
                    if (2 == type) {
                        //商城
                        String goods_id = bundle.getString("goods_id", null);
                        LogUtil.record(Constants.TAG, " main type:" + type + ",goods_id:" + goods_id);
                        if ((null != goods_id) && (!goods_id.equals("")) && (!goods_id.equals("0"))) {
                            jump_to_mall_web(goods_id);
                        }
                    } else if (1 == type) {
                        //URL
                        String url = bundle.getString("url", null);
                        LogUtil.record(Constants.TAG, "main type:" + type + ", url:" + url);
                        if ((null != url) && (!url.equals(""))) {
                            jump_to_beowse(url);
                        }
                    } else if (3 == type) {
                        String writing_id = bundle.getString("writing_id", null);
                        LogUtil.record(Constants.TAG, " main type:" + type + ",writing_id:" + writing_id);
                        if ((null != writing_id) && (!writing_id.equals("")) && (!writing_id.equals("0"))) {
                            jump_to_writing_web(writing_id);
                        }
                    } else if (4 == type) {//个人中心
                        // If this runs before initViews, mTabHost is still null and only
                        // cur_tab_index is set, and initViews then opens tab 4 from it.
                        cur_tab_index = 4;
                        if (mTabHost != null) {
                            mTabHost.setCurrentTab(cur_tab_index);
                        }
                    }
                }
            }
        }
    }


    /**
     * The web page reads the page kind from "type" and the id from "data"; a writing page keeps
     * type 3.
     */
    private void jump_to_writing_web(String writing_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putString("data", writing_id);
        UIHelper.jump(MainFragmentActivity.this, MallWebActivity.class, bundle);
    }

    /**
     * A goods redirect uses page type 4, not the launch type 2 it came from.
     */
    private void jump_to_mall_web(String goods_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        bundle.putString("data", goods_id);
        UIHelper.jump(MainFragmentActivity.this, MallWebActivity.class, bundle);
    }


    private void jump_to_beowse(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        UIHelper.jump(MainFragmentActivity.this, AdWebActivity.class, bundle);
    }

    /**
     * Runs only when a user is logged in and the register flag is exactly 1.
     */
    private void set_new_package_dlg() {
        int is_register = ConfigDat.getInstance().getRegister();
        int uid = ConfigDat.getInstance().getUid();
        if (uid > 0 && 1 == is_register) {
            DlgNewPackage dlg = new DlgNewPackage(MainFragmentActivity.this);
            dlg.show();

            PromoCodeHelper promo_code = new PromoCodeHelper(MainFragmentActivity.this);
            // Passes null to list_coupon, so nothing here receives the coupon result.
            promo_code.list_coupon(null);

            // Builds this user's config instance for uid before getInstance is used to set the
            // coupon red flag and save it.
            UserConfigDat.newInstance(uid);
            UserConfigDat.getInstance().set_red("is_coupon_red", 1);
            UserConfigDat.getInstance().save();

            // Clearing and saving the flag keeps the dialog from showing again on the next resume.
            ConfigDat.getInstance().setRegister(0);
            ConfigDat.getInstance().save();
        }
    }


    private void init_tab_icon() {
        Resources r = getResources();
        //0
        jingtiao[0] = r.getDrawable(R.drawable.tab_jingtiao_2);
        jingtiao[1] = r.getDrawable(R.drawable.tab_jingtiao_1);
        //1
        kuaixuan[0] = r.getDrawable(R.drawable.tab_kuaixuan_2);
        kuaixuan[1] = r.getDrawable(R.drawable.tab_kuaixuan_1);
        //2
        tashuo[0] = r.getDrawable(R.drawable.tab_tashuo_2);
        tashuo[1] = r.getDrawable(R.drawable.tab_tashuo_1);
        //3
        shopcar[0] = r.getDrawable(R.drawable.tab_shopcar_2);
        shopcar[1] = r.getDrawable(R.drawable.tab_shopcar_1);
        //4
        personal[0] = r.getDrawable(R.drawable.tab_personal_2);
        personal[1] = r.getDrawable(R.drawable.tab_personal_1);

        // With dynamic resources on, each bundled icon may be replaced by a PNG of the same name
        // from the unpacked icon package on disk.
        if (DynamicResourceHelper.is_change_resource(MainFragmentActivity.this)) {
            String sd_path = SDCardUtil.getDiskFileDir(MainFragmentActivity.this);
            // Adds a trailing slash so the folder name joins cleanly.
            if (!sd_path.endsWith("/")) {
                sd_path += "/";
            }

            SharedPreferencesUtil pre = new SharedPreferencesUtil(MainFragmentActivity.this);
            String icon_package = pre.get("icon_package");
            if ((null != icon_package) && (!icon_package.equals(""))) {

                String dir = icon_package;
                // Cuts the name at its first dot, not just the .zip suffix: "spring.zip" becomes
                // "spring", but "a.b.zip" becomes "a".
                if (dir.endsWith(".zip")) {
                    dir = dir.substring(0, dir.indexOf("."));
                }

                // With sd_path "/data/x/" and package "spring", files are looked up as
                // "/data/x/spring/tab_jingtiao_2.png" and so on.
                String image_path = sd_path + dir + "/";
                LogUtil.record(Constants.TAG, "tab path:" + image_path);

                // createFromPath returns null when the file is absent or cannot be decoded, and
                // the bundled drawable is then kept; each of the ten files is handled this way on
                // its own.
                Drawable draw = Drawable.createFromPath(image_path + "tab_jingtiao_2.png");
                if (null != draw) {
                    jingtiao[0] = draw;
                    LogUtil.record(Constants.TAG, "tab_jingtiao_2 icon change.");
                } else {
                    LogUtil.record(Constants.TAG, "tab_jingtiao_2 icon not change.");
                }


                draw = Drawable.createFromPath(image_path + "tab_jingtiao_1.png");
                if (null != draw) {
                    jingtiao[1] = draw;
                    LogUtil.record(Constants.TAG, "tab_jingtiao_1 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_kuaixuan_2.png");
                if (null != draw) {
                    kuaixuan[0] = draw;
                    LogUtil.record(Constants.TAG, "tab_kuaixuan_2 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_kuaixuan_1.png");
                if (null != draw) {
                    kuaixuan[1] = draw;
                    LogUtil.record(Constants.TAG, "tab_kuaixuan_1 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_tashuo_2.png");
                if (null != draw) {
                    tashuo[0] = draw;
                    LogUtil.record(Constants.TAG, "tab_tashuo_2 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_tashuo_1.png");
                if (null != draw) {
                    tashuo[1] = draw;
                    LogUtil.record(Constants.TAG, "tab_tashuo_1 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_shopcar_2.png");
                if (null != draw) {
                    shopcar[0] = draw;
                    LogUtil.record(Constants.TAG, "tab_shopcar_2 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_shopcar_1.png");
                if (null != draw) {
                    shopcar[1] = draw;
                    LogUtil.record(Constants.TAG, "tab_shopcar_1 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_personal_2.png");
                if (null != draw) {
                    personal[0] = draw;
                    LogUtil.record(Constants.TAG, "tab_personal_2 icon change.");
                }

                draw = Drawable.createFromPath(image_path + "tab_personal_1.png");
                if (null != draw) {
                    personal[1] = draw;
                    LogUtil.record(Constants.TAG, "tab_personal_1 icon change.");
                }
            }
        }
    }


    /**
     * Gives the selected tab its [1] icon and every other tab its [0] icon, always setting all
     * five so the previous selection is cleared.
     */
    private void select_tab_icon(int cur_index) {
        switch (cur_index) {
            case 0:
                iv_tabs[0].setImageDrawable(jingtiao[1]);
                iv_tabs[1].setImageDrawable(kuaixuan[0]);
                iv_tabs[2].setImageDrawable(tashuo[0]);
                iv_tabs[3].setImageDrawable(shopcar[0]);
                iv_tabs[4].setImageDrawable(personal[0]);
                break;

            case 1:
                iv_tabs[0].setImageDrawable(jingtiao[0]);
                iv_tabs[1].setImageDrawable(kuaixuan[1]);
                iv_tabs[2].setImageDrawable(tashuo[0]);
                iv_tabs[3].setImageDrawable(shopcar[0]);
                iv_tabs[4].setImageDrawable(personal[0]);
                break;

            case 2:
                iv_tabs[0].setImageDrawable(jingtiao[0]);
                iv_tabs[1].setImageDrawable(kuaixuan[0]);
                iv_tabs[2].setImageDrawable(tashuo[1]);
                iv_tabs[3].setImageDrawable(shopcar[0]);
                iv_tabs[4].setImageDrawable(personal[0]);
                break;

            case 3:
                iv_tabs[0].setImageDrawable(jingtiao[0]);
                iv_tabs[1].setImageDrawable(kuaixuan[0]);
                iv_tabs[2].setImageDrawable(tashuo[0]);
                iv_tabs[3].setImageDrawable(shopcar[1]);
                iv_tabs[4].setImageDrawable(personal[0]);
                break;

            case 4:
                iv_tabs[0].setImageDrawable(jingtiao[0]);
                iv_tabs[1].setImageDrawable(kuaixuan[0]);
                iv_tabs[2].setImageDrawable(tashuo[0]);
                iv_tabs[3].setImageDrawable(shopcar[0]);
                iv_tabs[4].setImageDrawable(personal[1]);
                break;

            // An index outside 0 to 4 leaves every icon unchanged.
            default:
                break;
        }
    }
}
