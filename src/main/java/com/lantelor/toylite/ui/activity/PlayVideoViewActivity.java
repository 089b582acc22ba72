/*
 * Plays one video item taken from the launching intent, either streamed from the server play URL
 * or read from a downloaded local file, and resumes it at the position saved in the user's
 * history. A one-second timer posts ticks to the main-thread handler, which moves the custom seek
 * bar, tracks currentPosition and records knowledge points once 60% has played. A second timer
 * switches the framed video to full screen after a few idle seconds; a tap on the video switches
 * it back. On start the current baby's profile is updated with bonus, subject score and sequence.
 * Progress is saved on completion and when the activity is destroyed.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.model.UserBaby;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.ui.customviews.PercentView;
import com.lantelor.toylite.ui.customviews.StrokeTextView;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.BabyScoreUtil;
import com.lantelor.toylite.utils.BonusFlowerUtil;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.KPRecordUtil;
import com.lantelor.toylite.utils.LogUtil;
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

public class PlayVideoViewActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
	/**
	 * Framed and full-screen layouts are both applied to this one view by changing its layout
	 * params; it is nulled in stopVideo.
	 */
	private VideoView vv;
	private RelativeLayout rl_header, rl_vv_bg, rl_video_full_bg;
	/**
	 * Subject category from the intent (1 math, 2 language, 3 art, 4 music, 5 cognition); it
	 * selects the icon, the score field and the history slot.
	 */
	private int tag = 0;
	private String url = "";
	private Loading ll_loading;
	private LinearLayout ll_controller, ll_downloading;
	private ImageView iv_back, iv_download;
	private TextView tv_name;
	private StrokeTextView tv_downloading;
	/**
	 * Both values are in milliseconds; duration stays 0 until onPrepared, so checks against it are
	 * skipped before that.
	 */
	private int currentPosition = 0, duration = 0;
	private SeekBar sb_progress;
	private ImageView iv_play_or_pause;
	private TextView tv_play_time, tv_duration;
	/**
	 * Drives the seek bar refresh, separate from timer below, which drives the automatic switch to
	 * full screen.
	 */
	private Timer mTimer = null;
	private boolean isPlaying = false;
	private PercentView pv_download_progress;
	private VideoItem videoItem;
	private ImageView iv_tag_icon;
	private boolean is_download = false;

	private boolean is_vv_fullscreen = false;
	private int screen_width = 0;
	private int screen_height = 0;
	/**
	 * Size and offsets of the framed video, scaled from the reference layout in initVariables and
	 * restored when leaving full screen.
	 */
	private int src_vv_width = 0;
	private int src_vv_height = 0;
	private int vv_margin_top = 0;
	private int vv_margin_left = 0;

	private final int REFRESH_SEEKBAR = 999;
	private final int FULL_SCREEN_PLAY_VIDEO = 1000;
	/**
	 * Created during construction on the main thread, so messages posted from Timer threads are
	 * handled on the UI thread.
	 */
	private UIHandler handler = new UIHandler();

	/**
	 * Set once the 60% mark has been reached, so that is_saved_kps reports true only once per
	 * activity instance.
	 */
	private boolean is_has_save = false;
	private Timer timer = null;

	@Override
	protected void initLayout() {
		// The window feature must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_play_video_view);
	}

	@Override
	protected void initVariables() {
		is_vv_fullscreen = false;

		screen_width = DensityUtil.getScreenWidth(this);
		screen_height = DensityUtil.getScreenHeight(this);

		// Scales a 1334x750 reference design to the real screen; for example, a 2668x1500 screen
		// gives factors of 2 and a framed video of 1864x1044 at margins 80 and 368.
		float per_width = screen_width/1334f;
		float per_height = screen_height/750f;

		src_vv_width = (int) (932*per_width);
		src_vv_height = (int) (522*per_height);
		vv_margin_top = (int) (184*per_height);
		vv_margin_left = (int) (40*per_width);

		// videoItem must be set here, since the calls below and init() in initViews dereference
		// it.
		getExtras();
		UMengStatistics.onEventVideo(this, videoItem.getTvid(), videoItem.getEpisodeid());
		UMengStatistics.onEventBeginVideoDuration();

		save_kps(videoItem);

		set_bb_jsondata(videoItem.getBonus(), videoItem.getScore(), videoItem.getSeq());
	}

	/**
	 * Loads the current baby's stored JSON, applies the daily bonus reset, subtracts the video's
	 * bonus cost, adds its score, advances the sequence and writes the result back asynchronously.
	 */
	public void set_bb_jsondata(int sub_bonus, int score, int cur_seq) {
		UserInfoUtil user_util = UserInfoUtil.getInstance();
		int bbid = user_util.getCurrentBB();
		JSONObject json = user_util.getBBobjInList(bbid);
		UserBaby userBaby = new UserBaby(json, bbid);
		check_bonus(userBaby);

		// bonus
		int baby_bonus = userBaby.getBonus();
		// The cost is taken only if the balance covers it; for example, a balance of 3 and a cost
		// of 5 leaves 3 unchanged, while the video still plays.
		if ((baby_bonus - sub_bonus) >= 0) {
			baby_bonus -= sub_bonus;
			userBaby.setBonus(baby_bonus);
		}

		// score
		switch (tag) {
		case 1:
			userBaby.setP_math(userBaby.getP_math() + score);
			break;
		case 2:
			userBaby.setP_lang(userBaby.getP_lang() + score);
			break;
		case 3:
			userBaby.setP_arts(userBaby.getP_arts() + score);
			break;
		case 4:
			userBaby.setP_music(userBaby.getP_music() + score);
			break;
		case 5:
			userBaby.setP_usual(userBaby.getP_usual() + score);
			break;
		}
		userBaby.setScore(userBaby.getScore() + score);

		// seq
		int his_seq = userBaby.getSeq();
		UserInfoUtil.log("play video cur_seq:" + cur_seq + ", his_seq:"
				+ his_seq);
		// The sequence moves forward by one only when this video's seq is at or past the stored
		// one; for example, stored 4 and video 4 give 5, while video 2 leaves 4.
		if (cur_seq >= his_seq) {
			his_seq = his_seq + 1;
			UserInfoUtil.log("set cur seq:" + his_seq);
			userBaby.setSeq(his_seq);
		}

		user_util.setBBjsonData(bbid, userBaby.getJsonData(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 equal to 1 marks a successful save; other results are ignored.
				if (msg.arg1 == 1) {
					// json返回正确的值
					JSONObject result = (JSONObject) msg.obj;
					LogUtil.record(Constants.TAG,
							"sub_bonus:" + result.toString());
				}
			}
		});
	}

	/**
	 * Resets the daily bonus state when the day count differs from the stored one, and saves that
	 * reset before the caller applies its own changes.
	 */
	private void check_bonus(UserBaby userBaby) {
		// Gives a bonus tag of 24 "0" characters, one per array entry.
		int[] bonus = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Whole days elapsed since a fixed second offset, at 86400 seconds per day; the value
		// changes once per day.
		int day_n = (int) (System.currentTimeMillis() / 1000 - 946656000) / 86400;

		int day = userBaby.getBonus_day();
		LogUtil.record(Constants.TAG, "day_n:" + day_n + ", day:" + day);
		if (day_n != day) {
			userBaby.setBonus_day(day_n);
			String strBonus = "";
			for (int i = 0; i < bonus.length; i++) {
				strBonus = strBonus.concat(String.valueOf(bonus[i]));
			}
			userBaby.setBonus_tag(strBonus);
			userBaby.setBonus(0);
			LogUtil.record(Constants.TAG, "userBaby json:"
					+ userBaby.getJson().toString());
			UserInfoUtil.getInstance().setBBjsonData(userBaby.getBbid(),
					userBaby.getJsonData(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.arg1 == 1) {
								// json返回正确的值
								JSONObject result = (JSONObject) msg.obj;
								LogUtil.record(Constants.TAG,
										"edit jsondata:" + result.toString());
							}
						}
					});
		}
	}

	@Override
	protected void initViews() {
		init();
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		continuePlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	private void subBonus(VideoItem videoItem) {
		BonusFlowerUtil.getInstance().sub_bonus(videoItem.getBonus());
	}

	private void getExtras() {
		Intent intent = PlayVideoViewActivity.this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// If the extras are missing, videoItem stays null and tag stays 0.
				videoItem = (VideoItem) bundle.getParcelable("videoItem");
				tag = bundle.getInt("tag", 0);
			}
		}
	}

	private void init() {
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		pv_download_progress = (PercentView) findViewById(R.id.pv_download_progress);
		ll_downloading = (LinearLayout) findViewById(R.id.ll_downloading);
		tv_downloading = (StrokeTextView) findViewById(R.id.tv_downloading);
		ll_controller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		iv_play_or_pause = (ImageView) findViewById(R.id.iv_play_or_pause);
		tv_play_time = (TextView) findViewById(R.id.tv_play_time);
		tv_duration = (TextView) findViewById(R.id.tv_duration);

		rl_vv_bg = (RelativeLayout) findViewById(R.id.rl_vv_bg);
		rl_video_full_bg = (RelativeLayout) findViewById(R.id.rl_video_full_bg);
		vv = (VideoView) findViewById(R.id.vv_play_video);
		// A null controller hides the stock controls; this activity's own seek bar and buttons
		// replace them.
		vv.setMediaController(null);
		vv.setOnPreparedListener(this);
		vv.setOnErrorListener(this);
		vv.setOnCompletionListener(this);
		// Touches on the video toggle full screen through onTouch.
		vv.setOnTouchListener(this);

		iv_back.setOnClickListener(this);
		iv_download.setOnClickListener(this);
		iv_play_or_pause.setOnClickListener(this);

		sb_progress.setOnSeekBarChangeListener(this);

		ll_loading = (Loading) findViewById(R.id.ll_loading);

		init_kp_component();

		setTitle(videoItem.getName());
		setPlayOrPause(isPlaying);
		tv_play_time.setText("00:00");
		tv_duration.setText("00:00");

		set_download_status(videoItem);

		// A download record means the episode exists locally, so the file path is used instead of
		// the network URL.
		VideoConfig.DVideo dVideo = VideoConfig.getInstance().getDownload(videoItem.getTvid(), videoItem.getEpisodeid());
		if (dVideo == null) {
			String urlFormat = Constants.getBaseUrl_10080() +
					"itf/video/play.php?uid=%s&type=%s&tvid=%s&episodeid=%s";

			url = String.format(urlFormat,
					ConfigDat.getInstance().getUid(),
					"online",
					videoItem.getTvid(),
					videoItem.getEpisodeid());
		} else {
			url = SDCardUtil.SD_PATH+"/toylite/video/"+videoItem.getTvid()+"/"+videoItem.getEpisodeid()+".mp4";
		}

		// Must run before play(), since getHistoryProgress reads the history through
		// UserDat.Instance().
		UserDat.NewInstance(ConfigDat.getInstance().getUid());
		play(url);

		vv.setFocusable(true);
		vv.setFocusableInTouchMode(true);
		vv.requestFocus();
		vv.requestFocusFromTouch();
	}

    /**
     * Maps characters by code: 12288 becomes a plain space (32), and codes from 65281 to 65374
     * move down by 65248, so 65281 becomes 33; all others stay.
     */
    public String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288)
            {
                c[i] = (char) 32;
                continue;
            }if (c[i] > 65280&& c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

	/**
	 * Groups the video's comma-separated knowledge point codes by subject and shows them as
	 * coloured HTML sections in the scrollable panel.
	 */
	private void init_kp_component() {
		iv_tag_icon = (ImageView) findViewById(R.id.iv_tag_icon);
		set_iv_tag_icon();

		TextView tv_kp_type_1 = (TextView) findViewById(R.id.tv_kp_type_1);

		String kp_val = "";
		String[] kp_arr = videoItem.getKps().split(",");
		String[] tag_kp_val = {"", "", "", "", ""};

        for (String kp : kp_arr) {
            if (kp == null || kp.equals("")) {
                continue;
            }

            // The subject is the code divided by 10000; for example, code 20015 gives subject 2,
            // index 1 (language). A code that is not numeric throws NumberFormatException.
            int tag = Integer.parseInt(kp)/10000;
            String val = KPRecordUtil.kps_map.get(kp);
            // Codes with no name in kps_map are skipped, as are empty entries from leading,
            // trailing or doubled commas.
            if (val == null || val.equals("")) {
                continue;
            }

            int index = tag - 1;
            if (index < 0 || index > 4) {
                // error
            } else {
                // Several names of one subject are joined with "、" into one entry.
                if (tag_kp_val[index].equals("")) {
                    tag_kp_val[index] = val;
                } else {
                    tag_kp_val[index] += "、" + val;
                }
            }
        }

		// Sections are appended in the fixed order math, language, art, music, cognition; a <br/>
		// separator is added only between sections, and empty subjects are left out.
		if (!tag_kp_val[0].equals("")) {
			kp_val = "<font color=#75a3d7>数学:</font><br/><font color=#ff7c74>" + tag_kp_val[0] + "</font>";
		}
		if (!tag_kp_val[1].equals("")) {
			if (kp_val.equals("")) {
				kp_val = "<font color=#75a3d7>语言:</font><br/><font color=#ff7c74>" + tag_kp_val[1] + "</font>";
			} else {
				kp_val += "<br/><font color=#75a3d7>语言:</font><br/><font color=#ff7c74>" + tag_kp_val[1] + "</font>";
			}
		}
		if (!tag_kp_val[2].equals("")) {
			if (kp_val.equals("")) {
				kp_val = "<font color=#75a3d7>美术:</font><br/><font color=#ff7c74>" + tag_kp_val[2] + "</font>";
			} else {
				kp_val += "<br/><font color=#75a3d7>美术:</font><br/><font color=#ff7c74>" + tag_kp_val[2] + "</font>";
			}
		}
		if (!tag_kp_val[3].equals("")) {
			if (kp_val.equals("")) {
				kp_val = "<font color=#75a3d7>音乐:</font><br/><font color=#ff7c74>" + tag_kp_val[3] + "</font>";
			} else {
				kp_val += "<br/><font color=#75a3d7>音乐:</font><br/><font color=#ff7c74>" + tag_kp_val[3] + "</font>";
			}
		}
		if (!tag_kp_val[4].equals("")) {
			if (kp_val.equals("")) {
				kp_val = "<font color=#75a3d7>认知:</font><br/><font color=#ff7c74>" + tag_kp_val[4] + "</font>";
			} else {
				kp_val += "<br/><font color=#75a3d7>认知:</font><br/><font color=#ff7c74>" + tag_kp_val[4] + "</font>";
			}
		}

		tv_kp_type_1.setText(Html.fromHtml(kp_val));


        ScrollView sv_zhishidian = (ScrollView) findViewById(R.id.sv_zhishidian);
        // While the user scrolls the knowledge panel the auto full-screen timer is stopped, and it
        // restarts on release; returning false lets the ScrollView still scroll.
        sv_zhishidian.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
					stop_switch_vv_screen_timer();
                } else if (MotionEvent.ACTION_UP == action) {
					start_switch_vv_screen_timer();
                }
                return false;
            }
        });
	}

	private void set_iv_tag_icon() {
		switch (tag) {
		case 1: // math
			iv_tag_icon.setBackgroundResource(R.drawable.video_icon_math);
			break;
		case 2: // lang
			iv_tag_icon.setBackgroundResource(R.drawable.video_icon_language);
			break;
		case 3: // art
			iv_tag_icon.setBackgroundResource(R.drawable.video_icon_art);
			break;
		case 4: // music
			iv_tag_icon.setBackgroundResource(R.drawable.video_icon_music);
			break;
		case 5: // zhishi
			iv_tag_icon.setBackgroundResource(R.drawable.video_icon_renzhi);
			break;
		}
	}

	/**
	 * Colours a text view by the same subject tag used for the icon.
	 */
	private void set_kp_tv_color(TextView tv) {
		switch (tag) {
		case 1: // math
			tv.setTextColor(getResources()
					.getColor(R.color.c_ffc231));
			break;
		case 2: // lang
			tv.setTextColor(getResources()
					.getColor(R.color.c_71dc6a));
			break;
		case 3: // art
			tv.setTextColor(getResources()
					.getColor(R.color.c_75a3d7));
			break;
		case 4: // music
			tv.setTextColor(getResources()
					.getColor(R.color.c_4eccf9));
			break;
		case 5: // zhishi
			tv.setTextColor(getResources()
					.getColor(R.color.c_ff8948));
			break;
		}
	}

	/**
	 * Sets the download button state and registers this screen's download views in the helper's
	 * static maps under "tvid_episodeid", so the helper can update them while a download runs.
	 */
	private void set_download_status(VideoItem videoItem) {
		String key = videoItem.getTvid() + "_" + videoItem.getEpisodeid();
		// An entry in download_controller means a download is in progress, so only the downloading
		// panel is shown.
		if (DownloadVideoHelper.download_controller.get(key) == null) {
			iv_download.setVisibility(View.VISIBLE);
			pv_download_progress.setVisibility(View.GONE);
			ll_downloading.setVisibility(View.GONE);
			VideoConfig.DVideo dVideo = VideoConfig.getInstance().getDownload(videoItem.getTvid(), videoItem.getEpisodeid());
			if (dVideo == null) {
				iv_download.setImageResource(R.drawable.video_button_download);
				is_download = false;
			} else {
				iv_download.setImageResource(R.drawable.video_button_downfinish);
				is_download = true;
			}

		} else {
			iv_download.setVisibility(View.GONE);
			pv_download_progress.setVisibility(View.GONE);
			ll_downloading.setVisibility(View.VISIBLE);
		}
		DownloadVideoHelper.v_play_video_download.put(key, iv_download);
		DownloadVideoHelper.v_play_video_ll_downloading.put(key, ll_downloading);
		DownloadVideoHelper.v_play_video_tv_progress.put(key, tv_downloading);
	}

	/**
	 * Returns the saved position in seconds; play() turns it into milliseconds.
	 */
	private int getHistoryProgress(VideoItem videoItem) {
		int progress = UserDat.Instance().get_video_his_progress(videoItem.getTvid(), videoItem.getEpisodeid(), tag);
		LogUtil.record(Constants.TAG, "id:" + videoItem.getTvid() + ",num:" + videoItem.getEpisodeid()
				+ ",tag:" + tag
				+ ",progress:" + progress);
		return progress;
	}

	/**
	 * Stores the position in whole seconds with a timestamp; for example, 125400 ms is saved as
	 * 125.
	 */
	private void saveVideoPlayProgress(VideoItem videoItem) {
		LogUtil.record(Constants.TAG, "save currentPosition:" + currentPosition);
		UserDat.Instance().save_video_his(
			videoItem.getTvid(),
			videoItem.getEpisodeid(),
			tag,
			videoItem.getName(),
			videoItem.getBonus(),
			videoItem.getKps(),
			currentPosition/1000,
			DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));

		video_name_color_change(videoItem);

		save_kps(videoItem);
	}

	private void add_score(VideoItem videoItem) {
		BabyScoreUtil.getInstance().add_baby_score(tag, videoItem.getScore());
	}

	private boolean is_saved_kps() {
		// Returns true on the first call where at least 60% has played; for example, a 100000 ms
		// video triggers at 60000 ms, and never when duration is 0.
		if (! is_has_save && duration != 0) {
			int con = (int) (duration*0.6);
			if (currentPosition >= con) {
				is_has_save = true;
				return true;
			}
		}
		return false;
	}

	private void save_kps(VideoItem videoItem) {
		int uid = ConfigDat.getInstance().getUid();
		// Knowledge points are recorded only for a logged-in user (uid above 0) and a non-empty
		// kps string.
		if (uid <= 0) {
			// do nothing
		} else {
			// 记录知识点
			String kps = videoItem.getKps();
			LogUtil.record(Constants.TAG, "kps:" + kps);
			if (kps != null && ! kps.equals("")) {
				// kps
				KPRecordUtil.getInstance().record_kp(kps);
				// 有数据更新
				new SharedPreferencesUtil(this).set("kp_change_red", "1");
			}
		}
	}

	private void video_name_color_change(VideoItem videoItem) {
		// 视频变色
		String key = videoItem.getTvid() + "_" + videoItem.getEpisodeid();
		// Only acts when a list entry for this video is registered in v_see, so the helper can
		// mark it visited.
		if (DownloadVideoHelper.v_see.get(key) != null) {
			DownloadVideoHelper.checkVideoIsVisit(this, tag, videoItem, DownloadVideoHelper.v_see.get(key));
		}
	}

	private void setTitle(String name) {
		tv_name.getPaint().setFakeBoldText(true);
		tv_name.setText(name.trim());
	}

	private void play(String url) {
		Uri videoUri = Uri.parse(url);
		vv.setVideoURI(videoUri);
		// The history is in seconds and the player in milliseconds, so the value is scaled by
		// 1000.
		currentPosition = getHistoryProgress(videoItem) * 1000;
		continuePlay();
	}

	private void continuePlay() {
		// Starts the tick timer and plays from currentPosition.
		isPlaying = true;
		startTimer();
		setPlayOrPause(isPlaying);
		// A position at or past the end restarts at 0; on the first call duration is still 0, so
		// onPrepared applies this check instead.
		if (duration > 0 && currentPosition >= duration) {
			currentPosition = 0;
		}
		vv.seekTo(currentPosition);
		vv.start();
	}

	private void pause() {
		isPlaying = false;
		vv.pause();
		setPlayOrPause(isPlaying);
	}

	private void startTimer() {
		// Only one timer is created; repeated calls keep it, and while paused it runs but posts
		// nothing because isPlaying is false.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isPlaying) {
						handler.obtainMessage(REFRESH_SEEKBAR).sendToTarget();
					}
				}
			}, 0, 1000);
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void setPlayOrPause(boolean isPlaying) {
		if (isPlaying) {
			iv_play_or_pause.setImageResource(R.drawable.video_button_stop);
		} else {
			iv_play_or_pause.setImageResource(R.drawable.video_button_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMengStatistics.onEventEndVideoDuration(this, videoItem.getTvid(), videoItem.getEpisodeid());
		// Saves using the position recorded by the last tick, before stopVideo releases the
		// player.
		saveVideoPlayProgress(videoItem);
		stopVideo();
		stopTimer();
		stop_switch_vv_screen_timer();
		// Clears the static view maps so the download helper no longer updates views of this
		// finished screen.
		DownloadVideoHelper.v_play_video_download.clear();
		DownloadVideoHelper.v_play_video_progress.clear();
		DownloadVideoHelper.v_play_video_ll_downloading.clear();
		DownloadVideoHelper.v_play_video_tv_progress.clear();
		System.gc();
	}

	private void stopVideo() {
		if (vv != null) {
			vv.stopPlayback();
			vv = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reset before saving so the next visit starts from the beginning.
		currentPosition = 0;
		saveVideoPlayProgress(videoItem);
		stopTimer();
		// Shows the full duration, since the last tick may have run up to a second before the end.
		tv_play_time.setText(DateUtil.msceToHHmmss(duration));
		isPlaying = false;
		setPlayOrPause(isPlaying);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.record(Constants.TAG, "onPrepared");
		ll_loading.setVisibility(View.GONE);
		// From here duration is known; the seek bar's maximum is set to it in milliseconds, and a
		// saved position past the end is reset.
		duration = vv.getDuration();
		if (currentPosition >= duration) {
			currentPosition = 0;
		}
		if (AppConfig.DEBUG) {
			Log.d(Constants.TAG, "onPrepared duration:" + duration);
		}

		sb_progress.setMax(duration);
		sb_progress.setProgress(currentPosition);
		sb_progress.setSecondaryProgress(0);
		tv_duration.setText(DateUtil.msceToHHmmss(duration));

		// Starts the countdown to automatic full screen only once the video is ready.
		start_switch_vv_screen_timer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled, so VideoView applies its default error
		// handling.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for timer updates as well as drags, so the time label tracks the thumb while
		// dragging.
		tv_play_time.setText(DateUtil.msceToHHmmss(seekBar.getProgress()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the auto full-screen timer while the user drags, so the view doesn't switch
		// mid-drag.
		stop_switch_vv_screen_timer();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The player seeks only on release; currentPosition is updated too, so a later
		// continuePlay keeps the new spot.
		currentPosition = seekBar.getProgress();
		vv.seekTo(currentPosition);
		start_switch_vv_screen_timer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_download:
			// Without a login (uid 0 or below) the user is sent to the login screen instead of
			// downloading.
			int uid = ConfigDat.getInstance().getUid();
			if (uid <= 0) {
				// no login
				UIHelper.jump(this, LoginActivity.class);
			} else {
				// Once downloaded the button shows the finished image and clicks do nothing.
				if (! is_download) {
					iv_download.setVisibility(View.GONE);
					pv_download_progress.setVisibility(View.GONE);
					ll_downloading.setVisibility(View.VISIBLE);
					DownloadVideoHelper.downloadVideo(this, tag, videoItem);
				}
			}
			break;
		case R.id.iv_play_or_pause:
			if (isPlaying) {
				pause();
			} else {
				continuePlay();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN toggles the layout; returning false lets the event go on to the video
		// view.
		int action = event.getAction();
		LogUtil.record(Constants.TAG, "action:"+ action);
		if(action == MotionEvent.ACTION_DOWN) {
			switch_vv_screen();
		}
		return false;
	}

	private void switch_vv_screen() {
		// No toggle while the loading view is visible or after the player has been released.
		if (ll_loading.getVisibility() == View.VISIBLE) return;
		if (vv == null) return;

		RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams)
				vv.getLayoutParams();
		// Full screen fills the screen, centred with no margins, and hides the frame and controls;
		// it also stops the auto timer, which has no more work.
		if (! is_vv_fullscreen) {
			rLp.width = this.screen_width;
			rLp.height = this.screen_height;
			rLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rLp.addRule(RelativeLayout.CENTER_VERTICAL);
			rLp.setMargins(0, 0, 0, 0);
			vv.setLayoutParams(rLp);

			rl_vv_bg.setVisibility(View.GONE);
			ll_controller.setVisibility(View.GONE);
			rl_video_full_bg.setVisibility(View.VISIBLE);
			is_vv_fullscreen = true;

			this.stop_switch_vv_screen_timer();
		} else {
			// Restores the scaled framed size and margins, and restarts the timer so the video
			// goes full screen again after 4 idle seconds.
			rLp.width = this.src_vv_width;
			rLp.height = this.src_vv_height;
			rLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			rLp.removeRule(RelativeLayout.CENTER_VERTICAL);
			rLp.setMargins(this.vv_margin_left, this.vv_margin_top, 0, 0);
			vv.setLayoutParams(rLp);

			rl_vv_bg.setVisibility(View.VISIBLE);
			ll_controller.setVisibility(View.VISIBLE);
			rl_video_full_bg.setVisibility(View.GONE);
			is_vv_fullscreen = false;

			this.start_switch_vv_screen_timer();
		}
	}

	private void start_switch_vv_screen_timer() {
		if (this.timer == null) {
			this.timer = new Timer();
			// First fires after 4 s, then every 3 s until stopped; the handler ignores ticks once
			// full screen.
			this.timer.schedule(new TimerTask() {
				public void run() {
					handler.obtainMessage(FULL_SCREEN_PLAY_VIDEO).sendToTarget();
				}
			}, 4 * 1000, 3 * 1000);// 延迟4s后，每3s执行一次
		}
	}

	private void stop_switch_vv_screen_timer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SEEKBAR:
				// 获取当前进度条的位置
				sb_progress.setProgress(vv.getCurrentPosition());
				int position = vv.getCurrentPosition();
				// A zero reading, as before the player is ready, shows 00:00 but leaves
				// currentPosition as is, so the restored history position is not lost.
				if (position != 0) {
					currentPosition = position;
					tv_play_time.setText(DateUtil.msceToHHmmss(currentPosition));
				} else {
					tv_play_time.setText("00:00");
				}

				int buffer = vv.getBufferPercentage();
				// Turns the buffered percentage into milliseconds for the secondary bar; for
				// example, a 200000 ms video at 50% buffered gives 100000.
				int percent = duration * buffer / 100;
				sb_progress.setSecondaryProgress(percent);

				if (is_saved_kps()) {
					save_kps(videoItem);
				}
				break;
			case FULL_SCREEN_PLAY_VIDEO:
				if (! is_vv_fullscreen) {
					switch_vv_screen();
				}
				break;
			}
		}
	}

	/**
	 * Reads the stored seq (1 if absent) and, when this video's seq is at or past it, stores the
	 * stored value plus one, as in set_bb_jsondata but written straight to the JSON object.
	 */
	private void set_seq() {
		UserInfoUtil user_util = UserInfoUtil.getInstance();
		int bbid = user_util.getCurrentBB();
		JSONObject obj = UserInfoUtil.getInstance().getBBjsonData(bbid);
		int cur_seq = videoItem.getSeq();
		int his_seq = 1;
		try {
			if (obj.has("seq")) {
				his_seq = obj.getInt("seq");
				UserInfoUtil.log("xml his_seq:" + his_seq);
			}
			UserInfoUtil.log("play video cur_seq:" + cur_seq + ", his_seq:" + his_seq);
			if (cur_seq >= his_seq) {
				cur_seq = his_seq + 1;
				UserInfoUtil.log("set cur seq:" + cur_seq);
				obj.put("seq", cur_seq);
				UserInfoUtil.getInstance().setBBjsonData(bbid, obj, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
