/*
 * Shows a full-screen success dialog after a VIP card purchase. Unlike DlgPayGoodsSuc, it triggers
 * no coupon refresh and writes no red flag. show() builds and sizes the window, shows it, then
 * wires three tap targets to onClick(). Each of them dismisses through hide(), which nulls the
 * dialog field so another show() starts fresh. The back text also jumps to the mall home after
 * dismissing.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.CommonHelper;
import com.lantelor.toylite.utils.DensityUtil;

/**
 * 会员卡购买支付成功对话框
 *
 */
public class DlgVipCardPaySuc implements OnClickListener {
    private Dialog dialog = null;
    private Activity activity = null;

    public DlgVipCardPaySuc(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        dialog = new Dialog(activity, R.style.dialog_style_half_trans);
        View diaView = View.inflate(activity, R.layout.dlg_vipcard_pay_suc, null);

        LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
        TextView tv_pay_suc = (TextView) diaView.findViewById(R.id.tv_pay_suc);
        TextView tv_back = (TextView) diaView.findViewById(R.id.tv_back);
        TextView tv_jump_order_detail = (TextView) diaView.findViewById(R.id.tv_jump_order_detail);
        tv_pay_suc.getPaint().setFakeBoldText(true);

        dialog.setContentView(diaView);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Screen height with MATCH_PARENT width makes the centred dialog fill the screen.
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);

        dialog.show();

        ll.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_jump_order_detail.setOnClickListener(this);
    }

    private void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll:
                hide();
                break;
            case R.id.tv_back:
                // Dismisses first, then navigates to the mall home.
                hide();
                CommonHelper.jump_to_mall_home();
                break;
            case R.id.tv_jump_order_detail:
                // Only dismisses the dialog, the same as tapping the outer layout.
                hide();
                break;
            default:
                break;
        }

    }
}
