/*
 * Static helpers that set badge visibility from per-user flags and from the cart count. Each check
 * reads the uid from ConfigDat first, and a uid of 0 or less hides the badge. Flags come from
 * UserConfigDat through is_red, and feedback state comes from FeedBackHelper.
 */
package com.lantelor.toylite.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.UserConfigDat;

/**
 * 红点提示、购物车数量等公共处理
 */
public class CommonHelper {

    /**
     * 个人中心标签红点: 优惠券、客服、VIP卡、反馈任一有新内容时显示
     */
    public static void check_personel_red(Activity activity, ImageView iv) {
        int uid = ConfigDat.getInstance().getUid();
        // The checks short-circuit: the feedback check runs only for a logged-in user when none of
        // the flags is red.
        boolean b = uid > 0 && (is_red(UserConfigDat.IS_COUPON_RED)
                || is_red(UserConfigDat.IS_KEFU)
                || is_red(UserConfigDat.IS_VIP_CARD_RED)
                || FeedBackHelper.getInstance(activity).is_red_feedback(uid));
        set_visible(iv, b);
    }

    public static void check_red_coupon(ImageView iv) {
        set_visible(iv, is_red(UserConfigDat.IS_COUPON_RED));
    }

    public static void check_red_kefu(ImageView iv) {
        set_visible(iv, is_red(UserConfigDat.IS_KEFU));
    }

    public static void check_red_vip_card(ImageView iv) {
        set_visible(iv, is_red(UserConfigDat.IS_VIP_CARD_RED));
    }

    public static void check_red_feedback(Context context, ImageView iv) {
        int uid = ConfigDat.getInstance().getUid();
        set_visible(iv, uid > 0 && FeedBackHelper.getInstance(context).is_red_feedback(uid));
    }

    /**
     * 购物车标签上的商品数量
     */
    public static void check_shopping_cart_num() {
        // The cart badge is a static view on the main activity, and nothing happens while it is
        // null.
        if (MainFragmentActivity.tv_number_red == null) {
            return;
        }
        int count = 0;
        if (ConfigDat.getInstance().getUid() > 0) {
            count = ShoppingCartHelper.getInstance().get_shopping_cart_count();
        }
        // A logged-out user or an empty cart hides the badge. Otherwise the count is shown as
        // text, for example "3".
        if (count > 0) {
            MainFragmentActivity.tv_number_red.setText(String.valueOf(count));
            MainFragmentActivity.tv_number_red.setVisibility(View.VISIBLE);
        } else {
            MainFragmentActivity.tv_number_red.setVisibility(View.GONE);
        }
    }

    /**
     * 支付成功后回到商城首页: 关闭下单流程的页面，主界面 onResume 时切到商城标签
     */
    public static void jump_to_mall_home() {
        // Finishes every recorded activity first, then sets the flag that the main screen reads.
        AppManager.getAppManager().finishAllActivity();
        AppConfig.jump_to_main_mall = 1;
    }

    private static boolean is_red(String key) {
        int uid = ConfigDat.getInstance().getUid();
        if (uid <= 0) {
            return false;
        }
        // newInstance(uid) runs before every getInstance read, keyed by the current uid. Only the
        // value 1 counts as red.
        UserConfigDat.newInstance(uid);
        return UserConfigDat.getInstance().is_red(key) == 1;
    }

    private static void set_visible(ImageView iv, boolean b) {
        // A null view is ignored, so callers can pass a badge that their layout does not have.
        if (iv != null) {
            iv.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
}
