/*
 * Resizes the children of a shop-shelf screen to the current screen before they are first
 * measured, scaling every size from a 750 by 1334 design grid. init reads the screen width and
 * height once at construction and derives per-unit factors. onMeasure then calls initLayout, which
 * looks up child views by id and overwrites their layout params, margins and paint text sizes
 * before LinearLayout measures as usual. onLayout sets once after the first layout pass that
 * reports changed bounds, and from then on onMeasure skips initLayout. All sizes come from fields
 * fixed in init, so repeated runs produce the same values.
 */
package com.lantelor.toylite.ui.customviews.layout;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;

public class MallShelfLinearLayout extends LinearLayout {

    /**
     * Kept from construction for the dp conversions made in initLayout.
     */
    private Context context;

    /**
     * False until onLayout reports changed bounds; while it is false, every measure pass reapplies
     * initLayout.
     */
    private boolean once;

    /**
     * Screen size in pixels, read once in init; a later rotation or resize is not picked up by
     * this view.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Pixels per design unit; a 1080 by 1920 screen gives 1080/750 = 1.44 and 1920/1334 ≈ 1.439.
     */
    private float per_width = 0;
    private float per_height = 0;
    /**
     * Pixel size of one dp as returned by DensityUtil.dip_to_px.
     */
    private float per_dp_to_px = 0;

    /**
     * Each of the three constructors ends in init, so the screen values exist before the first
     * measure pass.
     */
    public MallShelfLinearLayout(Context context) {
        super(context);

        init(context);
    }

    public MallShelfLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MallShelfLinearLayout(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes must be in place before super.onMeasure so that LinearLayout measures the
        // children with the new params in this same pass.
        if(!once){
            //首次布局完成前，按屏幕尺寸调整子控件
            initLayout();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a layout that reports changed bounds sets the flag, so initLayout keeps running on
        // measure passes until that happens.
        if(changed){
            once=true;
        }
    }

    private void init(Context context){
        this.context = context;

        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);

        LogUtil.record(Constants.TAG, "screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);

        // The float cast keeps the fraction; plain integer division of 1080 by 750 would give 1.
        per_width = (float) screenWidth / 750;
        per_height = (float) screenHeight / 1334;

        LogUtil.record(Constants.TAG, "per_width:" + per_width + ", per_height:" + per_height);

        per_dp_to_px = DensityUtil.dip_to_px(context, 1);
    }

    /**
     * Each id must resolve to a descendant whose params match the cast type, LinearLayout or
     * RelativeLayout params depending on its parent; a missing id makes findViewById return null
     * and the next call on it throws.
     */
    private void initLayout(){

        //商城标题图片
        ImageView iv_shelf_title = (ImageView) findViewById(R.id.iv_shelf_title);

        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) iv_shelf_title.getLayoutParams();

        // Full-width title at a 750:100 ratio: a 1080 px wide screen gives (int)(1080*100/750) =
        // 144 px high.
        int title_pic_width = screenWidth;
        int title_pic_height = (int) ((title_pic_width * 100f / 750));

        lLp.width = title_pic_width;
        lLp.height = title_pic_height;

        iv_shelf_title.setLayoutParams(lLp);

        //商城文创图区域
        ImageView iv_writings_pic = (ImageView) findViewById(R.id.iv_writings_pic);

        LinearLayout.LayoutParams lLp1 = (LinearLayout.LayoutParams) iv_writings_pic.getLayoutParams();

        // Leaves 24 dp of horizontal space and keeps the 702:346 ratio of the picture, so the
        // height follows the reduced width.
        int writings_pic_width = screenWidth - DensityUtil.dip2px(context, 24);
        int writings_pic_height = (int) ((writings_pic_width * 346f / 702));

        lLp1.width = writings_pic_width;
        lLp1.height = writings_pic_height;

        iv_writings_pic.setLayoutParams(lLp1);

        //商城文创标题
        TextView tv_writings_title = (TextView) findViewById(R.id.tv_writings_title);

        // Text sizes scale with screen height over 1334 and are set in pixels on the TextView's
        // paint; 1920 px high gives 34*1920/1334 ≈ 48.9 px.
        float text_size_34 = (float) (screenHeight * 34f / 1334);
        tv_writings_title.getPaint().setTextSize(text_size_34);

        //商城文创副标题
        float text_size_28 = (float) (screenHeight * 28f / 1334);
        TextView tv_writings_subtitle = (TextView) findViewById(R.id.tv_writings_subtitle);
        tv_writings_subtitle.getPaint().setTextSize(text_size_28);

        //文创标签
        float text_size_22 = (float) (screenHeight * 22f / 1334);
        TextView tv_writings_label_1 = (TextView) findViewById(R.id.tv_writings_label_1);
        TextView tv_writings_label_2 = (TextView) findViewById(R.id.tv_writings_label_2);
        TextView tv_writings_label_3 = (TextView) findViewById(R.id.tv_writings_label_3);

        tv_writings_label_1.getPaint().setTextSize(text_size_22);
        tv_writings_label_2.getPaint().setTextSize(text_size_22);
        tv_writings_label_3.getPaint().setTextSize(text_size_22);

        TextView tv_writings_grateful = (TextView) findViewById(R.id.tv_writings_grateful);
        TextView tv_writings_discuss = (TextView) findViewById(R.id.tv_writings_discuss);

        tv_writings_grateful.getPaint().setTextSize(text_size_22);
        tv_writings_discuss.getPaint().setTextSize(text_size_22);

        //文创商品图片
        ImageView iv_goods1_pic = (ImageView) findViewById(R.id.iv_goods1_pic);

        // Square product pictures are sized from screen height, not width: 1920 px high gives
        // (int)(1920*315/1334) = 453 px on each side.
        int goods_pic_width =  (int)(screenHeight * 315.0 / 1334);
        int goods_pic_height = goods_pic_width;

        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams)iv_goods1_pic.getLayoutParams();

