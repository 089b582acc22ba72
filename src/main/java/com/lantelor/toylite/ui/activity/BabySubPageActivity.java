/*
 * Shows one category page picked by the integer tag from the launching intent: the tag chooses a
 * background, a title image and an animated GIF. Two buttons open the detail screen through
 * BabySubPageHelper, in video mode (type 1) or game mode (type 2). The flower count is read again
 * from UserDat on every resume. Background music starts on resume and pauses when the user leaves,
 * except when the leave comes from this screen's own jump to the detail page, which is tracked in
 * is_jump.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BabySubPageHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.UserDat;

import pl.droidsonroids.gif.GifDrawable;

public class BabySubPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Category selector from the intent extra "tag"; it stays 1 when the intent has no extras, but
     * becomes 0 when extras exist without that key, since Bundle.getInt then returns 0 and matches
     * no case in set_bg or set_anim.
     */
    private int tag = 1;
    private BabySubPageHelper babySubPageHelper;

    /**
     * Set just before opening the detail screen so that onUserLeaveHint, if it runs during that
     * jump, keeps the music playing; cleared in onResume once this screen is visible again.
     */
    private boolean is_jump=false;

    private ImageView iv_back;
    private LinearLayout ll_flower;
    private TextView tv_flower_num;

    private ImageView iv_video, iv_game;

    private ImageView iv_anim;

    private ImageView iv_wenzi;

    private RelativeLayout rl_bg;

    @Override
    protected void initLayout() {
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // feature is requested after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_baby_sub_page);
    }

    @Override
    protected void initVariables() {
        // The tag is read here, before initViews, because set_bg and set_anim choose resources by
        // it.
        getExtras();
        babySubPageHelper = new BabySubPageHelper(this);
    }

    @Override
    protected void initViews() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);

        iv_back= (ImageView) findViewById(R.id.iv_back);
        ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
        tv_flower_num = (TextView) findViewById(R.id.tv_flowers);

        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_game = (ImageView) findViewById(R.id.iv_game);

        iv_anim = (ImageView) findViewById(R.id.iv_anim);
        iv_wenzi= (ImageView) findViewById(R.id.iv_wenzi);

        iv_back.setOnClickListener(this);
        ll_flower.setOnClickListener(this);


        iv_video.setOnClickListener(this);
        iv_game.setOnClickListener(this);

        set_bg();

        set_anim();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done on every resume rather than once, so the count is current after coming back from
        // the bonus or detail screens.
        setFlowerNum();

        // Reset so that a later leave from this screen, such as the Home key, pauses the music
        // again.
        is_jump=false;

        MusicUtil.playBg(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // A real exit pauses the music; a jump to the detail screen keeps the same track running.
        if(!is_jump)
            MusicUtil.pauseBg();
    }

    //设置红花数量
    private void setFlowerNum() {
        int uid = ConfigDat.getInstance().getUid();
        // The UserDat instance is created for the uid from ConfigDat before Instance() is read, so
        // the bonus shown belongs to that uid.
        UserDat.NewInstance(uid);
        int bonus = UserDat.Instance().get_bonus();
        // The string concatenation matters: setText(int) would treat the number as a string
        // resource id.
        tv_flower_num.setText("" + bonus);
    }

    private void getExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                tag = data.getInt("tag");
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The video and game buttons open the same detail screen with this page's tag; the second
        // argument is the mode, 1 or 2, matching the type values the detail screen handles.
        switch (v.getId()) {
            case R.id.ll_flower:
                babySubPageHelper.jumpToBonusFlowers();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_video:
                is_jump=true;
                babySubPageHelper.jumpToBabySubPageDetailActivity(tag, 1);
                break;
            case R.id.iv_game:
                is_jump=true;
                babySubPageHelper.jumpToBabySubPageDetailActivity(tag, 2);
                break;
        }
    }

    /**
     * Each tag from 1 to 5 has a matching pair of background and title images; any other tag
     * leaves the layout's own resources in place.
     */
    private void set_bg() {
        switch (tag) {
            case 1:
                rl_bg.setBackgroundResource(R.drawable.anim_bg_shuxueluoji);
                iv_wenzi.setBackgroundResource(R.drawable.children_red_title_1);
                break;
            case 2:
                rl_bg.setBackgroundResource(R.drawable.anim_bg_yuyanpeiyang);
                iv_wenzi.setBackgroundResource(R.drawable.children_green_title_1);
                break;
            case 3:
                rl_bg.setBackgroundResource(R.drawable.anim_bg_meishuxingqu);
                iv_wenzi.setBackgroundResource(R.drawable.children_orange_title_1);
                break;
            case 4:
                rl_bg.setBackgroundResource(R.drawable.anim_bg_yinyueganzhi);
                iv_wenzi.setBackgroundResource(R.drawable.children_blue_title_bg_1);
                break;
            case 5:
                rl_bg.setBackgroundResource(R.drawable.anim_bg_richangrenzhi);
                iv_wenzi.setBackgroundResource(R.drawable.children_yellow_title_bg_1);
                break;
        }
    }

    /**
     * Loads the GIF for the tag, starts it and sets it as the background of iv_anim; an unknown
     * tag leaves gif null and nothing is set. Any exception while decoding the resource is caught
     * and ignored, so a failed load leaves the view empty instead of closing the screen.
     */
    private void set_anim() {
        try {
            GifDrawable gif = null;
            switch (tag) {
                case 1:
                    gif = new GifDrawable(getResources(), R.drawable.anim_shuxueluoji);
                    break;
                case 2:
                    gif = new GifDrawable(getResources(), R.drawable.anim_yuyanpeiyang);
                    break;
                case 3:
                    gif = new GifDrawable(getResources(), R.drawable.anim_meishuxingqu);
                    break;
                case 4:
                    gif = new GifDrawable(getResources(), R.drawable.anim_yinyueganzhi);
                    break;
                case 5:
                    gif = new GifDrawable(getResources(), R.drawable.anim_richangrenzhi);
                    break;
            }
            if (gif != null) {
                gif.start();
                iv_anim.setBackground(gif);
            }
        } catch (Exception e) {
        }
    }
}
