/*
 * Shows the goods shelf for a tag passed in the intent, titled by tag_id or by the tag_title
 * extra. load_data uses a per-tag cache when SharedPreferencesUtil allows it and the cache is
 * non-empty; otherwise get_data sends an HttpAsync request, and onHttpAsyncCallBack passes the
 * result to refresh_list. refresh_list changes goodsList in place, because the adapter is built on
 * that same list. Pull-to-refresh through SuperSwipeRefreshLayout resets page to 1 and requests
 * again, while the header image changes with the pull distance.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallShelfAdapter;
import com.lantelor.toylite.helper.MallDataHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class MallSubShelfActivity extends BaseActivity implements View.OnClickListener, PullableListView.OnPullDownLoadListener, PullableListView.OnScrollTopStateListener, OnHttpAsyncCallBackListener {

    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_title = null;
    private PullableListView lstv = null;
    private ImageView iv_back = null;
    private ImageView iv_slide_top = null;
    private MallShelfAdapter adapter = null;
    /**
     * goodsList backs the adapter (see initViews), so it is cleared and refilled, never replaced;
     * goodses holds the latest page-one item list.
     */
    private List<Shelf> goodses = new ArrayList<Shelf>();
    private List<Shelf> goodsList = new ArrayList<Shelf>();
    /**
     * Sent with each request and incremented after every refresh_list; a pull-to-refresh sets it
     * back to 1.
     */
    private int page = 1;
    /**
     * A large page size, used both as the request size and the list's page size; the list's own
     * load-more is turned off below.
     */
    private int pagesize = 1000;
    /**
     * Holds the argument of the most recent get_data call, which refresh_list reads to decide
     * whether to clear.
     */
    private int what = 0;
    /**
     * Stays -1 when the extra is missing; it selects the title, the cache entry and the request.
     */
    private int tag_id = -1;
    private String tag_title = "";
    private LinearLayout ll_loading = null;
    private SharedPreferencesUtil sp = null;
    private ImageView iv_static;
    private ProgressBar pb_anim;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_mall_sub_shelf);
    }

    @Override
    protected void initVariables() {
        get_extras();
        sp = new SharedPreferencesUtil(this);
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_slide_top = (ImageView) findViewById(R.id.iv_slide_top);

        iv_slide_top.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);
        iv_slide_top.setOnClickListener(this);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        lstv = (PullableListView) findViewById(R.id.lstv);
        View footer = LayoutInflater.from(this).inflate(R.layout.layout_footer_common, null);
        lstv.addFooterView(footer);
        lstv.setPageSize(pagesize);

        // The list's built-in refresh and load-more are off; pulling is handled by
        // SuperSwipeRefreshLayout instead.
        lstv.setRefreshEnable(false);
        lstv.setLoadEnable(false);

        lstv.setOnPullDownLoadListener(this);
        lstv.setOnScrollTopStateListener(this);

        init_swipe_refresh_layout();

        adapter = new MallShelfAdapter(this, goodsList);
        lstv.setAdapter(adapter);
        set_title();
    }

    @Override
    protected void loadData() {
        load_data();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's timer when the screen is destroyed.
        adapter.stop_timer();
    }

    @Override
    public void onPullDownLoad() {
        LogUtil.record(Constants.TAG, "onPullDownLoad()");
    }

    /**
     * 回到页面顶部按钮显示隐藏
     */
    @Override
    public void onScrollTopState(int visibility) {
        // Visibility value 1 hides the back-to-top button; any other value shows it.
        if (visibility == 1) {
            iv_slide_top.setVisibility(View.GONE);
        } else {
            iv_slide_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_slide_top:
                // Jumps to position 0, then past the header, then smooth-scrolls to the top.
                lstv.setSelection(0);
                lstv.setSelectionAfterHeaderView();
                lstv.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] and params[1] arrive as numeric strings, with params[2] holding the list on
        // success; a non-numeric value makes parseInt throw NumberFormatException.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case HttpAsync.GET_MALL_HOME_DATA:
                // The loading view is hidden whether the request succeeded or failed.
                ll_loading.setVisibility(View.GONE);
                if (1 == rst) {
                    List<Shelf> items = (List<Shelf>) params[2];
                    refresh_list(items);
                } else {
                    // On failure the list only ends its loading state and gets a result size of
                    // -1; goodsList stays unchanged.
                    lstv.onLoadComplete();
                    lstv.setResultSize(-1);
                }
                break;
        }

    }

    private void refresh_list(List<Shelf> items) {
        // 刷新界面
        lstv.onLoadComplete();
        // page is 1 both on first load and after a pull-to-refresh reset, and what is 1 for every
        // page-one request. In that case the visible list is cleared before the new items are added.
        if (1 == page || 1 == what) {
            // Example: on the first load page is 1, so the list is cleared, N items are added, and
            // page becomes 2. A null or empty items argument leaves the list cleared but empty.
            page = 1;
            goodsList.clear();
            goodses.clear();
            goodses = items;
        }
        if (items != null && !items.isEmpty()) {
            goodsList.addAll(items);
        }
        // Reports pagesize as the result size, however many items actually arrived.
        lstv.setResultSize(pagesize);
        adapter.notifyDataSetChanged();
        page++;
    }

    /**
     * 得到参数
     */
    private void get_extras() {
        Intent intent = this.getIntent();
        if (null != intent) {
            Bundle data = intent.getExtras();
            if (null != data) {
                // Missing extras fall back to -1 and an empty title.
                tag_id = data.getInt("tag_id", -1);
                tag_title = data.getString("tag_title", "");
            }
        }
    }

    /**
     * 设置页面标题
     */
    private void set_title() {
        // Ids 1 to 6 get fixed titles and a matching analytics event; any other id, including -1,
        // shows tag_title.
        switch (tag_id) {
            case 1:
                tv_title.setText("\u751f\u65e5\u793c");
                UMengStatistics.onEventParams(this, "tag_click", "shengrili", "shengrili");
                break;
            case 2:
                tv_title.setText("\u8282\u65e5\u793c");
                UMengStatistics.onEventParams(this, "tag_click", "jierili", "jierili");
                break;
            case 3:
                tv_title.setText("\u89c1\u9762\u793c");
                UMengStatistics.onEventParams(this, "tag_click", "jianmianli", "jianmianli");
                break;
            case 4:
                tv_title.setText("\u5956\u52b1");
                UMengStatistics.onEventParams(this, "tag_click", "jiangli", "jiangli");
                break;
            case 5:
                tv_title.setText("\u5b66\u4e60");
                UMengStatistics.onEventParams(this, "tag_click", "xuexi", "xuexi");
                break;
            case 6:
                tv_title.setText("\u6210\u957f");
                UMengStatistics.onEventParams(this, "tag_click", "chengzhang", "chengzhang");
                break;
            default:
                tv_title.setText(tag_title);
                break;
        }
    }

    /**
     * 加载数据
     */
    private void load_data() {
        ll_loading.setVisibility(View.VISIBLE);
        // With caching allowed for this tag, a non-empty cache is shown at once and no request is
        // sent; an empty cache falls back to page one from the server.
        if (sp.is_load_cache_data(tag_id)) {
            List<Shelf> items = MallDataHelper.get_shelf_list(tag_id);
            LogUtil.record(Constants.TAG, "cache item:" + items.size());
            if (items.isEmpty()) {
                get_data(1);
            } else {
                ll_loading.setVisibility(View.GONE);
                refresh_list(items);
            }
        } else {
            get_data(1);
        }

    }

    /**
     * 得到服务器数据
     */
    private void get_data(int what) {
        // Stored before the request so refresh_list sees the value for this load.
        this.what = what;
        HttpAsync asyncHttp = new HttpAsync(this);
        asyncHttp.addOnHttpAsyncCallBackListener(this);
        // The arguments are request code, tag id, page and page size, all as strings, and the
        // request runs on the shared thread pool.
        asyncHttp.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.GET_MALL_HOME_DATA), String.valueOf(tag_id), String.valueOf(page), String.valueOf(pagesize));
    }

    private void init_swipe_refresh_layout() {
        // The largest header height in pixels, used for the pull-distance steps below.
        int max_header_height = DensityUtil.dip2px(this, 80);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderViewBackgroundColor(0xfff4f4f4);
        swipeRefreshLayout.setHeaderView(createHeaderView());// add headerView
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {

                // Stops the spinner and resets the header after a fixed 2500 ms, whether or not
                // the request has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        iv_static.setVisibility(View.VISIBLE);
                        pb_anim.setVisibility(View.GONE);
                    }
                }, 2500);

                // Resetting page to 1 makes refresh_list clear the list before adding the new
                // items.
                page = 1;
                get_data(1);
            }

            @Override
            public void onPullDistance(int distance) {

                // Integer division comes first: with a max of 240 px the steps are 120, 144 and
                // 168, so a distance of 130 shows refresh_003. With 250 px the steps are still
                // 125, 150 and 175, because 250/10 is 25.
                if (distance < max_header_height / 10 * 5) {
                    iv_static.setBackgroundResource(R.drawable.refresh_001);
                } else if (distance < max_header_height / 10 * 6) {
                    iv_static.setBackgroundResource(R.drawable.refresh_003);
                } else if (distance < max_header_height / 10 * 7) {
                    iv_static.setBackgroundResource(R.drawable.refresh_005);
                } else {
                    iv_static.setBackgroundResource(R.drawable.refresh_007);
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
                // While enable is true the progress bar replaces the static image, and it switches
                // back when enable is false.
                if (enable) {
                    iv_static.setVisibility(View.GONE);
                    pb_anim.setVisibility(View.VISIBLE);
                } else {
                    iv_static.setVisibility(View.VISIBLE);
                    pb_anim.setVisibility(View.GONE);
                }
            }
        });
    }

    // add headerView
    private View createHeaderView() {
        // This must run before the listener can fire, because the listener uses iv_static and
        // pb_anim; init_swipe_refresh_layout calls it first.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head_lstv_pull_refresh, null);
        iv_static = (ImageView) headerView.findViewById(R.id.iv_static);
        pb_anim = (ProgressBar) headerView.findViewById(R.id.pb_anim);
        return headerView;
    }

}
