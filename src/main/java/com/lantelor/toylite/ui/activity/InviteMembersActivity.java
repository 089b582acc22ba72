/*
 * Shows the current user's family members in a grid with a header, and lets the user toggle delete
 * badges on them. Loading is driven by the pull-to-refresh view. loadData calls autoRefresh, which
 * reaches onRefresh and then getDate. getDate runs an HttpAsync request tagged "25" on the shared
 * thread pool. When that request reports back, onHttpAsyncCallBack stops the spinner and refills
 * the list from InviteMembersHelper for the current uid. It then refreshes the adapter and shows
 * the add-member guide.
 */
package com.lantelor.toylite.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.GridViewInviteMembersAdapter;
import com.lantelor.toylite.helper.InviteMembersHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.AutoSwipeRefreshLayout;
import com.lantelor.toylite.ui.customviews.HeaderGridView;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener, SwipeRefreshLayout.OnRefreshListener {

    private ImageView iv_back;
    private HeaderGridView grid_view;
    private GridViewInviteMembersAdapter adapter;
    /**
     * Made visible when the member list arrives, but only if some other code has assigned it.
     */
    public LinearLayout ll;
    /**
     * The adapter keeps this same list, so it is cleared and refilled in place, never replaced.
     */
    private List<FamilyMember> familyMemberList = new ArrayList<>();
    private InviteMembersHelper helper = null;
    private TextView tv_edit;
    /**
     * True means the next tap on tv_edit enters delete mode.
     */
    private boolean has_edit = true;
    private ImageView iv_guide_add_members;
    private AutoSwipeRefreshLayout swipeLayout;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_ffffff);
        setContentView(R.layout.activity_invite_members);
    }

    @Override
    protected void initVariables() {
        helper = InviteMembersHelper.getInstance(InviteMembersActivity.this);
        //友盟统计
        UMengStatistics.onEvent(InviteMembersActivity.this, "invite_members");
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        grid_view = (HeaderGridView) findViewById(R.id.grid_view);
        iv_guide_add_members = (ImageView) findViewById(R.id.iv_guide_add_members);

        // The header is inflated without a parent, filled in by the helper, and added to the grid
        // before the adapter is set.
        View header = LayoutInflater.from(this).inflate(R.layout.gridview_invite_members_header, null);
        helper.initHeader(InviteMembersActivity.this, header);
        grid_view.addHeaderView(header);

        //下拉刷新控件
        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(this);
        // 设置下拉进度的主题颜色
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapter = new GridViewInviteMembersAdapter(InviteMembersActivity.this, familyMemberList);
        grid_view.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Shows the refresh spinner and starts the first load through onRefresh.
        swipeLayout.autoRefresh();
    }

    private void getDate(){
        HttpAsync httpAsync = new HttpAsync(InviteMembersActivity.this);
        httpAsync.addOnHttpAsyncCallBackListener(InviteMembersActivity.this);
        //请求家庭成员列表
        String idn = String.valueOf(25);
        httpAsync.executeOnExecutor(ThreadPoolUtil.executorService, idn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_edit:
                edit_complete();
                break;
        }
    }

    private void edit_complete() {
        // Each tap flips the label, the adapter's delete badges and has_edit together.
        // notifyDataSetChanged then redraws the cells.
        if (has_edit) {
            tv_edit.setText("完成");
            adapter.set_show_delete(true);
            adapter.notifyDataSetChanged();
            has_edit = false;
        } else {
            tv_edit.setText("编辑");
            adapter.set_show_delete(false);
            adapter.notifyDataSetChanged();
            has_edit = true;
        }
    }

    @Override
    public void onRefresh() {
        getDate();
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // Both codes arrive as strings and are parsed here. A non-numeric value would throw
        // NumberFormatException.
        int request_code = Integer.valueOf((String) params[0]);
        int result_code = Integer.valueOf((String) params[1]);
        switch (request_code) {
            case 25 ://家庭成员列表
                // Stops the spinner started by autoRefresh or a pull gesture. Other request codes
                // leave it running.
                swipeLayout.setRefreshing(false);
                if (ll != null) {
                    ll.setVisibility(View.VISIBLE);
                }
                // Uses the uid stored in ConfigDat to read the member list from the helper.
                List<FamilyMember> list = helper.get_relation_list(ConfigDat.getInstance().getUid());
                familyMemberList.clear();
                familyMemberList.addAll(list);
                adapter.notifyDataSetChanged();
                show_guide();
                break;
        }
    }


    private void show_guide() {
        //添加成员引导
        GuideDlg.add_invite_members(InviteMembersActivity.this, iv_guide_add_members);
    }

}
