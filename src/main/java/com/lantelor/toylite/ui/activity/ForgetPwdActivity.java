/*
 * Drives the forgot-password screen, where the user asks for an SMS code for a phone number and
 * then submits a new password. Tapping the send button checks the number and the network, starts a
 * 60-second countdown on that button and fires request code 2 through HttpAsync. Tapping confirm
 * checks all four fields and fires request code 4 while a wait dialog shows. Both requests answer
 * in onHttpAsyncCallBack, which can stop the countdown or return the account and password to the
 * caller. The Timer thread and MyHandler share the timer and mTimer fields, and a null timer means
 * no countdown is running.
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
 * 忘记密码 重置密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener {

	private LinearLayout ll_back;
	private EditText et_phonenumber;
	private Button btn_send_verification_code;
	private EditText et_verification_code;
	private EditText et_password;
	private EditText et_confirm_password;
	private LinearLayout ll_confirm;

	private ProgressDialog waitDialog;
	/**
	 * Created during activity construction, so it handles messages on the main thread; this lets
	 * the Timer thread change the button only through it.
	 */
	private MyHandler mHandler = new MyHandler();
	/**
	 * Null when no countdown is running, so MyHandler ignores any tick still queued.
	 */
	private Timer timer = null;
	/**
	 * Seconds left in the countdown; countDown resets it to 60 and each handled tick shows it and
	 * then lowers it by one.
	 */
	private int mTimer = 60;

	/**
	 * 倒计时
	 */
	private void countDown() {
		// The button stays unclickable until MyHandler reaches zero or the send request fails, so
		// a second countdown cannot start on top of this one.
		btn_send_verification_code.setClickable(false);
		mTimer = 60;
		timer = new Timer();
		// Ticks run on the Timer's own thread, so each one only posts a message with what = 1 and
		// lets MyHandler change the button.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, 0, 1000);// 立即开始，每秒发送一次
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A tick may arrive after the send failed or the countdown was cleared; with no timer
			// it must not touch the button.
			if (timer == null)
				return;
			btn_send_verification_code.setTextColor(0xffc7c7cd);
			btn_send_verification_code.setText(mTimer + "S");
			// The first tick shows "60S" and the 61st reaches zero; that tick writes "0S" and at
			// once replaces it with the normal text, so the user sees 60S down to 1S.
			if (mTimer == 0) {
				if (timer != null) {
					timer.cancel();
				}
				btn_send_verification_code.setTextColor(0xfffd8999);
				btn_send_verification_code.setText(R.string.send_verification_code);
				btn_send_verification_code.setClickable(true);
			}
			mTimer--;
		}
	}

	// 初始化布局
	@Override
	protected void initLayout() {
		SystemStatusTool.setTranslucentStatus(this);
		setContentView(R.layout.activity_forget_password);
	}

	// 初始化变量
	@Override
	protected void initVariables() {

	}

	// 初始化View
	@Override
	protected void initViews() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		btn_send_verification_code = (Button) findViewById(R.id.btn_send_verification_code);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);

		// 事件绑定
		ll_back.setOnClickListener(this);
		btn_send_verification_code.setOnClickListener(this);
		ll_confirm.setOnClickListener(this);
	}

	// 加载数据
	@Override
	protected void loadData() {

	}

	// 对多个控件进行事件绑定，并统一事件入口
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Each button goes through CommonUtils.isFastDoubleClick(1000), so a repeated tap it
			// flags is ignored.
			if (CommonUtils.isFastDoubleClick(1000) == false) {
				finish();
			}
			break;
		case R.id.btn_send_verification_code:
			if (CommonUtils.isFastDoubleClick(1000) == false) {
				sendCheckCodePhp();
			}
			break;
		case R.id.ll_confirm:
			if (CommonUtils.isFastDoubleClick(1000) == false) {
				resetpwd();
			}
			break;
		default:
			break;
		}
	}

	// 提交重置密码
	private void resetpwd() {
		String phonemunber = et_phonenumber.getText().toString().trim();
		String verCode = et_verification_code.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String confirm_password = et_confirm_password.getText().toString().trim();

		// The phone check runs first, so only one error message shows; the other fields are
		// checked only once the number passes.
		if (validatePhoneNumber(phonemunber) && validateVercodePwd(verCode, password, confirm_password)) {
			if (CheckNetStateUtil.getNetState(this) == 0) {// 无网络
				UIHelper.showNotInternet(this);
			} else {
				waitDialog = DialogHelp.getWaitDialog(this, "正在提交...");
				waitDialog.show();

				HttpAsync async = new HttpAsync(this);
				async.addOnHttpAsyncCallBackListener(this);
				// The argument order is request code "4", then phone, password and verification
				// code; the callback reads "4" back as its request code.
				async.executeOnExecutor(ThreadPoolUtil.executorService,
						String.valueOf(4), phonemunber, password, verCode);
			}
		}
	}

	// 发送验证码
	private void sendCheckCodePhp() {
		String phonemunber = et_phonenumber.getText().toString().trim();
		if (validatePhoneNumber(phonemunber)) {
			if (CheckNetStateUtil.getNetState(this) == 0) {// 无网络
				UIHelper.showNotInternet(this);
			} else {
				// 启动倒计时
				countDown();

				HttpAsync async = new HttpAsync(this);
				async.addOnHttpAsyncCallBackListener(this);
				async.executeOnExecutor(ThreadPoolUtil.executorService,
						String.valueOf(2), phonemunber);
			}
		}
	}

	// 校验手机号码
	private boolean validatePhoneNumber(String phonemunber) {
		boolean flag = false;
		// The value is already trimmed, so a number of spaces alone counts as empty.
		if (phonemunber.equals("")) {
			UIHelper.showMsg(ForgetPwdActivity.this, getResources().getString(R.string.mobile_phone_number_can_not_be_empty));
		} else {
			if (!RegularUtil.isMobileNO(phonemunber)) {
				UIHelper.showMsg(ForgetPwdActivity.this, getResources().getString(R.string.mobile_phone_number_format_is_not_correct));
			} else {
				flag = true;
			}
		}
		return flag;
	}

	// 效验手机验证码密码
	private boolean validateVercodePwd(String verCode, String password, String confirm_password) {
		boolean flag = false;
		// The checks run in a fixed order: empty code, empty password, password length (the
		// message says 6 to 12 characters), then a match with the confirmation. The first failure
		// shows its message and returns false.
		if (verCode.equals("")) {
			// 验证码不能为空
			UIHelper.showMsg(ForgetPwdActivity.this, "验证码不能为空");
		} else {
			if (password.equals("")) {
				// 密码不能为空
				UIHelper.showMsg(ForgetPwdActivity.this, "密码不能为空");
			} else {
				if (!RegularUtil.isPwdLength(password)) {
					// 密码必须是6-12位
					UIHelper.showMsg(ForgetPwdActivity.this, "密码必须是6-12位");
				} else {
					if (!password.equals(confirm_password)) {
						// 密码不一致
						UIHelper.showMsg(ForgetPwdActivity.this, "密码不一致");
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	@Override
	public void onHttpAsyncCallBack(Object... object) {

		// object[0] is the request code sent to HttpAsync as a string, and object[1] is the result
		// code: 1 means success, while -1, -1004 and -2 pick different error messages.
		int request_code = Integer.parseInt((String) object[0]);// 请求码
		int rst = Integer.parseInt((String) object[1]);// 返回码

		switch (request_code) {

		case 2:// 发送验证码
			if (1 == rst) {// 请求成功
				UIHelper.showMsg(ForgetPwdActivity.this, "验证码已发送");
			} else {// 请求失败
				if (-1 == rst) {
					UIHelper.showMsg(ForgetPwdActivity.this, "发送验证码失败");

					// On a failed send the countdown is torn down in full: cancel the Timer, null
					// the field so late ticks are ignored, and drop ticks already queued with what
					// = 1.
					if (timer != null) {
						timer.cancel();
					}
					timer = null;
					mHandler.removeMessages(1);
					btn_send_verification_code.setTextColor(0xfffd8999);
					btn_send_verification_code.setText(R.string.send_verification_code);
					btn_send_verification_code.setClickable(true);
					
				} else if (-1004 == rst) {
					UIHelper.showServerException(this);
				} else if (-2 == rst) {
					UIHelper.showJsonException(this);
				}
			}
			break;
		case 4:// 重置密码
			// Only the reset request showed the wait dialog, so only this branch dismisses it.
			if (waitDialog != null)
				waitDialog.dismiss();

			if (1 == rst) {// 请求成功
				onResult();
			} else {// 请求失败
				if (-1 == rst) {
					// For a failed reset, object[2] carries a server code: 2301 shows "password
					// format incorrect" and 2302 shows "SMS code incorrect"; other codes show
					// nothing.
					int requestCode = Integer.parseInt((String) object[2]);
					if (2301 == requestCode) {
						UIHelper.showMsg(ForgetPwdActivity.this, "密码格式不正确");
					} else if (2302 == requestCode) {
						UIHelper.showMsg(ForgetPwdActivity.this, "短信校验码不正确");
					}
				} else if (-1004 == rst) {
					UIHelper.showServerException(this);
				} else if (-2 == rst) {
					UIHelper.showJsonException(this);
				}
			}
			break;
		default:
			break;
		}
	}

	// 销毁相关数据
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the Timer so no further ticks are posted to the handler once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 成功
	 */
	private void onResult() {
		String phonenumber = et_phonenumber.getText().toString().trim();
		String pwd = et_password.getText().toString().trim();

		// 把结果返回到上一界面
		Bundle data = new Bundle();
		// The caller gets back the phone as "acc", the new password as "pwd" and "register" set to
		// 0, with result code 2, so it can fill in its login fields.
		data.putString("acc", phonenumber);
		data.putString("pwd", pwd);
		data.putInt("register", 0);
		Intent intent = new Intent();
		intent.putExtras(data);

		setResult(2, intent);
		finish();
	}

}
