/*
 * Registers a new account by phone number. The user first requests an SMS verification code, then
 * submits the phone number, code and password. Each request runs as an HttpAsync task on the
 * shared thread pool, with this activity as the callback. Requesting a code starts a 60-second
 * countdown: a Timer posts a message every second to mHandler, which updates the button and
 * re-enables it at zero. onHttpAsyncCallBack dispatches on the request code, and after a
 * successful registration onResult returns the phone number and password to the caller with result
 * code 2 and finishes.
 */
package com.lantelor.toylite.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.RegularUtil;
import com.lantelor.toylite.utils.SystemStatusTool;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户注册页面
 * 
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, OnHttpAsyncCallBackListener {
	private LinearLayout ll_back; // 返回按钮
	private EditText et_phonenumber; // 手机号码输入框
	private Button btn_send_verification_code; // 发送验证码
	private EditText et_verification_code;
	private EditText et_password; // 密码框
	private LinearLayout ll_register; // 注册按钮
	private ProgressDialog waitDialog;
	/**
	 * Null when no countdown is running or after a failed send; mHandler drops ticks while it is
	 * null.
	 */
	private Timer timer = null;
	/**
	 * Seconds left, shown on the button and decremented once per tick.
	 */
	private int mTimer = 60;

	/**
	 * 倒计时显示
	 */
	private void countDown() {
		// The button is disabled before the request goes out, so no new code can be requested
		// until the countdown ends or the send fails.
		btn_send_verification_code.setClickable(false);
		mTimer = 60;
		timer = new Timer();
		// The first tick fires at once and then every 1000 ms on the timer's own thread. It only
		// posts a message, so mHandler updates the button on the main thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, 0, 1000);
	}

	@Override
	protected void initLayout() {
		SystemStatusTool.setTranslucentStatus(this);
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void initViews() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		btn_send_verification_code = (Button) findViewById(R.id.btn_send_verification_code);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_password = (EditText) findViewById(R.id.et_password);
		ll_register = (LinearLayout) findViewById(R.id.ll_register);

		ll_back.setOnClickListener(this);
		btn_send_verification_code.setOnClickListener(this);
		ll_register.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps, as judged by CommonUtils.isFastDoubleClick with 1000, are dropped
		// whichever view was tapped.
		if (CommonUtils.isFastDoubleClick(1000)) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_send_verification_code:
			sendCheckCodePhp();
			break;
		case R.id.ll_register:
			register();
			break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		String phonemunber = et_phonenumber.getText().toString().trim();
		String verCode = et_verification_code.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// The phone number is checked first, and the code and password checks run only if it
		// passes, so only one error message is shown.
		if (validatePhoneNumber(phonemunber) && validateVercodePwd(verCode, password)) {
			if (CheckNetStateUtil.getNetState(this) == 0) {
				UIHelper.showNotInternet(this);
			} else {
				waitDialog = DialogHelp.getWaitDialog(this, "正在注册...");
				waitDialog.show();
				HttpAsync httpAsync = new HttpAsync(this);
				httpAsync.addOnHttpAsyncCallBackListener(this);
				// The arguments are the request code, the literal "1", the phone number, the
				// password and the verification code, in that order.
				httpAsync.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.REGISTER_PHP), String.valueOf(1), phonemunber, password, verCode);
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCheckCodePhp() {
		String phonemunber = et_phonenumber.getText().toString().trim();
		if (validatePhoneNumber(phonemunber)) {
			if (CheckNetStateUtil.getNetState(this) == 0) {
				UIHelper.showNotInternet(this);
			} else {
				// The countdown starts before the request is sent; if the send fails,
				// onHttpAsyncCallBack resets the button.
				countDown();
				HttpAsync httpAsync = new HttpAsync(this);
				httpAsync.addOnHttpAsyncCallBackListener(this);
				httpAsync.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.SEND_CHECK_CODE_PHP), phonemunber);
			}
		}
	}

	/**
	 * 验证电话号码有效性
	 */
	private boolean validatePhoneNumber(String phonemunber) {
		boolean result = false;
		// Empty input gets a different message from a malformed number.
		if (phonemunber.equals("")) {
			UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_can_not_be_empty));
		} else if (!RegularUtil.isMobileNO(phonemunber)) {
			UIHelper.showMsg(this, getResources().getString(R.string.mobile_phone_number_format_is_not_correct));
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 验证验证码和密码
	 */
	private boolean validateVercodePwd(String verCode, String password) {
		boolean result = false;
		if (verCode.equals("")) {
			UIHelper.showMsg(this, "验证码不能为空");
		} else if (password.equals("")) {
			UIHelper.showMsg(this, "密码不能为空");
		} else if (!RegularUtil.isPwdLength(password)) {
			// RegularUtil.isPwdLength decides the allowed length; the message states 6 to 12
			// characters.
			UIHelper.showMsg(this, "密码必须是6-12位");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops any more ticks from being posted after the activity is gone.
		if (timer != null)
			timer.cancel();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Ticks still queued after a failed send has set timer to null are ignored.
			if (timer == null)
				return;
			btn_send_verification_code.setTextColor(0xffc7c7cd);
			// The value is shown before it is decremented. The first tick shows 60S, and on the
			// tick where mTimer is 0 the original label replaces it at once, so the button stays
			// blocked for about 60 seconds.
			btn_send_verification_code.setText(mTimer + "S");
			if (mTimer == 0) {
				if (timer != null)
					timer.cancel();
				btn_send_verification_code.setTextColor(0xfffd8999);
				btn_send_verification_code.setText(R.string.send_verification_code);
				btn_send_verification_code.setClickable(true);
			}
			// After reaching 0 the count goes to -1, but the cancelled timer schedules no further
			// ticks.
			mTimer--;
		}
	}

	private MyHandler mHandler = new MyHandler();

	@Override
	public void onHttpAsyncCallBack(Object... params) {
		// The request code and the status both arrive as strings, in params[0] and params[1].
		int request_code = Integer.parseInt((String) params[0]);
		int ret = Integer.parseInt((String) params[1]);
		switch (request_code) {
		case HttpAsync.SEND_CHECK_CODE_PHP:
			if (1 == ret) {
				UIHelper.showMsg(this, "验证码已发送");
			} else if (-1 == ret) {
				UIHelper.showMsg(this, "发送验证码失败");
				// The countdown is stopped, any queued tick is dropped and the button is restored,
				// so the user can retry at once.
				if (timer != null)
					timer.cancel();
				timer = null;
				mHandler.removeMessages(1);
				btn_send_verification_code.setTextColor(0xfffd8999);
				btn_send_verification_code.setText(R.string.send_verification_code);
				btn_send_verification_code.setClickable(true);
			} else if (-1004 == ret) {
				UIHelper.showServerException(this);
			} else if (-2 == ret) {
				UIHelper.showJsonException(this);
			}
			break;
		case HttpAsync.REGISTER_PHP:
			if (null != waitDialog)
				waitDialog.dismiss();
			if (1 == ret) {
				UIHelper.showMsg(this, "注册成功");
				onResult();
			} else if (-1 == ret) {
				// On a failed registration, params[2] carries an error number; values other than
				// the ones listed show no message.
				int errno = Integer.parseInt((String) params[2]);
				if (2001 == errno) {
					UIHelper.showMsg(this, "手机号码已注册");
				} else if (2002 == errno) {
					UIHelper.showMsg(this, "手机号码格式不正确");
				} else if (2003 == errno) {
					UIHelper.showMsg(this, "密码格式不正确");
				} else if (2004 == errno) {
					UIHelper.showMsg(this, "短信验证不正确");
				} else if (2005 == errno) {
					UIHelper.showMsg(this, "参数不正确");
				}
			} else if (-1004 == ret) {
				UIHelper.showServerException(this);
			} else if (-2 == ret) {
				UIHelper.showJsonException(this);
			}
			break;
		}
	}

	private void onResult() {
		String phonenumber = et_phonenumber.getText().toString().trim();
		String pwd = et_password.getText().toString().trim();
		Bundle data = new Bundle();
		data.putString("acc", phonenumber);
		data.putString("pwd", pwd);
		data.putInt("register", 1); // 注册成功
		Intent intent = new Intent();
		intent.putExtras(data);
		// Result code 2 and the register flag tell the caller that registration succeeded, and acc
		// and pwd are passed back with them.
		setResult(2, intent);
		finish();
	}

}
