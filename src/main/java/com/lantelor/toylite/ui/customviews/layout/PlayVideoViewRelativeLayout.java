/*
 * Scales a fixed video-player screen designed on a 1334 by 750 canvas to the device. init turns
 * the screen size into horizontal and vertical scale factors, and initLayout multiplies each
 * design size and margin of the known child views by them. onMeasure applies these sizes before
 * the normal measure pass, and reapplies them until onLayout sets once after the first layout
 * whose bounds changed. The children must already be inflated with the expected ids and parent
 * types, or the lookups and casts fail.
 */
package com.lantelor.toylite.ui.customviews.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.customviews.Loading;
import com.lantelor.toylite.ui.customviews.PercentView;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LogUtil;

public class PlayVideoViewRelativeLayout extends RelativeLayout {

	/**
	 * Pixels per design unit horizontally; stays 0 until init runs, which every constructor does.
	 */
	private float per_width = 0;
	private float per_height = 0;
	/**
	 * Until set, every measure pass reapplies the sizes, which gives the same values each time
	 * because they depend only on the screen size.
	 */
	private boolean once;

	public PlayVideoViewRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public PlayVideoViewRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayVideoViewRelativeLayout(Context context, AttributeSet attrs,
									   int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int screenWidth = DensityUtil.getScreenWidth(context);
		int screenHeight = DensityUtil.getScreenHeight(context);
		LogUtil.record(Constants.TAG, "screenWidth:" + screenWidth + ", screenHeight:" + screenHeight);
		// For a 1920 by 1080 screen, per_width is about 1.439 and per_height 1.44; widths use the
		// first and heights the second, so proportions follow the screen's aspect rather than the
		// design's.
		per_width = screenWidth / 1334.0f;
		per_height = screenHeight / 750.0f;
		LogUtil.record(Constants.TAG, "per_width:" + per_width + ", per_height:" + per_height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The sizes are written before super.onMeasure so the children are measured with them in
		// this same pass.
		if (!once) {
			initLayout();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			once = true;
		}
	}
	
	/**
	 * Each block finds a child, casts its LayoutParams to the type its parent uses (this layout's
	 * RelativeLayout params, or LinearLayout params inside the linear containers), and writes
	 * scaled values truncated to int: the header width 986 becomes 1419 px at per_width 1.439.
	 */
	private void initLayout() {

		// 头部
		RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		LayoutParams rLp = (LayoutParams) rl_header.getLayoutParams();
		rLp.width = (int) (986 * per_width);
		rLp.height = (int) (88 * per_height);
		rLp.setMargins(0, (int) (56 * per_height), 0, (int) (26 * per_height));
		rl_header.setLayoutParams(rLp);

		// 返回箭头
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		LayoutParams rLp1 = (LayoutParams) iv_back.getLayoutParams();
		rLp1.width = (int) (86 * per_width);
		rLp1.height = (int) (88 * per_height);
		rLp1.setMargins((int) (60 * per_width), 0, 0, 0);
		iv_back.setLayoutParams(rLp1);

		// 视频名
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		LayoutParams rLp2 = (LayoutParams) tv_name.getLayoutParams();
		rLp2.setMargins((int) (40 * per_width), 0, 0, 0);
		tv_name.setLayoutParams(rLp2);

		// 下载箭头
		ImageView iv_download = (ImageView) findViewById(R.id.iv_download);
		// The download arrow, progress ring and download controls get the same size and right
		// margin, so they occupy identical boxes.
		LayoutParams rLp3 = (LayoutParams) iv_download.getLayoutParams();
		rLp3.width = (int) (86 * per_width);
		rLp3.height = (int) (88 * per_height);
		rLp3.setMargins(0, 0, (int) (14 * per_width), 0);
		iv_download.setLayoutParams(rLp3);
		
		// 下载进度
		PercentView pv_download_progress = (PercentView) findViewById(R.id.pv_download_progress);
		LayoutParams rLp4 = (LayoutParams) pv_download_progress.getLayoutParams();
		rLp4.width = (int) (86 * per_width);
		rLp4.height = (int) (88 * per_height);
		rLp4.setMargins(0, 0, (int) (14 * per_width), 0);
		pv_download_progress.setLayoutParams(rLp4);
		
		// 下载控制器
		LinearLayout ll_downloading = (LinearLayout) findViewById(R.id.ll_downloading);
		LayoutParams rLp5 = (LayoutParams) ll_downloading.getLayoutParams();
		rLp5.width = (int) (86 * per_width);
		rLp5.height = (int) (88 * per_height);
		rLp5.setMargins(0, 0, (int) (14 * per_width), 0);
		ll_downloading.setLayoutParams(rLp5);

		// 知识点父容器
		LinearLayout ll_zsd = (LinearLayout) findViewById(R.id.ll_zsd);
		LayoutParams rLp6 = (LayoutParams) ll_zsd.getLayoutParams();
		rLp6.setMargins((int) (20 * per_width), (int) (56 * per_height), 0, 0);
		ll_zsd.setLayoutParams(rLp6);

		// 标签图片
		ImageView iv_tag_icon = (ImageView) findViewById(R.id.iv_tag_icon);
		LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) iv_tag_icon.getLayoutParams();
		lLp.width = (int) (313 * per_width);
		lLp.height = (int) (269 * per_height);
		lLp.setMargins(0, 0, 0, (int) (14 * per_height));
		iv_tag_icon.setLayoutParams(lLp);

		// 知识点背景
		LinearLayout ll_zhishidian_bg = (LinearLayout) findViewById(R.id.ll_zhishidian_bg);
		LinearLayout.LayoutParams lLp1 = (LinearLayout.LayoutParams) ll_zhishidian_bg.getLayoutParams();
		// The tag image and the knowledge-point background share the 313-unit column width.
		lLp1.width = (int) (313 * per_width);
		lLp1.height = (int) (404 * per_height);
		ll_zhishidian_bg.setLayoutParams(lLp1);

		// 知识点
		LinearLayout ll_zhishidian = (LinearLayout) findViewById(R.id.ll_zhishidian);
		LinearLayout.LayoutParams lLp2 = (LinearLayout.LayoutParams) ll_zhishidian.getLayoutParams();
		// Margins of 29 on both sides inset the content within that 313-unit column.
		lLp2.setMargins((int) (29 * per_width), (int) (115 * per_height), (int) (29 * per_width), 0);
		ll_zhishidian.setLayoutParams(lLp2);

		// 知识点具体内容
		ScrollView sv_zhishidian = (ScrollView) findViewById(R.id.sv_zhishidian);
		LinearLayout.LayoutParams lLp3 = (LinearLayout.LayoutParams) sv_zhishidian.getLayoutParams();
		lLp3.setMargins(0, 0, 0, (int) (50 * per_height));
		sv_zhishidian.setLayoutParams(lLp3);
		
		// 播放区域背景
		RelativeLayout rl_video_bg = (RelativeLayout) findViewById(R.id.rl_video_bg);
		LayoutParams rLp7 = (LayoutParams) rl_video_bg.getLayoutParams();
		rLp7.width = (int) (932 * per_width);
		rLp7.height = (int) (522 * per_height);
		rLp7.setMargins((int) (40 * per_width), (int) (210 * per_height), 0, 0);
		rl_video_bg.setLayoutParams(rLp7);
		
		// 播放区域
		VideoView vv_play_video = (VideoView) findViewById(R.id.vv_play_video);
		// The video box spans design rows 184 to 706 and columns 40 to 972.
		LayoutParams rLp8 = (LayoutParams) vv_play_video.getLayoutParams();
		rLp8.width = (int) (932 * per_width);
		rLp8.height = (int) (522 * per_height);
		rLp8.setMargins((int) (40 * per_width), (int) (184 * per_height), 0, 0);
		vv_play_video.setLayoutParams(rLp8);
		
		// 缓冲动画
		Loading ll_loading = (Loading) findViewById(R.id.ll_loading);
		// The loading view shares the video's top-left corner but is 417 high, ending at row 601,
		// just past where the play controller starts at 600.
		LayoutParams rLp9 = (LayoutParams) ll_loading.getLayoutParams();
		rLp9.width = (int) (932 * per_width);
		rLp9.height = (int) (417 * per_height);
		rLp9.setMargins((int) (40 * per_width), (int) (184 * per_height), 0, 0);
		ll_loading.setLayoutParams(rLp9);
		
		// 播放按钮容器背景
		RelativeLayout rl_vv_bg = (RelativeLayout) findViewById(R.id.rl_vv_bg);
		// This background extends 14 units past the video on every side: 26 plus 960 is 986
		// against 972, and 170 plus 550 is 720 against 706; its right edge also matches the header
		// width of 986.
		LayoutParams rLp10 = (LayoutParams) rl_vv_bg.getLayoutParams();
		rLp10.width = (int) (960 * per_width);
		rLp10.height = (int) (550 * per_height);
		rLp10.setMargins((int) (26 * per_width), (int) (170 * per_height), 0, 0);
		rl_vv_bg.setLayoutParams(rLp10);
		
		// 播放按钮容器
		LinearLayout ll_playcontroller = (LinearLayout) findViewById(R.id.ll_playcontroller);
		// The control bar spans rows 600 to 707, overlapping the bottom of the video area.
		LayoutParams rLp11 = (LayoutParams) ll_playcontroller.getLayoutParams();
		rLp11.width = (int) (933 * per_width);
		rLp11.height = (int) (107 * per_height);
		rLp11.setMargins((int) (40 * per_width), (int) (600 * per_height), 0, 0);
		ll_playcontroller.setLayoutParams(rLp11);

		// 播放按钮
		ImageView iv_play_or_pause = (ImageView) findViewById(R.id.iv_play_or_pause);
		// The button is a child of the control bar's LinearLayout, hence the LinearLayout params.
		LinearLayout.LayoutParams lLp4 = (LinearLayout.LayoutParams) iv_play_or_pause.getLayoutParams();
		lLp4.width = (int) (86 * per_width);
		lLp4.height = (int) (88 * per_height);
		lLp4.setMargins((int) (22 * per_width), 0, 0, 0);
		iv_play_or_pause.setLayoutParams(lLp4);
	}
}
