/*
 * Renders each Shelf of the mall home page as one row: either a title banner image or the content
 * area, followed by up to two goods cards with picture, name, current price, reference price and a
 * no-depot mark. The row's top margin comes from the shelf's margin_top, scaled by set_ll_top
 * against the screen height measured in the constructor. Each goods card that is shown carries its
 * Goods as the view tag, and onClick passes that Goods to MallHomeHelper.jump_to_goods_detail. All
 * image URLs share the hourly img_cache_date value fixed at construction.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.MallHomeHelper;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.DensityUtil;

import java.util.List;

public class MallHomeLimitGoodsAdapter extends BaseAdapter implements
		View.OnClickListener
{
	/**
	 * Whole hours since the epoch, computed once in the constructor and added as the date
	 * parameter to every image URL.
	 */
	private int img_cache_date = 0;

	/**
	 * Screen height in pixels, read once and used by set_ll_top to scale margins.
	 */
	private int screen_height;

	private LayoutInflater inflater;

	private Activity context;

	private List<Shelf> shelfList;

	public MallHomeLimitGoodsAdapter(Activity _context,
			List<Shelf> _shelfList)
	{
		context = _context;
		shelfList = _shelfList;

		screen_height = DensityUtil.getScreenHeight(context);

		this.inflater = LayoutInflater.from(_context);

		// Example: 10,800,000 ms gives 10,800 s, then 180 min, then 3 hours.
		img_cache_date = (int) ((System.currentTimeMillis() / 1000) / 60 / 60);
	}

	@Override
	public int getCount()
	{
		return shelfList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// On first use the row is inflated and all child lookups are cached in a ViewHolder kept
		// in the view's tag; recycled rows reuse it.
		if (null == convertView)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_limited_goods, null);

			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.rl_title = (RelativeLayout) convertView
					.findViewById(R.id.rl_title);
			holder.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			holder.iv_banner_pic = (ImageView) convertView
					.findViewById(R.id.iv_banner_pic);
			holder.ll_goods1 = (LinearLayout) convertView
					.findViewById(R.id.ll_goods1);
			holder.iv_goods_pic_1 = (ImageView) convertView
					.findViewById(R.id.iv_goods_pic_1);
			holder.iv_goods_name_1 = (TextView) convertView
					.findViewById(R.id.iv_goods_name_1);
			holder.iv_goods_price_1 = (TextView) convertView
					.findViewById(R.id.iv_goods_price_1);
			holder.iv_goods_price_now_1 = (TextView) convertView
					.findViewById(R.id.iv_goods_price_now_1);
			holder.ll_no_depot_1 = (LinearLayout) convertView
					.findViewById(R.id.ll_no_depot_1);
			holder.ll_goods2 = (LinearLayout) convertView
					.findViewById(R.id.ll_goods2);
			holder.iv_goods_pic_2 = (ImageView) convertView
					.findViewById(R.id.iv_goods_pic_2);
			holder.iv_goods_name_2 = (TextView) convertView
					.findViewById(R.id.iv_goods_name_2);
			holder.iv_goods_price_2 = (TextView) convertView
					.findViewById(R.id.iv_goods_price_2);
			holder.iv_goods_price_now_2 = (TextView) convertView
					.findViewById(R.id.iv_goods_price_now_2);
			holder.ll_no_depot_2 = (LinearLayout) convertView
					.findViewById(R.id.ll_no_depot_2);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Shelf shelf = shelfList.get(position);

		// Reapplied on every bind because a recycled row may still carry another shelf's margin.
		set_ll_top(holder.ll, shelf.getMargin_top());

		// A non-empty picture name shows the title banner and hides ll_content; a null or empty
		// name does the opposite, so exactly one of the two is visible.
		if (null != shelf.getPic() && !shelf.getPic().equals(""))
		{
			holder.rl_title.setVisibility(View.VISIBLE);
			holder.ll_content.setVisibility(View.GONE);

			// 取得标题图片地址
			String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn="
					+ shelf.getPic() + "&date=" + img_cache_date;

			Glide.with(context).load(url).into(holder.iv_banner_pic);
		} else
		{
			holder.rl_title.setVisibility(View.GONE);
			holder.ll_content.setVisibility(View.VISIBLE);
		}

		Goods goods1 = shelf.getGoods1();
		if (null == goods1)
		{
			// INVISIBLE keeps the card's space, so a single remaining goods card stays in its own
			// column.
			holder.ll_goods1.setVisibility(View.INVISIBLE);
		} else
		{
			holder.ll_goods1.setVisibility(View.VISIBLE);

			// 取得商品的图片地址
			String url = String.format(Constants.getBaseUrl_10080()
					+ "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",
					goods1.getId(), 1, 2);

			url += "&date=" + img_cache_date;

			// The card shows the default_goods drawable while the picture loads and if loading
			// fails.
			Glide.with(context).load(url).placeholder(R.drawable.default_goods)
					.error(R.drawable.default_goods).into(holder.iv_goods_pic_1);

			holder.iv_goods_name_1.setText(goods1.getName());

			// Prices are in cents and integer division keeps only the whole units, e.g. 1999
			// becomes 19 and is shown as "￥19".
			int price = Integer.valueOf(goods1.getPrice_now()) / 100;
			String cent_str = "";
			if ((Integer.valueOf(goods1.getPrice_now()) % 100) < 10)
				cent_str = ".0"
						+ Integer.valueOf(goods1.getPrice_now()) % 100;
			else
				cent_str = "." + Integer.valueOf(goods1.getPrice_now()) % 100;

			holder.iv_goods_price_now_1.setText("￥" + price);

			// The reference price goes through the same division, e.g. 2500 becomes 25 and is
			// shown after its label.
			price = Integer.valueOf(goods1.getPrice()) / 100;

			if ((Integer.valueOf(goods1.getPrice()) % 100) < 10)
				cent_str = ".0" + Integer.valueOf(goods1.getPrice()) % 100;
			else
				cent_str = "." + Integer.valueOf(goods1.getPrice()) % 100;

			holder.iv_goods_price_1.setText("淘宝:￥" + price);

			// A depot of zero or less shows the ll_no_depot overlay; otherwise it is hidden, so a
			// recycled row never keeps a stale mark.
			if (goods1.getDepot() <= 0)
				holder.ll_no_depot_1.setVisibility(View.VISIBLE);
			else
				holder.ll_no_depot_1.setVisibility(View.GONE);

			// The untyped tag holds the Goods for onClick, and the listener is attached only when
			// a goods is present.
			holder.ll_goods1.setTag(goods1);
			holder.ll_goods1.setOnClickListener(this);
		}

		Goods goods2 = shelf.getGoods2();
		if (null == goods2)
		{
			// The second card follows the same rules as the first: hidden but still holding its
			// space when there is no goods, otherwise filled and made clickable.
			holder.ll_goods2.setVisibility(View.INVISIBLE);
		} else
		{
			holder.ll_goods2.setVisibility(View.VISIBLE);

			// 取得商品的图片地址
			String url = String.format(Constants.getBaseUrl_10080()
					+ "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",
					goods2.getId(), 1, 2);

			url += "&date=" + img_cache_date;

			Glide.with(context).load(url).placeholder(R.drawable.default_goods)
					.error(R.drawable.default_goods).into(holder.iv_goods_pic_2);

			holder.iv_goods_name_2.setText(goods2.getName());

			int price = Integer.valueOf(goods2.getPrice_now()) / 100;
			String cent_str = "";
			if ((Integer.valueOf(goods2.getPrice_now()) % 100) < 10)
				cent_str = ".0"
						+ Integer.valueOf(goods2.getPrice_now()) % 100;
			else
				cent_str = "." + Integer.valueOf(goods2.getPrice_now()) % 100;

			holder.iv_goods_price_now_2.setText("￥" + price);

			price = Integer.valueOf(goods2.getPrice()) / 100;

			if ((Integer.valueOf(goods2.getPrice()) % 100) < 10)
				cent_str = ".0" + Integer.valueOf(goods2.getPrice()) % 100;
			else
				cent_str = "." + Integer.valueOf(goods2.getPrice()) % 100;

			holder.iv_goods_price_2.setText("淘宝:￥" + price);

			if (goods2.getDepot() <= 0)
				holder.ll_no_depot_2.setVisibility(View.VISIBLE);
			else
				holder.ll_no_depot_2.setVisibility(View.GONE);

			holder.ll_goods2.setTag(goods2);
			holder.ll_goods2.setOnClickListener(this);
		}

		return convertView;
	}

	/**
	 * Scales a margin given for a 1334-pixel-tall layout to this screen: with screen_height 1920
	 * and margin_top 100, 192000 / 1334 ≈ 143.9, which the cast cuts down to 143 px.
	 */
	private void set_ll_top(LinearLayout ll, int margin_top)
	{
		// 按屏幕高度与1334的比例调节margin_top
		int top = (int) ((float) (screen_height * margin_top) / (float) 1334);

		// The cast assumes ll's parent is a LinearLayout; any other kind of layout params throws
		// ClassCastException.
		LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) ll
				.getLayoutParams();

		lLp.setMargins(0, top, 0, 0);

		// Setting the params again makes the view request a new layout with the changed margin.
		ll.setLayoutParams(lLp);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ll_goods1:
			case R.id.ll_goods2:
			{
				// Taps repeated within the window checked by CommonUtils.isFastDoubleClick(2000)
				// are ignored, so one tap opens the goods detail only once.
				if (!CommonUtils.isFastDoubleClick(2000))
				{
					Goods goods = (Goods) view.getTag();

					MallHomeHelper.jump_to_goods_detail(context, goods);
				}
			}
				break;
		}
	}

	/**
	 * Holds a row's child views for reuse; fields ending in 1 belong to the first goods card and
	 * those ending in 2 to the second.
	 */
	static class ViewHolder
	{
		LinearLayout ll;
		RelativeLayout rl_title;
		LinearLayout ll_content;
		ImageView iv_banner_pic;
		LinearLayout ll_goods1;
		ImageView iv_goods_pic_1;
		TextView iv_goods_name_1;
		TextView iv_goods_price_1;
		TextView iv_goods_price_now_1;
		LinearLayout ll_no_depot_1;

		LinearLayout ll_goods2;
		ImageView iv_goods_pic_2;
		TextView iv_goods_name_2;
		TextView iv_goods_price_2;
		TextView iv_goods_price_now_2;
		LinearLayout ll_no_depot_2;
	}
}
