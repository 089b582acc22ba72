/*
 * Bottom sheet that lets the user choose how to repay an order and passes the choice to
 * MyOrderDetailActivity.repay. show stores the order's virtual_id and total_price.
 * set_vard_pay_val then checks them against the user's vmoney balance to enable or grey out card
 * payment and to print the balance. onClick sends codes 1 to 4 and dismisses, but sends code 4
 * only when is_card_pay is set.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.MyOrderDetailActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.UserConfigDat;

public class PaySelDlg implements View.OnClickListener {
	private Dialog dialog = null;
	private MyOrderDetailActivity activity = null;
	private int virtual_id = 0;
	private int total_price = 0;
	private boolean is_card_pay = false;

	public PaySelDlg(MyOrderDetailActivity activity) {
		this.activity = activity;
	}

	public void show(int virtual_id, int total_price) {
		// Both must be set before set_vard_pay_val runs below, since it compares against them.
		this.virtual_id = virtual_id;
		this.total_price = total_price;
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_pay_sel, null);

		LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
		LinearLayout ll_weixin = (LinearLayout) diaView
				.findViewById(R.id.ll_weixin);
		LinearLayout ll_zhifubao = (LinearLayout) diaView
				.findViewById(R.id.ll_zhifubao);
		LinearLayout ll_zhifubao_saoma = (LinearLayout) diaView
				.findViewById(R.id.ll_zhifubao_saoma);
		LinearLayout ll_card_pay = (LinearLayout) diaView
				.findViewById(R.id.ll_card_pay);
		TextView tv_card_pay = (TextView) diaView.findViewById(R.id.tv_card_pay);
		TextView tv_account_balance = (TextView) diaView.findViewById(R.id.tv_account_balance);
		set_vard_pay_val(tv_card_pay, tv_account_balance);
		TextView tv_cancel = (TextView) diaView.findViewById(R.id.tv_cancel);
		// Fake bold draws the cancel text heavier through its Paint.
		tv_cancel.getPaint().setFakeBoldText(true);

		// 获得dialog的window窗口
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);

		dialogWindow.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 背景大小
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();

		ll.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		ll_zhifubao.setOnClickListener(this);
		ll_zhifubao_saoma.setOnClickListener(this);
		ll_card_pay.setOnClickListener(this);
	}

	private void hide() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Background and cancel both close without paying.
		case R.id.ll:
		case R.id.tv_cancel:
			hide();
			break;
		case R.id.ll_weixin:// 微信支付
			activity.repay(1);
			hide();
			break;
		case R.id.ll_zhifubao:// 支付宝支付
			activity.repay(2);
			hide();
			break;
		case R.id.ll_zhifubao_saoma:// 支付宝扫码支付
			activity.repay(3);
			hide();
			break;
		case R.id.ll_card_pay:
			// While card pay is disabled the tap is ignored and the sheet stays open.
			if(is_card_pay) {
				activity.repay(4);
				hide();
			}
			break;
		}
	}
	
	private void set_vard_pay_val(TextView tv_card_pay, TextView tv_account_balance ) {
		UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
		int vmoney = UserConfigDat.getInstance().get_vmoney();
		if(0 < virtual_id) {	//虚拟商品不提供卡余额支付
			is_card_pay = false;
			tv_card_pay.setTextColor(0xff999999);
			tv_account_balance.setTextColor(0xff999999);
		} else {
			// Card pay needs the balance to cover the whole price, and equal amounts enable it:
			// e.g. 5000 against 4999 enables it, while 4999 against 5000 greys out both labels.
			if(vmoney < total_price) {
				is_card_pay = false;
				tv_card_pay.setTextColor(0xff999999);
				tv_account_balance.setTextColor(0xff999999);
			} else {
				is_card_pay = true;
				tv_card_pay.setTextColor(0xff3d3d3d);
				tv_account_balance.setTextColor(0xfffc5464);
			}
		}
		// The balance is held in hundredths: /100 gives the whole part and %100 the two decimals,
		// padded with a 0 below 10, so 1205 prints ￥12.05 and 1230 prints ￥12.30.
		if(0 == vmoney) {
			tv_account_balance.setText("￥0.00");
		} else {
			int vmoney_i = vmoney / 100;
			int vmoney_f = vmoney % 100;
			String str_fvmoney = null;
			if(vmoney_f < 10) {
				str_fvmoney = ".0" + vmoney_f;
			} else {
				str_fvmoney = "." + vmoney_f;
			}
			tv_account_balance.setText("￥" + vmoney_i + str_fvmoney);
		}
	}
}
