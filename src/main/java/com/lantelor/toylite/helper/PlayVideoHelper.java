/*
 * Drives the overlay panel on the video screen that summarises the kp codes passed to show. show
 * parses each code as an integer, groups codes by value divided by 1000, and fills up to two
 * column pairs: an icon with a hidden count for the group, and up to five labels looked up in
 * KPRecordUtil.kps_map. The helper holds the activity and finds the panel in its constructor, so
 * it must be built after the activity's layout is set.
 */
package com.lantelor.toylite.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.PlayVideoActivity;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.KPRecordUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoHelper {

	private PlayVideoActivity mContext;
	private LinearLayout ll_play_video_com;

	public PlayVideoHelper(PlayVideoActivity mContext) {
		this.mContext = mContext;
		ll_play_video_com = (LinearLayout) mContext
				.findViewById(R.id.ll_play_video_com);
	}

	/**
	 * All four columns are hidden first so groups from an earlier call do not linger; clicks on
	 * the panel go to the activity.
	 */
	public void show(String[] kps) {

		ll_play_video_com.setVisibility(View.VISIBLE);

		// 初始化
		LinearLayout ll_col_1 = (LinearLayout) mContext
				.findViewById(R.id.ll_col_1);
		LinearLayout ll_col_2 = (LinearLayout) mContext
				.findViewById(R.id.ll_col_2);
		LinearLayout ll_col_3 = (LinearLayout) mContext
				.findViewById(R.id.ll_col_3);
		LinearLayout ll_col_4 = (LinearLayout) mContext
				.findViewById(R.id.ll_col_4);

		ImageView iv_col_1 = (ImageView) mContext.findViewById(R.id.img_col_1);
		TextView tv_col_1 = (TextView) mContext.findViewById(R.id.tv_col_1);
		ImageView iv_col_3 = (ImageView) mContext.findViewById(R.id.img_col_3);
		TextView tv_col_3 = (TextView) mContext.findViewById(R.id.tv_col_3);

		ll_col_1.setVisibility(View.GONE);
		ll_col_2.setVisibility(View.GONE);
		ll_col_3.setVisibility(View.GONE);
		ll_col_4.setVisibility(View.GONE);

		ll_play_video_com.setOnClickListener(mContext);

		int group_1 = 0;
		List<String> kps_group_1 = new ArrayList<String>();
		int group_2 = 0;
		List<String> kps_group_2 = new ArrayList<String>();

		// 分组
		for (String kp : kps) {
			// Integer division picks the group, so 21005 gives 21; the first group seen fills
			// group 1, the next different one group 2, and codes of any third group are dropped. A
			// non-numeric code throws NumberFormatException out of show.
			int n_kp = Integer.parseInt(kp);
			n_kp = n_kp / 1000;
			if ((group_1 == 0 || n_kp == group_1)) {
				group_1 = n_kp;
				kps_group_1.add(kp);
			} else if ((group_2 == 0 || n_kp == group_2)) {
				group_2 = n_kp;
				kps_group_2.add(kp);
			}
		}

		// A group still at 0 keeps both its icon and label columns hidden.
		if (group_1 <= 0 || kps_group_1.isEmpty()) {
			ll_col_1.setVisibility(View.GONE);
			ll_col_2.setVisibility(View.GONE);
		} else {
			ll_col_1.setVisibility(View.VISIBLE);
			ll_col_2.setVisibility(View.VISIBLE);
			set_img_tv(iv_col_1, tv_col_1,group_1,kps_group_1.size());
			add_textView(ll_col_2, kps_group_1);
		}
		if (group_2 <= 0 || kps_group_2.isEmpty()) {
			ll_col_3.setVisibility(View.GONE);
			ll_col_4.setVisibility(View.GONE);
		} else {
			ll_col_3.setVisibility(View.VISIBLE);
			ll_col_4.setVisibility(View.VISIBLE);
			set_img_tv(iv_col_3, tv_col_3,group_2,kps_group_2.size());
			add_textView(ll_col_4, kps_group_2);
		}
	}

	public void hide() {
		ll_play_video_com.setVisibility(View.GONE);
	}
	
	/**
	 * Picks the icon for a group code; an unlisted code leaves the image view showing what it had
	 * before. The count text, such as +3 for three codes, is set but the view is then hidden.
	 */
	private void set_img_tv(ImageView img,TextView tv,int n_kp,int kp_nums){
		switch (n_kp) {
		case 11:
			img.setImageResource(R.drawable.statistics_123);
			break;
		case 12:
			img.setImageResource(R.drawable.calculator_statistics);
			break;
		case 21:
			img.setImageResource(R.drawable.chinese);
			break;
		case 22:
			img.setImageResource(R.drawable.chineseword_statistics);
			break;
		case 23:
			img.setImageResource(R.drawable.poetry_statistics);
			break;
		case 24:
			img.setImageResource(R.drawable.abc_statistics);
			break;
		case 25:
			img.setImageResource(R.drawable.word_statistics);
			break;
		case 31:
			img.setImageResource(R.drawable.shape_statistics);
			break;
		case 32:
			img.setImageResource(R.drawable.colour_statistics);
			break;
		case 33:
			img.setImageResource(R.drawable.painting_statistics);
			break;
		case 41:
			img.setImageResource(R.drawable.axe_statistics);
			break;
		case 51:
			img.setImageResource(R.drawable.vegetable_statistics);
			break;
		case 52:
			img.setImageResource(R.drawable.fruit_statistics);
			break;
		case 53:
			img.setImageResource(R.drawable.animal_statistics);
			break;
		default:
			break;
		}
		tv.setText("+"+kp_nums);
		tv.setVisibility(View.GONE);
	}
	
	/**
	 * Clears earlier labels, then adds one label per code while count runs 0 to 4, so at most five
	 * appear; a code absent from kps_map gets null text, which TextView shows as empty.
	 */
	private void add_textView(LinearLayout ll_col, List<String> kps){
		ll_col.removeAllViews();
		int count = 0;
		for (String kp : kps) {
			if (count <= 4) {
				TextView tv = new TextView(mContext);
				tv.setText(KPRecordUtil.kps_map.get(kp));
				tv.setTextColor(mContext.getResources().getColor(
						R.color.c_fd7750));
				// The paint size is set in pixels converted from 20 dp, and a 5 dp bottom padding
				// spaces the stacked labels.
				tv.getPaint().setTextSize(DensityUtil.dip2px(mContext, 20.0F));
				tv.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 5.0F));
				ll_col.addView(tv);
				count = count + 1;
			}
		}
	}

}
