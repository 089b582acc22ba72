// Stand-in for SuperSwipeRefreshLayout (com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout): the support library's
// SwipeRefreshLayout does the pull and keeps the refreshing state; its spinner is kept invisible and the app's header
// view slides down above the list by the pull distance instead, reported to the OnPullRefreshListener.
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    /** The support library's spinner: its offset is the pull distance. */
    private final View spinner;
    /** Pull distance at which a release starts the refresh. */
    private final int triggerDistance;
    private FrameLayout headContainer;
    private int headerBackgroundColor;
    private boolean targetScrollWithLayout = true;
    private OnPullRefreshListener pullListener;
    private boolean dragging;
    private int lastDistance;
    private boolean lastEnable;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = getChildAt(0);
        spinner.setAlpha(0f);
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
        setDistanceToTriggerSync(triggerDistance);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullListener = listener;
    }

    public void setHeaderViewBackgroundColor(int color) {
        headerBackgroundColor = color;
        if (headContainer != null) {
            headContainer.setBackgroundColor(color);
        }
    }

    public void setHeaderView(View header) {
        if (headContainer == null) {
            headContainer = new FrameLayout(getContext());
            headContainer.setBackgroundColor(headerBackgroundColor);
            addView(headContainer);
        }
        headContainer.removeAllViews();
        if (header != null) {
            headContainer.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    /** Whether the list moves down with the header while pulled. */
    public void setTargetScrollWithLayout(boolean scroll) {
        targetScrollWithLayout = scroll;
        sync();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        sync();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && pullListener != null) {
            // released past the trigger: told at once (the support library tells its own listener only
            // when its spinner animation has been drawn to the end)
            pullListener.onRefresh();
        }
        int action = ev.getActionMasked();
        dragging = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        sync();
        return handled;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headContainer != null) {
            headContainer.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headContainer != null) {
            headContainer.layout(0, -headContainer.getMeasuredHeight(), r - l, 0);
        }
        sync();
    }

    /** Moves the header (and the list) by the pull distance and tells the listener of changes. */
    private void sync() {
        if (spinner == null) {
            return;     // still inside the support library's constructor
        }
        int distance = isRefreshing() ? triggerDistance
                : dragging ? Math.max(0, spinner.getTop() - mOriginalOffsetTop) : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headContainer) {
                child.setTranslationY(distance);
            } else if (child != spinner) {
                child.setTranslationY(targetScrollWithLayout ? distance : 0);
            }
        }
        if (distance != lastDistance) {
            lastDistance = distance;
            if (pullListener != null) {
                pullListener.onPullDistance(distance);
            }
        }
        boolean enable = distance >= triggerDistance;
        if (enable != lastEnable) {
            lastEnable = enable;
            if (pullListener != null) {
                pullListener.onPullEnable(enable);
            }
        }
    }
}