        rLp.width = goods_pic_width;
        rLp.height = goods_pic_height;

        iv_goods1_pic.setLayoutParams(rLp);

        ImageView iv_goods2_pic = (ImageView) findViewById(R.id.iv_goods2_pic);

        RelativeLayout.LayoutParams rLp1 = (RelativeLayout.LayoutParams)iv_goods2_pic.getLayoutParams();

        rLp1.width = goods_pic_width;
        rLp1.height = goods_pic_height;

        iv_goods2_pic.setLayoutParams(rLp1);

        //文创商品名
        TextView tv_goods1_name = (TextView) findViewById(R.id.tv_goods1_name);
        TextView tv_goods2_name = (TextView) findViewById(R.id.tv_goods2_name);

        tv_goods1_name.getPaint().setTextSize(text_size_28);
        tv_goods2_name.getPaint().setTextSize(text_size_28);

        RelativeLayout rl_goods1 = (RelativeLayout) findViewById(R.id.rl_goods1);
        LinearLayout.LayoutParams lLp2 = (LinearLayout.LayoutParams) rl_goods1.getLayoutParams();

        // Truncated to whole pixels: 1920 px high gives 18 px on top and 35 px below; both values
        // are reused for the flash-sale price rows further down.
        int tv_margin_top_13 = (int)(screenHeight * 13f / 1334);
        int tv_margin_bottom_25 = (int)(screenHeight * 25f / 1334);

        lLp2.setMargins(0, tv_margin_top_13, 0, tv_margin_bottom_25);

        rl_goods1.setLayoutParams(lLp2);

        RelativeLayout rl_goods2 = (RelativeLayout) findViewById(R.id.rl_goods2);
        LinearLayout.LayoutParams lLp3 = (LinearLayout.LayoutParams) rl_goods2.getLayoutParams();

        lLp3.setMargins(0, tv_margin_top_13, 0, tv_margin_bottom_25);

        rl_goods2.setLayoutParams(lLp3);

        //文创商品价格
        TextView tv_goods1_price_now = (TextView) findViewById(R.id.tv_goods1_price_now);
        TextView tv_goods2_price_now = (TextView) findViewById(R.id.tv_goods2_price_now);

        tv_goods1_price_now.getPaint().setTextSize(text_size_28);
        tv_goods2_price_now.getPaint().setTextSize(text_size_28);

