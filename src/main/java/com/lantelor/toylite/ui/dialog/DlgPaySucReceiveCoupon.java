/*
 * Shows a full-screen payment-success dialog whose body depends on is_pay_virtual_goods. When the
 * flag is true, it shows the VIP card entry and writes the per-user "is_vip_card_red" flag;
 * otherwise it shows the coupon section. The setter must be called before show(), because show()
 * reads the flag once while building the view. Tapping the background layout or the cancel icon
 * dismisses the dialog. Tapping the VIP card text opens VipCardActivity and then dismisses. hide()
 * clears the dialog field, so each show() inflates a new Dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.UserConfigDat;

/**
 * 支付成功后领取优惠券对话框
 */
public class DlgPaySucReceiveCoupon implements OnClickListener {

    private Dialog dialog = null;
    private Activity activity = null;
    /**
     * Defaults to false, so a dialog shown without calling the setter takes the coupon branch.
     */
    private boolean is_pay_virtual_goods = false;

    public DlgPaySucReceiveCoupon(Activity activity) {
        this.activity = activity;
    }

    public boolean is_pay_virtual_goods() {
        return is_pay_virtual_goods;
    }

    public void setIs_pay_virtual_goods(boolean is_pay_virtual_goods) {
        this.is_pay_virtual_goods = is_pay_virtual_goods;
    }

    public void show() {
        dialog = new Dialog(activity, R.style.dialog_style_half_trans);
        View diaView = View.inflate(activity, R.layout.dlg_pay_suc_receive_coupon, null);

        RelativeLayout rl = (RelativeLayout) diaView.findViewById(R.id.rl);
        ImageView iv_cancel = (ImageView) diaView.findViewById(R.id.iv_cancel);
        TextView tv_pay_suc = (TextView) diaView.findViewById(R.id.tv_pay_suc);
        LinearLayout ll_coupon_receive = (LinearLayout) diaView.findViewById(R.id.ll_coupon_receive);
        TextView text1 = (TextView) diaView.findViewById(R.id.text1);
        TextView text2 = (TextView) diaView.findViewById(R.id.text2);

        //虚拟商品显示会员卡入口，否则显示优惠券
        LinearLayout ll_card_receive = (LinearLayout) diaView.findViewById(R.id.ll_card_receive);
        TextView tv_vip_card = (TextView) diaView.findViewById(R.id.tv_vip_card);
        // Exactly one of the two sections ends up visible. For example, with the flag true the
        // card section is VISIBLE and the coupon section GONE, and the red flag is saved before
        // the dialog appears. With the flag false, no flag is written at all.
        if (is_pay_virtual_goods()) {
            ll_card_receive.setVisibility(View.VISIBLE);
            ll_coupon_receive.setVisibility(View.GONE);
            set_vip_card_red();
        } else {
            ll_card_receive.setVisibility(View.GONE);
            ll_coupon_receive.setVisibility(View.VISIBLE);
        }

        tv_pay_suc.getPaint().setFakeBoldText(true);
        text1.getPaint().setFakeBoldText(true);
        text2.getPaint().setFakeBoldText(true);

        dialog.setContentView(diaView);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DensityUtil.getScreenHeight(activity);
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);

        dialog.show();

        // Listeners are attached after show(); the VIP card text gets one in both branches.
        iv_cancel.setOnClickListener(this);
        rl.setOnClickListener(this);
        tv_vip_card.setOnClickListener(this);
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
            // The background layout and the cancel icon share one branch and both only dismiss.
            case R.id.rl:
            case R.id.iv_cancel:
                hide();
                break;
            case R.id.tv_vip_card:
                // Starts VipCardActivity from the host activity first, then dismisses the dialog.
                UIHelper.jump(activity, VipCardActivity.class);
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * The same uid-scoped write as in DlgPayVirtualGoodsSuc: newInstance gets the current uid from
     * ConfigDat, then the flag is set to 1 and saved through getInstance().
     */
    private void set_vip_card_red() {
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        UserConfigDat.getInstance().set_red("is_vip_card_red", 1);
        UserConfigDat.getInstance().save();
    }

}
