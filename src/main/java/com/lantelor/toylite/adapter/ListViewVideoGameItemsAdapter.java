/*
 * Binds a list of videos or games into ListView rows of two cells each. getView inflates or reuses
 * a row, set_com_res paints it in one of five color schemes chosen by tag, and setComponentVal
 * sends it to the video binder when type is 1 and to the game binder otherwise. The video binder
 * loads thumbnails with Glide, shows the bonus and download state, and records each cell's
 * progress, download and seen views in static maps of DownloadVideoHelper keyed by tvid_episodeid.
 * Clicks on play icons, download icons and game images all come back to this adapter's onClick. It
 * reads the item stored in the view's tag and hands it to the helper classes, or shows a register
 * dialog when the cell is locked or the uid is not positive.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BabySubPageDetailHelper;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.model.GameItem;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.customviews.PercentView;
import com.lantelor.toylite.ui.customviews.RoundImageView;
import com.lantelor.toylite.ui.dialog.TipsRegisterDlg;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.MusicUtil;
import com.lantelor.toylite.utils.VideoConfig;

import java.util.List;

/**
 * The adapter is its own click listener, so every bound view shares one onClick that tells cells
 * apart by view id.
 */
public class ListViewVideoGameItemsAdapter extends BaseAdapter implements View.OnClickListener{
	private Activity mContext;
	/**
	 * tag picks the color scheme in set_com_res and is passed to every helper call; type 1 means
	 * videos and any other value means games.
	 */
	private int tag;
	private int type;
	/**
	 * Read from ConfigDat once at construction and afterwards changed only through setUid; a value
	 * of zero or less locks playback and game launch behind the register dialog.
	 */
	private int uid;
	private List<VideoItem> videoItems;
	private List<GameItem> gameItems;

	public ListViewVideoGameItemsAdapter(Activity context, int tag, int type, List<VideoItem> videoItems,
			List<GameItem> gameItems) {
		super();
		this.mContext = context;
		this.tag = tag;
		this.type = type;
		uid = ConfigDat.getInstance().getUid();
		this.videoItems = videoItems;
		this.gameItems = gameItems;
	}
	
