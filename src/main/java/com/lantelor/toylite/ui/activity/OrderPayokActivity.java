/*
 * Shows the payment-success screen. Tapping the panel closes it, has AppManager close every
 * activity, and sets AppConfig.jump_to_main_mall to 1.
 */
package com.lantelor.toylite.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.SystemStatusManager;

public class OrderPayokActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout payOk;
	
	@Override
	protected void initLayout() {
		SystemStatusManager.setTranslucentStatus(this,R.color.c_ffffff);
		setContentView(R.layout.pay_ok_layout);
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews() {
		payOk=(LinearLayout)findViewById(R.id.payOk);
		payOk.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payOk:
			finish();
			// The flag is set after all activities are closed, so it stays set for the screen
			// started next.
			AppManager.getAppManager().finishAllActivity();
			AppConfig.jump_to_main_mall = 1;
			break;
		}
	}
}
