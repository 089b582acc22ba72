/*
 * Builds and runs the header of a mall home list: an endlessly paging, auto-advancing advert
 * carousel with indicator dots, six category tiles, optional replacement tile icons loaded from a
 * downloaded icon folder, and three product sections. setAdverts must be called before init, which
 * reads the list to size the dots and feed the pager. A Timer thread posts to a main-thread
 * Handler every five seconds to advance the pager, and touches or scrolls pause it through the
 * shared is_stop_anim flag. stopRunnable and startRunnable let the owner halt and resume that
 * timer. Clicks on adverts route by advert type to web pages or to an HTTP coupon claim whose
 * result comes back through onHttpAsyncCallBack.
 */
package com.lantelor.toylite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.lantelor.customviews.PullableListView;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.MallHomeCouponAdapter;
import com.lantelor.toylite.adapter.MallHomeLimitGoodsAdapter;
import com.lantelor.toylite.adapter.MallHomeLimitTimeGoodsAdapter;
import com.lantelor.toylite.helper.DynamicResourceHelper;
import com.lantelor.toylite.helper.MallDataHelper;
import com.lantelor.toylite.helper.MallHomeHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Advert;
import com.lantelor.toylite.model.CouponList;
import com.lantelor.toylite.model.Shelf;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.activity.AdWebActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MallSearchActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.ui.customviews.GlideRoundTransform;
import com.lantelor.toylite.ui.customviews.MyViewPager;
import com.lantelor.toylite.ui.dialog.GuideDlg;
import com.lantelor.toylite.ui.dialog.ReceiveCouponRstDlg;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.ListViewUtils;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MallHomeLstvHeaderTool implements View.OnClickListener, ViewPager.OnPageChangeListener ,OnHttpAsyncCallBackListener{
	private Activity context;
	private View v_header;
	/**
	 * Static so other classes can reach the scene tile; init assigns it only when
	 * GuideDlg.is_show_guide returns 0 for "novice_guide_1", and it keeps pointing at that view
	 * afterwards.
	 */
	public static LinearLayout ll_changjing = null;
	private MyViewPager myViewPager;
	/**
	 * Written by the touch listener and page callbacks on the UI thread and read by the timer
	 * thread; while true, timer ticks send no message.
	 */
	private boolean is_stop_anim = false;
	private ImageView[] tips;
	private RelativeLayout rl_content;
	/**
	 * Never changed in the shown code, so init always highlights the first dot.
	 */
	private int index = 0;
	private int ad_size = 0;
	private final int TIME = 5000;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * timer's messages are handled there and the pager is touched only on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nowIndex = myViewPager.getCurrentItem();
			int nextIndex = nowIndex + 1;
			myViewPager.setCurrentItem(nextIndex);
			// Maps the virtual page to an advert index, e.g. ad_size 3 and page 301 gives dot 1.
			setImageBackground(nextIndex % ad_size);
		}
	};
	private Timer timer = null;
	private List<Advert> adverts;
	private LinearLayout ll_search;
	private SuperSwipeRefreshLayout swipeRefreshLayout;
	private PullableListView lstv;
	private float preX = 0.0f;
	/**
	 * Built once in the constructor and reused for every coupon-claim result.
	 */
	private ReceiveCouponRstDlg receiveCouponRstDlg;
	private LinearLayout ll_lstv_header;

	public MallHomeLstvHeaderTool(Activity context, View v_header,SuperSwipeRefreshLayout swipeRefreshLayout,PullableListView lstv) {
		this.context = context;
		this.v_header = v_header;
		this.receiveCouponRstDlg=new ReceiveCouponRstDlg(context);
		this.swipeRefreshLayout=swipeRefreshLayout;
		this.lstv=lstv;
	}

	public void setAdverts(List<Advert> adverts) {
		this.adverts = adverts;
	}

	/**
	 * Finds the header container lazily on first call and caches it, so later calls skip the
	 * lookup.
	 */
	public void setVisibility(int isVisibility){
		if(ll_lstv_header==null){
			ll_lstv_header = (LinearLayout) v_header.findViewById(R.id.ll_lstv_header);
		}
		ll_lstv_header.setVisibility(isVisibility);
	}
	
	public void init() {
		setVisibility(View.VISIBLE);

		ll_search = (LinearLayout) v_header.findViewById(R.id.ll_search);
		ll_search.setOnClickListener(this);

		ViewGroup group = (ViewGroup) v_header.findViewById(R.id.ll_indicator);
		group.setVisibility(View.GONE);

		rl_content = (RelativeLayout) v_header.findViewById(R.id.rl_content);

		myViewPager = (MyViewPager) v_header.findViewById(R.id.viewpager);
		myViewPager.setVisibility(View.VISIBLE);
		// Sizes the pager from a 750-wide design: a 1080 px screen gives width 964 (1080*670/750
		// truncated) and height 466 (964*324/670 truncated).
		int screenWidth = (int) (DensityUtil.getScreenWidth(context) * 670.0 / 750.0);
		int advertHeight = (int) ((float) screenWidth * 324.0 / 670.0);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				screenWidth, advertHeight);
		myViewPager.setLayoutParams(linearParams);
		// Turning off clipping on both the pager and its parent lets neighbouring pages draw
		// outside the pager bounds, so they peek in at the sides.
		myViewPager.setClipChildren(false);
		rl_content.setClipChildren(false);

		RelativeLayout.LayoutParams lp_group = (RelativeLayout.LayoutParams) group
				.getLayoutParams();
		// Puts the dots near the bottom of the advert, e.g. height 466 gives a top margin of 419
		// by integer division.
		lp_group.setMargins(0, advertHeight * 9 / 10, 0, 0);

		tips = null;
		// One dot per advert; an empty list gives no dots, and a null list throws here, which is
		// why setAdverts must come first.
		tips = new ImageView[adverts.size()];
		group.removeAllViews();
		int width = DensityUtil.dip2px(context, 6.0f);
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					width, width);
			layout.setMargins(20, 0, 20, 0);
			imageView.setLayoutParams(layout);
			tips[i] = imageView;
			if (i == index) {
				tips[i].setBackgroundResource(R.drawable.white);
			} else {
				tips[i].setBackgroundResource(R.drawable.white_2);
			}
			group.addView(imageView);
		}

		// ad_size is set only here; until init runs it is 0, and the adapter creates no pages.
		ad_size = adverts.size();

		myViewPager.setPageTransformer(true, new GallyPageTransformer());
		final MyAdapter adapter = new MyAdapter();
		myViewPager.setAdapter(adapter);
		myViewPager.setOffscreenPageLimit(2);
		int px = (int) (screenWidth * 90.0 / 750.0);
		// A negative margin makes pages overlap, e.g. width 964 gives 964*90/750 = 115 px of
		// overlap.
		myViewPager.setPageMargin(-px);
		// With several adverts the pager starts far into the endless range so the user can also
		// swipe left; 3 adverts start at page 300, and 300 % 3 = 0 shows the first advert,
		// matching the lit dot.
		if (ad_size > 1) {
			initRunnable();
			myViewPager.setCurrentItem(ad_size * 100);
		} else {
			myViewPager.setCurrentItem(0);
		}

		// Returning false lets the pager still handle the gesture; the listener only pauses
		// auto-advance and disables the refresh layout and list so a drag on the carousel isn't
		// taken by them.
		myViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					is_stop_anim=true;
					if(swipeRefreshLayout!=null){
						swipeRefreshLayout.setEnabled(false);
					}
					if(lstv!=null){
						lstv.setEnabled(false);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					is_stop_anim=false;
					if(swipeRefreshLayout!=null){
						swipeRefreshLayout.setEnabled(true);
					}		
					if(lstv!=null){
						lstv.setEnabled(true);
					}
					break;
				}
				return false;
			}
		});
		
		LinearLayout ll_changjing = (LinearLayout) v_header.findViewById(R.id.ll_changjing);
		LinearLayout ll_shengrili = (LinearLayout) v_header.findViewById(R.id.ll_shengrili);
		LinearLayout ll_jierili = (LinearLayout) v_header.findViewById(R.id.ll_jierili);
		LinearLayout ll_jianmianli = (LinearLayout) v_header.findViewById(R.id.ll_jianmianli);
		LinearLayout ll_jiangli = (LinearLayout) v_header.findViewById(R.id.ll_jiangli);
		LinearLayout ll_xuexi = (LinearLayout) v_header.findViewById(R.id.ll_xuexi);
		LinearLayout ll_chengzhang = (LinearLayout) v_header.findViewById(R.id.ll_chengzhang);
		set_icon_res();
		ll_shengrili.setOnClickListener(this);
		ll_jierili.setOnClickListener(this);
		ll_jianmianli.setOnClickListener(this);
		ll_jiangli.setOnClickListener(this);
		ll_xuexi.setOnClickListener(this);
		ll_chengzhang.setOnClickListener(this);
		if(GuideDlg.is_show_guide(context, "novice_guide_1")==0){
			MallHomeLstvHeaderTool.ll_changjing = ll_changjing;
		}
	}
	
	private void set_icon_res() {
		ImageView iv_shengrili = (ImageView) v_header.findViewById(R.id.iv_shengrili);
		ImageView iv_jierili = (ImageView) v_header.findViewById(R.id.iv_jierili);
		ImageView iv_jianmianli = (ImageView) v_header.findViewById(R.id.iv_jianmianli);
		ImageView iv_jiangli = (ImageView) v_header.findViewById(R.id.iv_jiangli);
		ImageView iv_xuexi = (ImageView) v_header.findViewById(R.id.iv_xuexi);
		ImageView iv_chengzhang = (ImageView) v_header.findViewById(R.id.iv_chengzhang);

		// Icons are replaced only when DynamicResourceHelper allows it and a non-empty
		// "icon_package" preference exists.
		if(DynamicResourceHelper.is_change_resource(context)){
			String filesDir = SDCardUtil.getDiskFileDir(context);
			if (!filesDir.endsWith("/")) {
				filesDir += "/";
			}
			String icon_package = new SharedPreferencesUtil(context).get(
					"icon_package");
			if (icon_package != null && !icon_package.equals("")) {
				String icon_path = icon_package;
				// Strips everything from the first dot, so "pack.zip" gives the folder "pack"
				// under the files dir.
				if (icon_path.endsWith(".zip")) {
					icon_path = icon_path
							.substring(0, icon_path.indexOf("."));
				}
				String path = filesDir + icon_path + "/";
				// Drawable.createFromPath returns null when the file is absent or can't be
				// decoded, so each tile keeps its layout icon unless its own file loads.
				Drawable drawable = Drawable.createFromPath(path+"jingtiao_icon_birthday.png");
				
				if(drawable!=null){
					iv_shengrili.setBackground(drawable);
					LogUtil.record(Constants.TAG, "shengrili icon change.");
				}
				drawable = Drawable.createFromPath(path+"jingtiao_icon_jieri.png");
				if(drawable!=null){
					iv_jierili.setBackground(drawable);
					LogUtil.record(Constants.TAG, "jierili icon change.");
				}
				drawable = Drawable.createFromPath(path+"jingtiao_icon_jianmian.png");
				if(drawable!=null){
					iv_jianmianli.setBackground(drawable);
					LogUtil.record(Constants.TAG, "jianmianli icon change.");
				}
				drawable = Drawable.createFromPath(path+"jingtiao_icon_reward.png");
				if(drawable!=null){
					iv_jiangli.setBackground(drawable);
					LogUtil.record(Constants.TAG, "jiangli icon change.");
				}
				drawable = Drawable.createFromPath(path+"jingtiao_icon_xuexi.png");
				if(drawable!=null){
					iv_xuexi.setBackground(drawable);
					LogUtil.record(Constants.TAG, "xuexi icon change.");
				}				
				drawable = Drawable.createFromPath(path+"jingtiao_icon_chengzhang.png");
				if(drawable!=null){
					iv_chengzhang.setBackground(drawable);
					LogUtil.record(Constants.TAG, "xuexi icon change.");
				}				
			}				
		}
	}
	
	/**
	 * Shows the coupon section only for a non-null, non-empty list and hides it otherwise; the two
	 * product sections below follow the same pattern with their own lists and adapters.
	 */
	private void init_coupon(){
		LinearLayout ll_coupon = (LinearLayout) v_header.findViewById(R.id.ll_coupon);
		List<CouponList> list = MallDataHelper.get_coupon_list();
		if(list!=null&&!list.isEmpty()){
			ll_coupon.setVisibility(View.VISIBLE);
			ListView lstv_coupon = (ListView) v_header.findViewById(R.id.lstv_coupon);
			MallHomeCouponAdapter adapter=new MallHomeCouponAdapter(context, list);
			lstv_coupon.setAdapter(adapter);
			// Runs after setAdapter so the helper works with the rows the new adapter supplies.
			ListViewUtils.setListViewHeightBasedOnChildren(lstv_coupon);
		}else{
			ll_coupon.setVisibility(View.GONE);
		}		
	}
	
	private void init_limite_goods(){
		LinearLayout ll_limited_goods = (LinearLayout) v_header.findViewById(R.id.ll_limited_goods);
		List<Shelf> list = MallDataHelper.get_limited_goods_list();
		if(list!=null&&!list.isEmpty()){
			ll_limited_goods.setVisibility(View.VISIBLE);
			ListView lstv_limited_goods = (ListView) v_header.findViewById(R.id.lstv_limited_goods);
			MallHomeLimitGoodsAdapter adapter=new MallHomeLimitGoodsAdapter(context, list);
			lstv_limited_goods.setAdapter(adapter);
			ListViewUtils.setListViewHeightBasedOnChildren(lstv_limited_goods);
		}else{
			ll_limited_goods.setVisibility(View.GONE);
		}		
	}

	private void init_limite_time_goods(){
		LinearLayout ll_limited_time_goods = (LinearLayout) v_header.findViewById(R.id.ll_limited_time_goods);
		List<Shelf> list = MallDataHelper.get_limited_time_goods_list();
		if(list!=null&&!list.isEmpty()){
			ll_limited_time_goods.setVisibility(View.VISIBLE);
			ListView lstv_limited_time_goods = (ListView) v_header.findViewById(R.id.lstv_limited_time_goods);
			MallHomeLimitTimeGoodsAdapter adapter=new MallHomeLimitTimeGoodsAdapter(context, list);
			lstv_limited_time_goods.setAdapter(adapter);
			ListViewUtils.setListViewHeightBasedOnChildren(lstv_limited_time_goods);
		}else{
			ll_limited_time_goods.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * The null check stops a second timer from being created. The first tick fires after TIME ms,
	 * then one fires every TIME ms. Ticks are skipped while a touch or scroll has set is_stop_anim.
	 */
	protected void initRunnable() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!is_stop_anim){	
						Message msg = new Message();
						msg.what = 0;
						h.sendMessage(msg);
					}
				}
			}, TIME, TIME);
		}
	}

	/**
	 * The cancelled Timer is dropped because a java.util.Timer cannot take new tasks after cancel;
	 * nulling it lets initRunnable build a fresh one.
	 */
	public void stopRunnable() {
		LogUtil.record(Constants.TAG, "stop...");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Uses the same more-than-one-advert rule as init, so a single advert never auto-advances.
	 */
	public void startRunnable() {
		if(ad_size>1){
			initRunnable();
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position to an advert with position % ad_size,
	 * giving endless paging over a short list.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the ImageView itself, which is what instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (object != null) {
				((ViewPager) container).removeView((ImageView) object);
			}
		}

		/**
		 * Returns null and adds nothing when ad_size is 0.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView view = null;
			if (ad_size > 0) {
				int i = position % ad_size;
				view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setBackgroundResource(R.drawable.default_writing);
				// Stores the advert index under the app_name key; ad_jump reads it back to find
				// which advert was clicked.
				view.setTag(R.string.app_name, i);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
				// Advert clicks go to the outer onClick, where they fall through to the default
				// branch because the image has no matching id.
				view.setOnClickListener(MallHomeLstvHeaderTool.this);
				Advert advert = adverts.get(i);
				// The image is fetched by the advert's pic value through the oss endpoint on the
				// 10080 base URL.
				String url = Constants.getBaseUrl_10080() + "itf/oss/get.php?fn="
						+ advert.getPic();
				Glide.with((Activity) context).load(url)
						.transform(new GlideRoundTransform(context, 20.0f, 20.0f, 20.0f, 20.0f))
						.placeholder(R.drawable.default_writing)
						.error(R.drawable.default_writing).into(view);
				((ViewPager) container).addView(view);
			}
			return view;
		}
	}

	/**
	 * Pauses auto-advance and pull-to-refresh while the pager is moving; onPageScrollStateChanged
	 * clears both on any state change.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		LogUtil.record(Constants.TAG, "onPageScrolled");
		is_stop_anim=true;
		swipeRefreshLayout.setEnabled(false);
	}

	@Override
	public void onPageSelected(int position) {
		// Lights the dot for the advert now shown, using the same modulo mapping as the adapter.
		setImageBackground(position % ad_size);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtil.record(Constants.TAG, "onPageScrollStateChanged");
		is_stop_anim=false;
		swipeRefreshLayout.setEnabled(true);
		LogUtil.record(Constants.TAG, "onPageSelected");
	}

	/**
	 * Exactly one dot gets the highlight drawable when selectItems is in range; an out-of-range
	 * index leaves every dot plain.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.white);
			} else {
				tips[i].setBackgroundResource(R.drawable.white_2);
			}
		}
	}

	/**
	 * Shrinks and tilts pages by their distance from the centre, giving a gallery look with the
	 * overlapping margins set in init.
	 */
	public class GallyPageTransformer implements ViewPager.PageTransformer {
		private static final float min_scale = 0.85f;

		@Override
		public void transformPage(View page, float position) {
			// Scale falls linearly but never below 0.85, e.g. position 0.1 gives 0.9 while 0.5
			// gives 0.85; rotation is 20 degrees per unit, so 0.5 gives 10.
			float scaleFactor = Math.max(min_scale, 1 - Math.abs(position));
			float rotate = 20 * Math.abs(position);
			// Pages beyond -1 keep whatever transform they last had.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
			} else if (position < 0) {// [-1,0)
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
				// Pages left of centre tilt with a positive Y rotation and pages at or right of
				// centre with a negative one, so both sides turn toward the middle.
				page.setRotationY(rotate);
			} else if (position >= 0 && position < 1) {// [0,1)
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
				page.setRotationY(-rotate);
			} else if (position >= 1) {// [1,+Infinity)
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
				page.setRotationY(-rotate);
			}
		}
	}

	/**
	 * Category tiles open the sub-shelf with their number 1 to 6 and a label; any other view,
	 * including advert images, is treated as an advert click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			UIHelper.jump(context, MallSearchActivity.class);
			break;
		case R.id.ll_shengrili:
			MallHomeHelper.jump_to_mall_sub_shelf(context,1,"\u751f\u65e5\u793c");
			break;
		case R.id.ll_jierili:
			MallHomeHelper.jump_to_mall_sub_shelf(context,2,"\u8282\u65e5\u793c");
			break;
		case R.id.ll_jianmianli:
			MallHomeHelper.jump_to_mall_sub_shelf(context,3,"\u89c1\u9762\u793c");
			break;
		case R.id.ll_jiangli:
			MallHomeHelper.jump_to_mall_sub_shelf(context,4,"\u5956\u52b1");
			break;
		case R.id.ll_xuexi:
			MallHomeHelper.jump_to_mall_sub_shelf(context,5,"\u5b66\u4e60");
			break;
		case R.id.ll_chengzhang:
			MallHomeHelper.jump_to_mall_sub_shelf(context,6,"\u6210\u957f");
			break;		
		default:
			ad_jump(v);
			break;
		}
	}

	/**
	 * Views without the index tag are ignored, as are advert types other than 1 to 4.
	 */
	private void ad_jump(View v) {
		Integer tag = (Integer) v.getTag(R.string.app_name);
		if (tag != null) {
			Advert advert = adverts.get(tag);
			if (1 == advert.getType()) {
				jumpToWeb(advert.getUrl());
			} else if (2 == advert.getType()) {
				jumpToGoodsWebview(advert.getGoodsid());
			} else if (3 == advert.getType()) {
				jump_to_writing_webview(advert.getWritings());
			} else if (4 == advert.getType()) {
				auto_coupon(advert.getCoupon_type());
			}
		}
	}

	/**
	 * MallWebActivity receives type 3 and the id as a string; jumpToGoodsWebview below differs
	 * only in passing type 4.
	 */
	private void jump_to_writing_webview(int id) {
		Bundle data = new Bundle();
		data.putInt("type", 3);
		data.putString("data", "" + id);
		UIHelper.jump(context, MallWebActivity.class, data);
	}

	void jumpToGoodsWebview(int id) {
		Bundle data = new Bundle();
		data.putInt("type", 4);
		data.putString("data", "" + id);
		UIHelper.jump(context, MallWebActivity.class, data);
	}

	void jumpToWeb(String url) {
		Bundle data = new Bundle();
		data.putString("data", "" + url);

		UIHelper.jump(context, AdWebActivity.class, data);
	}
	
	/**
	 * A uid of 0 or less sends the user to login instead; otherwise request code 41 is sent with
	 * the coupon type and an empty third argument, and this object receives the result.
	 */
	private void auto_coupon(String coupon_type){
		int uid = ConfigDat.getInstance().getUid();
		if (uid <= 0) {
			UIHelper.jump(context, LoginActivity.class);
		} else {
			HttpAsync reg_async = new HttpAsync(context);
			reg_async.addOnHttpAsyncCallBackListener(this);
			reg_async.executeOnExecutor(ThreadPoolUtil.executorService, new String[] {
					String.valueOf(41),
					coupon_type,""
			});
		}		
	}

	@Override
	public void onHttpAsyncCallBack(Object... params) {
		int request_code = Integer.parseInt((String) params[0]);
		int rst = Integer.parseInt((String) params[1]);
		switch (request_code) {
			case 41: {
				// Result 1 means success; -1 reads an error number from params[2] and picks one of
				// three messages; -1004 and -2 show the server and JSON error screens, and any
				// other result shows nothing.
				if (1 == rst) {
					receiveCouponRstDlg.show(R.drawable.shop_icon_success, "\u9886\u53d6\u4f18\u60e0\u5238\u6210\u529f");
				} else if (-1 == rst) {
					int errno=Integer.parseInt((String)params[2]);
					if(2706==errno){
						receiveCouponRstDlg.show(R.drawable.shop_icon_tishi,"\u60a8\u5df2\u9886\u53d6\u4f18\u60e0\u5238");
					}else if(2707==errno){
						receiveCouponRstDlg.show(R.drawable.shop_icon_tishi,"\u4f18\u60e0\u5238\u5df2\u7ecf\u9886\u5149");
					}else{
						receiveCouponRstDlg.show(R.drawable.shop_icon_tishi,"\u9886\u53d6\u4f18\u60e0\u5238\u5931\u8d25");
					}
				} else if (-1004 == rst) {
					UIHelper.showServerException(context);
				} else if (-2 == rst) {
					UIHelper.showJsonException(context);
				}

			}
			break;
		}
	
	}
}
