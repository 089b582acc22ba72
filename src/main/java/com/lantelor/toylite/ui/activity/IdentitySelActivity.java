/*
 * Entry screen where the user picks the child or the parent role. The baby image opens
 * ChildrenModelHomeActivity and closes this screen. The parent image shows a NewUnlockDlg built in
 * initVariables, which leads to MainFragmentActivity. On load it reads the UMENG_CHANNEL manifest
 * meta-data. When that value is "xunfei", it sets AppConfig.is_xunfei_channel and records register
 * and login events through FlowerCollector.
 */
package com.lantelor.toylite.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import cn.yooshu.tracking.FlowerCollector;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg;
import com.lantelor.toylite.utils.SystemStatusManager;

public class IdentitySelActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_baby;
    private ImageView iv_parent;

    private NewUnlockDlg newUnlockDlg;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(IdentitySelActivity.this, R.color.c_f9ff95);
        setContentView(R.layout.activity_identity_sel);
    }

    @Override
    protected void initVariables() {
        newUnlockDlg = new NewUnlockDlg(IdentitySelActivity.this, MainFragmentActivity.class, true);
    }

    @Override
    protected void initViews() {
        iv_baby = (ImageView) findViewById(R.id.iv_baby);
        iv_parent = (ImageView) findViewById(R.id.iv_parent);

        iv_baby.setOnClickListener(this);
        iv_parent.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        //判断是否为讯飞渠道，注册登陆统计
        check_xunfei_channel();
    }

    private void check_xunfei_channel() {
        // Starts as an empty string, so a failed package lookup leaves the channel check false
        // rather than null.
        String msg = "";
        try {
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(msg.equals("xunfei")){

            AppConfig.is_xunfei_channel = true;

            FlowerCollector.onEvent(IdentitySelActivity.this, "register");
            FlowerCollector.onEvent(IdentitySelActivity.this, "login");

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_baby:
                UIHelper.jump(IdentitySelActivity.this, ChildrenModelHomeActivity.class);
                finish();
                break;
            case R.id.iv_parent:
                // This screen stays open behind the dialog, unlike the child branch, which
                // finishes.
                newUnlockDlg.showDlg();
                break;
        }
    }
}
