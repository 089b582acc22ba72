/*
 * Runs the goods-detail screen of MallWebActivity. It wires the contact and buy buttons, and it
 * drives an embedded VideoView with its own header, seek bar and play/pause controls. play() loads
 * a URL, sizes the player, flips the orientation, shows the player and calls continuePlay();
 * continuePlay(), pause() and stop() keep isPlaying, the play/pause icon and a one-second refresh
 * timer in step. Two Timers post to UIHandler: one updates progress and buffering while playing,
 * and the other hides the controls 3.5 s after they were last shown. currentPosition and duration
 * are shared by every callback, so playback resumes where it stopped and restarts from zero once
 * the end is reached.
 */
package com.lantelor.toylite.helper;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.CreateOrderActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.ui.activity.SettlementActivity;
import com.lantelor.toylite.utils.CheckNetStateUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One object serves as the click, touch, seek-bar and media-player listener, so every control
 * event is handled here against the same playback state.
 */
public class MallDetailWebHelper implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    private FrameLayout fl_header;
    private RelativeLayout rl_vv;//视频播放界面
    private VideoView vv;
    /**
     * Last URL passed to play(); a different URL resets the saved position and duration.
     */
    private String url = null;
    private ImageView iv_play_cancel;
    private TextView tv_video_title;

    private LinearLayout ll_controller;
    private SeekBar sb_progress;
    private TextView tv_play_time;
    private TextView tv_duration;
    private ImageView iv_play_or_pause;
    /**
     * Saved playback position in milliseconds; continuePlay() seeks here before starting, and
     * UIHandler and onStopTrackingTouch update it.
     */
    private int currentPosition = 0;
    /**
     * Clip length in milliseconds from VideoView.getDuration(); stays 0 until onPrepared runs for
     * the current URL.
     */
    private int duration = 0;
    /**
     * Progress-refresh timer; null when not running, so startTimer()/stopTimer() keep at most one
     * alive.
     */
    private Timer mTimer = null;
    private boolean isPlaying = false;
    private final int REFRESH_SEEKBAR = 999;
    private final int HIDE_HEADER_AND_FOOTER = 1000;
    /**
     * Orientation last requested through toggleScreen(), not a reading of the device's actual
     * orientation.
     */
    private boolean isPortrait = true;
    /**
     * Portrait player height, computed on the first play() only; 0 means not computed yet, and
     * toPortrait() restores this value.
     */
    private int vv_height = 0;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * creating this helper; the timer threads post through it so view changes happen on that
     * thread.
     */
    private UIHandler handler = new UIHandler();
    private Timer mTouchTimer = null;

    private LinearLayout ll_buy;

    private LinearLayout ll_contact_service;
    private LinearLayout ll_now_buy;

    private LinearLayout ll_play_header;

    private ImageView iv_stretch;
    private MallWebActivity activity;
    /**
     * The activity's layout must already be set: initView() looks views up by id and calls setters
     * on them at once.
     */
    public MallDetailWebHelper(MallWebActivity act) {
        this.activity = act;
        initView();
    }

    private void initView() {
        fl_header = (FrameLayout) activity.findViewById(R.id.fl_header);

        ll_buy = (LinearLayout) activity.findViewById(R.id.ll_buy);
        ll_contact_service = (LinearLayout) activity.findViewById(R.id.ll_contact_service);
        ll_now_buy = (LinearLayout) activity.findViewById(R.id.ll_now_buy);
        ll_contact_service.setOnClickListener(this);
        ll_now_buy.setOnClickListener(this);
        initVideoView();
    }

    private void initVideoView() {
        rl_vv = (RelativeLayout) activity.findViewById(R.id.rl_vv);
        ll_play_header = (LinearLayout) activity.findViewById(R.id.ll_play_header);
        iv_play_cancel = (ImageView) activity.findViewById(R.id.iv_full_back);
        tv_video_title = (TextView)activity.findViewById(R.id.tv_video_title);
        ll_controller = (LinearLayout) activity.findViewById(R.id.ll_playcontroller);
        sb_progress = (SeekBar) activity.findViewById(R.id.sb_progress);
        iv_play_or_pause = (ImageView) activity.findViewById(R.id.iv_play_or_pause);
        tv_play_time = (TextView) activity.findViewById(R.id.tv_play_time);
        tv_duration = (TextView) activity.findViewById(R.id.tv_duration);
        iv_stretch = (ImageView) activity.findViewById(R.id.iv_stretch);
        vv = (VideoView) activity.findViewById(R.id.vv_play_video);
        // Without a MediaController only the custom controls in this layout are shown.
        vv.setMediaController(null);
        vv.setOnPreparedListener(this);
        vv.setOnErrorListener(this);
        vv.setOnCompletionListener(this);
        vv.setOnTouchListener(this);

        iv_play_cancel.setOnClickListener(this);
        tv_video_title.setOnClickListener(this);
        iv_play_or_pause.setOnClickListener(this);
        sb_progress.setOnSeekBarChangeListener(this);
        iv_stretch.setOnClickListener(this);
        // Shows the controls and arms their auto-hide timer; since isPlaying is still false, the
        // start icon is shown.
        showVideoCtr();
        setPlayOrPause();
        tv_play_time.setText("00:00");
        tv_duration.setText("00:00");
    }

    public void showVideoView(){
        rl_vv.setVisibility(View.VISIBLE);
    }

    private void set_title(String title){
        tv_video_title.setText(title);
    }

    /**
     * Both the container and the VideoView get the same height. For example, with a 1920 px
     * screen, a 60 px status bar, 330 px for the 110 dp and a ratio of 0.5, the height is (1920 -
     * 60 - 330) * 0.5 = 765 px. The casts assume rl_vv sits in a FrameLayout and vv in a
     * RelativeLayout.
     */
    private void setVideoViewHeight(float ratio){
        //宽度 = 屏幕宽度 高度 = ratio*(屏幕高度 - 状态栏高度 - 110dp)
        vv_height = (int)((DensityUtil.getScreenHeight(activity) - DensityUtil.getStatuBarHeight(activity) - DensityUtil.dip2px(activity, 110))*ratio);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl_vv.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = vv_height;
        rl_vv.setLayoutParams(lp);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = vv_height;
        vv.setLayoutParams(rlp);
    }

    public void hideVideoView(){
        rl_vv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_play_or_pause:
                if(isPlaying){
                    pause();
                }else{
                    continuePlay();
                }
                break;
            case R.id.iv_stretch:
                toggleScreen();
                break;
            // Closing flips the orientation back, notifies the page, then stops; stop() does
            // nothing if the player is already hidden.
            case R.id.iv_full_back:
            case R.id.tv_video_title:
                toggleScreen();
                activity.msgToHtml("1","video close.");
                stop();
                break;
        }
    }

    /**
     * Only requests the orientation and flips the flag; the layout resizing lives in
     * toPortrait()/toLandscape(), which this method does not call.
     */
    public void toggleScreen(){
        if(isPortrait){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        }else{
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }
    }

    /**
     * A uid above 0 counts as signed in and opens SettlementActivity with the goods data;
     * otherwise the reload flag is set and LoginActivity opens without the goods data.
     */
    public void buy_goods(long goods_id, int goods_index, int goods_amount){
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0){
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putLong("goods_id", goods_id);
            bundle.putInt("goods_index", goods_index);
            bundle.putInt("goods_num", goods_amount);
            UIHelper.jump(activity, SettlementActivity.class, bundle);
        }else{
            AppConfig.is_reload_mall_webview = true;
            UIHelper.jump(activity, LoginActivity.class);
        }
    }

    private void jump_to_create_order(){
        UIHelper.jump(activity, CreateOrderActivity.class);
    }

    /**
     * Opens CreateOrderActivity once, when a uid above 0 is present and the shared flag is set;
     * the flag is cleared so the next resume does not open it again.
     */
    public void onResume(){
        int uid = ConfigDat.getInstance().getUid();
        if(uid > 0){
            if(AppConfig.is_jump_to_mall_detail){
                jump_to_create_order();
                AppConfig.is_jump_to_mall_detail = false;
            }
        }
    }

    /**
     * Clears the shared flag so a pending create-order jump cannot fire on a later screen.
     */
    public void onDestroy(){
        AppConfig.is_jump_to_mall_detail = false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Shows the full length as elapsed time and rewinds the saved position, so the next
     * continuePlay() starts from 0.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopTimer();
        tv_play_time.setText(DateUtil.msceToHHmmss(duration));
        currentPosition = 0;
        isPlaying = false;
        setPlayOrPause();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error to the VideoView's own handling.
        return false;
    }

    /**
     * A saved position at or past the new duration restarts from 0; for example, 120000 ms against
     * a 90000 ms clip. The seek bar's max is the duration, so its progress values are positions in
     * milliseconds.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        duration = vv.getDuration();
        if(currentPosition >= duration) currentPosition = 0;
        if(AppConfig.DEBUG)Log.d(Constants.TAG, "onPrepared duration:" + duration);
        sb_progress.setMax(duration);
        sb_progress.setProgress(currentPosition);
        sb_progress.setSecondaryProgress(0);
        tv_duration.setText(DateUtil.msceToHHmmss(duration));
        showVideoCtr();
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the drag ends; the progress is already in milliseconds because the max was
     * set to the duration.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        currentPosition = seekBar.getProgress();
        vv.seekTo(currentPosition);
    }

    /**
     * Any press shows the controls or restarts their hide countdown; returning false leaves the
     * event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int event_Action = event.getAction();
        switch (event_Action) {
            case MotionEvent.ACTION_DOWN:{
                showVideoCtr();
            }
            break;
        }
        return false;
    }


    /**
     * First fires after 3.5 s; the handler cancels the timer on that message, so the repeat never
     * runs.
     */
    private void startTouchTimer(){
        if(mTouchTimer == null){
            mTouchTimer = new Timer();
            mTouchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(HIDE_HEADER_AND_FOOTER).sendToTarget();
                }
            }, 3500, 3500);
        }
    }

    private void stopTouchTimer(){
        if(mTouchTimer != null){
            mTouchTimer.cancel();
            mTouchTimer = null;
        }
    }

    /**
     * If the controls are already visible, the timer is recreated so the 3.5 s countdown starts
     * again from this touch.
     */
    private void showVideoCtr(){
        if(ll_controller.getVisibility() == View.VISIBLE){
            stopTouchTimer();
            startTouchTimer();
        }else{
            ll_controller.setVisibility(View.VISIBLE);
            ll_play_header.setVisibility(View.VISIBLE);
            iv_play_or_pause.setVisibility(View.VISIBLE);
            startTouchTimer();
        }
    }

    private void hideVideoCtr(){
        ll_controller.setVisibility(View.GONE);
        ll_play_header.setVisibility(View.GONE);
        iv_play_or_pause.setVisibility(View.GONE);
    }

    /**
     * Ticks every second from now on; pause() leaves it running, but it posts only while isPlaying
     * is true.
     */
    private void startTimer(){
        if(mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(isPlaying){
                        handler.obtainMessage(REFRESH_SEEKBAR).sendToTarget();
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A reading of 0 does not overwrite the saved position. The buffered mark is a
                // share of the duration: 40% of 200000 ms gives 80000 on the secondary progress.
                case REFRESH_SEEKBAR:
                    sb_progress.setProgress(vv.getCurrentPosition());
                    int position = vv.getCurrentPosition();
                    if(position != 0)currentPosition = position;
                    tv_play_time.setText(DateUtil.msceToHHmmss(currentPosition));
                    int buffer = vv.getBufferPercentage();
                    int percent = duration*buffer/100;
                    sb_progress.setSecondaryProgress(percent);
                    break;
                case HIDE_HEADER_AND_FOOTER:
                    // Stopping first makes the repeating timer effectively one-shot.
                    stopTouchTimer();
                    hideVideoCtr();
                    break;
            }
        }
    }

    /**
     * Must be called after every change to isPlaying; the stop drawable is shown while playing.
     */
    private void setPlayOrPause(){
        if(isPlaying){
            iv_play_or_pause.setImageResource(R.drawable.fullscreen_stop);
        }else{
            iv_play_or_pause.setImageResource(R.drawable.fullscreen_start);
        }
    }

    /**
     * Acts only when CheckNetStateUtil.getNetState returns 2; otherwise nothing happens and no
     * callback follows. The same URL resumes from the saved position, and a new one starts from 0.
     * height_ratio goes through Float.valueOf only on the first call, while vv_height is 0.
     */
    public void play(String url1, String height_ratio, String goods_name){
        if(CheckNetStateUtil.getNetState(activity) == 2){
            Uri videoUri = Uri.parse(url1);
            vv.setVideoURI(videoUri);

            if (!url1.equals(url)){
                currentPosition = 0;
                duration = 0;
            }
            if(vv_height == 0){
                setVideoViewHeight(Float.valueOf(height_ratio));
            }
            toggleScreen();
            set_title(goods_name);
            // Must come before continuePlay(), which returns early while the container is GONE.
            showVideoView();
            url = url1;//保存当前视频url
            // For a new URL both values are 0, so this keeps 0; for the same URL it rewinds a
            // position left at or past the end.
            if( currentPosition >= duration) currentPosition = 0;
            continuePlay();
        }
    }

    /**
     * The duration > 0 check keeps a saved position before onPrepared has set the length; without
     * it, every position would reset to 0.
     */
    public void continuePlay(){
        if(View.GONE == rl_vv.getVisibility())return;
        isPlaying = true;
        startTimer();
        setPlayOrPause();
        if( duration > 0 && currentPosition >= duration){
            currentPosition = 0;
        }
        vv.seekTo(currentPosition);
        vv.start();
    }

    /**
     * The refresh timer keeps running, but posts nothing once isPlaying is false.
     */
    public void pause(){
        if(View.GONE == rl_vv.getVisibility())return;
        isPlaying = false;
        vv.pause();
        setPlayOrPause();
    }

    /**
     * Leaves currentPosition and url as they are, so a later play() of the same URL resumes where
     * it stopped.
     */
    public void stop(){
        if(View.GONE == rl_vv.getVisibility())return;
        stopVideo();
        stopTimer();
        hideVideoView();
    }

    private void stopVideo(){
        if(vv != null){
            vv.stopPlayback();
        }
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * Restores the header, the stretch button and the height saved by setVideoViewHeight().
     */
    public void toPortrait(){
        LogUtil.record(Constants.TAG, "toPortrait");
        fl_header.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl_vv.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = vv_height;
        rl_vv.setLayoutParams(lp);
        iv_stretch.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = vv_height;
        vv.setLayoutParams(rlp);
    }

    /**
     * Hides the page header and stretch button so the player fills its parent.
     */
    public void toLandscape(){
        LogUtil.record(Constants.TAG, "toLandscape");
        fl_header.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl_vv.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rl_vv.setLayoutParams(lp);
        iv_stretch.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        vv.setLayoutParams(rlp);
    }
}
