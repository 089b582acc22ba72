/*
 * Shows the mall home page: a pull-to-refresh layout around a pageable shelf list whose header
 * holds adverts. The list is filled from cached shelves when the prefs allow it and the cache is
 * not empty; otherwise it comes from network request 34. get_data records the mode and sends an
 * HttpAsync request on the shared thread pool. onHttpAsyncCallBack parses the reply and passes a
 * successful list to refresh_list. refresh_list treats page 1 as a fresh start, then appends the
 * items and advances page. A swipe refresh resets page to 1 before requesting, while a bottom load
 * keeps the current page; onResume and onPause pair the analytics duration and the header
 * runnable.
 */
package com.lantelor.toylite.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallShelfAdapter;
import com.lantelor.toylite.helper.MallDataHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Advert;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.MallHomeLstvHeaderTool;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.TixingActivity;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页
 */
public class MallHomeFragment extends BaseFragment implements View.OnClickListener, PullableListView.OnPullDownLoadListener, PullableListView.OnScrollTopStateListener, OnHttpAsyncCallBackListener {
    private ImageView iv_slide_top, iv_tixing, iv_static;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar pb_anim;
    private Activity context;
    private PullableListView lstv = null;
    private MallShelfAdapter adapter;
    private List<Advert> adverts = new ArrayList<Advert>();
    /**
     * goodses keeps the last list passed as a first page.
     * goodsList is the list the adapter displays.
     */
    private List<Shelf> goodses = new ArrayList<Shelf>();
    private List<Shelf> goodsList = new ArrayList<Shelf>();
    /**
     * tag_id 0 is sent as the second request argument and is also the key for the cache check in
     * load_data and the MallDataHelper lookup.
     */
    private final int tag_id = 0;
    /**
     * page starts at 1 and refresh_list increments it after every load; pagesize 500 is both the
     * requested page size and the size given to the list.
     */
    private int page = 1, pagesize = 500;
    /**
     * what stores the mode passed to get_data; the callback's inner switch sends case 1 and
     * default through the same branch, so every value takes the same path.
     */
    private int what = 0;
    private SharedPreferencesUtil sp = null;
    private LinearLayout ll_loading, ll_status;
    private View header;
    private MallHomeLstvHeaderTool advertTool;

