/*
 * A ListView that adds a pull-down refresh header and a load-more footer around the adapter's
 * rows. Touch moves go through handlePull, which turns finger distance into header top padding and
 * one of four states; releasing past the header height fires the listener. Reaching the footer
 * while idle fires the same listener through load. Both paths set isLoading, so the caller must
 * end them with onLoadComplete and report the page with setResultSize, which picks the one footer
 * view shown. Scroll callbacks also track whether the list sits at its top and report changes.
 */
package com.lantelor.customviews;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView。
 * 头部(pull_to_refresh_header)在setRefreshEnable(false)时移除，尾部(listview_footer)在setLoadEnable(false)时移除。
 * 下拉松开和滑到底部都通过OnPullDownLoadListener通知，onLoadComplete结束加载状态。
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	// 下拉状态
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部下移距离之比
	private static final int RATIO = 3;

	private View header;
	private ImageView arrow;
	private ProgressBar refreshing;
	private TextView tip;
	private TextView lastUpdate;
	/**
	 * Natural height of the header, measured in init. A top padding of -headerHeight hides the
	 * header completely, and 0 shows it fully.
	 */
	private int headerHeight;

	private View footer;
	private View llFooter;
	private ProgressBar loading;
	private TextView more;
	private TextView loadFull;
	private TextView noData;
	private TextView noConnectInternet;

	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	private boolean headerAdded;
	private boolean footerAdded;
	private boolean isLoading;
	private boolean isLoadFull;
	private int pageSize = 10;
	/**
	 * Header state. It moves between DONE, PULL and RELEASE while dragging, becomes REFRESHING on
	 * release past the header height, and goes back to DONE in onLoadComplete.
	 */
	private int state = DONE;
	/**
	 * True once the current gesture has a start point taken while the first visible item was the
	 * header.
	 */
	private boolean isRecord;
	private float startY;
	/**
	 * Latest first visible position from onScroll; position 0 is the header while it is added.
	 */
	private int firstVisibleItem;
	// 1: 列表在顶部, 0: 不在顶部
	private int topState = 1;

	private OnPullDownLoadListener onPullDownLoadListener;
	private OnScrollTopStateListener onScrollTopStateListener;

	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		// Measured with an unspecified size so the height is known before the list lays out. The
		// padding then hides the header by shifting it up by its own height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		refreshHeaderByState();

		footer = inflater.inflate(R.layout.listview_footer, this, false);
		llFooter = footer.findViewById(R.id.ll_footer);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		more = (TextView) footer.findViewById(R.id.more);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		noConnectInternet = (TextView) footer.findViewById(R.id.no_connect_internet);
		footer.setOnClickListener(this);
		// The footer starts with only the spinner visible until setResultSize picks another view.
		showFooter(loading);

		// Added as non-selectable, so header and footer rows are not treated as item clicks;
		// footer taps reach onClick instead.
		addHeaderView(header, null, false);
		headerAdded = true;
		addFooterView(footer, null, false);
		footerAdded = true;
		setOnScrollListener(this);
	}

	public void setOnPullDownLoadListener(OnPullDownLoadListener onPullDownLoadListener) {
		this.onPullDownLoadListener = onPullDownLoadListener;
	}

	public void setOnScrollTopStateListener(OnScrollTopStateListener onScrollTopStateListener) {
		this.onScrollTopStateListener = onScrollTopStateListener;
	}

	/**
	 * 是否可以下拉刷新(否则移除头部)
	 */
	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// headerAdded stops the header from being removed or added twice when the same value is
		// set again.
		if (!enable && headerAdded) {
			removeHeaderView(header);
			headerAdded = false;
		} else if (enable && !headerAdded) {
			addHeaderView(header, null, false);
			headerAdded = true;
		}
	}

	/**
	 * 是否可以加载更多(否则移除尾部)
	 */
	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
		// Same guard as for the header. While the footer is removed, onScrollStateChanged never
		// auto-loads.
		if (!enable && footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		} else if (enable && !footerAdded) {
			addFooterView(footer, null, false);
			footerAdded = true;
		}
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
		// Passing false only clears the flag and leaves the footer views as they are.
		if (loading) {
			showFooter(this.loading);
		}
	}

	public void setFooterVisibility(int visibility) {
		llFooter.setVisibility(visibility);
	}

	/**
	 * 加载(或下拉刷新)结束
	 */
	public void onLoadComplete() {
		isLoading = false;
		// Only the spinner is hidden; setResultSize decides which footer text appears next.
		loading.setVisibility(View.GONE);
		// After a pull refresh, this stamps the current time in the header and returns the header
		// to DONE, which hides it again.
		if (state == REFRESHING) {
			lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
					DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis())));
			state = DONE;
			refreshHeaderByState();
		}
	}

	/**
	 * 本次加载到的条数: -1 没有网络, 0 没有数据, 小于pageSize 已全部加载, 否则还有更多
	 */
	public void setResultSize(int resultSize) {
		// Example with pageSize 10. -1 shows the no-connection view and keeps auto-load on. 0
		// shows noData if the list has no rows, or loadFull otherwise. 7 shows loadFull. 10 or
		// more shows more. Setting isLoadFull to true stops onScrollStateChanged from loading.
		llFooter.setVisibility(View.VISIBLE);
		if (resultSize < 0) {
			isLoadFull = false;
			showFooter(noConnectInternet);
		} else if (resultSize == 0) {
			isLoadFull = true;
			showFooter(getDataCount() == 0 ? noData : loadFull);
		} else if (resultSize < pageSize) {
			isLoadFull = true;
			showFooter(loadFull);
		} else {
			isLoadFull = false;
			showFooter(more);
		}
	}

	private int getDataCount() {
		ListAdapter adapter = getAdapter();
		// With a header or footer added, getAdapter returns a wrapper whose count includes them.
		// For example, 5 rows plus a header and a footer gives 7 - 1 - 1 = 5.
		return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void showFooter(View shown) {
		// Exactly one of the five footer views is made visible; passing any other view hides all
		// five.
		View[] views = {loading, more, loadFull, noData, noConnectInternet};
		for (View v : views) {
			v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
		}
	}

	private void load() {
		// isLoading is set before notifying, so scrolls or taps during the load cannot start
		// another one.
		isLoading = true;
		showFooter(loading);
		if (onPullDownLoadListener != null) {
			onPullDownLoadListener.onPullDownLoad();
		}
	}

	@Override
	public void onClick(View v) {
		// 点击“加载更多”或“网络不给力，点击重试”
		if (!isLoading && (more.getVisibility() == View.VISIBLE || noConnectInternet.getVisibility() == View.VISIBLE)) {
			load();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checks only when scrolling stops, and only if loading is enabled, no load is running and
		// the list is not yet full.
		if (!loadEnable || !footerAdded || isLoading || isLoadFull || scrollState != SCROLL_STATE_IDLE) {
			return;
		}
		// getPositionForView gives INVALID_POSITION when the footer is not attached. Otherwise a
		// load starts once the last visible position reaches the footer.
		int footerPosition = getPositionForView(footer);
		if (footerPosition != INVALID_POSITION && getLastVisiblePosition() >= footerPosition) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// At top means position 0 is first and its top edge is not above the list's top padding,
		// or the list has no children. Listeners hear only changes.
		int top = (firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop())) ? 1 : 0;
		if (top != topState) {
			topState = top;
			if (onScrollTopStateListener != null) {
				onScrollTopStateListener.onScrollTopState(top);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling runs before super, so the list still scrolls normally with the same
		// events.
		if (refreshEnable && headerAdded) {
			handlePull(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void handlePull(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture starts recording only when the header is the first visible item.
				if (firstVisibleItem == 0) {
					isRecord = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list reaches the top during a drag, the start point is taken from this
				// move instead.
				if (!isRecord && firstVisibleItem == 0) {
					isRecord = true;
					startY = ev.getY();
				}
				// No dragging while a refresh or a footer load is running.
				if (!isRecord || state == REFRESHING || isLoading) {
					break;
				}
				// Example with headerHeight 80. A finger 150 px down gives space 50, PULL and
				// padding -30, so the header is partly shown. 300 px gives space 100, RELEASE and
				// padding 20. Moving back above the start gives DONE and hides the header.
				int space = (int) ((ev.getY() - startY) / RATIO);
				int old = state;
				if (space <= 0) {
					state = DONE;
				} else if (space > headerHeight) {
					state = RELEASE;
				} else {
					state = PULL;
				}
				setHeaderPadding(state == DONE ? -headerHeight : space - headerHeight);
				// The padding follows every move, but the arrow and text change only when the
				// state changes.
				if (old != state) {
					refreshHeaderByState();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecord = false;
				// Releasing past the header height starts the refresh, and releasing short of it
				// folds the header. DONE needs nothing.
				if (state == RELEASE) {
					state = REFRESHING;
					refreshHeaderByState();
					// Blocks further pulls and footer loads until onLoadComplete.
					isLoading = true;
					if (onPullDownLoadListener != null) {
						onPullDownLoadListener.onPullDownLoad();
					}
				} else if (state == PULL) {
					state = DONE;
					refreshHeaderByState();
				}
				break;
		}
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	private void refreshHeaderByState() {
		// PULL and RELEASE only turn the arrow and change the text. They rely on DONE having shown
		// the arrow and tip and hidden the spinner. REFRESHING pins the header fully open.
		switch (state) {
			case DONE:
				setHeaderPadding(-headerHeight);
				arrow.setRotation(0);
				arrow.setVisibility(View.VISIBLE);
				refreshing.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
				tip.setText(R.string.pull_to_refresh);
				break;
			case PULL:
				arrow.setRotation(0);
				tip.setText(R.string.pull_to_refresh);
				break;
			case RELEASE:
				arrow.setRotation(180);
				tip.setText(R.string.release_to_refresh);
				break;
			case REFRESHING:
				setHeaderPadding(0);
				arrow.setVisibility(View.GONE);
				refreshing.setVisibility(View.VISIBLE);
				tip.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * 下拉松开或滑到底部时加载
	 */
	public interface OnPullDownLoadListener {
		/**
		 * The same callback serves a pull refresh and a footer load; the list does not say which
		 * one fired it.
		 */
		void onPullDownLoad();
	}

	/**
	 * 列表是否在顶部: 1 在顶部, 0 不在
	 */
	public interface OnScrollTopStateListener {
		/**
		 * Receives 1 when the list reaches its top and 0 when it leaves; calls happen only on
		 * changes.
		 */
		void onScrollTopState(int state);
	}
}
