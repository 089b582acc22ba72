/*
 * Shows shipment tracking for the orders passed in under the intent extra "myOrders". get_extras
 * fills myOrders, initViews shows the loading panel, and get_data sends one request with code 40
 * that carries the comma-joined express numbers and companies. onHttpAsyncCallBack hides the
 * loading panel and, on success, copies the entries into logisticsList and builds one card per
 * order, each with a timeline of time and content rows. get_data relies on get_extras and
 * initViews having already run, because it reads myOrders and hides ll_loading.
 */
package com.lantelor.toylite.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Logistics;
import com.lantelor.toylite.model.MyOrder;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class LogisticsActivity extends BaseActivity implements View.OnClickListener,
        OnHttpAsyncCallBackListener {

    /**
     * Starts as an empty list, so get_data still works when the intent has no extras. It is later
     * cut down to only the orders that were actually queried.
     */
    ArrayList<MyOrder> myOrders = new ArrayList<MyOrder>();
    /**
     * Holds the latest non-empty server result; refresh_layout pairs it by index with myOrders.
     */
    List<Logistics> logisticsList = new ArrayList<Logistics>();
    private ImageView iv_back;
    private LinearLayout ll_loading;
    private LinearLayout ll;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_logistics);
    }

    @Override
    protected void initVariables() {
        get_extras();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.VISIBLE);
        ll = (LinearLayout) findViewById(R.id.ll);

        // 初始化点击事件
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        get_data();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {

        // The callback receives the request code and result code as strings in params[0] and
        // params[1]; a non-numeric value would throw NumberFormatException here.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            // 40 is the request code that get_data sends as the first task parameter.
            case 40:

                // The loading panel is hidden before any result check, so it also disappears on
                // failures.
                ll_loading.setVisibility(View.GONE);
                // On success params[2] carries the parsed entries. Result codes other than 1, -1,
                // -1004 and -2 only hide the loading panel.
                if (1 == rst) {
                    List<Logistics> items = (List<Logistics>) params[2];
                    refresh_layout(items);
                } else if (-1 == rst) {
                    if (2705 == rst) {
                        DialogHelp.getConfirmDialog(this,
                                "查询物流失败, 请联系系统管理员！", null).show();
                    } else {
                        DialogHelp.getConfirmDialog(this,
                                "查询物流失败！", null).show();
                    }
                } else if (-1004 == rst) {
                    // -1004 shows the shared server-error message and -2 shows the JSON-error
                    // message.
                    UIHelper.showServerException(this);
                } else if (-2 == rst) {
                    UIHelper.showJsonException(this);
                }

                break;

            default:
                break;
        }

    }

    private void get_extras() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle data = intent.getExtras();
            if (null != data) {
                // Replaces the default empty list with the parceled orders from the caller.
                myOrders = data.getParcelableArrayList("myOrders");
            }
        }
    }

    private void get_data() {
        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(this);
        String nu_str = "";
        String type_str = "";
        ArrayList<MyOrder> asked = new ArrayList<MyOrder>();
        // Only orders with both an express number and an express company are queried; both strings
        // are joined in the same order. Example: A("111","sf"), B(no number), C("333","yt") gives
        // nu_str "111,333", type_str "sf,yt", and asked [A, C].
        for (MyOrder myOrder : myOrders) {
            if ((!TextUtils.isEmpty(myOrder.getExpress_order()))
                    && (!TextUtils.isEmpty(myOrder.getExpress_company()))) {
                asked.add(myOrder);
                if (nu_str.equals("")) {
                    nu_str = myOrder.getExpress_order();
                    type_str = myOrder.getExpress_company();
                } else {
                    nu_str = nu_str + "," + myOrder.getExpress_order();
                    type_str = type_str + "," + myOrder.getExpress_company();
                }
            }
        }
        // The answer lists the orders that were asked for, in that order.
        myOrders = asked;
        // When no order qualifies, no request is sent; the dialog's confirm button closes the
        // activity.
        if (nu_str.equals("")) {
            ll_loading.setVisibility(View.GONE);
            DialogHelp.getConfirmDialog(
                    this,
                    "暂无物流数据",
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            // The task runs on the shared thread pool, with its parameters passed as strings: the
            // code "40", then the numbers, then the companies.
            async.executeOnExecutor(ThreadPoolUtil.executorService,
                    new String[]{String.valueOf(40), nu_str, type_str});
        }
    }

    private void refresh_layout(List<Logistics> items) {
        // A null or empty result leaves logisticsList and the screen unchanged, and since the
        // loading panel is already hidden, the screen stays empty.
        if (null != items && !items.isEmpty()) {
            logisticsList.clear();
            logisticsList.addAll(items);
            refresh_layout();
        }
    }

    /**
     * Each logistics entry is paired with the asked-for order at the same position, so the server
     * must return entries in the order the numbers were sent. If the two counts differ, nothing
     * is drawn.
     */
    private void refresh_layout() {
        if (logisticsList.size() == myOrders.size()) {
            for (int i = 0; i < logisticsList.size(); i++) {
                MyOrder myOrder = myOrders.get(i);
                Logistics logistics = logisticsList.get(i);
                View home_view = LayoutInflater.from(this).inflate(
                        R.layout.logistics_home_layout, null);
                ImageView iv_goods_pic = (ImageView) home_view
                        .findViewById(R.id.iv_goods_pic);
                TextView tv_status = (TextView) home_view
                        .findViewById(R.id.tv_status);
                TextView tv_express_company = (TextView) home_view
                        .findViewById(R.id.tv_express_company);
                TextView tv_express_number = (TextView) home_view
                        .findViewById(R.id.tv_express_number);
                TextView tv_tel = (TextView) home_view.findViewById(R.id.tv_tel);

                // Cards are appended to ll in order, so card i shows myOrders[i] together with
                // logisticsList[i].
                ll.addView(home_view);

                // The goods picture URL is built from the order's goods id and spec, with fmt
                // fixed at 2, on top of Constants.getBaseUrl_10080().
                String url = String.format(Constants.getBaseUrl_10080()
                        + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",
                        myOrder.getGoods_id(), myOrder.getGoods_spec(), 2);
                // Glide uses default_goods both while the picture loads and when it fails.
                Glide.with(this).load(url).placeholder(R.drawable.default_goods)
                        .error(R.drawable.default_goods).into(iv_goods_pic);
                set_status(tv_status, logistics.getDeliverystatus());
                tv_express_company.setText(logistics.getName());
                tv_express_number.setText(logistics.getNumber());
                tv_tel.setText(logistics.getTel());
                LinearLayout ll_add_time_status = (LinearLayout) home_view
                        .findViewById(R.id.ll_add_time_status);
                List<String> time_list = logistics.getTime_list();
                List<String> content_list = logistics.getContent_list();
                // One row is added per time entry, and content_list is indexed by the same k, so
                // it must be at least as long as time_list.
                for (int k = 0; k < time_list.size(); k++) {
                    View view_time_status = LayoutInflater.from(this).inflate(
                            R.layout.logistics_home_time_status, null);
                    ImageView iv_red = (ImageView) view_time_status
                            .findViewById(R.id.iv_red);
                    ImageView iv_gray = (ImageView) view_time_status
                            .findViewById(R.id.iv_gray);
                    TextView tv_content = (TextView) view_time_status
                            .findViewById(R.id.tv_content);
                    TextView tv_time = (TextView) view_time_status
                            .findViewById(R.id.tv_time);
                    View v_line = view_time_status.findViewById(R.id.v_line);
                    // The first row, the newest in list order, is highlighted with the red dot and
                    // green text; every later row gets the gray dot and gray text.
                    if (k == 0) {
                        iv_red.setVisibility(View.VISIBLE);
                        iv_gray.setVisibility(View.GONE);
                        tv_content.setTextColor(Color.parseColor("#3daa24"));
                        tv_time.setTextColor(Color.parseColor("#3daa24"));
                    } else {
                        iv_red.setVisibility(View.GONE);
                        iv_gray.setVisibility(View.VISIBLE);
                        tv_content.setTextColor(Color.parseColor("#999999"));
                        tv_time.setTextColor(Color.parseColor("#999999"));
                        // Only the final row of a timeline with two or more entries gets the
                        // c_ffffff background on its v_line; a single-entry timeline takes the k
                        // == 0 branch, so its line is left as inflated.
                        if (k == time_list.size() - 1) {
                            v_line.setBackgroundResource(R.color.c_ffffff);
                        }
                    }
                    tv_content.setText(content_list.get(k));
                    tv_time.setText(time_list.get(k));
                    ll_add_time_status.addView(view_time_status);

                }
            }
        }
    }

    /**
     * Maps the numeric delivery status to a label: 1 in transit, 2 out for delivery, 3 signed for,
     * 4 delivery failed. Any other value leaves the layout's default text.
     */
    private void set_status(TextView tv_status, int status) {
        switch (status) {
            case 1:
                tv_status.setText("在途中");
                break;

            case 2:
                tv_status.setText("派件中");
                break;

            case 3:
                tv_status.setText("已签收");
                break;

            case 4:
                tv_status.setText("派送失败");
                break;

            default:
                break;
        }
    }
}
