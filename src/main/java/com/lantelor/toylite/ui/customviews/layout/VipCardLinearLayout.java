/*
 * Sizes a card area and places its text views from the screen size before the first measure,
 * scaling from a 750 by 1334 design grid. init computes the card width and height once; onMeasure
 * applies them and the text margins in initLayout before LinearLayout measures, until onLayout
 * reports changed bounds and sets once, after which initLayout is skipped.
 */
package com.lantelor.toylite.ui.customviews.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class VipCardLinearLayout extends LinearLayout {

    private Context context;

    private boolean once;

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Card size: screen width less 40 dp, at 670:300; if that leaves 960 px the height is
     * (int)(960*300/670) = 429.
     */
    private int img_width = 0;
    private int img_height = 0;

    public VipCardLinearLayout(Context context) {
        super(context);

        init(context);
    }

    public VipCardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VipCardLinearLayout(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!once){
            //首次布局完成前，按屏幕尺寸调整子控件
            initLayout();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(changed){
            once=true;
        }
    }

    private void init(Context context){
        this.context = context;

        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);

        img_width = screenWidth - DensityUtil.dip2px(context, 40);
        img_height = (int) (img_width * 300. / 670);
    }

    private void initLayout(){

        // Each id must resolve to a descendant with the cast params type; a missing id makes
        // findViewById return null and the next call throws.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);

        LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) rl.getLayoutParams();

        lLp.width = img_width;
        lLp.height = img_height;

        rl.setLayoutParams(lLp);

        TextView tv_price = (TextView) findViewById(R.id.tv_price);

        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) tv_price.getLayoutParams();

        // Vertical margins scale with screen height and horizontal ones with width; 1080 by 1920
        // gives 83 px and 60 px here.
        int margin_58_px = (int)(screenHeight * 58. / 1334);
        int margin_42_px = (int)(screenWidth * 42. / 750);

        rLp.setMargins(0, margin_58_px, margin_42_px, 0);

        tv_price.setLayoutParams(rLp);

        TextView tv_give = (TextView) findViewById(R.id.tv_give_to_friend);

        RelativeLayout.LayoutParams rLp1 = (RelativeLayout.LayoutParams) tv_give.getLayoutParams();

        // Bottom margin shared by the give and activation labels: 71 px on a 1920 px high screen.
        int margin_50_px = (int)(screenHeight * 50. / 1334);

        rLp1.setMargins(0, 0, margin_42_px, margin_50_px);

        tv_give.setLayoutParams(rLp1);

        TextView tv_activation = (TextView) findViewById(R.id.tv_activation);

        RelativeLayout.LayoutParams rLp2 = (RelativeLayout.LayoutParams) tv_activation.getLayoutParams();

        int margin_40_px = (int)(screenWidth * 40. / 750);

        rLp2.setMargins(0, 0, margin_40_px, margin_50_px);

        tv_activation.setLayoutParams(rLp2);

        TextView tv_num = (TextView) findViewById(R.id.tv_num);

        RelativeLayout.LayoutParams rLp3 = (RelativeLayout.LayoutParams) tv_num.getLayoutParams();

        // The bottom margin is negative: 1920 px high gives -(int)14.39 = -14 px.
        rLp3.setMargins(margin_42_px, 0, 0, - (int)(screenHeight * 10. / 1334));

        tv_num.setLayoutParams(rLp3);

        TextView tv_activated = (TextView) findViewById(R.id.tv_activated);

        RelativeLayout.LayoutParams rLp4 = (RelativeLayout.LayoutParams) tv_activated.getLayoutParams();

        int margin_60_px = (int)(screenHeight * 60. / 1334);

        rLp4.setMargins(0, 0, margin_42_px, margin_60_px);

        tv_activated.setLayoutParams(rLp4);
    }
}
