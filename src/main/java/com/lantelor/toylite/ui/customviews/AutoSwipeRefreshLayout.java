package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that can start a refresh from code: autoRefresh() shows the spinner and calls
 * the OnRefreshListener, as a pull by the user would (setRefreshing(true) alone does not call it).
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener listener;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.listener = listener;
    }

    /**
     * 自动刷新(布局完成后显示刷新动画并回调onRefresh)
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (isRefreshing()) {
                    return;
                }
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }
}
