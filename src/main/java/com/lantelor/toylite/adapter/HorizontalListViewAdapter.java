/*
 * Supplies full-screen pages for a horizontal list, with one page per background resource id.
 * Until setData is called the count is 0. Each page is a SceneView sized to the screen and loaded
 * with its 1-based index, its background, the shared config list, currentKa and the video list.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantelor.toylite.R;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.new_bb_mode.SceneView;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.UserInfoUtil;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Integer> bgRes = null;

	private List<VideoItem> videoItem = null;
	private List<String> configList = null;

	private int currentKa = 0;

	private int screen_width = 0;
	private int screen_height = 0;

	private List<Bitmap> bgList;

	public HorizontalListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		screen_width = DensityUtil.getScreenWidth(context);
		screen_height = DensityUtil.getScreenHeight(context);
	}

	/**
	 * Only stores references and does not call notifyDataSetChanged, so the caller must refresh
	 * the list after calling it.
	 */
	public void setData(List<Integer> bgRes, List<VideoItem> videoItem,
						List<String> configList, int currentKa) {
		this.bgRes = bgRes;
		this.videoItem = videoItem;
		this.configList = configList;
		this.currentKa = currentKa;
	}

	@Override
	public int getCount() {
		// The count comes from bgRes alone, so videoItem must hold at least as many entries or the
		// log call in getView throws IndexOutOfBoundsException.
		return bgRes == null ? 0 : bgRes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_index_gallery_item, parent, false);
			viewHolder.sceneView = (SceneView) convertView
					.findViewById(R.id.sceneView);
			// The screen size does not change, so sizing is done once when the view is inflated
			// rather than on each bind.
			ViewGroup.LayoutParams lLp = viewHolder.sceneView.getLayoutParams();
			lLp.width = screen_width;
			lLp.height = screen_height;
			viewHolder.sceneView.setLayoutParams(lLp);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.sceneView.setBackgroundResource(bgRes.get(position));
		// The scale is applied on every bind because a recycled view may have held another page.
		viewHolder.sceneView.setScale(screen_width, screen_height);

		UserInfoUtil
				.log("videoItem seq " + position + ":" + videoItem.get(position).getSeq());

		// The page index is 1-based, so position 0 loads scene 1.
		viewHolder.sceneView.loadIni((position + 1), bgRes.get(position),
				configList, currentKa, videoItem);

		return convertView;
	}

	private static class ViewHolder {
		SceneView sceneView;

	}

}
