/*
 * Scales a title bar, a banner, a timer strip and two side-by-side goods cards to the screen,
 * using a 750-wide, 1334-tall design grid. Each card has an image, name, struck-through and
 * current prices, a badge image and a square panel. Widths and horizontal margins follow screen
 * width, while text sizes and vertical margins follow screen height. As in the coupon layout,
 * initLayout runs before each measure until a layout pass reports changed bounds. The children
 * must exist with the expected IDs, view types and parent layout types, or the lookups and casts
 * fail.
 */
package com.lantelor.toylite.ui.customviews.layout;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

/**
 *商城首页的限时特卖部分
 */

public class MallHomeLimiteGoodsLinearLayout extends LinearLayout {

    private Context context;
    /**
     * Becomes true only when onLayout sees changed bounds, which stops later measures from
     * resizing the children again.
     */
    private boolean once;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public MallHomeLimiteGoodsLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public MallHomeLimiteGoodsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MallHomeLimiteGoodsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resizing happens before super.onMeasure so that the new params and text sizes are
        // measured in the same pass.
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

    }
    private void initLayout() {

        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) rl_title.getLayoutParams();
        lLp.width = screenWidth;
        // The title row and the banner are both 120 of 750 units tall, which is 172 pixels on a
        // 1080-wide screen.
        lLp.height = (int)(screenWidth * 120f/750f);
        rl_title.setLayoutParams(lLp);

        ImageView iv_pic = (ImageView) findViewById(R.id.iv_banner_pic);
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        rLp.width = screenWidth;
        rLp.height = (int)(screenWidth * 120f /750f);
        iv_pic.setLayoutParams(rLp);

        ImageView iv_limit_time_pic = (ImageView) findViewById(R.id.iv_limit_time_pic);
        LinearLayout.LayoutParams lLp1 = (LinearLayout.LayoutParams) iv_limit_time_pic.getLayoutParams();
        lLp1.width = screenWidth;
        // The timer strip is 60 of 750 units tall, which is 86 pixels at 1080 wide.
        lLp1.height = (int)(screenWidth * 60f /750f);
        iv_limit_time_pic.setLayoutParams(lLp1);

        // The image side is taken from screen height: 315 of 1334, so 453 pixels on a 1920-tall
        // screen. It sets both the square goods image and the height of each image container, rl_1
        // and rl_2.
        int img_width = (int)(screenHeight * 315.0/1334.0);

        LinearLayout ll_goods1 = (LinearLayout) findViewById(R.id.ll_goods1);
        LinearLayout.LayoutParams lLp2 = (LinearLayout.LayoutParams) ll_goods1.getLayoutParams();
        // Each card gets half the screen width, 540 of 1080, but the second card is given one
        // pixel less, so the row spans 1079 pixels.
        int ll_goods_width = screenWidth / 2;
        lLp2.width = ll_goods_width;
        lLp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ll_goods1.setLayoutParams(lLp2);

        RelativeLayout rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        LinearLayout.LayoutParams lLp3 = (LinearLayout.LayoutParams)rl_1.getLayoutParams();
        int rl_height = img_width;
        lLp3.width = ll_goods_width;
        lLp3.height = rl_height;
        rl_1.setLayoutParams(lLp3);

        ImageView iv_goods_pic_1 = (ImageView)findViewById(R.id.iv_goods_pic_1);
        RelativeLayout.LayoutParams rLp1 = (RelativeLayout.LayoutParams) iv_goods_pic_1.getLayoutParams();
        rLp1.width = img_width;
        rLp1.height = img_width;
        iv_goods_pic_1.setLayoutParams(rLp1);

        TextView iv_goods_name_1 = (TextView)findViewById(R.id.iv_goods_name_1);
        LinearLayout.LayoutParams lLp4 = (LinearLayout.LayoutParams)iv_goods_name_1.getLayoutParams();
        // Side margins for the name and price rows are 30 of 750 width units, which is 43 pixels
        // at 1080.
        int tv_margin_left = (int) (screenWidth * 30f /750f);
        lLp4.setMargins(tv_margin_left,0,tv_margin_left,0);
        iv_goods_name_1.setLayoutParams(lLp4);
        // Paint.setTextSize takes pixels and is applied straight to the view's paint: 28 of 1334
        // on a 1920-tall screen is about 40.3 px.
        float text_size_28 = (float) (screenHeight * 28f/1334f);
        iv_goods_name_1.getPaint().setTextSize(text_size_28);

        LinearLayout ll_price_1 = (LinearLayout) findViewById(R.id.ll_price_1);
        LinearLayout.LayoutParams lLp5 = (LinearLayout.LayoutParams)ll_price_1.getLayoutParams();
        // The vertical margins around the price row are 13 and 25 of 1334, which become 18 and 35
        // pixels on a 1920-tall screen.
        int tv_margin_top_13 = (int)(screenHeight * 13f/1334f);
        int tv_margin_bottom_25 = (int)(screenHeight * 25f/1334f);
        lLp5.setMargins(tv_margin_left,tv_margin_top_13,tv_margin_left,tv_margin_bottom_25);
        ll_price_1.setLayoutParams(lLp5);

        TextView iv_goods_price_1 = (TextView)findViewById(R.id.iv_goods_price_1);
        // setFlags adds strike-through to the existing paint flags, keeping the ones already
        // set.
        iv_goods_price_1.getPaint().setFlags(iv_goods_price_1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //添加中间横线
        // The original price uses 26 of 1334, about 37.4 px at 1920 tall.
        float text_size_26 = (float) (screenHeight * 26f/1334f);
        iv_goods_price_1.getPaint().setTextSize(text_size_26);

        ImageView iv_miaosha_1 = (ImageView) findViewById(R.id.iv_miaosha_1);
        LinearLayout.LayoutParams lLp6 = (LinearLayout.LayoutParams)iv_miaosha_1.getLayoutParams();
        // The badge is 80 of 750 width units with an 80:41 aspect, so a 1080-wide screen gives 115
        // by 58 pixels.
        int img_miaosha_width = (int)(screenWidth * 80f/750f);
        int img_miaosha_height = (int)(img_miaosha_width * 41f/80f);
        lLp6.width = img_miaosha_width;
        lLp6.height = img_miaosha_height;
        iv_miaosha_1.setLayoutParams(lLp6);

        TextView iv_goods_price_now_1 = (TextView)findViewById(R.id.iv_goods_price_now_1);
        // The current price is the largest text at 32 of 1334, about 46 px at 1920 tall.
        float text_size_32 = (float) (screenHeight * 32f/1334f);
        iv_goods_price_now_1.getPaint().setTextSize(text_size_32);

        LinearLayout ll_no_depot_1 = (LinearLayout) findViewById(R.id.ll_no_depot_1);
        RelativeLayout.LayoutParams rLp2 = (RelativeLayout.LayoutParams) ll_no_depot_1.getLayoutParams();
        // The panel is a square whose side is 150 of 750 width units, 216 pixels at 1080, and it
        // sits in a RelativeLayout parent.
        int depot_width = (int)(screenWidth * 150f/750f);
        rLp2.width = depot_width;
        rLp2.height = depot_width;
        ll_no_depot_1.setLayoutParams(rLp2);

        // Unlike the other sizes this one is cast to int, so 1920 tall gives 34 px rather than
        // about 34.5.
        int text_size_24 = (int)(screenHeight * 24f/1334f);
        TextView tv_no_depot_1 = (TextView) findViewById(R.id.tv_no_depot_1);
        tv_no_depot_1.getPaint().setTextSize(text_size_24);

        LinearLayout ll_goods2 = (LinearLayout) findViewById(R.id.ll_goods2);
        LinearLayout.LayoutParams lLp7 = (LinearLayout.LayoutParams) ll_goods2.getLayoutParams();
        // The second card repeats the first card's computed sizes and margins, with only its
        // widths reduced by one pixel.
        lLp7.width = ll_goods_width - 1;
        lLp7.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ll_goods2.setLayoutParams(lLp7);


        RelativeLayout rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        LinearLayout.LayoutParams lLp8 = (LinearLayout.LayoutParams)rl_2.getLayoutParams();
        lLp8.width = ll_goods_width - 1;
        lLp8.height = rl_height;
        rl_2.setLayoutParams(lLp8);

        ImageView iv_goods_pic_2 = (ImageView)findViewById(R.id.iv_goods_pic_2);
        RelativeLayout.LayoutParams rLp3 = (RelativeLayout.LayoutParams) iv_goods_pic_2.getLayoutParams();
        rLp3.width = img_width;
        rLp3.height = img_width;
        iv_goods_pic_2.setLayoutParams(rLp3);

        TextView iv_goods_name_2 = (TextView)findViewById(R.id.iv_goods_name_2);
        LinearLayout.LayoutParams lLp9 = (LinearLayout.LayoutParams)iv_goods_name_2.getLayoutParams();
        lLp9.setMargins(tv_margin_left,0,tv_margin_left,0);
        iv_goods_name_2.setLayoutParams(lLp9);
        iv_goods_name_2.getPaint().setTextSize(text_size_28);

        LinearLayout ll_price_2 = (LinearLayout) findViewById(R.id.ll_price_2);
        LinearLayout.LayoutParams lLp10 = (LinearLayout.LayoutParams)ll_price_2.getLayoutParams();
        lLp10.setMargins(tv_margin_left,tv_margin_top_13,tv_margin_left,tv_margin_bottom_25);
        ll_price_2.setLayoutParams(lLp10);

        TextView iv_goods_price_2 = (TextView)findViewById(R.id.iv_goods_price_2);
        iv_goods_price_2.getPaint().setFlags(iv_goods_price_2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //添加中间横线
        iv_goods_price_2.getPaint().setTextSize(text_size_26);

        ImageView iv_miaosha_2 = (ImageView) findViewById(R.id.iv_miaosha_2);
        LinearLayout.LayoutParams lLp11 = (LinearLayout.LayoutParams)iv_miaosha_2.getLayoutParams();
        lLp11.width = img_miaosha_width;
        lLp11.height = img_miaosha_height;
        iv_miaosha_2.setLayoutParams(lLp11);

        TextView iv_goods_price_now_2 = (TextView)findViewById(R.id.iv_goods_price_now_2);
        iv_goods_price_now_2.getPaint().setTextSize(text_size_32);

        // Same square panel as the first card, reusing depot_width.
        LinearLayout ll_no_depot_2 = (LinearLayout) findViewById(R.id.ll_no_depot_2);
        RelativeLayout.LayoutParams rLp4 = (RelativeLayout.LayoutParams) ll_no_depot_2.getLayoutParams();
        rLp4.width = depot_width;
        rLp4.height = depot_width;
        ll_no_depot_2.setLayoutParams(rLp4);

        TextView tv_no_depot_2 = (TextView) findViewById(R.id.tv_no_depot_2);
        tv_no_depot_2.getPaint().setTextSize(text_size_24);

    }

}
