/*
 * Shows a full-screen success dialog for virtual goods, and on every show() sets the per-user
 * "is_vip_card_red" flag to 1 and saves it. It behaves like the virtual branch of
 * DlgPaySucReceiveCoupon, but has no coupon section and no flag to set first. Background and
 * cancel-icon taps dismiss it; the VIP card text opens VipCardActivity and then dismisses. hide()
 * nulls the dialog, so repeated show() calls each build a fresh Dialog.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.UserConfigDat;

/**
 * 虚拟商品支付成功对话框
 *
 */
public class DlgPayVirtualGoodsSuc implements OnClickListener {

    private Dialog dialog = null;
    private Activity activity = null;

    public DlgPayVirtualGoodsSuc(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        dialog = new Dialog(activity, R.style.dialog_style_half_trans);
        View diaView = View.inflate(activity, R.layout.dlg_pay_virtual_suc, null);

        RelativeLayout rl = (RelativeLayout) diaView.findViewById(R.id.rl);
        TextView tv_pay_suc = (TextView) diaView.findViewById(R.id.tv_pay_suc);
        ImageView iv_cancel = (ImageView) diaView.findViewById(R.id.iv_cancel);
        TextView tv_vip_card = (TextView) diaView.findViewById(R.id.tv_vip_card);

        tv_pay_suc.getPaint().setFakeBoldText(true);

        dialog.setContentView(diaView);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Screen height plus MATCH_PARENT width, centred at x=0, y=0, makes the dialog cover the
        // whole screen.
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);

        dialog.show();

        rl.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        tv_vip_card.setOnClickListener(this);

        // Written after the dialog is visible and the listeners are set, whereas
        // DlgPaySucReceiveCoupon writes the same flag before showing.
        set_vip_card_red();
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
            // The background layout and the cancel icon fall through to the same dismissal.
            case R.id.rl:
            case R.id.iv_cancel:
                hide();
                break;
            case R.id.tv_vip_card:
                // The jump happens before hide(), while the host activity is still the one the
                // dialog was built on.
                UIHelper.jump(activity, VipCardActivity.class);
                hide();
                break;
            default:
                break;
        }
    }

    private void set_vip_card_red() {
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_vip_card_red", 1);
        UserConfigDat.getInstance().save();
    }
}