	/**
	 * These setters change only the field, so rows already on screen keep their old look until
	 * they are bound again.
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}

	@Override
	public int getCount() {
		// Each row holds two items, so the count is rounded up: 5 videos give 5/2+1 = 3 rows, and
		// the last row has one cell.
		int count = 1 == type ? videoItems.size() : gameItems.size();
		// two items per row
		return count%2==0 ? count/2 : count/2+1;
	}

	@Override
	public Object getItem(int paramInt) {
		// No row maps to a single item, so this returns null and the binders index the lists
		// directly by row.
		return null;
	}

	@Override
	public long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		if(v == null) {
			// Inflated with a null parent, so the root layout parameters of the row layout are not
			// resolved against the list.
			v = LayoutInflater.from(mContext).inflate(R.layout.listview_item_video, null);
			holder = new ViewHolder();
			holder.ll_item_1 = (LinearLayout) v.findViewById(R.id.ll_item_1);
			holder.iv_img_1 = (RoundImageView) v.findViewById(R.id.iv_img_1);
			holder.playicon_1 = (ImageView) v.findViewById(R.id.iv_play_1);
			holder.tv_name_1 = (TextView) v.findViewById(R.id.tv_name_1);
			holder.iv_download_or_done_1 = (ImageView) v.findViewById(R.id.iv_download_1);
			holder.pv_download_progress_1 = (PercentView) v.findViewById(R.id.pv_download_progress_1);
			holder.iv_consume_flower_bg_1 = (ImageView) v.findViewById(R.id.iv_flower_bg_1);
			holder.iv_consume_flower_num_1 = (ImageView) v.findViewById(R.id.iv_consume_1);
			holder.iv_see_1 = (ImageView) v.findViewById(R.id.iv_see_1);
			holder.playicon_2 = (ImageView) v.findViewById(R.id.iv_play_2);
			holder.ll_item_2 = (LinearLayout) v.findViewById(R.id.ll_item_2);
			holder.iv_img_2 = (RoundImageView) v.findViewById(R.id.iv_img_2);
			holder.tv_name_2 = (TextView) v.findViewById(R.id.tv_name_2);
			holder.iv_download_or_done_2 = (ImageView) v.findViewById(R.id.iv_download_2);
			holder.pv_download_progress_2 = (PercentView) v.findViewById(R.id.pv_download_progress_2);
			holder.iv_consume_flower_bg_2 = (ImageView) v.findViewById(R.id.iv_flower_bg_2);
			holder.iv_consume_flower_num_2 = (ImageView) v.findViewById(R.id.iv_consume_2);
			holder.iv_see_2 = (ImageView) v.findViewById(R.id.iv_see_2);
			// The holder lives in the row's plain tag; the binders tag only child views, so it is
			// never overwritten.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Styling runs on every bind, not only on inflation, so a reused row picks up a scheme
		// changed through setTag.
		set_com_res(holder);
		
		setComponentVal(holder, position);
		return v;
	}

	static class ViewHolder {
		public LinearLayout ll_item_1,ll_item_2;
		public ImageView iv_download_or_done_1,playicon_1,iv_consume_flower_bg_1,iv_see_1;
		public RoundImageView iv_img_1;
		public TextView tv_name_1;
		public PercentView pv_download_progress_1;
		public ImageView iv_consume_flower_num_1;
		public ImageView iv_download_or_done_2,playicon_2,iv_consume_flower_bg_2,iv_see_2;
		public RoundImageView iv_img_2;
		public TextView tv_name_2;
		public PercentView pv_download_progress_2;
		public ImageView iv_consume_flower_num_2;
	}
	
	private void set_com_res(ViewHolder holder){
		
		// Only tags 1 to 5 repaint; any other value leaves whatever backgrounds the row already
		// had from inflation or an earlier bind.
		switch (tag) {
		case 1://黄色 数学逻辑
			holder.ll_item_1.setBackgroundResource(R.drawable.children_yellow_frame_bg);
			holder.ll_item_2.setBackgroundResource(R.drawable.children_yellow_frame_bg);
			holder.iv_consume_flower_bg_1.setBackgroundResource(R.drawable.radius_shuxueluoji_img_bg);
			holder.iv_consume_flower_bg_2.setBackgroundResource(R.drawable.radius_shuxueluoji_img_bg);
			holder.iv_see_1.setBackgroundResource(R.drawable.children_yellow_see);
			holder.iv_see_2.setBackgroundResource(R.drawable.children_yellow_see);
			break;
		case 2:// 绿色 语言培养
			holder.ll_item_1.setBackgroundResource(R.drawable.children_green_frame_bg);
			holder.ll_item_2.setBackgroundResource(R.drawable.children_green_frame_bg);
			holder.iv_consume_flower_bg_1.setBackgroundResource(R.drawable.radius_yuyanpeiyang_img_bg);
			holder.iv_consume_flower_bg_2.setBackgroundResource(R.drawable.radius_yuyanpeiyang_img_bg);
			holder.iv_see_1.setBackgroundResource(R.drawable.children_green_see);
			holder.iv_see_2.setBackgroundResource(R.drawable.children_green_see);
			break;
		case 3:// 粉色 美术行趣
			holder.ll_item_1.setBackgroundResource(R.drawable.children_pink_frame_bg);
			holder.ll_item_2.setBackgroundResource(R.drawable.children_pink_frame_bg);
			holder.iv_consume_flower_bg_1.setBackgroundResource(R.drawable.radius_meishuxingqu_img_bg);
			holder.iv_consume_flower_bg_2.setBackgroundResource(R.drawable.radius_meishuxingqu_img_bg);
			holder.iv_see_1.setBackgroundResource(R.drawable.children_pink_see);
			holder.iv_see_2.setBackgroundResource(R.drawable.children_pink_see);
			break;
		case 4:// 蓝色 音乐感知
			holder.ll_item_1.setBackgroundResource(R.drawable.children_blue_frame_bg);
			holder.ll_item_2.setBackgroundResource(R.drawable.children_blue_frame_bg);
			holder.iv_consume_flower_bg_1.setBackgroundResource(R.drawable.radius_yinyueganzhi_img_bg);
			holder.iv_consume_flower_bg_2.setBackgroundResource(R.drawable.radius_yinyueganzhi_img_bg);
			holder.iv_see_1.setBackgroundResource(R.drawable.children_blue_see);
			holder.iv_see_2.setBackgroundResource(R.drawable.children_blue_see);
			break;
		case 5:// 橙色 日常认知
			holder.ll_item_1.setBackgroundResource(R.drawable.children_orange_frame_bg);
			holder.ll_item_2.setBackgroundResource(R.drawable.children_orange_frame_bg);
			holder.iv_consume_flower_bg_1.setBackgroundResource(R.drawable.radius_richangrenzhi_img_bg);
			holder.iv_consume_flower_bg_2.setBackgroundResource(R.drawable.radius_richangrenzhi_img_bg);
			holder.iv_see_1.setBackgroundResource(R.drawable.children_orange_see);
			holder.iv_see_2.setBackgroundResource(R.drawable.children_orange_see);
			break;

		default:
			break;
		}
	}
	
	private void setComponentVal(ViewHolder holder, final int position){

		if(1==type){ //视频
			setVideoItemViewVal(holder, position);
		}else{ //游戏
			setGameItemViewVal(holder, position);
		}
	}
	
	private void setVideoItemViewVal(ViewHolder viewHolder, int childPosition){

		// Row n shows items 2n and 2n+1; getCount keeps 2n below the list size, so the first cell
		// of a row is always filled.
		int position1 = childPosition*2;
		if( position1<videoItems.size()){
			viewHolder.playicon_1.setVisibility(View.VISIBLE);
			viewHolder.iv_download_or_done_1.setVisibility(View.VISIBLE);
			viewHolder.pv_download_progress_1.setVisibility(View.VISIBLE);
			viewHolder.iv_see_1.setVisibility(View.VISIBLE);
			final VideoItem video1 = videoItems.get(position1);
			
			// The first video of the list is always playable, and every other first cell is locked
			// when uid is zero or less. The keyed tag, 0 or 1, is what onClick reads to decide
			// whether to show the register dialog.
			if( 0==childPosition ){
				viewHolder.playicon_1.setBackgroundResource(R.drawable.children_video_play);
				viewHolder.playicon_1.setTag(R.string.app_name, 0);
			}else{
				if(uid<=0){
					viewHolder.playicon_1.setBackgroundResource(R.drawable.vedio_unlock);
					viewHolder.playicon_1.setTag(R.string.app_name, 1);
				}else{
					viewHolder.playicon_1.setBackgroundResource(R.drawable.children_video_play);
					viewHolder.playicon_1.setTag(R.string.app_name, 0);
				}
			}

			// The thumbnail URL reads the uid from ConfigDat at bind time, not from the uid field,
			// so the two can differ after setUid.
			String bitmapUrl_1 = String.format(
					Constants.getBaseUrl_10080() + "itf/video/image.php?uid=%s&type=%s&tvid=%s&episodeid=%s",
					ConfigDat.getInstance().getUid(), "online", video1.getTvid(), video1.getEpisodeid());
			
			// The default image is shown while loading and on failure, which also covers the
			// previous video's thumbnail on a recycled cell.
			Glide.with(mContext).load(bitmapUrl_1).placeholder(R.drawable.default_video_img)
											.error(R.drawable.default_video_img).into(viewHolder.iv_img_1);
			
			viewHolder.tv_name_1.setText(video1.getName());
			setConsumeFlowerNum(viewHolder.iv_consume_flower_num_1, video1.getBonus());
			
			checkDownloadVideoStatus(viewHolder.iv_download_or_done_1,
											viewHolder.pv_download_progress_1, video1);
			
			DownloadVideoHelper.checkVideoIsVisit(mContext, tag, video1, viewHolder.iv_see_1);
			
			// Same id format as checkDownloadVideoStatus builds: tvid 12 and episode 3 give 12_3.
			String id1 = video1.getTvid() + "_" + video1.getEpisodeid();
			// A recycled cell's views are first taken off the id of the video it showed before.
			DownloadVideoHelper.v_more_percentview.values().remove(viewHolder.pv_download_progress_1);
			DownloadVideoHelper.v_more_download.values().remove(viewHolder.iv_download_or_done_1);
			DownloadVideoHelper.v_see.values().remove(viewHolder.iv_see_1);
			// Each id now points at exactly these views. Because every bind first removes the view
			// from the values, at most one entry holds a given view, so a lookup by id reaches the
			// cell now showing that video and not a recycled one.
			DownloadVideoHelper.v_more_percentview.put(id1, viewHolder.pv_download_progress_1);
			DownloadVideoHelper.v_more_download.put(id1, viewHolder.iv_download_or_done_1);
			DownloadVideoHelper.v_see.put(id1, viewHolder.iv_see_1);

			// The plain tag holds the VideoItem and the keyed tag holds the lock flag; the two
			// slots are separate, so neither overwrites the other.
			viewHolder.playicon_1.setTag(video1);
			viewHolder.playicon_1.setOnClickListener(this);
			viewHolder.iv_download_or_done_1.setTag(video1);
			viewHolder.iv_download_or_done_1.setOnClickListener(this);
			
			int position2 = childPosition*2+1;
			// An odd count leaves the last row's second cell INVISIBLE, which keeps its space in
			// the layout.
			if( position2>=videoItems.size() ){
				viewHolder.ll_item_2.setVisibility(View.INVISIBLE);
			}else{
				// Made visible again because a recycled row may have hidden this cell on an
				// earlier bind.
				viewHolder.ll_item_2.setVisibility(View.VISIBLE);
				viewHolder.playicon_2.setVisibility(View.VISIBLE);
				viewHolder.iv_download_or_done_2.setVisibility(View.VISIBLE);
				viewHolder.pv_download_progress_2.setVisibility(View.VISIBLE);
				viewHolder.iv_see_2.setVisibility(View.VISIBLE);

				final VideoItem video2 = videoItems.get(position2);
				
				// The second cell has no row-zero exception, so index 1 is also locked when uid is
				// zero or less.
				if(uid<=0){
					viewHolder.playicon_2.setBackgroundResource(R.drawable.vedio_unlock);
					viewHolder.playicon_2.setTag(R.string.app_name, 1);
				}else{
					viewHolder.playicon_2.setBackgroundResource(R.drawable.children_video_play);
					viewHolder.playicon_2.setTag(R.string.app_name, 0);
				}

				String bitmapUrl_2 = String.format(
						Constants.getBaseUrl_10080() + "itf/video/image.php?uid=%s&type=%s&tvid=%s&episodeid=%s",
						ConfigDat.getInstance().getUid(), "online", video2.getTvid(), video2.getEpisodeid());
				
				Glide.with(mContext).load(bitmapUrl_2).placeholder(R.drawable.default_video_img)
						.error(R.drawable.default_video_img).into(viewHolder.iv_img_2);

				viewHolder.tv_name_2.setText(video2.getName());
				setConsumeFlowerNum(viewHolder.iv_consume_flower_num_2, video2.getBonus());
				checkDownloadVideoStatus(viewHolder.iv_download_or_done_2,
										viewHolder.pv_download_progress_2, video2);
				
				DownloadVideoHelper.checkVideoIsVisit(mContext, tag, video2, viewHolder.iv_see_2);
				
				String id2 = video2.getTvid() + "_" + video2.getEpisodeid();
				// A recycled cell's views are first taken off the id of the video it showed before.
				DownloadVideoHelper.v_more_percentview.values().remove(viewHolder.pv_download_progress_2);
				DownloadVideoHelper.v_more_download.values().remove(viewHolder.iv_download_or_done_2);
				DownloadVideoHelper.v_see.values().remove(viewHolder.iv_see_2);
				DownloadVideoHelper.v_more_percentview.put(id2, viewHolder.pv_download_progress_2);
				DownloadVideoHelper.v_more_download.put(id2, viewHolder.iv_download_or_done_2);
				DownloadVideoHelper.v_see.put(id2, viewHolder.iv_see_2);

				viewHolder.playicon_2.setTag(video2);
				viewHolder.playicon_2.setOnClickListener(this);
				viewHolder.iv_download_or_done_2.setTag(video2);
				viewHolder.iv_download_or_done_2.setOnClickListener(this);
			}
		}
	}
	
	private void setGameItemViewVal(ViewHolder viewHolder, int childPosition){
		
		int position_1 = childPosition*2;
		if(position_1<gameItems.size()){
			// In game mode the play icon appears only as a lock when uid is zero or less; the
			// download, progress and seen views belong to videos and are removed from the layout.
			if(uid>0){
				viewHolder.playicon_1.setVisibility(View.GONE);
			}else{
				viewHolder.playicon_1.setVisibility(View.VISIBLE);
				viewHolder.playicon_1.setBackgroundResource(R.drawable.vedio_unlock);
				viewHolder.playicon_1.setTag(R.string.app_name, 1);
			}
			viewHolder.iv_download_or_done_1.setVisibility(View.GONE);
			viewHolder.pv_download_progress_1.setVisibility(View.GONE);
			viewHolder.iv_see_1.setVisibility(View.GONE);
			GameItem gameItem1 = gameItems.get(position_1);
			
			// The icon URL is built from the game id alone, with no uid.
			String url_1 = String.format("http://res1.cdn.example/leqiH5Icon/%s.jpg",gameItem1.getId());
			Glide.with(mContext).load(url_1).placeholder(R.drawable.default_video_img)
					.error(R.drawable.default_video_img).into(viewHolder.iv_img_1);

			viewHolder.tv_name_1.setText(gameItem1.getName());
			setConsumeFlowerNum(viewHolder.iv_consume_flower_num_1, gameItem1.getBonus());
			
			// The game is stored under the keyed tag on the image, and onClick reads it from there
			// for the image ids.
			viewHolder.iv_img_1.setTag(R.string.app_name, gameItem1);
			viewHolder.iv_img_1.setOnClickListener(this);
			
			int position_2 = childPosition*2+1;
			if(position_2>=gameItems.size()){
				viewHolder.ll_item_2.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.ll_item_2.setVisibility(View.VISIBLE);
				if(uid>0){
					viewHolder.playicon_2.setVisibility(View.GONE);
				}else{
					viewHolder.playicon_2.setVisibility(View.VISIBLE);
					viewHolder.playicon_2.setBackgroundResource(R.drawable.vedio_unlock);
					viewHolder.playicon_2.setTag(R.string.app_name, 1);
				}
				viewHolder.iv_download_or_done_2.setVisibility(View.GONE);
				viewHolder.pv_download_progress_2.setVisibility(View.GONE);
				viewHolder.iv_see_2.setVisibility(View.GONE);
				
				GameItem gameItem2 = gameItems.get(position_2);
				
				String url_2 = String.format("http://res1.cdn.example/leqiH5Icon/%s.jpg",gameItem2.getId());
				Glide.with(mContext).load(url_2).placeholder(R.drawable.default_video_img)
						.error(R.drawable.default_video_img).into(viewHolder.iv_img_2);

				viewHolder.tv_name_2.setText(gameItem2.getName());
				setConsumeFlowerNum(viewHolder.iv_consume_flower_num_2, gameItem2.getBonus());
				
				viewHolder.iv_img_2.setTag(R.string.app_name, gameItem2);
				viewHolder.iv_img_2.setOnClickListener(this);
			}
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// A fast second tap is ignored.
		if (CommonUtils.isFastDoubleClick(500)) {
			return;
		}
		VideoItem videoItem = null;
		// Views are told apart by id, so the same code handles the left and right cell of every
		// row.
		switch (view.getId()) {
		case R.id.iv_img_1:
		case R.id.iv_img_2:
			// Game launch checks the uid field directly instead of a flag stored on the view.
			if(uid<=0){
				new TipsRegisterDlg(mContext).show();
				return;
			}
			GameItem gameItem = (GameItem) view.getTag(R.string.app_name);
			jumpToPlayGame(gameItem);
			break;
		case R.id.iv_play_1:
		case R.id.iv_play_2:
			MusicUtil.playBupEffect(mContext, 6);
			// The flag comes from the video binder: 1 means the cell was drawn locked.
			int interceptFlg = (int) view.getTag(R.string.app_name);
			if(1==interceptFlg){//拦截
				new TipsRegisterDlg(mContext).show();
				return;
			}
			
			// The plain tag holds the VideoItem set when the row was last bound.
			videoItem = (VideoItem) view.getTag();			
			jumpToPlayVideo(videoItem);
			break;
		case R.id.iv_download_1:
		case R.id.iv_download_2:
			// Download is not gated by uid or by the lock flag here.
			videoItem = (VideoItem)view.getTag();
			downloadVideo(videoItem);
			break;
		default:
			break;
		}
		
	}
	
	private void jumpToPlayVideo(VideoItem videoItem){
		BabySubPageDetailHelper.jumpToPlayVideo(mContext, tag, videoItem);
	}
	
	/**
	 * Public, unlike the other two forwarders, so code outside the adapter can start a download
	 * through the same helper call.
	 */
	public void downloadVideo(VideoItem videoItem){
		DownloadVideoHelper.downloadVideo(mContext, tag, videoItem);
	}
	
