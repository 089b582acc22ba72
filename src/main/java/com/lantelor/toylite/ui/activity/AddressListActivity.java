/*
 * Screen listing the user's saved addresses. loadData calls getAddressList, which parses the JSON
 * stored under "address_list" by UserInfoUtil, switches between the list and an empty-state layout
 * and refills AddressItemAdapter with each item. The header add button and the empty-state add
 * link both open EditAddressActivity with jumpType "1" and close this screen.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.AddressItemAdapter;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.UserInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener  {

    private ImageView headerBack;
    private TextView headerBup;
    private LinearLayout noAddressLayout;
    private TextView txtAddBup;

    private ListView lv;
    private AddressItemAdapter adapter;
    private JSONArray addrList;

    @Override
    protected void initLayout() {
        //沉浸状态栏
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.address_list_layout);
    }


    @Override
    protected void initVariables() {
        // The adapter is created here and attached to the list in initViews, so this hook has to
        // run first.
        adapter = new AddressItemAdapter(this);
    }
    

    @Override
    protected void initViews() {
        headerBack = (ImageView) findViewById(R.id.headerBack);
        headerBack.setOnClickListener(this);

        headerBup = (TextView) findViewById(R.id.headerBup);
        headerBup.setOnClickListener(this);

        noAddressLayout = (LinearLayout) findViewById(R.id.noAddressLayout);
        txtAddBup = (TextView) findViewById(R.id.txtAddBup);
        txtAddBup.setOnClickListener(this);

        lv = (ListView) findViewById(R.id.listView);

        lv.setAdapter(adapter);
    }


    @Override
    protected void loadData() {
        getAddressList();
    }


    void getAddressList() {
        String dataStr = UserInfoUtil.getInstance().getDataFromXml("address_list");
        
        try {
            // If the stored text is not valid JSON, the JSONException is caught and printed and
            // the list stays as it was; a missing "items" key also changes nothing.
            JSONObject obj = new JSONObject(dataStr);
            if(obj.has("items")) {
                JSONArray list = obj.getJSONArray("items");
                if(list.length() > 0) {
                    lv.setVisibility(View.VISIBLE);
                    noAddressLayout.setVisibility(View.INVISIBLE);
                    
                }else {
                    lv.setVisibility(View.INVISIBLE);
                    noAddressLayout.setVisibility(View.VISIBLE);
                }

                // Clearing first makes a reload replace the rows instead of appending to them.
                adapter.clrData();

                for(int i = 0; i < list.length(); ++i) {
                    JSONObject addr = list.getJSONObject(i);
                    if(addr != null) {
                        adapter.setData(addr);
                    }
                }

                // One notification after the loop redraws the list with all added rows.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBack: //返回
                finish();
                break;
            case R.id.headerBup:
            case R.id.txtAddBup: //新增
                 // jumpType "1" travels to the edit screen in the Bundle; finish() then removes
                 // this list, so backing out of the edit screen returns to whatever came before
                 // it.
                 Bundle data = new Bundle();
                 data.putString("jumpType", "1");
                 UIHelper.jump(this, EditAddressActivity.class, data);
                 finish();
                break;
        }
    }
}
