/*
 * Shows the family tree of a relative's baby: a grid header with the baby's avatar and name,
 * followed by one cell per family member. A refresh calls getDate, which fetches the relation list
 * on a pool thread and posts the raw text to MyHandler. MyHandler turns it into members with
 * get_relation_list and refills familyMemberList, the list handed to the adapter, then redraws the
 * grid. The ids and name come from intent extras, and the bb_data button forwards relat_uid and
 * bbid to RelatBabyDataActivity.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.RelatTreeAdapter;
import com.lantelor.toylite.helper.InviteMembersHelper;
import com.lantelor.toylite.model.FamilyMember;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.AutoSwipeRefreshLayout;
import com.lantelor.toylite.ui.customviews.HeaderGridView;
import com.lantelor.toylite.ui.customviews.LogoView;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示亲友宝宝的亲友树
 */

public class RelatTreeActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener{

    private ImageView iv_back;
    private TextView bb_data;
    private HeaderGridView grid_view;
    private AutoSwipeRefreshLayout swipeLayout;
    /**
     * Shared with the adapter; only MyHandler.handleMessage changes it, by clearing and refilling
     * this same object.
     */
    private List<FamilyMember> familyMemberList = new ArrayList<>();
    private RelatTreeAdapter adapter;
    private LogoView bbLogo;
    private TextView bbName;
    private InviteMembersHelper helper = null;
    private OKHttpUtil http;
    /**
     * Created without a Looper argument, so it delivers to the thread that ran initVariables;
     * getDate relies on that to get pool-thread results back to the views.
     */
    private MyHandler handler;
    private int uid = 0;
    private int relat_uid = 0;
    private int bbid = 0;
    private String name = "";

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_ffffff);
        setContentView(R.layout.relat_baby_tree);
    }

    @Override
    protected void initVariables() {
        http = new OKHttpUtil();
        helper = InviteMembersHelper.getInstance(this);

        handler = new MyHandler();

        uid = ConfigDat.getInstance().getUid();
        // Ids arrive as decimal strings; with no extras getExtras yields "0", so the ids become 0
        // and the name shows "0".
        relat_uid = Integer.parseInt(getExtras("relat_uid"));
        bbid = Integer.parseInt(getExtras("bbid"));
        name = getExtras("name");
    }

    @Override
    protected void initViews() {

        iv_back = (ImageView) findViewById(R.id.back);
        bb_data = (TextView) findViewById(R.id.bb_data);
        grid_view = (HeaderGridView) findViewById(R.id.grid_view);

        View header = LayoutInflater.from(this).inflate(R.layout.relat_baby_tree_header,null);
        grid_view.addHeaderView(header);

        bbLogo = (LogoView) header.findViewById(R.id.baby_logo);
        bbName = (TextView) header.findViewById(R.id.baby_name);
        // The image name is relat_uid, an underscore, bbid and ".jpg": relat_uid 12 and bbid 3
        // request "12_3.jpg". The header logo and name are set once here and are not reloaded by a
        // refresh.
        getLogo(relat_uid, bbLogo, "" + relat_uid + "_" + bbid + ".jpg");
        bbName.setText(name);

        swipeLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The adapter is given familyMemberList itself, which is why handleMessage updates that
        // list in place.
        adapter = new RelatTreeAdapter(RelatTreeActivity.this, familyMemberList);
        grid_view.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        bb_data.setOnClickListener(this);

    }

    @Override
    protected void loadData() {
        // Starts the first refresh without a user swipe; the list itself is fetched when onRefresh
        // runs getDate.
        swipeLayout.autoRefresh();
    }

    private void getDate(){

        // The request runs on the pool and the result is handed to handler on its thread. On
        // IOException the refresh indicator is cleared, the error is shown, and the list
        // keeps its old contents.
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for the relation list of parent relat_uid on behalf of the viewer uid;
                    // the body is passed on unparsed.
                    String dataStr = http.get(Constants.getBaseUrl_10080()
                            + "itf/relation/get_relat_list.php?uid=" + uid + "&parent_id=" + relat_uid);


                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 1;
                    handler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();
                    // post runs the cleanup on handler's thread, since swipeLayout must not be
                    // touched from the pool thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(false);
                            UIHelper.showNotInternet(RelatTreeActivity.this);
                        }
                    });
                }
            }
        });

    }

    // 获取传过来的值
    private String getExtras(String key) {
        // Returns the extra cast to String and falls back to "0" only when there is no intent or
        // no extras bundle.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String name = (String) data.get(key);
                return name;
            }
        }
        //出错有默认值
        return "0";
    }

    void getLogo(int uid,LogoView iv,String imgName){
        // The date parameter is the current time, so each call builds a different URL and Glide
        // does not serve an image cached under an earlier URL; the same drawable is shown while
        // loading and on failure.
        String url = Constants.getBaseUrl_10080() + "itf/user/get.php?uid=" + uid + "&fn=" +imgName+ "&date=" + new Date().toString();
        Glide.with(this).load(url).placeholder(R.drawable.babyinformation_gril).error(R.drawable.babyinformation_gril).into(iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bb_data:
                // Ids are forwarded as strings because RelatBabyDataActivity reads its extras as
                // Strings and parses them with Integer.parseInt.
                Bundle data = new Bundle();
                data.putString("relat_uid",""+relat_uid);
                data.putString("bbid",""+bbid);
                UIHelper.jump(this,RelatBabyDataActivity.class,data);
                break;
        }
    }

    class MyHandler extends Handler{

        MyHandler(){

        }

        @Override
        public void handleMessage(Message msg) {
            // The list is rebuilt on every reply, so an error reply or an unparsable body still
            // resets the grid to the six empty family slots.
            String dataStr = (String)msg.obj;
            UserInfoUtil.log("bb tree:" + dataStr);
            List<FamilyMember> list = get_relation_list(dataStr);
            swipeLayout.setRefreshing(false);
            // Clears and refills the list the adapter already holds instead of replacing the
            // field, then notifies the adapter to redraw.
            familyMemberList.clear();
            familyMemberList.addAll(list);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onRefresh() {
        getDate();
    }

    /**
     * Always begins with six placeholder members for relat 1 to 6 in that order (uid 0, empty
     * nickname, fixed label), so those slots show even when the server lists nobody. A body parsed
     * with errno 0 then fills the slot matching each item's relat, with a later item of the same
     * relat overwriting an earlier one, and appends each relat-0 item after the six in item order;
     * other relat values are skipped. Example: items with relat 2 uid 15 and relat 0 uid 20
     * relat_nick X give seven members, the relat-2 slot with uid 15 and a seventh with uid 20
     * labelled "（X）".
     */
    public List<FamilyMember> get_relation_list(String dataStr){
        List<FamilyMember> list = new ArrayList<>();
        FamilyMember baba = new FamilyMember();
        baba.setUid(0);
        baba.setRelat(1);
        baba.setNickname("");
        baba.setRelat_nick("（爸爸）");

        FamilyMember mama = new FamilyMember();
        mama.setUid(0);
        mama.setRelat(2);
        mama.setNickname("");
        mama.setRelat_nick("（妈妈）");

        FamilyMember yeye = new FamilyMember();
        yeye.setUid(0);
        yeye.setRelat(3);
        yeye.setNickname("");
        yeye.setRelat_nick("（爷爷）");

        FamilyMember nainai = new FamilyMember();
        nainai.setUid(0);
        nainai.setRelat(4);
        nainai.setNickname("");
        nainai.setRelat_nick("（奶奶）");

        FamilyMember waigong = new FamilyMember();
        waigong.setUid(0);
        waigong.setRelat(5);
        waigong.setNickname("");
        waigong.setRelat_nick("（外公）");

        FamilyMember waipo = new FamilyMember();
        waipo.setUid(0);
        waipo.setRelat(6);
        waipo.setNickname("");
        waipo.setRelat_nick("（外婆）");

        list.add(baba);
        list.add(mama);
        list.add(yeye);
        list.add(nainai);
        list.add(waigong);
        list.add(waipo);

        // An empty body, a nonzero errno or a body that is not JSON leaves the six placeholders
        // unchanged.
        if(!dataStr.equals("")) {
            try {
                JSONObject json = new JSONObject(dataStr);
                int errno = json.getInt("errno");
                if (errno == 0) {
                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // All four fields are required: a missing one throws JSONException, which
                        // ends the loop while keeping the items already applied.
                        int relat = item.getInt("relat");
                        int f_uid = item.getInt("uid");
                        String relat_nick = item.getString("relat_nick");
                        String nickname = item.getString("nickname");

                        UserInfoUtil.log("nickname");

                        switch (relat) {
                            case 0:
                                //这种情况下的uid表示亲友的uid
                                FamilyMember qinyou = new FamilyMember();
                                qinyou.setUid(f_uid);
                                qinyou.setRelat(0);
                                qinyou.setNickname(nickname);
                                qinyou.setRelat_nick("（" + relat_nick + "）");
                                list.add(qinyou);
                                break;
                            case 1:
                                // For relat 1 to 6 the server's relat_nick is ignored and the slot
                                // keeps its fixed label; only uid and nickname change.
                                baba.setUid(f_uid);
                                baba.setRelat(1);
                                baba.setNickname(nickname);
                                baba.setRelat_nick("（爸爸）");
                                break;
                            case 2:
                                mama.setUid(f_uid);
                                mama.setRelat(2);
                                mama.setNickname(nickname);
                                mama.setRelat_nick("（妈妈）");
                                break;
                            case 3:
                                yeye.setUid(f_uid);
                                yeye.setRelat(3);
                                yeye.setNickname(nickname);
                                yeye.setRelat_nick("（爷爷）");
                                break;
                            case 4:
                                nainai.setUid(f_uid);
                                nainai.setRelat(4);
                                nainai.setNickname(nickname);
                                nainai.setRelat_nick("（奶奶）");
                                break;
                            case 5:
                                waigong.setUid(f_uid);
                                waigong.setRelat(5);
                                waigong.setNickname(nickname);
                                waigong.setRelat_nick("（外公）");
                                break;
                            case 6:
                                waipo.setUid(f_uid);
                                waipo.setRelat(6);
                                waipo.setNickname(nickname);
                                waipo.setRelat_nick("（外婆）");
                                break;
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        return list;
    }

}
