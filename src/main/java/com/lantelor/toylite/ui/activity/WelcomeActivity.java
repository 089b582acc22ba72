/*
 * Shows a splash screen that waits three seconds and shows a store badge chosen from the manifest
 * channel. It then routes to the intro, the boot ad or identity selection, and closes itself. The
 * boot-ad flag is read in initVariables, before the timer ends and jump uses it. If no SD path is
 * known, a confirm dialog is shown instead and its button closes the screen.
 */
package com.lantelor.toylite.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BootAdHelper;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;

public class WelcomeActivity extends BaseActivity {

    private ImageView iv;
    private ImageView iv_shoufa;
    private boolean is_jump_to_boot_ad = false;

    @Override
    protected void initLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initVariables() {
        is_jump_to_boot_ad = BootAdHelper.getInstance(this).is_start_up_ad();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {

        iv_shoufa = (ImageView) findViewById(R.id.iv_shoufa);
        iv = (ImageView) findViewById(R.id.iv_bb);

        // Alpha goes from 1.0 to 1.0, so nothing visibly changes; the animation only serves as a
        // 3000 ms timer that triggers onAnimationEnd.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                // A null or empty SD path stops the flow here. The dialog's button finishes the
                // activity, and jump is never reached.
                if (null == SDCardUtil.SD_PATH || SDCardUtil.SD_PATH.equals("")) {
                    DialogHelp.getConfirmDialog(WelcomeActivity.this, getString(R.string.sd_not_exist), new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    }).show();
                    return;
                }

            	jump();

            }
        });
        iv.startAnimation(animation);




        // Starts as "" so the comparisons below still run when the package lookup throws.
        String msg = "";      
		try {
			
			ApplicationInfo info;
			info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			msg = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(msg.equals("qihu360")){
			iv_shoufa.setImageResource(R.drawable.qh360shoufa_bg);
			iv_shoufa.setVisibility(View.VISIBLE);
		}else if(msg.equals("huawei")){
			iv_shoufa.setImageResource(R.drawable.huaweishoufa_bg);
			iv_shoufa.setVisibility(View.VISIBLE);
		}else{
			// Any other channel hides the badge but keeps its space, since INVISIBLE is used
			// rather than GONE.
			iv_shoufa.setVisibility(View.INVISIBLE);
		}

    }

    @Override
    protected void loadData() {
        //无内容可加载
    }

    private void jump() {
        SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
        // An intro value of 0 sends the user to the introduction first, ahead of the boot ad. The
        // activity is finished after any jump, so back does not return to the splash.
        if (sp.get_intro() == 0) {
            UIHelper.jump(this, IntroduceActivity.class);
        } else if (is_jump_to_boot_ad) {
            UIHelper.jump(this, BootAdvertActivity.class);
        } else {
            UIHelper.jump(this, IdentitySelActivity.class);
        }
        finish();
    }

}
