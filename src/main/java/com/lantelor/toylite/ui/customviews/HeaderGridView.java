/*
 * Adds full-width header rows to a GridView by wrapping the real adapter. HeaderAdapter puts
 * headers.size() × numColumns cells in front of the wrapped items, shows each header in the first
 * cell of its row with invisible spacers in the rest, and maps later positions back by subtracting
 * that count. Each header sits in a FullWidthLayout so it measures at the grid's inner width.
 * addHeaderView re-wraps or notifies, and onMeasure notifies again when the column count changes,
 * because that shifts every position.
 */
package com.lantelor.toylite.ui.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views that span the whole width. Each header takes one grid row: the first
 * cell holds the header (measured at full width), the other cells of that row are empty spacers.
 */
public class HeaderGridView extends GridView {

    /**
     * Kept in the order added; a container's index is its header row.
     */
    private final List<FrameLayout> headers = new ArrayList<>();
    /**
     * Null while there are no headers; the grid then holds the caller's adapter directly.
     */
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        headers.add(container);
        // An existing wrapper only needs a refresh. A plain adapter is set again so that
        // setAdapter wraps it now that there is a header. With no adapter yet, wrapping happens
        // when one is set.
        if (headerAdapter != null) {
            headerAdapter.notifyChanged();
        } else if (getAdapter() != null) {
            setAdapter(getAdapter());
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Stops the old wrapper from listening to the old adapter, so it does not keep forwarding
        // changes after it is replaced.
        if (headerAdapter != null && headerAdapter.adapter != null) {
            headerAdapter.adapter.unregisterDataSetObserver(headerAdapter);
        }
        if (headers.isEmpty()) {
            headerAdapter = null;
            super.setAdapter(adapter);
        } else {
            headerAdapter = new HeaderAdapter(adapter);
            // Before the first measure the column count may be below 1, so 1 is used until
            // onMeasure learns the real value.
            headerAdapter.numColumns = Math.max(1, getNumColumns());
            super.setAdapter(headerAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure has resolved the real column count. With one header, going from 1 to 3
        // columns moves the first item from position 1 to 3, so the grid must be notified.
        if (headerAdapter != null && getNumColumns() > 0 && getNumColumns() != headerAdapter.numColumns) {
            headerAdapter.numColumns = getNumColumns();
            headerAdapter.notifyChanged();
        }
    }

    /**
     * Measures its child at the grid's full inner width instead of the column width.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its padding. Before the grid is measured this is not
            // positive, and the parent's spec is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Both the adapter given to GridView and an observer of the wrapped adapter. Changes from the
     * wrapped adapter are passed on through its own observable, which the grid registers with.
     */
    private class HeaderAdapter extends DataSetObserver implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final android.database.DataSetObservable observable = new android.database.DataSetObservable();
        int numColumns = 1;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(this);
            }
        }

        void notifyChanged() {
            observable.notifyChanged();
        }

        @Override
        public void onChanged() {
            observable.notifyChanged();
        }

        @Override
        public void onInvalidated() {
            observable.notifyInvalidated();
        }

        /**
         * With 2 headers and 3 columns, the first 6 positions are header cells.
         */
        private int headerCells() {
            return headers.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            int p = position - headerCells();
            // Header cells have no item, so null is returned for them.
            return p < 0 || adapter == null ? null : adapter.getItem(p);
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCells();
            return p < 0 || adapter == null ? -1 : adapter.getItemId(p);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are disabled; see isEnabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerCells();
            // Header cells return false, so they cannot be selected or clicked as items.
            return p >= 0 && adapter != null && adapter.isEnabled(p);
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerCells();
            // Header cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, a negative type that AbsListView
            // does not recycle, so header and spacer views are never passed back as convertView
            // for items.
            return p < 0 || adapter == null ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(p);
        }

        @Override
        public int getViewTypeCount() {
            // Counts only the wrapped adapter's types; the negative header type is not part of
            // this count.
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position - headerCells();
            if (p >= 0) {
                // Only reached when the adapter is not null, because getCount adds item positions
                // only then.
                return adapter.getView(p, convertView, parent);
            }
            // With 3 columns, position 4 is row 1, column 1: header 1's row gets a spacer in that
            // cell.
            FrameLayout header = headers.get(position / numColumns);
            if (position % numColumns == 0) {
                return header;
            }
            // 同一行其余格子: 与头部等高的空白
            View spacer = new View(parent.getContext());
            spacer.setVisibility(View.INVISIBLE);
            // Matches the header's height from its last layout; before the header is laid out this
            // is 0.
            spacer.setMinimumHeight(header.getHeight());
            return spacer;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // GridView registers here to hear about changes forwarded from the wrapped adapter and
            // from notifyChanged().
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
