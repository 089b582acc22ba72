/*
 * Runs the settings screen, a list of rows for sharing, rating the app, about and feedback. The
 * layout is set in initLayout. The share dialog is created once in initVariables and reused on
 * every tap. The rows are bound to this activity as their click listener in initViews, and onClick
 * routes each view id to its action. The feedback red-dot icon is checked again on every resume,
 * so it reflects state changed on other screens.
 */
package com.lantelor.toylite.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.CommonHelper;
import com.lantelor.toylite.helper.FeedBackHelper;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.ShareDlg;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.MarketUtils;
import com.lantelor.toylite.utils.SystemStatusManager;

public class SettingActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private RelativeLayout rl_share, rl_dianzan, rl_about, rl_feedback;
	private ImageView iv_red_icon;
	private ShareDlg shareDlg;

	@Override
	protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initVariables() {
		shareDlg = new ShareDlg(this);
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_dianzan = (RelativeLayout) findViewById(R.id.rl_dianzan);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about_we);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		iv_red_icon = (ImageView) findViewById(R.id.iv_red_icon);

		iv_back.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_dianzan.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only at creation, so the red dot hides after
		// the feedback page clears its flag and the user comes back.
		CommonHelper.check_red_feedback(this, iv_red_icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_share:
			shareDlg.show();
			break;
		case R.id.rl_dianzan:
			// Opens this app's detail page in a market app through MarketUtils, passing the app's
			// own package name followed by the market app's package name.
			MarketUtils.launchAppDetail("com.lantelor.toylite",
					"com.tencent.android.qqdownloader"); // 包名
			break;
		case R.id.rl_feedback:
			// The current uid's red-dot flag is cleared before jumping, so the icon is gone when
			// onResume runs on return.
			FeedBackHelper.getInstance(this).set_red_feedback(
					ConfigDat.getInstance().getUid(), false);
			UIHelper.jump(SettingActivity.this, FeedbackActivity.class);
			break;
		case R.id.rl_about_we:
			UIHelper.jump(SettingActivity.this, AboutActivity.class);
			break;
		}
	}

}
