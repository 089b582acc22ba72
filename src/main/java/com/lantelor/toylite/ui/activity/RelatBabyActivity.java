/*
 * Lists babies related to the logged-in user. It fetches the list from the server on a thread-pool
 * worker and hands the raw JSON string to MyHandler, which fills the adapter and toggles an
 * empty-list tips image. On entry it also moves the baby-circle red-point flag from 1 to 2 and
 * saves it.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.RelatBabyAdapter;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatBabyActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private OKHttpUtil http;
    private RelatBabyAdapter adapter;
    private MyHandler handler;
    /**
     * Read once from ConfigDat in initVariables and used both as the UserConfigDat key and as the
     * request parameter.
     */
    private int uid = 0;

    private ImageView headerBack;
    private ImageView headerBup;
    private TextView headerTitle;
    private ListView lv;
    private ImageView tips;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_ffffff);
        setContentView(R.layout.relat_baby_list);
    }

    @Override
    protected void initVariables() {
        UMengStatistics.onEvent(this, "baby_ring");

        http = new OKHttpUtil();
        adapter = new RelatBabyAdapter(this);
        handler = new MyHandler();
        uid = ConfigDat.getInstance().getUid();

        //read red point change detail
        UserConfigDat.newInstance(uid);
        // Only the value 1 is rewritten to 2 and saved; any other value is left as it is.
        if(1 == UserConfigDat.getInstance().is_bb_circle_red()){
            UserConfigDat.getInstance().set_bb_circle_red(2);
            UserConfigDat.getInstance().save();
        }
    }

    @Override
    protected void initViews() {
        headerBack = (ImageView) findViewById(R.id.headerBack);
        headerBup = (ImageView) findViewById(R.id.headerBup);
        headerBup.setVisibility(View.GONE);
        headerTitle = (TextView) findViewById(R.id.headerTitle);

        headerBack.setOnClickListener(this);
        headerTitle.setText("宝宝圈");

        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(adapter);
        tips = (ImageView) findViewById(R.id.tips);
    }

    @Override
    protected void loadData() {
        getDataFromHttp();
    }

    /**
     * The network call runs off the UI thread. On an IOException no message is sent, so the list
     * and tips stay as they were.
     */
    void getDataFromHttp() {
        ThreadPoolUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080() + "itf/relation/get_relat_baby_list.php?uid=" + uid);
                    Message message = Message.obtain();
                    message.obj = dataStr;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBack:

                finish();
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates it. It parses the response and updates the views.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String dataStr = (String) msg.obj;
            UserInfoUtil.log("relat bb list:" + dataStr);

            try {
                JSONObject obj = new JSONObject(dataStr);

                // If "items" is missing, neither the adapter nor the tips image is touched.
                if (obj.has("items")) {
                    JSONArray list = obj.getJSONArray("items");

                    // Each item needs an int uid, an int bb_id and a string bb_nick. If one is
                    // missing, the JSONException ends the loop early, skipping both the tips
                    // update and notifyDataSetChanged.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        int relat_uid = item.getInt("uid");
                        int bbid = item.getInt("bb_id");
                        String name = item.getString("bb_nick");

                        adapter.setData(relat_uid, bbid, name);
                    }

                    // The tips image is shown only for an empty items array.
                    if (list.length() > 0) {
                        tips.setVisibility(View.GONE);
                    } else {
                        tips.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
