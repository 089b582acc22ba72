/*
 * Carousel of up to six banner images with indicator dots. Only the two-argument constructor
 * inflates adview_layout, fills img and point and creates the Handler, which the other methods
 * use. Callers size the slides with setScreenSize, add slides with loadImg in index order, then
 * call startTimer, which advances one slide every five seconds and jumps back to the first slide
 * after the last. imgMove slides every image by one screen width at once. In onTouchEvent, swipes
 * call imgMove and taps open either a web page or a mall page, chosen by the current slide's data
 * string.
 */
package com.lantelor.toylite.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.AdWebActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;

import java.util.ArrayList;
import java.util.List;

public class AdView extends LinearLayout {

    /**
     * Sized to the six image and dot ids in the layout; loadImg ignores indexes above 5.
     */
    private ImageView[] img = new ImageView[6];
    private ImageView[] point = new ImageView[6];

    private final int timeOut = 5000;
    private Handler h;
    private Runnable r;

    /**
     * SCREEN_W is both the slide width and the distance each animation travels; it stays 0 until
     * setScreenSize.
     */
    private int SCREEN_W = 0, SCREEN_H = 0;
    private float x = 0, y = 0;

    /**
     * Index of the visible slide, kept between 0 and imgCount - 1; it also selects the highlighted
     * dot.
     */
    private int currentId = 0;

    /**
     * Set while an animation runs; imgMove, timer ticks and taps do nothing until the animated
     * value reaches full width.
     */
    private boolean isMoveing = false;

    private Context context;
    /**
     * Set to the highest loaded index plus one, so slides loaded out of order count skipped
     * indexes too.
     */
    private int imgCount = 0;
    /**
     * Appended in call order, not by index, so the tap lookup by currentId matches the right slide
     * only when slides are loaded as 0, 1, 2 and so on.
     */
    private List<String> idList = new ArrayList<>();

    private LayoutInflater mInflater;

    public AdView(Context context) {
        super(context);

        this.context = context;
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);

        View myView = mInflater.inflate(R.layout.adview_layout, null);
        this.addView(myView);

        int[] id0 = new int[]{R.id.img0, R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5,};
        int[] id1 = new int[]{R.id.point0, R.id.point1, R.id.point2, R.id.point3, R.id.point4, R.id.point5,};
        for (int i = 0; i < 6; i++) {
            img[i] = (ImageView) myView.findViewById(id0[i]);
            img[i].setScaleType(ImageView.ScaleType.FIT_XY);
            point[i] = (ImageView) myView.findViewById(id1[i]);
        }
        h = new Handler();
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public void setScreenSize(int w, int h) {
        SCREEN_W = w;
        SCREEN_H = h;

        // The multiply and divide are done in int before conversion, keeping the 750:268 ratio: w
        // = 1080 gives 289440 / 750 = 385, so imgh is 385.
        float scale = w * 268 / 750;
        int imgh = (int) Math.floor(scale);

        for (int i = 0; i < 6; i++) {
            ViewGroup.LayoutParams lp = img[i].getLayoutParams();//获取ImageView的布局参数
            lp.width = SCREEN_W;
            lp.height = imgh;

            img[i].setLayoutParams(lp);//重新加载布局
        }
    }

