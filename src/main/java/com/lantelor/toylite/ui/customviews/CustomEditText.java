/*
 * EditText that reports taps on its left or right compound drawable to listeners. On ACTION_UP it
 * checks the right drawable first, then the left, by comparing the touch x with the drawable's
 * bounds width measured from that edge. A hit calls the listener and returns true without the
 * normal EditText handling. Other events, and ups that hit neither drawable, go to super.
 */
package com.lantelor.toylite.ui.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class CustomEditText extends EditText {

    private DrawableLeftListener mLeftListener;
    private DrawableRightListener mRightListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Positions in the array returned by getCompoundDrawables, which is ordered left, top, right,
     * bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    // Determine if the point you click is in scope
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                //Check whether the right drawable was clicked
                if (null != mRightListener) {
                    Drawable drawableRight = this.getCompoundDrawables()[DRAWABLE_RIGHT];
                    // The hit zone is a strip at the right edge as wide as the drawable's bounds,
                    // ignoring padding: width 600 with a 48 wide icon accepts x from 552.
                    if (null != drawableRight && event.getX() >= (this.getWidth() - drawableRight.getBounds().width())) {
                        mRightListener.onDrawableRightClick(this);
                        break;
                    }
                }


                //Check whether the left drawable was clicked
                if (null != mLeftListener) {
                    Drawable drawableLeft = this.getCompoundDrawables()[DRAWABLE_LEFT];
                    // Mirrors the right check from x = 0: a 48 wide icon accepts x up to 48.
                    if (null != drawableLeft && event.getX() <= drawableLeft.getBounds().width()) {
                        mLeftListener.onDrawableLeftClick(this);
                        break;
                    }
                }

            // An ACTION_UP that hit no drawable falls through to here, so the text field still
            // handles it.
            default:
                flag = super.onTouchEvent(event);
        }
        return flag;
    }


    public DrawableLeftListener getmLeftListener() {
        return mLeftListener;
    }

    public void setmLeftListener(DrawableLeftListener mLeftListener) {
        this.mLeftListener = mLeftListener;
    }

    public DrawableRightListener getmRightListener() {
        return mRightListener;
    }

    /**
     * Passing null turns off the right drawable check, and the left one is checked alone.
     */
    public void setmRightListener(DrawableRightListener mRightListener) {
        this.mRightListener = mRightListener;
    }

    public interface DrawableLeftListener {
        public void onDrawableLeftClick(View view);
    }

    public interface DrawableRightListener {
        public void onDrawableRightClick(View view);
    }
}
