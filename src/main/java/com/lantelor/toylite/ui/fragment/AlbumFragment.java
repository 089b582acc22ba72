/*
 * Shows a shelf list from the GET_MALL_HOME_DATA request for tag 9999, filled either from a local
 * cache or from the network. On first load, load_data tries the cache for the tag and falls back
 * to get_data, which starts an HttpAsync task on the shared thread pool. The reply comes back
 * through onHttpAsyncCallBack, which hands a successful list to refresh_list. Pull-to-refresh on
 * the SuperSwipeRefreshLayout resets paging to page one and fetches again, while a floating button
 * scrolls the list back to the top.
 */
package com.lantelor.toylite.ui.fragment;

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
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.fragment.base.BaseFragment;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment implements View.OnClickListener, PullableListView.OnPullDownLoadListener, PullableListView.OnScrollTopStateListener, OnHttpAsyncCallBackListener {
    private PullableListView lstv = null;
    /**
     * goodses only holds the last page-one result and is not read elsewhere in this class;
     * goodsList is the list handed to the adapter.
     */
    private List<Shelf> goodses = new ArrayList<>();
    /**
     * Cleared and refilled in place, never reassigned, so the list object given to the adapter
     * stays the one that is updated.
     */
    private List<Shelf> goodsList = new ArrayList<>();
    private MallShelfAdapter adapter;
    private int tag_id = 9999;
    private SharedPreferencesUtil sp = null;
    /**
     * page is the next page to request and is sent with every fetch; pagesize 1000 is sent with
     * the request and also set as the list's page size.
     */
    private int page = 1, pagesize = 1000;
    /**
     * Request type of the fetch in flight, stored by get_data and checked in refresh_list.
     */
    private int what = 0;
    private LinearLayout ll_status, ll_loading;
    private ImageView iv_slide_top;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ImageView iv_static;
    private ProgressBar pb_anim;

    public AlbumFragment() {
    }

    @Override
    protected void initVariables() {
        sp = new SharedPreferencesUtil(getActivity());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        iv_slide_top = (ImageView) view.findViewById(R.id.iv_slide_top);
        iv_slide_top.setVisibility(View.GONE);
        lstv = (PullableListView) view.findViewById(R.id.lstv);
        // The list's own pull-to-refresh and load-more are turned off below, so refreshing only
        // comes from the swipe layout.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer_common, null);
        lstv.addFooterView(footer);
        lstv.setPageSize(pagesize);
        lstv.setRefreshEnable(false);
        lstv.setLoadEnable(false);
        lstv.setOnPullDownLoadListener(this);
        lstv.setOnScrollTopStateListener(this);
        adapter = new MallShelfAdapter(getActivity(), goodsList);
        lstv.setAdapter(adapter);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderViewBackgroundColor(0xFFF4F4F4);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        // With integer division the thresholds follow from this height: at 240 px, 240/10 gives
        // 24, so the frame switches at 120, 144 and 168 px.
        final int header_height = DensityUtil.dip2px(getActivity(), 80);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is closed after 2.5 s on a timer, not when the request
                // finishes, so it closes whether or not the reply has arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        iv_static.setVisibility(View.VISIBLE);
                        pb_anim.setVisibility(View.GONE);
                    }
                }, 2500);
                // Resetting page before the fetch makes refresh_list replace the list instead of
                // appending to it.
                page = 1;
                get_data(1);
            }

            @Override
            public void onPullDistance(int distance) {
                // pick the refresh frame according to how far the header has been pulled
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
                if (enable) {
                    iv_static.setVisibility(View.GONE);
                    pb_anim.setVisibility(View.VISIBLE);
                } else {
                    iv_static.setVisibility(View.VISIBLE);
                    pb_anim.setVisibility(View.GONE);
                }
            }
        });

        iv_slide_top.setOnClickListener(this);

        set_title_status();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter's timer so it does not keep running after the fragment is destroyed.
        adapter.stop_timer();
    }

    private void set_title_status() {
        // From API 21 the ll_status placeholder is shown and sized to the status bar height; below
        // that it is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            ll_status.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) ll_status.getLayoutParams();
            lLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lLp.height = DensityUtil.getStatuBarHeight(getActivity());
            ll_status.setLayoutParams(lLp);
        } else {
            ll_status.setVisibility(View.GONE);
        }
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head_lstv_pull_refresh, null);
        iv_static = (ImageView) headerView.findViewById(R.id.iv_static);
        pb_anim = (ProgressBar) headerView.findViewById(R.id.pb_anim);
        return headerView;
    }


    @Override
    protected void loadData() {
        load_data();
    }

    @Override
    public void onPullDownLoad() {
        LogUtil.record(Constants.TAG, "onPullDownLoad()");
    }

    @Override
    public void onScrollTopState(int state) {
        // State 1 is the list being at the top, where the back-to-top button is not needed.
        if (state == 1) {
            iv_slide_top.setVisibility(View.GONE);
        } else {
            iv_slide_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_slide_top:
                // Jumps to position zero, moves the selection past any header views, then also
                // smooth-scrolls to the first item.
                lstv.setSelection(0);
                lstv.setSelectionAfterHeaderView();
                lstv.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params arrive as strings: request code, then result flag, then the parsed list when the
        // flag is 1.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case HttpAsync.GET_MALL_HOME_DATA: // 商品列表
                ll_loading.setVisibility(View.GONE);
                switch (what) {
                    default:
                        if (1 == rst) {
                            List<Shelf> items = (List<Shelf>) params[2];
                            refresh_list(items);
                        } else {
                            // On failure the list's loading state is ended and a result size of -1
                            // is set.
                            lstv.onLoadComplete();
                            lstv.setResultSize(-1);
                        }
                        break;
                }
                break;
        }
    }

    private void load_data() {
        ll_loading.setVisibility(View.VISIBLE);
        // The cache is only used when the preferences say so for this tag; an empty cached list
        // still goes to the network.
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
        HttpAsync async = new HttpAsync(getActivity());
        async.addOnHttpAsyncCallBackListener(this);
        // Arguments are the request code, tag id, page and page size, all as strings, in the order
        // HttpAsync receives them.
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.GET_MALL_HOME_DATA), String.valueOf(tag_id), String.valueOf(page), String.valueOf(pagesize));
    }

    private void refresh_list(List<Shelf> items) {
        lstv.onLoadComplete();
        // what is 1 for every page-one request, so a second page-one reply also replaces the list.
        if (1 == page || 1 == what) {
            // Example: a refresh sets page to 1, so this branch empties goodsList, the new items
            // are added, and page becomes 2 at the end.
            page = 1;
            goodsList.clear();
            goodses.clear();
            goodses = items;
        }
        // A null or empty reply leaves goodsList empty after a page-one reset, but page still goes
        // up.
        if (items != null && !items.isEmpty()) {
            goodsList.addAll(items);
        }
        // Reports a full page to the list view every time, whatever the number of items that came
        // back.
        lstv.setResultSize(pagesize);
        adapter.notifyDataSetChanged();
        // Counts one page per reply handled here, whether it came from the cache or the network.
        page++;
    }

}
