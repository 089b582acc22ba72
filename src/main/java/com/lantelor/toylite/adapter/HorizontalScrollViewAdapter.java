/*
 * Creates screen-sized SceneView pages for a list of background resource ids, with method shapes
 * that mirror an adapter but no base class. Pages get only their background, and no scene
 * configuration is loaded. The list must be non-null, because getCount dereferences it directly.
 */
package com.lantelor.toylite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.new_bb_mode.SceneView;
import com.lantelor.toylite.utils.DensityUtil;

import java.util.List;

public class HorizontalScrollViewAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Integer> mDatas;

	private int screen_width = 0;
	private int screen_height = 0;
	public HorizontalScrollViewAdapter(Context context, List<Integer> mDatas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;

		screen_width = DensityUtil.getScreenWidth(context);
		screen_height = DensityUtil.getScreenHeight(context);
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the item id, since entries are plain resource ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_index_gallery_item, parent, false);
			viewHolder.sceneView = (SceneView) convertView
					.findViewById(R.id.sceneView);

			// New LinearLayout params replace the inflated ones, so the page is sized for a
			// LinearLayout parent. This is done once per inflated view.
			LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(screen_width,screen_height);
			viewHolder.sceneView.setLayoutParams(llLp);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the background changes on rebind, and the screen-sized params carry over from
		// inflation.
		viewHolder.sceneView.setBackgroundResource(mDatas.get(position));

		return convertView;
	}

	private class ViewHolder {
		SceneView sceneView;
	}

}
