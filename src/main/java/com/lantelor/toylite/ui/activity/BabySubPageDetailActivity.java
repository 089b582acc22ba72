/*
 * Lists the videos (type 1) or games (type 2) of one category (tag), both read from the intent, in
 * a paged list. On load, items cached in CacheData for the tag are shown at once, then the first
 * page is requested through HttpAsync on a shared thread pool. Each reply reaches
 * onHttpAsyncCallBack, which appends the items, tells the list how many rows came back and
 * advances page. Swipe-to-refresh resets page to 1 and fetches again, a pull at the list bottom
 * fetches the next page, and timeouts offer a retry dialog. onDestroy clears shared download state
 * held by DownloadVideoHelper.
 */
package com.lantelor.toylite.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.ListViewVideoGameItemsAdapter;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class BabySubPageDetailActivity extends BaseActivity implements OnHttpAsyncCallBackListener,
        View.OnClickListener, PullableListView.OnPullDownLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in initVariables and cleared in onDestroy only while it still refers to this object, so
     * a newer instance that has replaced it stays registered.
     */
    public static BabySubPageDetailActivity instance = null;

    private SwipeRefreshLayout swipeLayout;
    private PullableListView lstv = null;

    private ImageView iv_back;

    private LinearLayout ll_bg, ll_title_bg;
    private ImageView iv_title;

    private ImageView iv_icon;

    /**
     * tag picks the category and its resources, type picks videos (1) or games (2); both default
     * to 1, but become 0 when the intent has extras lacking these keys, and then no request is
     * sent and no resources are set.
     */
    private int tag = 1, type = 1;
    /**
     * page is the next page to request, starting at 1 and raised after each successful reply; each
     * request asks for pagesize items.
     */
    private int page = 1, pagesize = 20;

    /**
     * True once the first screen was filled from CacheData; retry() then skips the timeout dialog
     * for page 1 because cached items are already visible.
     */
    private boolean is_get_from_cache = false;

    /**
     * Both lists are handed to the adapter by reference, so they are changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    private List<GameItem> gameItems = new ArrayList<>();
    private ListViewVideoGameItemsAdapter itemsAdapter = null;

    @Override
    protected void initLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_baby_sub_page_detail);
    }

    @Override
    protected void initVariables() {
        getExtras();
        instance = this;
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        lstv = (PullableListView) findViewById(R.id.lstv);

        ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
        ll_title_bg = (LinearLayout) findViewById(R.id.ll_title_bg);
        iv_title = (ImageView) findViewById(R.id.iv_title);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Replies are converted at two items per row in onHttpAsyncCallBack, so the list is given
        // half the request size: 20 items per request make 10 rows.
        lstv.setPageSize(pagesize / 2);
        // Top refresh comes from swipeLayout's onRefresh; the list only reports bottom loads to
        // onPullDownLoad.
        lstv.setRefreshEnable(false);
        lstv.setOnPullDownLoadListener(this);

        iv_back.setOnClickListener(this);

        // The adapter takes tag and type at construction, so getExtras must already have run in
        // initVariables.
        itemsAdapter = new ListViewVideoGameItemsAdapter(this, tag,type, videoItems, gameItems);
        lstv.setAdapter(itemsAdapter);

        set_com_res();
    }

    @Override
    protected void loadData() {
        getData();
    }

    /**
     * Cached items for the tag are shown first so the list is not empty while the request runs,
     * then reload is always called. An empty cache leaves the lists and is_get_from_cache
     * unchanged. page is still 1 here, so the first successful reply clears the cached items and
     * replaces them with the server's.
     */
    private void getData() {

        if (1 == type) {
            List<VideoItem> videos = CacheData.getInstance().get_videos(tag);
            if (!videos.isEmpty()) {
                videoItems.clear();
                videoItems.addAll(videos);
                is_get_from_cache = true;
            }
        } else if (2 == type) {
            List<GameItem> games = CacheData.getInstance().get_games(tag);
            if (!games.isEmpty()) {
                gameItems.clear();
                gameItems.addAll(games);
                is_get_from_cache = true;
            }
        }

        itemsAdapter.notifyDataSetChanged();

        reload();
    }

    /**
     * Sends the request code, tag, page and page size as strings on the shared executor; the reply
     * comes back with params[0] the code, params[1] the result and params[2] the item list.
     */
    private void getVideos() {
        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(listenerForPage(page));
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.GET_VIDEO_LIST_BY_TAG), String.valueOf(tag), String.valueOf(page), String.valueOf(pagesize));
    }

    private void getGames() {
        HttpAsync async = new HttpAsync(this);
        async.addOnHttpAsyncCallBackListener(listenerForPage(page));
        async.executeOnExecutor(ThreadPoolUtil.executorService, String.valueOf(HttpAsync.GET_GAME_LIST_BY_TAG), String.valueOf(tag), String.valueOf(page), String.valueOf(pagesize));
    }

    /**
     * Captures the page number current when the request is sent. Example: page 3 is in flight, the
     * user swipes to refresh so page becomes 1, and the late page-3 reply is ignored instead of
     * being appended to the fresh list.
     */
    private OnHttpAsyncCallBackListener listenerForPage(final int req_page) {
        return new OnHttpAsyncCallBackListener() {
            @Override
            public void onHttpAsyncCallBack(Object... params) {
                // a reply for a page that is no longer current (after a refresh) is dropped
                if (req_page == page)
                    BabySubPageDetailActivity.this.onHttpAsyncCallBack(params);
            }
        };
    }

    /**
     * Same reading as on the category page; missing keys inside present extras give 0 for tag and
     * type.
     */
    private void getExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                tag = data.getInt("tag");
                type = data.getInt("type");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onHttpAsyncCallBack(Object... params) {
        // Code and result arrive as strings and are parsed here; Integer.parseInt throws
        // NumberFormatException on a non-numeric value.
        int request_code = Integer.parseInt((String) params[0]);
        int rst = Integer.parseInt((String) params[1]);
        switch (request_code) {
            case HttpAsync.GET_VIDEO_LIST_BY_TAG:
                // Both loading indicators are stopped before the result is checked, so a failed
                // request does not leave a spinner running.
                lstv.onLoadComplete();
                swipeLayout.setRefreshing(false);
                switch (rst) {
                    case 1:
                        // A reply for page 1 means a first load or a refresh, so earlier items,
                        // cached ones included, are dropped before the new ones are appended.
                        if (1 == page) {
                            videoItems.clear();
                            swipeLayout.setRefreshing(false);
                        }

                        List<VideoItem> items = (List<VideoItem>) params[2];

                        if (items != null && !items.isEmpty()) {
                            videoItems.addAll(items);

                            // two items per list row
                            int count=items.size();
                            int size;
                            // Rounds up: 7 items give 7/2 = 3 plus 1 for the odd item, so 4 rows;
                            // 20 items give exactly 10 rows.
                            if(count%2==0)
                                size=count/2;
                            else
                                size=(count/2)+1;

                            lstv.setResultSize(size);
                        } else {//已拉完数据
                            lstv.setResultSize(0);
                        }

                        itemsAdapter.notifyDataSetChanged();

                        // page advances even when the reply was empty, so a later pull asks for
                        // the page after it.
                        page++;
                        break;
                    case -1://请求超时
                        retry();
                        break;
                    // Handled the same way as a timeout, with the retry dialog.
                    case -1004:
                        retry();
                        break;
                    case -2://JSON异常
                        UIHelper.showJsonException(this);
                        break;
                }
                break;
            // Same handling as the video branch, applied to gameItems.
            case HttpAsync.GET_GAME_LIST_BY_TAG:
                lstv.onLoadComplete();
                swipeLayout.setRefreshing(false);
                switch (rst) {
                    case 1:
                        if (1 == page) {
                            gameItems.clear();
                            swipeLayout.setRefreshing(false);
                        }

                        List<GameItem> items = (List<GameItem>) params[2];

                        if (items != null && !items.isEmpty()) {
                            gameItems.addAll(items);

                            int count=items.size();
                            int size;
                            if(count%2==0)
                                size=count/2;
                            else
                                size=(count/2)+1;

                            lstv.setResultSize(size);
                        } else {//已拉完数据
                            lstv.setResultSize(0);
                        }

                        itemsAdapter.notifyDataSetChanged();

                        page++;
                        break;
                    case -1://请求超时
                        retry();
                        break;
                    case -1004:
                        retry();
                        break;
                    case -2://JSON异常
                        UIHelper.showJsonException(this);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page first makes the next reply replace the list instead of appending, and
        // makes listenerForPage drop replies still pending for older pages.
        page = 1;
        reload();
    }

    @Override
    public void onPullDownLoad() {
        // reload asks for page, which already points past the last page received.
        lstv.setLoading(true);
        reload();
    }

    private void retry() {
        // no dialog when the first page is already shown from cache
        if (1 != page || !is_get_from_cache) {
            // Retry calls reload with page unchanged, so the same page is asked for again; Cancel
            // only closes the dialog, and setCancelable(false) makes the user pick one of the two.
            AlertDialog.Builder builder = DialogHelp.getConfirmDialog(this, "请求超时，加载数据失败！", "重试",
                    "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reload();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * With no network (getNetState returns 0) it shows a notice, passes -1 to the list and stops
     * the swipe spinner without sending anything; otherwise it fetches the current page for the
     * type, and sends nothing for a type other than 1 or 2.
     */
    private void reload() {
        if (CheckNetStateUtil.getNetState(this) == 0) {
            UIHelper.showNotInternet(this);
            lstv.setResultSize(-1);
            swipeLayout.setRefreshing(false);
            return;
        }

        if (1 == type)
            getVideos();
        else if (2 == type)
            getGames();
    }

    /**
     * Backgrounds and icon follow the tag, and the title image follows both tag and type: type 1
     * gets one image, every other type the other. Tags outside 1 to 5 keep the layout's own
     * resources.
     */
    private void set_com_res() {
        switch (tag) {
            case 1:
                ll_bg.setBackgroundResource(R.drawable.children_red_bg);
                ll_title_bg.setBackgroundResource(R.drawable.children_red_title_bg);


                if (1 == type)
                    iv_title.setImageResource(R.drawable.children_red_title_donghua);
                else
                    iv_title.setImageResource(R.drawable.children_orange_title_game);

                iv_icon.setBackgroundResource(R.drawable.children_red_title_didi);
                break;
            case 2:
                ll_bg.setBackgroundResource(R.drawable.children_green_bg);
                ll_title_bg.setBackgroundResource(R.drawable.children_green_title_bg);

                if (1 == type)
                    iv_title.setImageResource(R.drawable.children_green_title_donghua);
                else
                    iv_title.setImageResource(R.drawable.children_green_title_game);

                iv_icon.setBackgroundResource(R.drawable.children_green_xiongmao);
                break;
            case 3:
                ll_bg.setBackgroundResource(R.drawable.children_orange_bg);
                ll_title_bg.setBackgroundResource(R.drawable.children_orange_title_bg);
                if (1 == type)
                    iv_title.setImageResource(R.drawable.children_donghuachildren_orange_title_donghua);
                else
                    iv_title.setImageResource(R.drawable.children_game_orange);

                iv_icon.setBackgroundResource(R.drawable.children_orange_tuzi);
                break;
            case 4:
                ll_bg.setBackgroundResource(R.drawable.children_blue_bg);
                ll_title_bg.setBackgroundResource(R.drawable.children_blue_title_bg);

                if (1 == type)
                    iv_title.setImageResource(R.drawable.children_blue_title_donghua);
                else
                    iv_title.setImageResource(R.drawable.children_blue_title_game);

                iv_icon.setBackgroundResource(R.drawable.children_blue_doudou);
                break;
            case 5:
                ll_bg.setBackgroundResource(R.drawable.children_yellow_bg);
                ll_title_bg.setBackgroundResource(R.drawable.children_yellow_title_bg);

                if (1 == type)
                    iv_title.setImageResource(R.drawable.children_yellow_xiaodonghua);
                else
                    iv_title.setImageResource(R.drawable.children_yellow_littlegame);

                iv_icon.setBackgroundResource(R.drawable.children_yellow_monkey);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MusicUtil.playBg(this);

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Unlike the category page, this screen has no jump flag, so every user leave pauses the
        // music.
        MusicUtil.pauseBg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (instance == this)
            instance = null;

        // The three static collections in DownloadVideoHelper are shared across instances and
        // emptied each time this screen is destroyed, so the next list opened starts with them
        // empty.
        DownloadVideoHelper.v_more_download.clear();
        DownloadVideoHelper.v_more_percentview.clear();
        DownloadVideoHelper.v_see.clear();
    }
}