	private void jumpToPlayGame(GameItem gameItem){
		BabySubPageDetailHelper.jumpToPlayGame(mContext, tag, gameItem);
	}
	
	
	private void setConsumeFlowerNum(ImageView iv_consume, int bonus_num){
		 // Only bonuses 0 to 9 have images; any other value leaves the image from the last bind,
		 // which on a recycled cell belongs to another item.
		 switch (bonus_num) {
		case 0:
			iv_consume.setImageResource(R.drawable.consume_0);
			break;
		case 1:
			iv_consume.setImageResource(R.drawable.consume_1);
			break;
		case 2:
			iv_consume.setImageResource(R.drawable.consume_2);
			break;
		case 3:
			iv_consume.setImageResource(R.drawable.consume_3);
			break;
		case 4:
			iv_consume.setImageResource(R.drawable.consume_4);
			break;
		case 5:
			iv_consume.setImageResource(R.drawable.consume_5);
			break;
		case 6:
			iv_consume.setImageResource(R.drawable.consume_6);
			break;
		case 7:
			iv_consume.setImageResource(R.drawable.consume_7);
			break;
		case 8:
			iv_consume.setImageResource(R.drawable.consume_8);
			break;
		case 9:
			iv_consume.setImageResource(R.drawable.consume_9);
			break;
		default:
			break;
		}
	}
	
	
	private void checkDownloadVideoStatus(ImageView iv_download,PercentView pv_progress,VideoItem videoItem){
		// A non-null entry in download_controller for this id is taken as a download in progress,
		// so the progress view replaces the download icon. Otherwise VideoConfig decides between
		// the download icon and the done icon.
		String id = videoItem.getTvid() + "_" + videoItem.getEpisodeid();
		if (DownloadVideoHelper.download_controller.get(id) == null) {
			iv_download.setVisibility(View.VISIBLE);
			pv_progress.setVisibility(View.INVISIBLE);
			
			// A non-null record for this tvid and episode selects the done drawable, and null
			// selects the download drawable.
			VideoConfig.DVideo ret = VideoConfig.getInstance().getDownload(videoItem.getTvid(),videoItem.getEpisodeid());
			if ( null == ret) {
				iv_download.setImageResource(R.drawable.children_video_download);
			}else{
				iv_download.setImageResource(R.drawable.children_done);
			}
		} else {
			iv_download.setVisibility(View.INVISIBLE);
			pv_progress.setVisibility(View.VISIBLE);
		}
	}
	
	
}
