/*
 * Shows the user's VIP cards and account balance. Through BaseActivity's onCreate it sets the
 * layout, clears the VIP card red flag in UserConfigDat, wires the views, adapter and list header,
 * then shows a loading panel and starts an HttpAsync request with code 42. The reply arrives in
 * onHttpAsyncCallBack. It refills the list shared with VipCardAdapter, shows or hides the header
 * spacer, and redraws the balance from UserConfigDat. notifyDataSetChanged on this activity runs
 * the same request again to refresh the screen.
 */
package com.lantelor.toylite.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.VipCardAdapter;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.VipCard;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.BindVipCardDlg;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.ui.dialog.UseVipCardRuleDlg;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import java.util.ArrayList;
import java.util.List;

public class VipCardActivity extends BaseActivity implements View.OnClickListener,
        OnHttpAsyncCallBackListener {

    private ImageView iv_back;
    private TextView tv_bind, tv_account_balance, tv_use_rule;
    private View v_lstv_top_padding;
    private LinearLayout ll_loading;

    /**
     * Handed to VipCardAdapter once and afterwards only cleared and refilled in place, each time
     * followed by the adapter's notifyDataSetChanged.
     */
    private List<VipCard> list = new ArrayList<VipCard>();
    private VipCardAdapter adapter;

    private ListView lstv;

    private BindVipCardDlg bindVipCardDlg;
    private UseVipCardRuleDlg useVipCardRuleDlg;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this,
                R.color.c_status_color);
        setContentView(R.layout.activity_vip_card);
    }

    @Override
    protected void initVariables() {
        // clear red
        set_vip_card_red();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
        tv_use_rule = (TextView) findViewById(R.id.tv_use_rule);

        // inflate header layout
        View header = LayoutInflater.from(this).inflate(
                R.layout.listview_vip_card_header, null);
        // Kept so onHttpAsyncCallBack can show this spacer only when at least one card came back.
        v_lstv_top_padding = header.findViewById(R.id.v_lstv_top_padding);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        lstv = (ListView) findViewById(R.id.lstv);
        // The header is attached before setAdapter, which older ListView versions require.
        lstv.addHeaderView(header);
        adapter = new VipCardAdapter(this, list);
        lstv.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
        tv_use_rule.setOnClickListener(this);

        // guide dlg
        show_guide();
    }

    /**
     * Runs last in onCreate, after initViews has looked up ll_loading, so the panel exists here.
     */
    @Override
    protected void loadData() {
        ll_loading.setVisibility(View.VISIBLE);
        get_data();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_bind:
                if (bindVipCardDlg == null)
                    bindVipCardDlg = new BindVipCardDlg(this);
                bindVipCardDlg.show();
                break;

            case R.id.tv_use_rule:
                if (useVipCardRuleDlg == null)
                    useVipCardRuleDlg = new UseVipCardRuleDlg(this);
                useVipCardRuleDlg.show();
                break;

            default:
                break;
        }

    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // params[0] is the request code and params[1] the result flag, both as numeric strings,
        // otherwise parseInt throws; params[2] carries the card list.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);

        switch (request_code) {
            // 42 matches the code sent by get_data; the loading panel is hidden whatever the
            // result, and when rst is not 1 the cards already shown stay unchanged.
            case 42:
                // hide loading
                ll_loading.setVisibility(View.GONE);
                if (1 == rst) {
                    List<VipCard> items = (List<VipCard>) params[2];
                    list.clear();
                    // A null or empty reply still clears the old cards and hides the spacer.
                    if (items != null && !items.isEmpty()) {
                        list.addAll(items);
                        v_lstv_top_padding.setVisibility(View.VISIBLE);
                    } else
                        v_lstv_top_padding.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // update balance
                    set_vmoney();
                }
                break;

            default:
                break;
        }
    }

    private void get_data() {
        // Each call builds a new HttpAsync with this activity as listener and runs it on the
        // shared pool, passing the request code as its only argument.
        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(this);
        async.executeOnExecutor(ThreadPoolUtil.executorService,
                new String[]{String
                        .valueOf(42)});
    }

    /**
     * vmoney is in hundredths: 1234 gives "￥12.34", 1205 gives vmoney_f 5, padded to "￥12.05", and
     * 0 takes the shortcut "￥0.00".
     */
    private void set_vmoney() {
        int vmoney;
        // newInstance is called with the current uid before each getInstance in this class.
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        // 1. xx.00
        vmoney = UserConfigDat.getInstance().get_vmoney();
        LogUtil.record(Constants.TAG, "vmoney:" + vmoney);
        if (vmoney == 0) {
            tv_account_balance.setText("￥0.00");
        } else {// xx.xx
            int vmoney_i = vmoney / 100;
            int vmoney_f = vmoney % 100;
            String str_fvmoney;
            if (vmoney_f < 10)
                str_fvmoney = ".0" + vmoney_f;
            else
                str_fvmoney = "." + vmoney_f;
            tv_account_balance.setText("￥" + vmoney_i + str_fvmoney);
        }
    }

    /**
     * Not the adapter's method: it re-runs the network request, and the list is redrawn only when
     * the reply arrives.
     */
    public void notifyDataSetChanged() {
        get_data();
    }

    /**
     * Writes 0 under "is_vip_card_red" and saves it, before any view has been looked up.
     */
    private void set_vip_card_red() {
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_vip_card_red", 0);
        UserConfigDat.getInstance().save();
    }

    private void show_guide() {
        GuideDlg.vipcard_bind(this,tv_bind);
    }
}