        //商品原价与点赞数
        float text_size_26 = (float) (screenHeight * 26f / 1334);

        TextView tv_goods1_price = (TextView) findViewById(R.id.tv_goods1_price);
        TextView tv_goods2_price = (TextView) findViewById(R.id.tv_goods2_price);

        // Strike-through is added to the existing flags rather than replacing the whole flag set.
        tv_goods1_price.getPaint().setFlags(tv_goods1_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_goods2_price.getPaint().setFlags(tv_goods2_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        tv_goods1_price.getPaint().setTextSize(text_size_26);
        tv_goods2_price.getPaint().setTextSize(text_size_26);

        TextView tv_goods1_like = (TextView) findViewById(R.id.tv_goods1_like);
        TextView tv_goods2_like = (TextView) findViewById(R.id.tv_goods2_like);

        tv_goods1_like.getPaint().setTextSize(text_size_26);
        tv_goods2_like.getPaint().setTextSize(text_size_26);

        //商城外链图片
        ImageView iv_links_pic = (ImageView) findViewById(R.id.iv_links_pic);

        LinearLayout.LayoutParams lLp4 = (LinearLayout.LayoutParams) iv_links_pic.getLayoutParams();

        lLp4.width = screenWidth;

        // Full-width picture at 750:388; a 1080 px wide screen gives (int)558.72 = 558 px high.
        int links_img_height = (int)(screenWidth * 388f /750);

        lLp4.height = links_img_height;

        iv_links_pic.setLayoutParams(lLp4);

        //练习本商城限时抢购标题区域-----------------------------------------------------------------
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        LinearLayout.LayoutParams lLp5 = (LinearLayout.LayoutParams) rl_title.getLayoutParams();
        lLp5.width = screenWidth;
        // The title row and the banner picture inside it get the same 750:120 height, so the
        // picture fills the row; 1080 wide gives 172 px.
        lLp5.height = (int)(screenWidth * 120f / 750);

        rl_title.setLayoutParams(lLp5);

        //商城限时抢购图
        ImageView iv_pic = (ImageView) findViewById(R.id.iv_banner_pic);
        RelativeLayout.LayoutParams rLp2 = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        rLp2.width = screenWidth;
        rLp2.height = (int)(screenWidth * 120f / 750);

        iv_pic.setLayoutParams(rLp2);

        //距离倒计时结束时间
        ImageView iv_limit_time_pic = (ImageView) findViewById(R.id.iv_limit_time_pic);
        LinearLayout.LayoutParams lLp6 = (LinearLayout.LayoutParams) iv_limit_time_pic.getLayoutParams();

        lLp6.width = screenWidth;
        // A 750:60 strip across the full width; 1080 wide gives 86 px.
        lLp6.height = (int)(screenWidth * 60f / 750);
        iv_limit_time_pic.setLayoutParams(lLp6);


        //限时抢购商品1、2区域
        int img_width = (int)(screenHeight * 315.0 / 1334);

        LinearLayout ll_goods1 = (LinearLayout) findViewById(R.id.ll_limit_goods1);
        LinearLayout.LayoutParams lLp7 = (LinearLayout.LayoutParams) ll_goods1.getLayoutParams();

        // Two goods columns: the first takes half the width and the second one pixel less, so 1080
        // gives 540 and 539, and an odd 1081 gives 540 and 539 as well.
        int ll_goods_width = screenWidth / 2;

        lLp7.width = ll_goods_width;
        lLp7.height = LayoutParams.WRAP_CONTENT;

        ll_goods1.setLayoutParams(lLp7);

        RelativeLayout rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        LinearLayout.LayoutParams lLp8 = (LinearLayout.LayoutParams) rl_1.getLayoutParams();

        // The picture container is exactly as tall as the square picture, so the picture fills its
        // height.
        int rl_height = img_width;

        lLp8.width = ll_goods_width;
        lLp8.height = rl_height;

        rl_1.setLayoutParams(lLp8);

        //限时抢购图1
        ImageView iv_goods_pic_1 = (ImageView) findViewById(R.id.iv_goods_pic_1);

        RelativeLayout.LayoutParams rLp3 = (RelativeLayout.LayoutParams) iv_goods_pic_1.getLayoutParams();
        rLp3.width = img_width;
        rLp3.height = img_width;

        iv_goods_pic_1.setLayoutParams(rLp3);

        //限时抢购商品1名
        TextView iv_goods_name_1 = (TextView) findViewById(R.id.iv_goods_name_1);

        LinearLayout.LayoutParams lLp9 = (LinearLayout.LayoutParams) iv_goods_name_1.getLayoutParams();

        // Side margins scale with width (1080 wide gives 43 px) while the top margin is a fixed 9
        // dp converted through DensityUtil.
        int tv_margin_left = (int)(screenWidth * 30f /750);
        int margin_top_3 = (int)DensityUtil.dip_to_px(context, 9);

        lLp9.setMargins(tv_margin_left, margin_top_3, tv_margin_left, 0);

        iv_goods_name_1.setLayoutParams(lLp9);
        iv_goods_name_1.getPaint().setTextSize(text_size_28);

        //限时抢购商品1价格区域
        LinearLayout ll_price_1 = (LinearLayout) findViewById(R.id.ll_price_1);

        LinearLayout.LayoutParams lLp10 = (LinearLayout.LayoutParams)ll_price_1.getLayoutParams();
        // Reuses the shelf's height-based top and bottom margins with the width-based side
        // margins.
        lLp10.setMargins(tv_margin_left, tv_margin_top_13, tv_margin_left, tv_margin_bottom_25);

        ll_price_1.setLayoutParams(lLp10);

        TextView iv_goods_price_1 = (TextView) findViewById(R.id.iv_goods_price_1);
        // Cast to int, so this size is truncated to whole pixels (1920 px high gives 34), unlike
        // the float sizes used elsewhere.
        int text_size_24 = (int)(screenHeight * 24f / 1334);
        iv_goods_price_1.getPaint().setTextSize(text_size_24);

        TextView iv_goods_price_now_1 = (TextView) findViewById(R.id.iv_goods_price_now_1);
        float text_size_30 = (float) (screenHeight * 30f / 1334);
        iv_goods_price_now_1.getPaint().setTextSize(text_size_30);

        //限时抢购商品1库存区域
        LinearLayout ll_no_depot_1 = (LinearLayout) findViewById(R.id.ll_no_depot_1);

        RelativeLayout.LayoutParams rLp4 = (RelativeLayout.LayoutParams) ll_no_depot_1.getLayoutParams();
        // Square stock overlay of 150 design units: a 1080 px wide screen gives 216 px on each
        // side, shared by both goods cells.
        int depot_width = (int)(screenWidth * 150f / 750);
        rLp4.width = depot_width;
        rLp4.height = depot_width;

        ll_no_depot_1.setLayoutParams(rLp4);

        TextView tv_no_depot_1 = (TextView) findViewById(R.id.tv_no_depot_1);

        tv_no_depot_1.getPaint().setTextSize(text_size_24);

        //限时抢购商品2区域
        LinearLayout ll_goods2 = (LinearLayout) findViewById(R.id.ll_limit_goods2);
        LinearLayout.LayoutParams lLp11 = (LinearLayout.LayoutParams) ll_goods2.getLayoutParams();

        // Matches the one-pixel-narrower second column computed above, for both the column and its
        // picture container.
        lLp11.width = ll_goods_width - 1;
        lLp11.height = LayoutParams.WRAP_CONTENT;

        ll_goods2.setLayoutParams(lLp11);

        RelativeLayout rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        LinearLayout.LayoutParams lLp12 = (LinearLayout.LayoutParams) rl_2.getLayoutParams();

        lLp12.width = ll_goods_width - 1;
        lLp12.height = rl_height;

        rl_2.setLayoutParams(lLp12);

        //限时抢购商品2图
        ImageView iv_goods_pic_2 = (ImageView) findViewById(R.id.iv_goods_pic_2);

        RelativeLayout.LayoutParams rLp5 = (RelativeLayout.LayoutParams) iv_goods_pic_2.getLayoutParams();
        rLp5.width = img_width;
        rLp5.height = img_width;

        iv_goods_pic_2.setLayoutParams(rLp5);

        //限时抢购商品2名
        TextView iv_goods_name_2 = (TextView) findViewById(R.id.iv_goods_name_2);

        LinearLayout.LayoutParams lLp13 = (LinearLayout.LayoutParams) iv_goods_name_2.getLayoutParams();

        lLp13.setMargins(tv_margin_left, margin_top_3, tv_margin_left, 0);

        iv_goods_name_2.setLayoutParams(lLp13);
        iv_goods_name_2.getPaint().setTextSize(text_size_28);

        //限时抢购商品2价格区域
        LinearLayout ll_price_2 = (LinearLayout) findViewById(R.id.ll_price_2);
        LinearLayout.LayoutParams lLp14 = (LinearLayout.LayoutParams)ll_price_2.getLayoutParams();
        lLp14.setMargins(tv_margin_left, tv_margin_top_13, tv_margin_left, tv_margin_bottom_25);

        ll_price_2.setLayoutParams(lLp14);

        TextView iv_goods_price_2 = (TextView) findViewById(R.id.iv_goods_price_2);
        iv_goods_price_2.getPaint().setTextSize(text_size_24);

        TextView iv_goods_price_now_2 = (TextView) findViewById(R.id.iv_goods_price_now_2);
        iv_goods_price_now_2.getPaint().setTextSize(text_size_30);

        //限时抢购商品2库存区域
        LinearLayout ll_no_depot_2 = (LinearLayout) findViewById(R.id.ll_no_depot_2);

        RelativeLayout.LayoutParams rLp6 = (RelativeLayout.LayoutParams) ll_no_depot_2.getLayoutParams();
        rLp6.width = depot_width;
        rLp6.height = depot_width;

        ll_no_depot_2.setLayoutParams(rLp6);

        TextView tv_no_depot_2 = (TextView) findViewById(R.id.tv_no_depot_2);

        tv_no_depot_2.getPaint().setTextSize(text_size_24);

        //品牌优惠券区域
        ImageView iv_coupon_banner_pic = (ImageView) findViewById(R.id.iv_coupon_banner_pic);
        LinearLayout.LayoutParams lLp15 = (LinearLayout.LayoutParams) iv_coupon_banner_pic.getLayoutParams();
        lLp15.width = screenWidth;
        // Banner width is the full screen width while its height scales with screen height; 1920
        // px high gives 100 px.
        int coupon_banner_height = (int)(screenHeight * 70f / 1334);
        lLp15.height = coupon_banner_height;

        iv_coupon_banner_pic.setLayoutParams(lLp15);

        //品牌优惠券
        img_width = (int)(screenWidth * 224f / 750);
        // Coupons keep a 224:150 ratio: 1080 wide gives 322 by (int)(322*150/224) = 215 px.
        int img_height = (int)(img_width * 150f / 224);

        ImageView iv_coupon_1 = (ImageView) findViewById(R.id.iv_coupon_1);
        LinearLayout.LayoutParams lLp16 = (LinearLayout.LayoutParams) iv_coupon_1.getLayoutParams();
        lLp16.width = img_width;
        lLp16.height = img_height;

        iv_coupon_1.setLayoutParams(lLp16);

        ImageView iv_coupon_2 = (ImageView) findViewById(R.id.iv_coupon_2);
        LinearLayout.LayoutParams lLp17 = (LinearLayout.LayoutParams) iv_coupon_2.getLayoutParams();
        lLp17.width = img_width;
        lLp17.height = img_height;

        // Only the middle coupon gets side margins, so the row spans 3*322 + 2*21 = 1008 px on a
        // 1080 px screen.
        int margin = (int)(screenWidth * 15f / 750);
        lLp17.setMargins(margin, 0, margin, 0);
        iv_coupon_2.setLayoutParams(lLp17);

        ImageView iv_coupon_3 = (ImageView) findViewById(R.id.iv_coupon_3);
        LinearLayout.LayoutParams lLp18 = (LinearLayout.LayoutParams) iv_coupon_3.getLayoutParams();
        lLp18.width = img_width;
        lLp18.height = img_height;

        iv_coupon_3.setLayoutParams(lLp18);

    }
}
