/*
 * Shows a three-page full-screen intro pager with a row of dot indicators, and moves on to
 * BootAdvertActivity once it has been seen. A stored intro flag of 1 skips straight to the advert
 * screen; tapping the button on the last page sets that flag and jumps there. The page images are
 * decoded at a reduced sample size picked from the screen size, then placed into pre-inflated page
 * views that MyAdapter hands to the ViewPager. onPageSelected keeps the red dot in step with the
 * current page.
 */
package com.lantelor.toylite.ui.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 * 
 */
public class IntroduceActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private View[] mViews;
	private ViewGroup group;
	private ImageView[] tips;
	/**
	 * Page images in display order; decodeSampledBitmapFromResource decodes them by index, and
	 * initViews reads them with the same index, so this array needs at least viewSize entries.
	 */
	Integer[] resId = { R.drawable.yindao_1, R.drawable.yindao_2, R.drawable.yindao_3 };
	List<Bitmap> list;
	private int index = 0; // 当前页索引
	/**
	 * Sets the number of pages, dots and inflated views, and the adapter's count.
	 */
	private int viewSize = 3; // viewpager中view的数量
	private SharedPreferencesUtil sp;

	// 初始化布局
	@Override
	protected void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_introduce);
	}

	// 初始化变量
	@Override
	protected void initVariables() {

		sp = new SharedPreferencesUtil(this);
		// A stored value of 1 means the intro was finished before, so the user goes straight to
		// the advert screen.
		if (1 == sp.get_intro()) {
			jump_to_ad();
		}
	}

	@SuppressWarnings("deprecation")
	// 初始化View
	@Override
	protected void initViews() {
		// 配置引导目录结构
		group = (ViewGroup) findViewById(R.id.ll_indicator);
		tips = new ImageView[viewSize];
		group.removeAllViews();
		// Each dot is 9dp square; only the middle dot (index 1) gets 25dp side margins, which
		// spaces the three dots evenly.
		int img_w = DensityUtil.dip2px(this, 9);
		int margins = DensityUtil.dip2px(this, 25);

		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(img_w, img_w);
			if (1 == i) {
				layout.setMargins(margins, 0, margins, 0);
			} else {
				layout.setMargins(0, 0, 0, 0);
			}
			imageView.setLayoutParams(layout);
			tips[i] = imageView;

			// The dot at index 0 starts red because the pager is set to the current index below.
			if (i == index) {
				tips[i].setBackgroundResource(R.drawable.red);
			} else {
				tips[i].setBackgroundResource(R.drawable.gray);
			}
			group.addView(imageView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		list = decodeSampledBitmapFromResource(getResources(), resId, DensityUtil.getScreenWidth(this),
				DensityUtil.getScreenHeight(this));
		mViews = new View[viewSize];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mViews.length; i++) {
			mViews[i] = inflater.inflate(R.layout.viewpage_introduce_item, null);
			ImageView img = (ImageView) mViews[i].findViewById(R.id.iv_intro);
			Button btn = (Button) mViews[i].findViewById(R.id.button);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageBitmap(list.get(i));
			// Only the last page shows the button and has a click listener, so onClick fires only
			// from there.
			if (i == viewSize - 1) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
			}
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(index);

	}

	// 加载数据
	@Override
	protected void loadData() {

	}

	// 处理点击出发事件
	@Override
	public void onClick(View v) {

		// Saves the flag so later launches skip the intro through initVariables.
		sp.set_intro(1);
		jump_to_ad();
	}

	// 引导页跳转广告页
	public void jump_to_ad() {
		UIHelper.jump(this, BootAdvertActivity.class);
		finish();
	}

	// 跳转
	private void jump() {
		// 设置已经引导
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
		sharedPreferencesUtil.set_intro(1);
		// 跳转到主页
		UIHelper.jump(this, MainFragmentActivity.class);
		finish();
	}

	// 按照比例适应大小加载图片
	public List<Bitmap> decodeSampledBitmapFromResource(Resources res, Integer[] resId, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int i = 0;
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (; i < resId.length; i++) {
			// 第一次解析只解析图片的尺寸，不进行实例化图片，不占用内存
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(res, resId[i], options);
			int height = options.outHeight;
			int width = options.outWidth;
			int inSampleSize = 1;

			// The sample size comes from the shorter side of the image divided by the matching
			// screen size. For example, a 1080x1920 image on a 720x1280 screen gives
			// Math.round(1080/720) = round(1.5) = 2, so the image decodes at 540x960.
			if (height > reqHeight || width > reqWidth) {
				if (width > height) {
					inSampleSize = Math.round((float) height / (float) reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
			}
			options.inSampleSize = inSampleSize;// 缩放比例

			// 第二次解析 将bitmap实例化
			options.inJustDecodeBounds = false;
			list.add(BitmapFactory.decodeResource(res, resId[i], options));
		}
		return list;
	}

	public class MyAdapter extends PagerAdapter {
		// viewpager中的组件数量
		@Override
		public int getCount() {
			return viewSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 销毁Item
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Pages come from the fixed mViews array, and the modulo keeps any position inside it.
			if (mViews.length > (viewSize)) {
				((ViewPager) container).removeView(mViews[position % mViews.length]);
			}
		}

		// 实例化Item
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(mViews[position % mViews.length], 0);
			} catch (Exception e) {
			}
			return mViews[position % mViews.length];
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The modulo maps the page position onto the three dots.
		setImageBackground(position % mViews.length);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 改变指示点的选中状态
	private void setImageBackground(int selectItems) {
		// Exactly one dot is red: the selected one turns red and every other dot turns gray.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) { // 改变当前页标识
				tips[i].setBackgroundResource(R.drawable.red);
			} else { // 改变非本页标识
				tips[i].setBackgroundResource(R.drawable.gray);
			}
		}
	}
}
