/*
 * Lays out adapter items from left to right for the current scroll position. Gestures and the
 * Scroller only move nextX and request a layout. Each onLayout pass turns the gap between currentX
 * and nextX into a shift dx, drops children pushed past either edge, fills the uncovered space
 * from the adapter, and places the row starting at displayOffset. leftViewIndex and rightViewIndex
 * bracket the adapter positions on screen, and removedViews carries detached children to the next
 * getView call.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表: 只为可见的项创建子View，滑出屏幕的子View回收后交给adapter复用。
 * 拖动和快速滑动(fling)由GestureDetector和Scroller处理。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Adapter position just left of the first child; -1 means the first child is item 0, which
     * stops fillListLeft.
     */
    private int leftViewIndex = -1;
    /**
     * Adapter position the next child added on the right will show, one past the last child.
     */
    private int rightViewIndex = 0;
    private int currentX;
    /**
     * Scroll position asked for by a drag or the Scroller; onLayout clamps it to 0..maxX before
     * moving the children.
     */
    private int nextX;
    /**
     * Largest allowed scroll position; it stays Integer.MAX_VALUE until fillListRight has measured
     * the last item.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child; positionItems lays every child out from here.
     */
    private int displayOffset = 0;
    private boolean dataChanged = false;
    private final Queue<View> removedViews = new LinkedList<>();
    private Scroller scroller;
    private GestureDetector gesture;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data restarts the list at scroll position 0.
            reset();
            invalidate();
            requestLayout();
        }
    };

    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted from onLayout while the Scroller runs, so each message-loop turn runs another
            // layout and the fling advances a step per frame.
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling so the finger takes over at the current position.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls further into the
                // list.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving right scrolls back toward 0; the
                // fling is bounded to 0..maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    private void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        // 现有子View留给adapter复用
        for (int i = 0; i < getChildCount(); i++) {
            removedViews.offer(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        // Views from the old adapter are dropped, so the new adapter's getView never receives them
        // for reuse.
        removedViews.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Every event also reaches the gesture detector, even one a child consumed, so a drag that
        // starts on a clickable item still scrolls.
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // 数据变化后从当前位置重新填充
            int oldX = currentX;
            // reset sets nextX to 0, so the old position is saved and put back; with dx equal to
            // minus oldX, the refill starts at item 0 and adds items until they reach oldX plus
            // the view width.
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping also stops the fling, so reaching either end ends the animation instead of
        // posting more layouts.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is how far the children move: currentX 100 and nextX 130 give dx -30, shifting every
        // child 30 pixels left.
        int dx = currentX - nextX;
        // Removal runs first so scrolled-off views are already in removedViews when fillList asks
        // the adapter for new ones; positioning runs last because it places every child, new ones
        // included.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        if (!scroller.isFinished()) {
            post(requestLayoutRunnable);
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // A child without layout params gets its own width and the list's full height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // -1 appends on the right and 0 inserts on the left; true skips the layout request that
        // addView would make.
        addViewInLayout(child, viewPos, params, true);
        // WRAP_CONTENT width is measured unconstrained, so the child picks its own width.
        int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : params.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), params.height == ViewGroup.LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private void fillList(int dx) {
        // Edges come from the children's positions before the shift; both fill loops add dx when
        // testing them.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                // maxX is the scroll position where the last item's right edge meets the view's
                // right edge: at currentX 0, items totalling 500 pixels in a 300-pixel view give
                // 200, and a list narrower than the view gives 0.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // The new first child is this one, so the starting coordinate moves left by its width.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // Drops children whose shifted right edge is at or left of 0; displayOffset moves right by
        // each width so it still marks the first remaining child.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            // Stepping back means the dropped item is fetched again when it scrolls back in.
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // displayOffset still holds the first child's old position, so adding dx moves the
            // whole row; children are then placed edge to edge at the top, each at its measured
            // size.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }
}
