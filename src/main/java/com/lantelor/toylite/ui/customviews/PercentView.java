/*
 * Draws a circular progress indicator. A full ring is drawn in the background color, then an arc
 * in the progress color proportional to progress/max, starting at the top and running clockwise,
 * then the whole-number percentage as centred text. All geometry is recomputed from the view's
 * current size in every onDraw, so the setters only store values and post a redraw, which works
 * from any thread.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lantelor.toylite.R;

public class PercentView extends View {

    /**
     * Denominator for both the arc sweep and the percentage; at 100 the progress value itself is
     * the percentage.
     */
    private int max = 100;//最大进度  
    private int progress;//当前进度  
    private int roundColor;//外圆背景颜色  
    private int roundProgressColor;//外圆进度条颜色  
    private int textColor;//字体颜色  
    private float roundWidth;//外圆宽度  
    private float textSize;//字体大小
    /**
     * Both center fields are recomputed in every onDraw from the view size and hold nothing useful
     * before the first draw.
     */
    private int mXCenter;//中心点坐标
    private int mYCenter;//中心点坐标
    private Paint paint;

    public PercentView(Context context) {
        super(context);
        init(context);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Default colors come from app color resources; setColor can replace all three later.
     */
    private void init(Context context) {
        roundColor = context.getResources().getColor(R.color.c_ffffff);
        roundProgressColor = context.getResources().getColor(R.color.c_1b66ff);
        textColor = context.getResources().getColor(R.color.c_1b66ff);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        /*
         * 画最外层的大圆环
         */
        mXCenter = getWidth() / 2; //获取圆心的x坐标
        mYCenter = getHeight() / 2;
        // The ring is a quarter of half the width thick, and the radius subtracts half of that so
        // the centred stroke stays inside the width: for width 200, mXCenter is 100, roundWidth
        // 25, radius (int)(100 - 12.5) = 87, so the stroke spans 74.5 to 99.5. Only the width sets
        // the size; the height only moves the center.
        roundWidth = mXCenter / 4;  
        int radius = (int) (mXCenter - roundWidth / 2); //圆环的半径
        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿 
        canvas.drawCircle(mXCenter, mYCenter, radius, paint); //画出圆环


        /*
         * 画进度百分比
         */
        if (progress > 0) {
            // The bounds are the square around the ring's circle, so the arc lies exactly over the
            // background ring.
            RectF oval = new RectF();
            oval.left = (mXCenter - radius);              //左上角的x
            oval.top = (mYCenter - radius);                //左上角的y
            oval.right = radius * 2 + (mXCenter - radius );   //右下角的x
            oval.bottom = radius * 2 + (mYCenter - radius );   //右下角的y

            paint.setColor(roundProgressColor);                            //设置进度的颜色
            paint.setStrokeWidth(roundWidth);

            // Start angle -90 is twelve o'clock and a positive sweep runs clockwise, so progress
            // 30 of 100 sweeps 108 degrees.
            canvas.drawArc(oval, -90, ((float) progress / max) * 360, false, paint);  //根据进度画圆弧

            canvas.drawArc(oval, -90, ((float) progress / max) * 360, false, paint);  //根据进度画圆弧
        }


        /*
         * 画进度百分比文字
         */
        paint.setStrokeWidth(0);        
        paint.setColor(textColor);    
        // Integer four fifths of the radius, e.g. 69 for radius 87.
        paint.setTextSize(radius*4 / 5);
        paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体  
        int percent = (int) (((float) progress / max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0 
        float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间  
        // Horizontal centring uses the measured width; the baseline is lowered by a quarter of
        // that width, so the vertical placement depends on the text length.
        canvas.drawText(percent + "%", mXCenter - textWidth / 2, mYCenter + textWidth/4, paint); //画出进度百分比  

    }

    /**
     * 设置进度的各种颜色
     * @param roundColor
     *          外圆颜色
     * @param roundProgressColor
     *          外圆进度条颜色
     * @param textColor
     *          字体颜色
     */
    public void setColor(int roundColor, int roundProgressColor, int textColor) {
        this.roundColor = roundColor;
        this.roundProgressColor = roundProgressColor;
        this.textColor = textColor;
        postInvalidate();
    }

    /**
     * 设置进度，不超过最大进度时刷新界面
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public void setProgress(int progress) {
        // Progress is stored even above max, but only values up to max post a redraw; an over-max
        // value still appears on any later redraw, as a full ring and a percentage above 100.
        this.progress = progress;
        if (progress <= max) {
            postInvalidate();
        }

    }

}
