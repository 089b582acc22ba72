/*
 * A full-screen child home screen with five animated category buttons, a flower count and a logo.
 * The GIF backgrounds play one at a time in a fixed rotation: each loops LIMIT times, then hands
 * over to the next. Resume, pause and leave callbacks start and stop the current GIF and the
 * background music. is_jump keeps the music playing when a category button opens a sub page.
 * Pressing back twice within two seconds closes the activity.
 */
package com.lantelor.toylite.ui.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BabyHomeHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.NewUnlockDlg;
import com.lantelor.toylite.ui.dialog.UnlockDlg;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.UserDat;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

public class BabyHomeActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView iv_logo;
    public LinearLayout ll_flower;
    private TextView tv_flower_num;

    private GifImageButton iv_shuxueluoji, iv_yuyanpeiyang, iv_meishuxingqu,
            iv_yinyueganzhi, iv_richangrenzhi;

    /**
     * Order of play: meishuxingqu, yuyanpeiyang, shuxueluoji, yinyueganzhi, richangrenzhi. This
     * differs from the sub-page numbers sent in onClick.
     */
    private GifDrawable[] gifs = new GifDrawable[5];
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime;
    /**
     * count is the number of completed loops of the GIF now playing, and index is that GIF's slot
     * in gifs. Both survive pause and resume, so the rotation carries on where it stopped.
     */
    private int count = 0;
    private int index = 0;
    private final int LIMIT = 3;
    private NewUnlockDlg newUnlockDlg;

    private BabyHomeHelper babyHomeHelper = null;

    @Override
    protected void initLayout() {
        // 去掉信息栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_baby_home);
    }

    @Override
    protected void initVariables() {
        babyHomeHelper = new BabyHomeHelper(this);
        newUnlockDlg = new NewUnlockDlg(this, MainFragmentActivity.class, true);
    }

    @Override
    protected void initViews() {
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        ll_flower = (LinearLayout) findViewById(R.id.ll_flower);
        tv_flower_num = (TextView) findViewById(R.id.tv_flowers);
        iv_shuxueluoji = (GifImageButton) findViewById(R.id.iv_shuxueluoji);
        iv_yuyanpeiyang = (GifImageButton) findViewById(R.id.iv_yuyanpeiyang);
        iv_meishuxingqu = (GifImageButton) findViewById(R.id.iv_meishuxingqu);
        iv_yinyueganzhi = (GifImageButton) findViewById(R.id.iv_yinyueganzhi);
        iv_richangrenzhi = (GifImageButton) findViewById(R.id.iv_richangrenzhi);

        iv_logo.setOnClickListener(this);
        ll_flower.setOnClickListener(this);
        iv_shuxueluoji.setOnClickListener(this);
        iv_yuyanpeiyang.setOnClickListener(this);
        iv_meishuxingqu.setOnClickListener(this);
        iv_yinyueganzhi.setOnClickListener(this);
        iv_richangrenzhi.setOnClickListener(this);

        // init_gif reads the buttons' backgrounds, so it must run after the views above are found.
        init_gif();
        show_guide();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only the GIF at index. The flower count is reread on every return, so changes
        // made on other screens show up.
        start_gif();
        setFlowerNum();

        is_jump = false;

        MusicUtil.playBg(this);
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Category clicks set is_jump, so the music keeps playing into a sub page. Leaving any
        // other way, including via the logo or the flower row, pauses it.
        if(!is_jump){
            MusicUtil.pauseBg();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stop_gif();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtil.stopBg();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit(); the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    private void exit() {
        // With exitTime at 0, the first press shows the toast and stamps the time. A second press
        // within 2000 ms finishes the activity. A later press just shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void setFlowerNum() {
        int uid = ConfigDat.getInstance().getUid();
        // Reloads the user data for the current uid before reading the bonus shown as the flower
        // count.
        UserDat.NewInstance(uid);
        int bonus = UserDat.Instance().get_bonus();
        Log.d(Constants.TAG, "uid:" + uid + ", bonus:" + bonus);
        tv_flower_num.setText(bonus + "");
    }

    private boolean is_jump = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_meishuxingqu:
                // is_jump is set before each jump so that onUserLeaveHint, triggered by the
                // launch, does not pause the music.
                is_jump = true;
                babyHomeHelper
                        .jumpToBabySubPageActivity(3);
                break;

            case R.id.iv_yuyanpeiyang:
                is_jump = true;
                babyHomeHelper
                        .jumpToBabySubPageActivity(2);
                break;

            case R.id.iv_shuxueluoji:
                is_jump = true;
                babyHomeHelper
                        .jumpToBabySubPageActivity(1);
                break;

            case R.id.iv_yinyueganzhi:
                is_jump = true;
                babyHomeHelper
                        .jumpToBabySubPageActivity(4);
                break;

            case R.id.iv_richangrenzhi:
                is_jump = true;
                babyHomeHelper
                        .jumpToBabySubPageActivity(5);
                break;

            case R.id.iv_logo:
                UnlockDlg.show(this, MainFragmentActivity.class, true);
                break;

            case R.id.ll_flower:
                babyHomeHelper.jumpToBonusFlowers();
                break;

            default:
                break;

        }
    }

    private void init_gif() {
        index = 0;
        // Each button's background must be a GifDrawable; any other drawable throws
        // ClassCastException here.
        gifs[0] = (GifDrawable) iv_meishuxingqu.getBackground();
        gifs[1] = (GifDrawable) iv_yuyanpeiyang.getBackground();
        gifs[2] = (GifDrawable) iv_shuxueluoji.getBackground();
        gifs[3] = (GifDrawable) iv_yinyueganzhi.getBackground();
        gifs[4] = (GifDrawable) iv_richangrenzhi.getBackground();

        // Every GIF is rewound and paused, so nothing plays until start_gif runs in onResume.
        gifs[0].seekTo(0);
        gifs[0].pause();

        gifs[1].seekTo(0);
        gifs[1].pause();

        gifs[2].seekTo(0);
        gifs[2].pause();

        gifs[3].seekTo(0);
        gifs[3].pause();

        gifs[4].seekTo(0);
        gifs[4].pause();

        for (int i = 0; i < 5; i++) {
            // All five listeners share count and index, but only the playing GIF completes loops.
            // After gifs[0] finishes its third loop, count reaches 3, gifs[0] pauses, count resets
            // and gifs[1] starts. After gifs[4], (4 + 1) % 5 wraps back to 0.
            gifs[i].addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted() {
                    count++;
                    LogUtil.record(Constants.TAG, "loop:" + count + ", index:"
                            + index);
                    if (count >= LIMIT) {
                        gifs[index].pause();
                        count = 0;
                        index = (index + 1) % 5;
                        gifs[index].start();
                    }
                }
            });
        }
    }

    private void start_gif() {
        gifs[index].start();
    }

    private void stop_gif() {
        gifs[index].pause();
    }

    private void show_guide() {

    }
}
