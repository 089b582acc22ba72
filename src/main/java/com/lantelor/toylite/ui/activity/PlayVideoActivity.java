/*
 * Plays one video item full screen from a local file if it has been downloaded, otherwise from a
 * streamed URL, and tracks playback through one shared position field in milliseconds. play()
 * loads the URI and restores the saved position, continuePlay() seeks and starts it, and
 * onPrepared() fills in the duration and seek bar once the player is ready. A one-second Timer
 * posts REFRESH_SEEKBAR to UIHandler, which keeps currentPosition, the seek bar and the time
 * labels in step and records knowledge points once 60% has been watched. onCompletion and
 * onDestroy persist progress, score and visit state. Touching the video shows the header and
 * controller, and a second Timer hides them again.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.helper.PlayVideoHelper;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.ui.customviews.PercentView;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BabyScoreUtil;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.KPRecordUtil;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.UserDat;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.lantelor.toylite.utils.VideoConfig;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	/**user config data*/
	private int tag = 0;
	
	/**playing url*/
	private String url = "";
	
	/**video vars*/
	private int currentPosition = 0;
	/**
	 * Total length in milliseconds; it stays 0 until onPrepared, so any check that depends on it
	 * is skipped before then.
	 */
	private int duration = 0;
	private Timer mTimer = null;
	/** 是否正在播放 */
	private boolean isPlaying = false;
	
	/**video item*/
	private VideoItem videoItem;
	
	/**is download*/
	private boolean is_download = false;
	
	private final int REFRESH_SEEKBAR = 999;
	
	/**hide header and footer*/
	private final int HIDE_HEADER_AND_FOOTER = 1000;
	
	/**UI handler*/
	private UIHandler handler = new UIHandler();
	
	/**UI*/
	private VideoView vv;
	private ImageView iv_bg;
	private ImageView iv_download;
	private ImageView iv_back;
	private ImageView iv_play_or_pause;
	private RelativeLayout rl_header;
	private TextView tv_play_time;
	private TextView tv_duration;
	private TextView tv_name;
	private PercentView pv_download_progress;
	private LinearLayout ll_controller;
	private SeekBar sb_progress;
	private Loading loading;
	
	/**playvideo helper*/
	private PlayVideoHelper playVideoHelper = null;
	
	/**is has save kps*/
	private boolean is_has_save = false;

	@Override
	protected void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_play_video);
	}

	@Override
	protected void initVariables() {
		// Stops background music so it does not play over the video.
		MusicUtil.stopBg();
		// getExtras must populate videoItem before the statistics, bonus and seq calls below,
		// since each of them dereferences it.
		getExtras();
		
		//statistics event
		UMengStatistics.onEventVideo(this, videoItem.getTvid(), videoItem.getEpisodeid());
		
		//record begin play video time
		UMengStatistics.onEventBeginVideoDuration();
		
		//show playvideo helper
		playVideoHelper = new PlayVideoHelper(this);
		// The helper is created hidden. show_kps_dlg is what shows it with the knowledge-point
		// list.
		playVideoHelper.hide();
		
		subBonus(videoItem);
		set_seq();
	}

	@Override
	protected void initViews() {
		init();
	}

	@Override
	protected void loadData() {
	}
	
	/**
	 * Resumes from the stored currentPosition each time the activity comes to the foreground;
	 * onPause is its counterpart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.continuePlay();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.pause();
	}
	
	private void subBonus(VideoItem videoItem){
		BonusFlowerUtil.getInstance().sub_bonus(videoItem.getBonus());
	}
	
	private void getExtras(){
		Intent intent = this.getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				this.videoItem = bundle.getParcelable("videoItem");
				this.tag = bundle.getInt("tag", 0);
			}
		}
	}
	
	/**
	 * Binds views and listeners and resets the UI to a loading state, then chooses the source and
	 * starts playback. With tvid 12 and episode 3 downloaded, the source is SD_PATH +
	 * "/toylite/video/12/3.mp4"; otherwise it is the play.php URL with type "online".
	 */
	private void init(){
		rl_header = (RelativeLayout)findViewById(R.id.rl_header);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_name = (TextView)findViewById(R.id.tv_name);
		iv_download = (ImageView)findViewById(R.id.iv_download);
		pv_download_progress = (PercentView)findViewById(R.id.pv_download_progress);
		ll_controller = (LinearLayout)findViewById(R.id.ll_playcontroller);
		sb_progress = (SeekBar)findViewById(R.id.sb_progress);
		iv_play_or_pause = (ImageView)findViewById(R.id.iv_play_or_pause);
		tv_play_time = (TextView)findViewById(R.id.tv_play_time);
		tv_duration = (TextView)findViewById(R.id.tv_duration);
		iv_bg = (ImageView)findViewById(R.id.iv_bg);
		loading = (Loading)findViewById(R.id.loading);
		
		vv = (VideoView)findViewById(R.id.vv_play_video);
		// A null media controller means the only controls are the custom header and ll_controller.
		vv.setMediaController(null);
		
		vv.setOnPreparedListener(this);
		vv.setOnErrorListener(this);
		vv.setOnCompletionListener(this);
		vv.setOnTouchListener(this);
		
		iv_back.setOnClickListener(this);
		iv_download.setOnClickListener(this);
		iv_play_or_pause.setOnClickListener(this);
		
		sb_progress.setOnSeekBarChangeListener(this);
		
		rl_header.setVisibility(View.GONE);
		ll_controller.setVisibility(View.GONE);
		
		// The background image and spinner stay up until onPrepared hides them.
		setProBarVisibility(true);
		
		setTitle(videoItem.getName());
		setPlayOrPause(isPlaying);
		tv_play_time.setText("00:00");
		tv_duration.setText("00:00");
		
		//set download status
		set_download_status(videoItem);
		
		//get video play url
		VideoConfig.DVideo downloaded_video = VideoConfig.getInstance().getDownload(videoItem.getTvid(), videoItem.getEpisodeid());
		if(null == downloaded_video){
			//not download
			String urlFormat = Constants.getBaseUrl_10080() + "itf/video/play.php?uid=%s&type=%s&tvid=%s&episodeid=%s";
			url = String.format(urlFormat, ConfigDat.getInstance().getUid(), "online", videoItem.getTvid(), videoItem.getEpisodeid());
		}else{
			//offline
			url = SDCardUtil.SD_PATH + "/toylite/video/" + videoItem.getTvid() + "/" + videoItem.getEpisodeid() + ".mp4";
		}

        // Must run before play(), because getHistoryProgress reads UserDat.Instance().
        UserDat.NewInstance(ConfigDat.getInstance().getUid());
		//play
		this.play(url);
	}
	
	private void setProBarVisibility(boolean b){
		if(b){
			iv_bg.setVisibility(View.VISIBLE);
			loading.start();
		}else{
			iv_bg.setVisibility(View.GONE);
			loading.stop();
		}
	}
	
	/*
	 * 判断初始化下载按钮的状态
	 * */
	private void set_download_status(VideoItem videoItem){
		//设置下载状态
		String key  = videoItem.getTvid() + "_" + videoItem.getEpisodeid();
		if(null == DownloadVideoHelper.download_controller.get(key)){
			iv_download.setVisibility(View.VISIBLE);
			pv_download_progress.setVisibility(View.GONE);
			//当前没有在下载
			VideoConfig.DVideo downloaded_video = VideoConfig.getInstance().getDownload(videoItem.getTvid(), videoItem.getEpisodeid());
			if(null == downloaded_video){
				iv_download.setImageResource(R.drawable.playback_download);
				is_download = false;
			}else{
				iv_download.setImageResource(R.drawable.playback_done);
				is_download = true;
			}
		}else{
			iv_download.setVisibility(View.GONE);
			pv_download_progress.setVisibility(View.VISIBLE);
		}
		
		DownloadVideoHelper.v_play_video_download.put(key, iv_download);
		DownloadVideoHelper.v_play_video_progress.put(key, pv_download_progress);
	}
	
	/**
	 * get last play progress
	 * @param videoItem
	 * @return progress in seconds
	 */
	private int getHistoryProgress(VideoItem videoItem){
		int progress = UserDat.Instance().get_video_his_progress(videoItem.getTvid(), videoItem.getEpisodeid(),  tag);
		LogUtil.record(Constants.TAG, "id:" + videoItem.getTvid() + ",num:" + videoItem.getEpisodeid() + ",tag:" + tag + ",progress:" + progress);
		return progress;
	}
	
	/**
	 * save video play progress
	 * @param videoItem
	 */
	private void saveVideoPlayProgress(VideoItem videoItem){
        // Runs before the history save, so scoring uses the same currentPosition that is about to
        // be stored.
        add_score(videoItem);

		LogUtil.record(Constants.TAG, "save currentPosition:" + currentPosition);
		UserDat.Instance().save_video_his(videoItem.getTvid(), videoItem.getEpisodeid(),  tag, videoItem.getName(), videoItem.getBonus(), videoItem.getKps(), currentPosition / 1000, DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));

		//更新visit list for video name text color change
		video_name_color_change(videoItem);
		
		//保存本视频的kps
		if(is_saved_kps()){
			save_kps(videoItem);
		}
	}

    private void add_score(VideoItem videoItem){
        // The threshold is in whole minutes: 300000 ms gives 300000/1000/60 = 5 and scores, while
        // 299999 ms gives 4 and does not.
        if(currentPosition/1000/60 >= 5){
            BabyScoreUtil.getInstance().add_baby_score(tag, videoItem.getCost());
        }
    }

	/**
	 * Returns true exactly once, the first time the position reaches 60% of a known duration. For
	 * example, with a duration of 600000 ms the threshold is 360000 ms. Later calls return false
	 * because is_has_save is set.
	 */
	private boolean is_saved_kps(){
		if(!is_has_save){
			int con = (int)(duration * 0.6);
			if(duration > 0 && currentPosition >= con){
				is_has_save = true;
				return true;
			}
		}
		
		return false;
	}
	
	private void save_kps(VideoItem videoItem){
		int uid = ConfigDat.getInstance().getUid();
		// Knowledge points are recorded only for a logged-in uid greater than 0, and only when kps
		// is non-empty. The "kp_change_red" preference is set to "1" alongside the record.
		if(uid > 0){
			String kps = videoItem.getKps();
			LogUtil.record(Constants.TAG, "kps:" + kps);
			if(null != kps && !kps.equals("")){
				KPRecordUtil.getInstance().record_kp(kps);
				SharedPreferencesUtil sp = new SharedPreferencesUtil(PlayVideoActivity.this);
				sp.set("kp_change_red", "1");
			}
		}
	}

	/**
	 * after play video change play name text color
	 * @param videoItem
	 */
	private void video_name_color_change(VideoItem videoItem){
		String key = videoItem.getTvid() + "_" + videoItem.getEpisodeid();
		//change text color
		if(null != DownloadVideoHelper.v_see.get(key)){
			DownloadVideoHelper.checkVideoIsVisit(this, tag, videoItem, DownloadVideoHelper.v_see.get(key));
		}
	}

	private void setTitle(String name){
		tv_name.setText(name.trim());
	}

	/**
	 * The saved progress is in seconds and is converted to milliseconds here. The seek uses it
	 * before duration is known, so the rewind to 0 for a finished video happens in onPrepared
	 * instead.
	 */
	private void play(String url){	
		//显示progressbar
		setProBarVisibility(true);
		
		Uri videoUri = Uri.parse(url);
		vv.setVideoURI(videoUri);
		currentPosition = this.getHistoryProgress(videoItem) * 1000;
		this.continuePlay();
	}

	/**
	 * Shared by play, onResume and the play button. startTimer is a no-op if a timer is already
	 * running, so repeated calls do not stack ticks.
	 */
	private void continuePlay() {
		isPlaying = true;
		this.startTimer();
		this.setPlayOrPause(isPlaying);

		//是否从头开始播放
		if(duration > 0){
			// A position at or past the end, as left when playback finished, restarts the video
			// from 0.
			if(currentPosition >= duration){
				currentPosition = 0;
			}
		}
		
		vv.seekTo(currentPosition);
		vv.start();
	}

	private void pause() {
		isPlaying = false;
		vv.pause();
		this.setPlayOrPause(isPlaying);
	}

	/**
	 * Ticks every 1000 ms from a background thread and hands work to the UI thread through the
	 * handler. While paused the timer keeps running but posts nothing.
	 */
	private void startTimer() {
		if (null == mTimer) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (isPlaying)
						handler.obtainMessage(REFRESH_SEEKBAR).sendToTarget();
				}
			}, 0, 1000);
		}
	}

	private void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void setPlayOrPause(boolean isPlaying) {
		if (isPlaying) {
			iv_play_or_pause.setImageResource(R.drawable.playback_stop);
		} else {
			iv_play_or_pause.setImageResource(R.drawable.playback_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//record play video time
		UMengStatistics.onEventEndVideoDuration(this, videoItem.getTvid(), videoItem.getEpisodeid());
		// Progress is saved from the currentPosition field before playback stops and vv is set to
		// null.
		saveVideoPlayProgress(videoItem);
		stopVideo();
		stopTimer();
		
		DownloadVideoHelper.v_play_video_download.clear();
		DownloadVideoHelper.v_play_video_progress.clear();
		
		System.gc();
	}
	
	private void stopVideo(){
		if(vv != null){
			vv.stopPlayback();
			vv = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		saveVideoPlayProgress(videoItem);
		// Resetting to 0 makes the next continuePlay start from the beginning. The saved history
		// still holds the final position, so a later play rewinds in onPrepared.
		currentPosition = 0;
		stopTimer();
		tv_play_time.setText(DateUtil.msceToHHmmss(duration));
		isPlaying = false;
		this.setPlayOrPause(isPlaying);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.record(Constants.TAG, "onPrepared");
		if (iv_bg.getVisibility() == View.VISIBLE) 
			setProBarVisibility(false);

		// The seek bar max is set to the duration in milliseconds, so bar progress and
		// currentPosition share a unit. onStopTrackingTouch relies on this.
		duration = vv.getDuration();
		
		// 判断是否播放完毕
		if(currentPosition >= duration){
			currentPosition = 0;
		}
		
		if (AppConfig.DEBUG) {
			Log.d(Constants.TAG, "onPrepared duration:" + duration);
		}
		sb_progress.setMax(duration);
		sb_progress.setProgress(currentPosition);
		sb_progress.setSecondaryProgress(0);
		tv_duration.setText(DateUtil.msceToHHmmss(duration));
		
		this.showHeaderAndFooter();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error to VideoView's default handling.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's max is the duration in milliseconds, so its progress can be used directly as
		// the seek target.
		currentPosition = seekBar.getProgress();
		vv.seekTo(currentPosition);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_download:
			// After a download is started, the progress view replaces the icon.
			if(!is_download){
				iv_download.setVisibility(View.GONE);
				pv_download_progress.setVisibility(View.VISIBLE);
				DownloadVideoHelper.downloadVideo(this, tag, videoItem);
			}
			break;
		case R.id.iv_play_or_pause:
			if(isPlaying){
				pause();
			}else{
				continuePlay();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_play_video_com:
			if(null != playVideoHelper){
				playVideoHelper.hide();
			}
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is handled. Returning false lets the event continue to the VideoView.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			showHeaderAndFooter();
			break;
		}
		return false;
	}
	
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SEEKBAR:
				sb_progress.setProgress(vv.getCurrentPosition());
				
				//keep last known position when player reports 0
				int position = vv.getCurrentPosition();
				if(position != 0){
					currentPosition = position;
				}
				
				tv_play_time.setText(DateUtil.msceToHHmmss(currentPosition));
				int currentBufferPercent = vv.getBufferPercentage();
				// Converts the buffer percentage into the seek bar's millisecond scale: 25% of
				// 600000 ms marks 150000.
				int point_of_duration = duration * currentBufferPercent / 100;
				sb_progress.setSecondaryProgress(point_of_duration);
				
				//达到要求才保存
				if(is_saved_kps()){
					save_kps(videoItem);
				}
				
				break;
			case HIDE_HEADER_AND_FOOTER:
				// The touch timer is cancelled on its first message, so the controls hide once
				// after about 5000 ms rather than repeatedly.
				stopTouchTimer();
				hideHeaderAndFooter();
				break;
			}
		}
	}
	
	private Timer mTouchTimer = null;
	private void startTouchTimer() {
		if (null == mTouchTimer) {
			mTouchTimer = new Timer();
			mTouchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.obtainMessage(HIDE_HEADER_AND_FOOTER).sendToTarget();
				}
			}, 5000, 5000);
		}
	}

	private void stopTouchTimer() {
		if (null != mTouchTimer) {
			mTouchTimer.cancel();
			mTouchTimer = null;
		}
	}
	
	/**
	 * If the controls are already showing, the 5-second hide countdown is restarted. Otherwise the
	 * controls are shown and the countdown starts.
	 */
	private void showHeaderAndFooter(){
		LogUtil.record(Constants.TAG, "showHeaderAndFooter");
		if(rl_header.getVisibility() == View.VISIBLE && ll_controller.getVisibility() == View.VISIBLE){
			stopTouchTimer();
			startTouchTimer();
		}else{
			DensityUtil.dip2px(this, 40);
			rl_header.setVisibility(View.VISIBLE);
			ll_controller.setVisibility(View.VISIBLE);
			startTouchTimer();
		}
	}
	
	private void hideHeaderAndFooter(){
		rl_header.setVisibility(View.GONE);
		ll_controller.setVisibility(View.GONE);
	}
	
	private void show_kps_dlg(){
		String kps = videoItem.getKps();
		if(null != kps && !kps.equals("")){
			// kps is a comma-separated list, so "a,b" passes two entries to the helper.
			String[] arr_kps = kps.split(",");
			if(arr_kps.length > 0){
				playVideoHelper.show(arr_kps);
			}
		}
	}

    /**
     * Advances the current baby's stored "seq" by one when the played item's seq is at or above
     * it. His_seq defaults to 1 when the key is missing. For example, with a stored 3 and an item
     * seq of 5, the stored value becomes 4; with an item seq of 2 nothing changes.
     */
    private void set_seq() {
        int bbid = UserInfoUtil.getInstance().getCurrentBB();
        JSONObject obj = UserInfoUtil.getInstance().getBBjsonData(bbid);
        int cur_seq = videoItem.getSeq();
        int his_seq = 1;

        try {
            if(obj.has("seq")) {
                his_seq = obj.getInt("seq");
                UserInfoUtil.log("xml his_seq:"+his_seq);
            }

            UserInfoUtil.log("play video cur_seq:"+cur_seq+", his_seq:"+his_seq);

            if(cur_seq >= his_seq){
                cur_seq = his_seq + 1;
                UserInfoUtil.log("set cur seq:"+cur_seq);
                obj.put("seq", cur_seq);
                UserInfoUtil.getInstance().setBBjsonData(bbid, obj, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
