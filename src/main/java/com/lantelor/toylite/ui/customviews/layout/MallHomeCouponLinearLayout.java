/*
 * Resizes a banner image and a row of three coupon images in proportion to the screen, treating
 * the design as 750 units wide and 1334 tall. init computes the sizes at construction. onMeasure
 * writes them into the children's layout params before the framework measures, and keeps doing so
 * until onLayout reports changed bounds. The children must already be inflated with the expected
 * IDs and parent layout types, or the lookups and casts fail.
 */
package com.lantelor.toylite.ui.customviews.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

/**
 * 商城首页的优惠券部分
 */

public class MallHomeCouponLinearLayout extends LinearLayout {

    private Context context;
    /**
     * Set by the first layout pass whose bounds changed; until then every onMeasure reapplies the
     * sizes.
     */
    private boolean once;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int img_width = 0;
    private int img_height = 0;

    public MallHomeCouponLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public MallHomeCouponLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MallHomeCouponLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Params are changed before super.onMeasure so that this same measure pass already uses
        // them.
        if (!once) {
            initLayout();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            once = true;
        }
    }

    private void init(Context context) {
        this.context = context;
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);
        // Coupon width is 224 of 750 width units, and the height keeps a 224:150 ratio, so a
        // 1080-wide screen gives 322 by 215 pixels.
        img_width = (int) (screenWidth * 224f / 750f);
        img_height = (int) (img_width * 150f / 224f);
    }
    private void initLayout() {

        ImageView iv_pic = (ImageView) findViewById(R.id.iv_banner_pic);
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        rLp.width = screenWidth;
        // Banner height scales with screen height instead: 70 of 1334, so a 1920-tall screen gives
        // 100 pixels.
        rLp.height = (int)(screenHeight * 70f /1334f);
        iv_pic.setLayoutParams(rLp);

        ImageView iv_coupon_1 = (ImageView) findViewById(R.id.iv_coupon_1);
        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) iv_coupon_1.getLayoutParams();
        lLp.width = img_width;
        lLp.height = img_height;
        iv_coupon_1.setLayoutParams(lLp);

        ImageView iv_coupon_2 = (ImageView) findViewById(R.id.iv_coupon_2);
        LinearLayout.LayoutParams lLp1 = (LinearLayout.LayoutParams) iv_coupon_2.getLayoutParams();
        lLp1.width = img_width;
        lLp1.height = img_height;
        // Only the middle coupon gets side margins, 15 of 750 units (21 pixels at 1080), so the
        // row takes 3×322+2×21 = 1008 pixels.
        int margin = (int) (screenWidth * 15f /750f);
        lLp1.setMargins(margin,0,margin,0);
        iv_coupon_2.setLayoutParams(lLp1);

        ImageView iv_coupon_3 = (ImageView) findViewById(R.id.iv_coupon_3);
        LinearLayout.LayoutParams lLp2 = (LinearLayout.LayoutParams) iv_coupon_3.getLayoutParams();
        lLp2.width = img_width;
        lLp2.height = img_height;
        iv_coupon_3.setLayoutParams(lLp2);

    }
}
