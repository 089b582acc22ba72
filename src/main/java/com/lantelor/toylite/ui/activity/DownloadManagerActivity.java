/*
 * Lists the video downloads kept by VideoConfig and lets the user download, pause, delete or
 * select them in bulk. One list, dVideos, holds the unfinished entries first and then the finished
 * ones. SwipeVideoAdapter binds that list, so list position N is dVideos.get(N). Edit mode is
 * toggled by setEdit, which slides every visible row right to reveal its checkbox and shows the
 * select-all header and the action footer. Bulk actions read the checkboxes of the rows that are
 * laid out, map each to dVideos through getFirstVisiblePosition, and then leave edit mode. The
 * static instance lets outside code, such as the adapter, reach refreshVideoListView and
 * check_is_all_sel while this screen is alive.
 */
package com.lantelor.toylite.ui.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.SwipeVideoAdapter;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.VideoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set in initVariables and cleared in onDestroy, so it is non-null only while this screen
     * exists.
     */
    public static DownloadManagerActivity instance = null;
    private ImageView back;
    private SwipeVideoAdapter swipeVideoAdapter = null;
    private List<VideoConfig.DVideo> dVideos = new ArrayList<VideoConfig.DVideo>();
    /** Keys (id_num) of the ticked rows, so a row bound again, or a new adapter, keeps its tick. */
    public final Set<String> sel_keys = new HashSet<String>();
    private View ll_lstv_header;
    private LinearLayout ll_delete;
    private CheckBox cb_all_select;
    private Button btn_all_download;
    private Button btn_all_pause;
    private TextView tv_edit;
    private LinearLayout ll_footer;
    private LinearLayout ll_nodata;
    /**
     * True means the screen is not yet in edit mode and the next setEdit enters it. The adapter
     * receives this same value through its constructor and setHasEdit.
     */
    private boolean isHasEdit = true;//是否为编辑状态
    private ListView lstv_video;

    //定义屏幕宽度，listView的item宽度
    private int screenWidth = 0;
    /**
     * Screen width minus 10dp. For example, on a 1080px screen where 10dp is 30px, this is 1050.
     */
    private int lstv_item_width = 0;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_ffffff);
        setContentView(R.layout.activity_download_manager);
    }

    @Override
    protected void initVariables() {
        instance = DownloadManagerActivity.this;

        screenWidth = DensityUtil.getScreenWidth(DownloadManagerActivity.this);
        lstv_item_width = screenWidth - DensityUtil.dip2px(DownloadManagerActivity.this, 10);
    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        ll_lstv_header = findViewById(R.id.ll_lstv_header);
        cb_all_select = (CheckBox) findViewById(R.id.cb_all_select);
        ll_delete = (LinearLayout) findViewById(R.id.ll_del);
        ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
        btn_all_download = (Button) findViewById(R.id.btn_all_download);
        btn_all_pause = (Button) findViewById(R.id.btn_all_stop);
        //默认都隐藏
        ll_lstv_header.setVisibility(View.GONE);
        ll_footer.setVisibility(View.GONE);

        lstv_video = (ListView) findViewById(R.id.lstv_video);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        ll_nodata.setVisibility(View.GONE);
        initVideoListView();

        back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        cb_all_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        btn_all_download.setOnClickListener(this);
        btn_all_pause.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Rebuilds dVideos from VideoConfig and attaches a fresh adapter that gets the current edit
     * flag. It puts unfinished downloads before finished ones, so adapter positions follow that
     * order.
     */
    private void initVideoListView(){
        //清空原来的数据
        dVideos.clear();

        //未下载完成的
        List<VideoConfig.DVideo> downloading = VideoConfig.getInstance().getDownloading(DownloadManagerActivity.this);
        //下载完成
        List<VideoConfig.DVideo> download = VideoConfig.getInstance().getDownload();

        LogUtil.record(Constants.TAG, "downloading size:" + downloading.size());
        LogUtil.record(Constants.TAG, "download size:" + download.size());

        if(null != downloading && !downloading.isEmpty()){
            dVideos.addAll(downloading);
        }
        if(null != download && !download.isEmpty()){
            dVideos.addAll(download);
        }

        LogUtil.record(Constants.TAG, "dVideo size:" + dVideos.size());

        // Shows the empty-state view only when both sources gave nothing.
        set_ll_nodata_visibility();

        swipeVideoAdapter = new SwipeVideoAdapter(DownloadManagerActivity.this, dVideos, isHasEdit);
        lstv_video.setAdapter(swipeVideoAdapter);
    }

    /**
     * Shows ll_nodata when dVideos is empty and hides it otherwise. Call it after every change to
     * dVideos.
     */
    private void set_ll_nodata_visibility() {
        //都没有下载记录
        if (dVideos.isEmpty()) {
            ll_nodata.setVisibility(View.VISIBLE);
        }else{
            ll_nodata.setVisibility(View.GONE);
        }
    }

    /**
     * 提供给SwipeVideoAdapter刷新使用
     */
    public void refreshVideoListView(){
        initVideoListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears DownloadVideoHelper's static collections, which are keyed to this screen's row
        // views, so they do not outlive it.
        if (!DownloadVideoHelper.v_download_progress.isEmpty()) {
            DownloadVideoHelper.v_download_progress.clear();
        }
        if (!DownloadVideoHelper.v_download_circle_pro.isEmpty()) {
            DownloadVideoHelper.v_download_circle_pro.clear();
        }
        // Clears the static reference, so other code sees null once the screen is destroyed.
        instance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_edit:
                setEdit();
                break;
            // Each bulk action below runs on the current selection and then calls setEdit, which
            // returns the screen to normal mode.
            case R.id.btn_all_download:
                download_or_pause_sel_video(1);
                setEdit();
                break;
            case R.id.btn_all_stop:
                download_or_pause_sel_video(2);
                setEdit();
                break;
            case R.id.cb_all_select:
                // Updates sel_keys and the visible row checkboxes first, then syncs the header box
                // and the adapter's select-all flag to the same value.
                sel_all_or_cancel(cb_all_select.isChecked());
                set_all_sel_state(cb_all_select.isChecked());
                break;
            case R.id.ll_del://删除记录
                delete_download();
                setEdit();
                break;
        }
    }

    /**
     * Deletes each checked visible row through DownloadVideoHelper, saves VideoConfig once, then
     * reloads dVideos in place. The existing adapter only needs notifyDataSetChanged. If no box
     * was ticked, nothing is deleted and a message dialog asks for at least one selection.
     */
    private void delete_download() {
        //被删除的记录
        int del_count = 0;
        for (int i = 0; i < lstv_video.getChildCount(); i++) {
            View convertView = lstv_video.getChildAt(i);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            if(cb.isChecked()){
                del_count++;

                // A child index i is relative to the first visible row. For example, if the list
                // is scrolled so position 5 is at the top, child 2 is dVideos.get(7).
                VideoConfig.DVideo dVideo = dVideos.get(lstv_video.getFirstVisiblePosition() + i);
                DownloadVideoHelper.delete(DownloadManagerActivity.this, dVideo.getTag(), dVideo.getId(), dVideo.getNum());
            }
        }
        VideoConfig.getInstance().save();

        dVideos.clear();

        //未下载完成的
        List<VideoConfig.DVideo> downloading = VideoConfig.getInstance().getDownloading(DownloadManagerActivity.this);
        //下载完成
        List<VideoConfig.DVideo> download = VideoConfig.getInstance().getDownload();

        if(null != downloading && !downloading.isEmpty()){
            dVideos.addAll(downloading);
        }
        if(null != download && !download.isEmpty()){
            dVideos.addAll(download);
        }
        set_ll_nodata_visibility();

        swipeVideoAdapter.notifyDataSetChanged();

        if (0 == del_count) {
            DialogHelp.getMessageDialog(DownloadManagerActivity.this, "至少选中一条记录删除！", null).show();
        }
    }

    /**
     * type 1 means download all and type 2 means stop all. Only entries whose getType() is 1 are
     * touched. Download-all toggles only those with flag 1, and stop-all toggles only those with
     * flag -1, through the adapter's shared download/pause method. That method gets the row's icon
     * so it can update it.
     */
    private void download_or_pause_sel_video(int type) {
        //先遍历所有选中的项目
        for (int i = 0; i < lstv_video.getChildCount(); i++) {
            View convertView = lstv_video.getChildAt(i);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            ImageView iv_download_pause = (ImageView) convertView.findViewById(R.id.iv_download_or_stop);

            if(cb.isChecked()){
                //当前选中的视频
                VideoConfig.DVideo dVideo = dVideos.get(lstv_video.getFirstVisiblePosition() + i);

                if(1 == dVideo.getType()){
                    //全部下载
                    if (1 == type) {
                        if(1 == dVideo.getFlag()){
                            //下载
                            swipeVideoAdapter.download_or_pause_video(dVideo, iv_download_pause);
                        }
                    } else if (2 == type) {//全部停止
                        if(-1 == dVideo.getFlag()){
                            //暂停
                            swipeVideoAdapter.download_or_pause_video(dVideo, iv_download_pause);
                        }
                    }
                }
            }
        }
    }

    //编辑与完成
    private void setEdit(){
        // Runs before isHasEdit flips, so the animation direction and header visibility follow the
        // old value.
        videoLstvTransX();

        //编辑
        if (isHasEdit) {
            tv_edit.setText("完成");
            isHasEdit = false;
        }
        //完成
        else {
            tv_edit.setText("编辑");
            isHasEdit = true;
        }
        swipeVideoAdapter.setHasEdit(isHasEdit);
    }

    /**
     * When isHasEdit is true (entering edit mode), each visible row's body slides from 0 to 40dp
     * and its checkbox slides from -40dp to 0 over 300ms, and the header and footer appear.
     * Otherwise the moves run in reverse and both bars are hidden. Only rows that are laid out now
     * are animated.
     */
    private void videoLstvTransX(){
        ValueAnimator ll_item_animator;
        ValueAnimator ll_cb_animator;
        //edit所占宽度
        int lstv_item_transX = DensityUtil.dip2px(DownloadManagerActivity.this, 40);
        for (int i = 0; i < lstv_video.getChildCount(); i++) {
            View convertView = lstv_video.getChildAt(i);
            final View ll_item = convertView.findViewById(R.id.ll_bg);
            final View cb = convertView.findViewById(R.id.cb);

            //编辑为完成
            if (isHasEdit) {
                ll_item_animator = ValueAnimator.ofFloat(0, lstv_item_transX);
                ll_cb_animator = ValueAnimator.ofFloat(-lstv_item_transX, 0);
            }
            else {
                ll_item_animator = ValueAnimator.ofFloat(lstv_item_transX, 0);
                ll_cb_animator = ValueAnimator.ofFloat(0, -lstv_item_transX);
            }
            ll_item_animator.setTarget(ll_item);
            ll_cb_animator.setTarget(cb);

            ll_item_animator.setDuration(300).start();
            ll_cb_animator.setDuration(300).start();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_item.getLayoutParams();

            ll_item_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    ll_item.setTranslationX(animatedValue);
                }
            });

            ll_cb_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    cb.setTranslationX(animatedValue);
                }
            });
        }

        if (isHasEdit) {
            ll_lstv_header.setVisibility(View.VISIBLE);
            ll_footer.setVisibility(View.VISIBLE);
        }
        else {
            ll_lstv_header.setVisibility(View.GONE);
            ll_footer.setVisibility(View.GONE);
        }
    }

    /**
     * 检查是否全选
     */
    public void check_is_all_sel() {
        boolean is_all_sel = true;
        for (int i = 0; i < lstv_video.getChildCount(); i++) {
            View convertView = lstv_video.getChildAt(i);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            if(!cb.isChecked()){
                is_all_sel = false;
                break;
            }
        }
        set_all_sel_state(is_all_sel);
    }

    /**
     * 设置全选/全不选按钮
     * @param isChecked 是否全选
     */
    private void set_all_sel_state(boolean isChecked) {
        // Keeps the header checkbox and the adapter's select-all flag equal. Both branches write
        // the same value that was passed in.
        if (isChecked) {
            cb_all_select.setChecked(isChecked);
            swipeVideoAdapter.setIs_sel_all(true);
        }else{
            cb_all_select.setChecked(isChecked);
            swipeVideoAdapter.setIs_sel_all(false);
        }
    }

    /**
     * 全选或全不选
     * @param isChecked 是否选中
     */
    public void sel_all_or_cancel(boolean isChecked) {
        // Rebuilds the selection from scratch. Every entry's key is id_num, for example id 7 and
        // num 2 give "7_2". This covers rows that are off screen, while the loop below only ticks
        // rows that exist now.
        sel_keys.clear();
        if (isChecked) {
            for (VideoConfig.DVideo dv : dVideos) {
                sel_keys.add(dv.getId() + "_" + dv.getNum());
            }
        }
        for (int i = 0; i < lstv_video.getChildCount(); i++) {
            View convertView = lstv_video.getChildAt(i);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            //全选按钮与listView联动
            cb.setChecked(isChecked);
        }
    }

}
