/*
 * Screen that shows a static about image and a back button. After the layout is set under a
 * translucent status bar, initViews finds both views, wires the back button to finish the activity
 * and resizes the image to the screen width.
 */
package com.lantelor.toylite.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.SystemStatusManager;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    // 返回按钮
    private ImageView iv_back;

    // 关于我们
    private ImageView iv_about;

    @Override
    protected void initLayout() {
        //沉浸状态栏
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews() {

        iv_back = (ImageView) findViewById(R.id.back);
        iv_about = (ImageView) findViewById(R.id.iv_about);

        //事件监听
        iv_back.setOnClickListener(this);

        set_abount_img();
    }

    // 设置关于我们
    private void set_abount_img(){

        // The cast assumes the image's parent is a LinearLayout; any other parent type would throw
        // ClassCastException here.
        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) iv_about.getLayoutParams();
        // Width is 720/750 of the screen width and height keeps a 720:1191 ratio; a
        // 1080-pixel-wide screen gives 1036 by 1713.
        int width = (int) ((double) DensityUtil.getScreenWidth(this) * 720 / 750);
        int height = (int) (width * 1191f / 720f);
        lLp.width = width;
        lLp.height = height;
        iv_about.setLayoutParams(lLp);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: //返回
                finish();
                break;
        }
    }
}
