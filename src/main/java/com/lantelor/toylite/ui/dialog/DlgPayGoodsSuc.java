/*
 * Shows a full-screen payment-success dialog over the given activity. Each time it is shown, it
 * also asks PromoCodeHelper to list coupons and sets the per-user "is_coupon_red" flag to 1.
 * show() builds the view, sizes the window and shows it, and only then wires taps to this object.
 * Every handled tap goes through hide(), which dismisses the dialog and clears the field so a
 * later show() builds a fresh Dialog. Only the back text does more: after dismissing, it opens the
 * mall home.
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
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.UserConfigDat;

/**
 * 商品支付成功对话框
 *
 */
public class DlgPayGoodsSuc implements OnClickListener {
    private Dialog dialog = null;
    private Activity activity = null;

    public DlgPayGoodsSuc(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        dialog = new Dialog(activity, R.style.dialog_style_half_trans);
        View diaView = View.inflate(activity, R.layout.dlg_pay_goods_suc, null);

        LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
        TextView tv_pay_suc = (TextView) diaView.findViewById(R.id.tv_pay_suc);
        TextView tv_receive_coupon = (TextView) diaView.findViewById(R.id.tv_receive_coupon);
        TextView tv_back = (TextView) diaView.findViewById(R.id.tv_back);
        TextView tv_jump_order_detail = (TextView) diaView.findViewById(R.id.tv_jump_order_detail);
        tv_pay_suc.getPaint().setFakeBoldText(true);
        tv_receive_coupon.getPaint().setFakeBoldText(true);

        dialog.setContentView(diaView);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the measured screen height rather than MATCH_PARENT; with MATCH_PARENT width
        // and centre gravity at x=0, y=0 this makes the half-transparent dialog cover the whole
        // screen.
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);

        dialog.show();

        // Listeners are attached after show(); the outer layout, the back text and the
        // order-detail text are the only tap targets handled.
        ll.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_jump_order_detail.setOnClickListener(this);

        set_coupon_red();
    }

    /**
     * The null check makes repeated calls harmless, because the first call clears the field.
     */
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
                hide();
                CommonHelper.jump_to_mall_home();
                break;
            // Only dismisses the dialog, exactly like tapping the outer layout; no navigation
            // happens here.
            case R.id.tv_jump_order_detail:
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Runs at the end of every show() and calls list_coupon with a null argument. newInstance is
     * then given the current uid from ConfigDat before the flag is set and saved through
     * getInstance().
     */
    private void set_coupon_red() {
        PromoCodeHelper promoCodeHelper = new PromoCodeHelper(activity);
        promoCodeHelper.list_coupon(null);//刷新优惠券列表
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_coupon_red", 1);
        UserConfigDat.getInstance().save();
    }
}
