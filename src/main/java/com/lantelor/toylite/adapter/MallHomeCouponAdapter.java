/*
 * Renders each CouponList row of the mall home page as an optional banner image plus up to three
 * coupon images, and lets a tap on a coupon claim it. getView loads the images through Glide and
 * stores each Coupon on its ImageView under a keyed tag. onClick reads that tag back and passes
 * the Coupon to auto_coupon, which sends users with no uid to LoginActivity and otherwise starts
 * an HttpAsync request with this adapter as listener. The result comes back in
 * onHttpAsyncCallBack, which shows a message in the ReceiveCouponRstDlg and, on success, turns on
 * the personal red dot through set_coupon_red.
 */
package com.lantelor.toylite.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.model.CouponList;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.dialog.ReceiveCouponRstDlg;
import com.lantelor.toylite.utils.CommonUtils;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import java.util.List;

@SuppressWarnings("rawtypes")
public class MallHomeCouponAdapter extends BaseAdapter implements
		View.OnClickListener, OnHttpAsyncCallBackListener
{
	/**
	 * Whole hours since the epoch, fixed when the adapter is built and appended as the date
	 * parameter of every image URL, so the URLs stay the same for this adapter's lifetime and
	 * differ for one built in a later hour.
	 */
	private int img_cache_date = 0;

	private LayoutInflater inflater;

	private List<CouponList> list;

	private Activity context;

	/**
	 * Built once with the adapter and reused to show every claim result.
	 */
	private ReceiveCouponRstDlg receiveCouponRstDlg;

	public MallHomeCouponAdapter(Activity _context, List<CouponList> _list)
	{
		context = _context;
		list = _list;
		this.inflater = LayoutInflater.from(_context);

		// Example: 7,200,000 ms gives 7,200 s, then 120 min, then 2 hours.
		img_cache_date = (int) ((System.currentTimeMillis() / 1000) / 60 / 60);

		receiveCouponRstDlg = new ReceiveCouponRstDlg(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// Rows are recycled, so children are looked up only when a view is first inflated and the
		// holder then travels in the view's tag.
		if (null == convertView)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_coupon, null);

			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_banner_pic);
			holder.iv_coupon_1 = (ImageView) convertView.findViewById(R.id.iv_coupon_1);
			holder.iv_coupon_2 = (ImageView) convertView.findViewById(R.id.iv_coupon_2);
			holder.iv_coupon_3 = (ImageView) convertView.findViewById(R.id.iv_coupon_3);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		CouponList couponList = list.get(position);

		try
		{
			// Set on every bind so a recycled row gets the opaque white background again.
			int intColor = Color.parseColor("#ffffffff");
			holder.ll.setBackgroundColor(intColor);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		// A null or empty picture name hides the banner with GONE, so the row shrinks to just the
		// coupon strip.
		if (null != couponList.getPic() && !couponList.getPic().equals(""))
		{
			holder.iv_pic.setVisibility(View.VISIBLE);
			// 取得banner的图片
			String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn="
					+ couponList.getPic() + "&date=" + img_cache_date;

			Glide.with(context).load(url).into(holder.iv_pic);
		} else
		{
			holder.iv_pic.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the empty slot's space, so the other coupons stay where
		// they are.
		if (null == couponList.getCoupon_1())
		{
			holder.iv_coupon_1.setVisibility(View.INVISIBLE);
		} else
		{
			holder.iv_coupon_1.setVisibility(View.VISIBLE);

			final Coupon coupon_1 = couponList.getCoupon_1();

			String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn="
					+ coupon_1.getPic() + "&date=" + img_cache_date;

			Glide.with(context).load(url).into(holder.iv_coupon_1);

			// The keyed setTag needs a resource id as its key; R.string.app_name serves as that
			// key, and onClick must read the tag back with the same id.
			holder.iv_coupon_1.setTag(R.string.app_name, coupon_1);
			holder.iv_coupon_1.setOnClickListener(this);
		}

		if (null == couponList.getCoupon_2())
		{
			holder.iv_coupon_2.setVisibility(View.INVISIBLE);
		} else
		{
			holder.iv_coupon_2.setVisibility(View.VISIBLE);

			final Coupon coupon_2 = couponList.getCoupon_2();

			String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn="
					+ coupon_2.getPic() + "&date=" + img_cache_date;

			Glide.with(context).load(url).into(holder.iv_coupon_2);

			holder.iv_coupon_2.setTag(R.string.app_name, coupon_2);
			holder.iv_coupon_2.setOnClickListener(this);
		}

		if (null == couponList.getCoupon_3())
		{
			holder.iv_coupon_3.setVisibility(View.INVISIBLE);
		} else
		{
			holder.iv_coupon_3.setVisibility(View.VISIBLE);

			final Coupon coupon_3 = couponList.getCoupon_3();

			String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn="
					+ coupon_3.getPic() + "&date=" + img_cache_date;

			Glide.with(context).load(url).into(holder.iv_coupon_3);

			holder.iv_coupon_3.setTag(R.string.app_name, coupon_3);
			holder.iv_coupon_3.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.iv_coupon_1:
			case R.id.iv_coupon_2:
			case R.id.iv_coupon_3:
			{
				// A repeat tap caught by CommonUtils.isFastDoubleClick(2000) is dropped, so a
				// burst of taps does not claim the same coupon twice.
				if (!CommonUtils.isFastDoubleClick(2000))
				{
					Coupon coupon = (Coupon) view.getTag(R.string.app_name);
					auto_coupon(coupon);
				}
			}
				break;
		}
	}

	@Override
	public void onHttpAsyncCallBack(Object... params)
	{
		// params[0] is the request code and params[1] the result code, both as numeric strings;
		// parseInt throws if either is not a number.
		int request_code = Integer.parseInt((String) params[0]);
		int rst = Integer.parseInt((String) params[1]);

		switch (request_code)
		{
			// 41 is the request code that auto_coupon sends, so only coupon-claim results are
			// handled; result codes other than 1, -1, -1004 and -2 show nothing.
			case 41:
			{
				if (1 == rst)
				{
					receiveCouponRstDlg.show(R.drawable.shop_icon_success, "领取优惠券成功");

					set_coupon_red();
				} else if (-1 == rst)
				{
					// params[2] is read only for a -1 result, as the error number that picks the
					// message; any number other than 2706 or 2707 gets the generic failure text.
					int errno = Integer.parseInt((String) params[2]);

					if (2706 == errno)
					{
						receiveCouponRstDlg.show(R.drawable.shop_icon_tishi,
								"您已领取优惠券");
					}

					else if (2707 == errno)
					{
						receiveCouponRstDlg.show(R.drawable.shop_icon_tishi,
								"优惠券已经领光");
					} else
					{
						receiveCouponRstDlg.show(R.drawable.shop_icon_tishi, "领取优惠券失败");
					}
				} else if (-1004 == rst)
				{
					UIHelper.showServerException(context);
				} else if (-2 == rst)
				{
					UIHelper.showJsonException(context);
				}
			}
				break;
		}
	}

	// 领取优惠券，未登录时跳转登录
	@SuppressWarnings("unchecked")
	private void auto_coupon(Coupon coupon)
	{
		// A uid of zero or less is treated as not logged in.
		int uid = ConfigDat.getInstance().getUid();
		if (uid <= 0)
		{
			UIHelper.jump(context, LoginActivity.class);
		} else
		{
			HttpAsync httpAsync = new HttpAsync(context);

			// Registering this adapter routes the finished request to onHttpAsyncCallBack.
			httpAsync.addOnHttpAsyncCallBackListener(this);

			// Sends the request code "41", the coupon's type and an empty string.
			httpAsync.executeOnExecutor(ThreadPoolUtil.executorService,
					new String[] {
							String.valueOf(41),
							coupon.getCoupon_type(), "" });
		}
	}

	private void set_coupon_red()
	{
		// Loads the per-user config for the current uid first; getInstance is then used to set the
		// is_coupon_red flag to 1 and to save it.
		UserConfigDat.newInstance(ConfigDat.getInstance().getUid());

		UserConfigDat.getInstance().set_red("is_coupon_red", 1);

		UserConfigDat.getInstance().save();

		// The static red-dot view is touched only when MainFragmentActivity has set it.
		if (null != MainFragmentActivity.iv_personal_red)
			MainFragmentActivity.iv_personal_red.setVisibility(View.VISIBLE);
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder
	{
		LinearLayout ll;
		ImageView iv_pic;
		ImageView iv_coupon_1;
		ImageView iv_coupon_2;
		ImageView iv_coupon_3;
	}
}
