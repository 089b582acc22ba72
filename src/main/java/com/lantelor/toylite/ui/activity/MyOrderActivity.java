/*
 * Shows the user's order list in a pull-to-refresh ListView and keeps it in step with changes made
 * on other screens. Both loadData and pull-to-refresh start an HttpAsync LIST_ORDER_PHP request.
 * Its result comes back through onHttpAsyncCallBack, which replaces the contents of the shared
 * myOrders list and notifies the adapter. onResume reads two static AppConfig values that other
 * code sets: one order id whose row is patched in place, and a flag that forces a full reload.
 * Each successful response decides whether the empty view or the unpaid-orders tip is shown.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MyOrderAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.MyOrder;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {

    private ImageView iv_back;

    private LinearLayout ll_loading;

    private LinearLayout ll_nopay_tips;

    private ListView lstv = null;

    private LinearLayout ll_nodata;

    private MyOrderAdapter adapter;
    /**
     * Set back to 1 on every pull refresh.
     */
    private int page = 1;
    private int pagesize = 20;
    /**
     * Holds the argument of the latest get_data call.
     */
    private int what = 0;
    /**
     * This is the backing list handed to MyOrderAdapter once in initViews. The callback clears and
     * refills this same instance rather than replacing it, so the adapter keeps working with the
     * list it was given.
     */
    private List<MyOrder> myOrders = new ArrayList<MyOrder>();

    //下拉刷新控件
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    //下拉状态图片
    private ImageView iv_static;
    //刷新圆圈
    private ProgressBar pb_anim;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_my_order);
    }

    @Override
    protected void initVariables() {
        AppManager.getAppManager().addActivity(this);
        // Clears the shared reload flag when the screen is set up, so onResume reloads only if
        // some other code sets it to true again afterwards.
        AppConfig.is_refresh_my_order = false;
        UMengStatistics.onEvent(this, "my_order");
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        ll_nopay_tips = (LinearLayout) findViewById(R.id.ll_nopay_tips);
        ll_nopay_tips.setVisibility(View.GONE);

        lstv = (ListView) findViewById(R.id.lstv);
        // The same footer layout is inflated twice so that two separate view instances sit above
        // and below the rows.
        View footer_view0 = LayoutInflater.from(this).inflate(R.layout.layout_footer_common, null);
        View footer_view = LayoutInflater.from(this).inflate(R.layout.layout_footer_common, null);
        lstv.addHeaderView(footer_view0);
        lstv.addFooterView(footer_view);

        init_swipe_refresh_layout();

        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        ll_nodata.setVisibility(View.GONE);

        iv_back.setOnClickListener(this);

        adapter = new MyOrderAdapter(this, myOrders);
        lstv.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        ll_nodata.setVisibility(View.GONE);
        // The argument 1 is only stored in what; the request sent is always LIST_ORDER_PHP.
        get_data(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // One row is patched before the reload check. If both are pending, the patched status is
        // then replaced by the fresh list once the response arrives.
        check_is_refresh_list();

        if (AppConfig.is_refresh_my_order) {
            get_data(1);
            AppConfig.is_refresh_my_order = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] and params[1] arrive as strings: the request code and a result in which 1
        // means success. A non-numeric value would throw NumberFormatException here.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case HttpAsync.LIST_ORDER_PHP:
                // The loading view is hidden whatever the result. When rst is not 1, the current
                // rows stay as they were.
                ll_loading.setVisibility(View.GONE);
                if (1 == rst) {
                    List<MyOrder> items = (List<MyOrder>) params[2];
                    // A null or empty items list leaves myOrders empty, which leads to the no-data
                    // branch below.
                    myOrders.clear();
                    if (items != null && !items.isEmpty()) {
                        myOrders.addAll(items);
                    }
                    adapter.notifyDataSetChanged();

                    if (myOrders.isEmpty() == true) {
                        ll_nopay_tips.setVisibility(View.GONE);
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);

                        // The loop stops at the first order whose status2 is 0. For example,
                        // statuses 2, 0, 4 set the flag at the second row and show the tip.
                        boolean has_no_pay_order = false;
                        for (MyOrder myOrder : myOrders) {
                            if (myOrder.getStatus2() == 0) {
                                has_no_pay_order = true;
                                break;
                            }
                        }

                        if (has_no_pay_order) {
                            ll_nopay_tips.setVisibility(View.VISIBLE);
                        } else {
                            ll_nopay_tips.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    private void get_data(int what) {
        this.what = what;
        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(this);
        // The listener registered above receives the result in onHttpAsyncCallBack.
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.LIST_ORDER_PHP));
    }

    private void check_is_refresh_list() {
        // REFRESH_MY_ORDER holds the id of one order changed elsewhere, and an empty string means
        // there is nothing to patch.
        if (!AppConfig.REFRESH_MY_ORDER.equals("")) {
            for (MyOrder myOrder : myOrders) {
                if (myOrder.getOrder_id().equals(AppConfig.REFRESH_MY_ORDER)) {
                    // The matching order's status2 is set to 4 locally, with no request. The id is
                    // cleared only when a match is found, so an id that is not in the current list
                    // stays pending for later resumes.
                    myOrder.setStatus2(4);
                    adapter.notifyDataSetChanged();
                    AppConfig.REFRESH_MY_ORDER = "";
                    break;
                }
            }
        }

    }


    /**
     * 初始化下拉刷新布局
     */
    private void init_swipe_refresh_layout(){
        // Pixel reference height used for the image thresholds in onPullDistance.
        int header_height = DensityUtil.dip2px(this, 80);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderViewBackgroundColor(0xFFF4F4F4);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A fixed 2.5 second timer stops the spinner, not the response, so it can stop
                // before or after the list is refilled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        iv_static.setVisibility(View.VISIBLE);
                        pb_anim.setVisibility(View.GONE);
                    }
                }, 2500);

                page = 1;
                get_data(1);
            }

            @Override
            public void onPullDistance(int distance) {
                // Integer division sets the thresholds at 50%, 60% and 70% of header_height. With
                // header_height at 165 px, 165/10 = 16, so the bounds are 80, 96 and 112 px, and a
                // 100 px pull shows refresh_005.
                if (distance < (header_height/10*5)) {
                    iv_static.setBackgroundResource(R.drawable.refresh_001);
                } else if (distance < (header_height / 10 * 6)) {
                    iv_static.setBackgroundResource(R.drawable.refresh_003);
                } else if (distance < (header_height / 10 * 7)) {
                    iv_static.setBackgroundResource(R.drawable.refresh_005);
                } else {
                    iv_static.setBackgroundResource(R.drawable.refresh_007);
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
                // When the layout reports enable as true, the static image is swapped for the
                // spinner; false swaps it back.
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
        View headerView = LayoutInflater.from(
                swipeRefreshLayout.getContext()).inflate(R.layout.layout_head_lstv_pull_refresh, null);
        // iv_static and pb_anim are assigned while the header is built for setHeaderView, so they
        // exist before any pull callback uses them.
        iv_static = (ImageView) headerView.findViewById(R.id.iv_static);
        pb_anim = (ProgressBar) headerView.findViewById(R.id.pb_anim);
        return headerView;
    }

}