    @Override
    protected void initVariables() {
        context = this.getActivity();
        sp = new SharedPreferencesUtil(context);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall_home, container, false);
        ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        iv_slide_top = (ImageView) view.findViewById(R.id.iv_slide_top);
        // The jump-to-top button stays hidden until onScrollTopState reports a state other than 1.
        iv_slide_top.setVisibility(View.GONE);
        lstv = (PullableListView) view.findViewById(R.id.lstv);
        View footer = LayoutInflater.from(this.getActivity())
                .inflate(R.layout.layout_footer_common, null);
        lstv.addFooterView(footer);
        lstv.setPageSize(pagesize);
        // Pull-down refresh is handled by the SuperSwipeRefreshLayout, so the list's own refresh
        // stays off; its load-more path, which calls onPullDownLoad, stays on.
        lstv.setRefreshEnable(false);
        lstv.setLoadEnable(true);
        lstv.setOnPullDownLoadListener(this);
        lstv.setOnScrollTopStateListener(this);
        // This must run before advertTool is built below, because advertTool receives
        // swipeRefreshLayout, which is assigned inside this call.
        init_swipe_refresh_layout(view);
        header = LayoutInflater.from(context).inflate(R.layout.mall_home_lstv_header, null);
        advertTool = new MallHomeLstvHeaderTool(context, header, swipeRefreshLayout,lstv);
        // The advert header stays invisible until refresh_list on page 1 gives it adverts and
        // makes it visible.
        advertTool.setVisibility(View.INVISIBLE);
        // The header is added before setAdapter; on older Android versions ListView rejects a
        // header added after an adapter is set. Passing false makes the header unselectable.
        lstv.addHeaderView(header, null, false);
        // refresh_list only clears and adds to goodsList and never replaces the list object before
        // it calls notifyDataSetChanged.
        adapter = new MallShelfAdapter(context, goodsList);
        lstv.setAdapter(adapter);
        iv_tixing = (ImageView) view.findViewById(R.id.iv_tixing);
        iv_tixing.setOnClickListener(this);
        iv_slide_top.setOnClickListener(this);
        set_title_status();
        show_guide();
        return view;
    }

    @Override
    protected void loadData() {
        load_data();
    }

    @Override
    public void onPullDownLoad() {
        LogUtil.record(Constants.TAG, "onPullDownLoad()");
        // A bottom load reuses the current page counter, which refresh_list has already moved past
        // the last loaded page.
        get_data(1);
    }

    @Override
    public void onScrollTopState(int state) {
        if (state == 1) {
            iv_slide_top.setVisibility(View.GONE);
        } else {
            iv_slide_top.setVisibility(View.VISIBLE);
        }
    }

    public void onResume() {
        super.onResume();
        UMengStatistics.onEventBeginDuration("index_duration");
        advertTool.startRunnable();
    }

    public void onPause() {
        super.onPause();
        UMengStatistics.onEventEndDuration(this.getActivity(), "index_duration");
        advertTool.stopRunnable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.stop_timer();
        // Clears a static view reference held on MallHomeLstvHeaderTool when the fragment is
        // destroyed.
        MallHomeLstvHeaderTool.ll_changjing = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_slide_top:
                lstv.setSelection(0);
                lstv.setSelectionAfterHeaderView();
                lstv.smoothScrollToPosition(0);
                break;
            case R.id.iv_tixing:
                int uid = ConfigDat.getInstance().getUid();
                // A uid of 0 or less is treated as not logged in and opens LoginActivity instead
                // of TixingActivity.
                if (uid <= 0) {
                    UIHelper.jump(this.getActivity(), LoginActivity.class);
                } else {
                    UIHelper.jump(this.getActivity(), TixingActivity.class);
                }
                break;
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] and params[1] arrive as numeric strings; a non-numeric value throws
        // NumberFormatException. params[2] is cast to List<Shelf> only when the result is 1.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case 34://商城首页
                // The loading panel is hidden for every code-34 reply, whether it succeeded or
                // failed.
                ll_loading.setVisibility(View.GONE);
                switch (what) {
                    case 1://第一次刷新
                    default:
                        if (1 == rst) {
                            List<Shelf> items = (List<Shelf>) params[2];
                            refresh_list(items);
                        } else {
                            lstv.onLoadComplete();
                            // On failure the list is told the load ended, with a result size of
                            // -1.
                            lstv.setResultSize(-1);
                        }

                        break;
                }
                break;
        }
    }

    private void show_guide() {
        GuideDlg.mall_home_tixing(context, iv_tixing);
    }

    private void set_title_status() {
        // On API 21 and above, the status spacer is shown and sized to the status bar height;
        // below that it is hidden.
        if (Build.VERSION.SDK_INT >= 21) {//5.0以上修改状态栏高度
            ll_status.setVisibility(View.VISIBLE);
            android.widget.LinearLayout.LayoutParams lLp = (android.widget.LinearLayout.LayoutParams) ll_status.getLayoutParams();
            lLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lLp.height = DensityUtil.getStatuBarHeight(this.getActivity());
            ll_status.setLayoutParams(lLp);
        } else {
            ll_status.setVisibility(View.GONE);
        }
    }

    private void load_data() {
        ll_loading.setVisibility(View.VISIBLE);
        //缓存商品列表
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

    private void get_data(int what) {
        this.what = what;
        HttpAsync async = new HttpAsync(context);
        async.addOnHttpAsyncCallBackListener(this);
        // Arguments are passed as strings in this order: code, tag_id, page, pagesize. A first
        // load sends "34", "0", "1", "500".
        async.executeOnExecutor(ThreadPoolUtil.executorService,
                String.valueOf(34),
                String.valueOf(tag_id),
                String.valueOf(page),
                String.valueOf(pagesize));
    }

    private void refresh_list(List<Shelf> items) {
        lstv.onLoadComplete();
        // Only the first page rebuilds the advert header, empties both lists and restarts the
        // adapter timer; later pages only append.
        if (1 == page) {
            adverts = MallDataHelper.getAdverts();
            advertTool.setAdverts(adverts);
            advertTool.setVisibility(View.VISIBLE);
            advertTool.init();
            goodsList.clear();
            goodses.clear();
            // goodses now refers to the items list itself, so the clear above emptied only the
            // previous list object.
            goodses = items;
            adapter.int_timer_limit_time_goods();
        }
        // A null items list is reported to the list as size 0.
        lstv.setResultSize(items == null ? 0 : items.size());
        if (items != null && !items.isEmpty()) {
            goodsList.addAll(items);
        }
        adapter.notifyDataSetChanged();
        // page advances even when items is empty or null; after the first load it is 2, so the
        // next bottom load requests page 2 and appends.
        page++;
    }

    private void init_swipe_refresh_layout(View view) {
        // The refresh header height is 80dp converted to pixels; onPullDistance below compares
        // against it.
        final int header_height = DensityUtil.dip2px(this.getActivity(), 80);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderViewBackgroundColor(0xFFF4F4F4);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // After 2500 ms the spinner is stopped and the static icon restored, whether or
                // not the response has arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        iv_static.setVisibility(View.VISIBLE);
                        pb_anim.setVisibility(View.GONE);
                    }
                }, 2500);
                // page is reset before the request so the reply takes the page-1 branch of
                // refresh_list and replaces the list.
                page = 1;
                get_data(1);
            }

            @Override
            public void onPullDistance(int distance) {
                // Integer division sets the thresholds at 50%, 60% and 70% of the header height.
                // With 240 px: 120, 144 and 168, so a pull of 130 px shows refresh_003.
                if (distance < header_height / 10 * 5) {
                    iv_static.setBackgroundResource(R.drawable.refresh_001);
                } else if (distance < header_height / 10 * 6) {
                    iv_static.setBackgroundResource(R.drawable.refresh_003);
                } else if (distance < header_height / 10 * 7) {
                    iv_static.setBackgroundResource(R.drawable.refresh_005);
                } else {
                    iv_static.setBackgroundResource(R.drawable.refresh_007);
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
                // When enable is true, the static icon is swapped for the progress spinner; when
                // it is false, the swap is reversed.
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

    private View createHeaderView() {
        // This assigns iv_static and pb_anim, which the pull listener callbacks use. It runs
        // inside init_swipe_refresh_layout before that listener is registered.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head_lstv_pull_refresh, null);
        iv_static = (ImageView) headerView.findViewById(R.id.iv_static);
        pb_anim = (ProgressBar) headerView.findViewById(R.id.pb_anim);
        return headerView;
    }
}