    public void loadImg(Context context, int index, int id, String pic, String data) {
        this.context = context;

        if (index > (img.length - 1)) return;
        img[index].setVisibility(VISIBLE);
        point[index].setVisibility(VISIBLE);
        // The image comes from the base URL plus the pic name; Glide shows default_writing while
        // loading and on error.
        String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn=" + pic;
        if (AppConfig.DEBUG)
            Log.v("yong", "adview pic url:" + url);
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_writing)
                .error(R.drawable.default_writing)
                .into(img[index]);
        imgCount = (index + 1);
        idList.add(data);
    }

    void setPoint() {
        // Both dot bitmaps are decoded on every call; all six dots are reset, then the dot at
        // currentId is marked.
        Bitmap n = BitmapFactory.decodeResource(getResources(), R.drawable.white_2);
        Bitmap y = BitmapFactory.decodeResource(getResources(), R.drawable.white);

        for (int i = 0; i < 6; i++) {
            point[i].setImageBitmap(n);
        }
        point[currentId].setImageBitmap(y);
    }

    /**
     * dire -1 shows the next slide by moving content left; any other value shows the previous one.
     * Nothing happens at either end, and currentId changes before the animation starts.
     */
    void imgMove(int dire, int time) {
        if (isMoveing) return;
        if (imgCount < 1) return;

        ValueAnimator animator = null;
        if (dire == -1) {
            if (currentId == (imgCount - 1)) return;
            animator = ValueAnimator.ofFloat(0, -SCREEN_W);
            currentId++;
        } else {
            if (currentId == 0) return;
            animator = ValueAnimator.ofFloat(0, SCREEN_W);
            currentId--;
        }
        isMoveing = true;

        // Snapshot of each slide's start offset. On slide two every offset is -W, so moving left
        // animates them to -2W. Index 0's initial 1 is always overwritten, since imgCount is at
        // least 1 here.
        final float[] posx = new float[]{1, 0, 0, 0, 0, 0};
        for (int i = 0; i < imgCount; i++) {
            posx[i] = img[i].getTranslationX();
        }

        animator.setDuration(time).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int i = 0; i < imgCount; i++) {
                    float offsetX = (float) animation.getAnimatedValue();
                    img[i].setTranslationX(posx[i] + offsetX);
                }

                // The final frame gives exactly ±SCREEN_W, which ends the move and refreshes the
                // dots.
                if (Math.abs((float) animation.getAnimatedValue()) >= SCREEN_W) {
                    isMoveing = false;
                    setPoint();
                }
            }
        });
    }

    public void startTimer() {
        // The runnable reposts itself every tick. While a move runs or no slide is loaded it only
        // waits another five seconds. On the last slide it resets every offset to 0 without
        // animation.
        r = new Runnable() {

            @Override
            public void run() {
                if (isMoveing || imgCount < 1) {
                    h.postDelayed(r, timeOut);
                    return;
                }

                if (currentId < (imgCount - 1)) {
                    imgMove(-1, 1000);
                } else {
                    currentId = 0;
                    for (int i = 0; i < imgCount; i++) {
                        img[i].setTranslationX(0);
                    }
                    setPoint();
                }
                h.postDelayed(r, timeOut);
            }
        };
        h.postDelayed(r, timeOut);
    }

    /**
     * Removes pending ticks; r is null until startTimer has been called.
     */
    public void stopTimer() {
        if (h != null && r != null)
            h.removeCallbacks(r);
    }

    void jumpToMall(int id) {
        Bundle data = new Bundle();
        data.putString("data", id + "");
        UIHelper.jump(context, MallWebActivity.class, data);
    }

    void jumpToWeb(String url) {
        Bundle data = new Bundle();
        data.putString("data", url + "");
        UIHelper.jump(context, AdWebActivity.class, data);
    }

    /**
     * ACTION_DOWN records x, and a MOVE more than 20 px from it starts one step, while further
     * MOVEs are ignored during the animation. ACTION_UP with no animation running counts as a tap
     * on the current slide. Returning true keeps the whole gesture on this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE:

                int dire = 0;
                if ((x - ev.getX()) > 20) dire = -1;        //move left
                else if ((x - ev.getX()) < -20) dire = 1;    //move right

                if (dire != 0) imgMove(dire, 1000);

                break;

            case MotionEvent.ACTION_DOWN:
                x = ev.getX();
                break;

            case MotionEvent.ACTION_UP:
                if (isMoveing || imgCount <= 0) break;

                Log.v("yong", "img " + currentId + " click");

                if (currentId < idList.size()) {
                    String data = idList.get(currentId);
                    // Data containing "http" opens AdWebActivity. Anything else is parsed as a
                    // mall id, and non-numeric text makes parseInt throw.
                    if (data.contains("http")) {
                        jumpToWeb(data);
                    } else {
                        jumpToMall(Integer.parseInt(data));
                    }
                }
                break;
        }
        return true;
    }
}
