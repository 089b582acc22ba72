/*
 * Shows the launch screen and then opens MainFragmentActivity, sometimes after a startup ad read
 * from cached JSON. get_ad_data fills is_start_up_ad, pic and the target fields, and initViews
 * relies on them, so it must run after initVariables. An AlphaAnimation from 1.0 to 1.0 changes
 * nothing on screen and serves only as a 3- or 6-second delay before jumping. With an ad, a Timer
 * also counts down the skip label. A version check answers in onResult, where is_upgrade_version
 * blocks every jump, and is_cancel_anim keeps the animation end from navigating again.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.AppContext;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BootAdHelper;
import com.lantelor.toylite.helper.DynamicResourceHelper;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.ApplicationUpgrade;
import com.lantelor.toylite.utils.ImageCatchUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.TempDatUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BootAdvertActivity extends BaseActivity implements View.OnClickListener, ApplicationUpgrade.OnCallBackListener {

    private ImageView iv_ad_img;
    private TextView tv_jump;
    private AlphaAnimation animation = null;
    private boolean is_cancel_anim = false;

    private ImageView iv_shoufa;
    private int id = 0;
    private String pic = null;
    private int type = 0;//为1则跳转webview，为2则跳转商品ID，为3则跳转文章ID
    private String url = "";
    private int goods_id = 0;
    private int writing_id = 0;
    private boolean is_start_up_ad = false;
    /**
     * Set when the animation ends, so that a late onResult with value 2 can still make the jump.
     */
    private boolean is_end_anim = false;

    private TextView tv_tips;//消息提示

    private boolean is_upgrade_version = false;

    @Override
    protected void initLayout() {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boot_advert);
    }

    @Override
    protected void initVariables() {
        get_ad_data();

        ImageCatchUtil.getInstance().clearImageAllCache();
    }

    @Override
    protected void initViews() {
        iv_ad_img = (ImageView) findViewById(R.id.iv_ad_img);
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        iv_shoufa = (ImageView) findViewById(R.id.iv_shoufa);
        iv_ad_img.setOnClickListener(this);
        tv_jump.setOnClickListener(this);

        // The same start and end alpha means nothing visible happens. The 6000 ms length for an ad
        // matches the six-second skip countdown.
        animation = new AlphaAnimation(1.0f, 1.0f);
        if (is_start_up_ad)
            animation.setDuration(6000);
        else
            animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                is_end_anim = true;
                if (!is_upgrade_version)//如果有版本升级则不需要跳转，等用户进行升级操作，否则跳转
                    if (!is_cancel_anim)
                        jump_to_login();//广告播放完毕跳转到主界面
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv_ad_img.startAnimation(animation);

        iv_shoufa.setVisibility(View.INVISIBLE);
        if (is_start_up_ad) {
            set_ad_img();

            // The label starts at 6 to match the starting value of second.
            tv_jump.setText("跳过6");
            tv_jump.setVisibility(View.VISIBLE);

            startTimer();
        } else {
            tv_jump.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        check_version();

        BootAdHelper.getInstance(this).list_boot_ad();
    }

    private void check_version() {
        ApplicationUpgrade applicationUpgrade = new ApplicationUpgrade(this, tv_tips);
        applicationUpgrade.setOnCallBackListener(this);
        applicationUpgrade.CheckAppEdtion();
    }

    /**
     * Each tick sends the current value of second and then decrements it. While is_pause_timer is
     * true the tick returns before decrementing, so the countdown freezes. From 6 the messages are
     * 6, 5, 4, 3, 2, 1, 0 and -1, and after -1 second becomes -2, which is below -1, so the timer
     * stops.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (is_pause_timer)
                    return;

                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = second;
                handler.sendMessage(msg);
                second--;
                if (second < -1) {
                    stopTimer();
                }
            }
        }, 0, 1000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void set_ad_img() {
        if (pic != null) {
            // pic is passed as the fn parameter, and a null pic loads nothing. Glide shows
            // white_bg both while loading and on error.
            String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + pic;

            Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.white_bg)
                    .error(R.drawable.white_bg)
                    .into(iv_ad_img);
        }
    }

    private void get_ad_data() {
        // With null or empty content every field keeps its default, so is_start_up_ad stays false
        // and no ad is shown.
        String content = TempDatUtil.getInstance().get_start_up_content();
        if (content != null && !content.equals("")) {
            is_start_up_ad = BootAdHelper.getInstance(this).is_start_up_ad();
            try {
                JSONObject json = new JSONObject(content);
                int errno = json.getInt("errno");
                if (errno == 0) {
                    JSONArray jsonArray = json.getJSONArray("items");
                    // Only the first item is used. An empty list turns the ad off even if
                    // BootAdHelper reported one. A nonzero errno keeps the helper's flag while pic
                    // stays null.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        id = jsonObject.getInt("id");
                        pic = jsonObject.getString("pic");
                        JSONObject jsondata = jsonObject.getJSONObject("jsondata");
                        type = jsondata.getInt("type");
                        if (1 == type) {
                            url = jsondata.getString("url");
                        } else if (2 == type) {
                            // The jsondata id is sent as a string and parsed here. A non-numeric
                            // value throws, and the catch below keeps whatever was parsed up to
                            // then.
                            goods_id = Integer.parseInt(jsondata.getString("id"));
                        } else if (3 == type) {
                            writing_id = Integer.parseInt(jsondata.getString("id"));
                        }
                    } else {
                        is_start_up_ad = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad_img: {
                // A tap on the image does something only when an ad is shown and no upgrade is
                // pending.
                if (is_start_up_ad) {
                    if (!is_upgrade_version)//如果有版本升级则不需要跳转，等用户进行升级操作，否则跳转
                        jump_to_parent_main();
                }
            }
            break;
            case R.id.tv_jump: {
                if (!is_upgrade_version)//如果有版本升级则不需要跳转，等用户进行升级操作，否则跳转
                    jump_self();
            }
            break;
            default:
                break;
        }
    }

    //点此跳过广告进入主界面，只跳转不点击广告
    private void jump_self() {
        stopTimer();
        // Setting is_cancel_anim stops the animation end from launching MainFragmentActivity a
        // second time.
        is_cancel_anim = true;
        TempDatUtil.getInstance().set_start_up_ad_status(3);//手动跳过广告
        Class<MainFragmentActivity> c = MainFragmentActivity.class;
        Bundle data = new Bundle();
        UIHelper.jump(this, c, data);
        finish();
    }

    //默认直接进入主界面
    private void jump_to_login() {
        stopTimer();
        is_cancel_anim = true;
        Class<MainFragmentActivity> c = MainFragmentActivity.class;
        Bundle data = new Bundle();
        UIHelper.jump(this, c, data);

        finish();
    }

    //点击广告画面则进入相应的界面
    private void jump_to_parent_main() {
        LogUtil.record(Constants.TAG, "type:" + type + ",goods_id:" + goods_id + ", url:" + url);

        TempDatUtil.getInstance().set_start_up_ad_status(3);
        // For type 1 this activity stays alive behind AdWebActivity with the countdown paused.
        // After returning, onResume resumes it, and the tick carrying -1 calls jump_to_login.
        // Types 2 and 3 pass the id as a string extra. Any other type passes only "type", and all
        // of these go straight to MainFragmentActivity.
        is_pause_timer = true;
        is_cancel_anim = true;
        Bundle data = new Bundle();
        data.putInt("type", type);
        if (1 == type) {
            data.putString("url", url);
            UIHelper.jump(this, AdWebActivity.class, data);
        } else {
            if (2 == type) {
                data.putString("goods_id", String.valueOf(goods_id));
            } else if (3 == type) {
                data.putString("writing_id", String.valueOf(writing_id));
            }
            UIHelper.jump(this, MainFragmentActivity.class, data);
            stopTimer();
            finish();
        }
    }

    @Override
    public void onResult(Object... params) {
        // The first parameter is unboxed as an int, so it must be an Integer.
        int isUpgrade = (int) params[0];

        LogUtil.record(Constants.TAG, "isUpgrade:" + isUpgrade);
        // 0 无需升级，1 存在升级，2 有新版本提示但无需等待升级
        if (isUpgrade == 0) {
            //无需升级，不做操作
            is_upgrade_version = false;
        } else if (1 == isUpgrade) {
            //存在升级，通知用户
            is_upgrade_version = true;
        } else if (2 == isUpgrade) {
            is_upgrade_version = false;
            // Value 1 leaves the app on this screen with all jumps blocked. Value 2 jumps at once
            // only if the animation has already ended and nothing else has navigated.
            if (is_end_anim && !is_cancel_anim)
                jump_to_login();//广告播放完毕跳转到主界面
        }

        // Runs whatever the upgrade result was.
        check_and_download_icon_res_zip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pause set in jump_to_parent_main, so the countdown goes on after returning
        // from AdWebActivity.
        is_pause_timer = false;
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        // Removing every pending message stops a queued -1 tick from calling jump_to_login after
        // destruction, and is_cancel_anim silences the animation callback.
        handler.removeCallbacksAndMessages(null);
        is_cancel_anim = true;
        super.onDestroy();
    }

    /**
     * Lets outside code set or clear the flag that blocks every jump.
     */
    public void set_upgrade_version(boolean b) {
        is_upgrade_version = b;
    }

    private void check_and_download_icon_res_zip() {
        DynamicResourceHelper.download_res_zip(AppContext.getInstance());
    }

    private Timer timer = null;
    private int second = 6;
    /**
     * Set in jump_to_parent_main, cleared in onResume, and read on the Timer thread.
     */
    public boolean is_pause_timer = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int s = msg.arg1;
            // Negative values are shown as 0, so the label never goes below "跳过0". The -1 tick is
            // what triggers the jump.
            if (s >= 0)
                tv_jump.setText("跳过" + s);
            else
                tv_jump.setText("跳过0");

            if (s < 0) {
                //倒计时结束，判断版本发布信息是否返回
                if (!is_upgrade_version)//如果有版本升级则不需要跳转，等用户进行升级操作，否则跳转
                    jump_to_login();
            }
        }
    };
}
