/*
 * Plays one online video stream in a VideoView and lets the user toggle between portrait and
 * landscape with iv_stretch. The video container is resized whenever the configuration changes.
 * ScreenSwitchUtils is started in onResume and stopped in onPause, at the same points where
 * playback resumes and pauses.
 */
package com.lantelor.toylite.ui.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.ScreenSwitchUtils;

public class ScreenSwitchActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_vv;
	private VideoView vv;
	private ScreenSwitchUtils screenSwitchUtils;
	private String url;
	private ImageView iv_stretch;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_screen_switch);
	}

	@Override
	protected void initVariables() {
		screenSwitchUtils = ScreenSwitchUtils.init(getApplicationContext());
		String ulrFormat = Constants.getBaseUrl_10080() + "itf/video/play.php?uid=%s&type=%s&tvid=%s&episodeid=%s";
		// The URL is filled with the uid from ConfigDat and the fixed values "online", 1 and 1.
		url = String.format(ulrFormat, ConfigDat.getInstance().getUid() , "online" , 1 , 1);
	}

	@Override
	protected void initViews() {
		rl_vv = (RelativeLayout) findViewById(R.id.rl_vv);
		vv = (VideoView) findViewById(R.id.vv_play_video);
		iv_stretch = (ImageView) findViewById(R.id.iv_stretch);
		iv_stretch.setOnClickListener(this);
		Uri videoUri = Uri.parse(url);
		vv.setVideoURI(videoUri);
		// onResume also starts playback again.
		start();
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenSwitchUtils.start(ScreenSwitchActivity.this);
		start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		screenSwitchUtils.stop();
		pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait uses a container 200 dp high, converted to pixels; landscape fills the screen.
		// The cast relies on rl_vv having LinearLayout parameters.
		if (screenSwitchUtils.isPortrait()) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_vv.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = DensityUtil.dip2px(ScreenSwitchActivity.this, 200);
			rl_vv.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_vv.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
			rl_vv.setLayoutParams(lp);
		}
	}

	private void start() {
		vv.start();
	}

	private void pause() {
		vv.pause();
	}

	private void stop() {
		if (vv != null) {
			vv.stopPlayback();
			// The view is set to null so that later calls to stop do nothing.
			vv = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_stretch:
			screenSwitchUtils.toggleScreen();
			break;
		}
	}

}
