/*
 * Shows one-time ShowcaseView overlays that dim the screen, cut a see-through shape around a
 * target view and lay a hint layout on top. Each entry checks its key through is_show_guide, then
 * builds the overlay with a CustomShowcaseView whose type code picks the shape. The layout's ll is
 * stretched over the overlay, so a tap on it hides the guide and, in most guides, calls
 * set_show_guide. mall_home_tixing hands on to mall_home_changjing, which finishes novice_guide_1.
 * Both preference helpers share one lazily built static SharedPreferencesUtil.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.MallHomeLstvHeaderTool;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;

/**
 * One-time onboarding overlays. Each guide is keyed by a "novice_guide_N" preference (the later
 * guides by their own name, as ConfigDat names them: "add_bb", "bb_data_share", ...); a stored
 * value of 1 means it was completed, and any other value, including unset, shows it again.
 */
public class GuideDlg {
	/**
	 * Built on first use from the application context, so this static field holds no Activity;
	 * is_show_guide and set_show_guide both create it if needed, so either may be called first.
	 */
	private static SharedPreferencesUtil spUtil = null;

	// 商城主页
	public static void mall_home_tixing(final Activity context, View scView) {
		if (1 != is_show_guide(context, "novice_guide_1")) {// 未启用引导页
			// Circle diameter of 45 dp; type 1 draws radius width / 2 in float, so e.g. 135 px
			// gives a 67.5 px radius.
			int width = DensityUtil.dip2px(context, 45.0f);
			int height = width;
			final ShowcaseView showcaseView = new ShowcaseView.Builder(context)
					.withMaterialShowcase()
					.setStyle(R.style.showcase_theme)
					.setTarget(new ViewTarget(scView))
					.setShowcaseDrawer(
							new CustomShowcaseView(context, 1, width, height))
					.hideOnTouchOutside()
					.replaceEndButton(R.layout.view_custom_button).build();
			// Inflated with no root, so the layout's own root gets no LayoutParams; ll keeps the
			// ones from its parent, which must be a RelativeLayout or the cast below throws
			// ClassCastException.
			View view = LayoutInflater.from(context).inflate(
					R.layout.dlg_guide_mall_home_tixing, null);
			showcaseView.addView(view);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			// Stretching ll over the whole overlay lets a tap anywhere on the hint reach the click
			// listener below.
			rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(rlp);

			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showcaseView.hide();
					// The scene guide is chained only when the header tool's static ll_changjing
					// exists; otherwise novice_guide_1 is marked here, so either path ends with
					// the key set to 1 after the user taps through.
					if (null != MallHomeLstvHeaderTool.ll_changjing) {
						mall_home_changjing(context,
								MallHomeLstvHeaderTool.ll_changjing);
					} else {
						GuideDlg.set_show_guide(context, "novice_guide_1");
					}
				}
			});
			showcaseView.show();
		}
	}

	/**
	 * Reached from mall_home_tixing's tap handler, which only runs while novice_guide_1 is
	 * unfinished; this method does not check the key itself.
	 */
	public static void mall_home_changjing(final Activity context, View scView) {
		// Rounded box (type 2) almost as wide as the screen: e.g. on a 1080 px screen where 24 dp
		// is 72 px, width is 1008 px, and height is 77 dp.
		int width = DensityUtil.getScreenWidth(context)
				- DensityUtil.dip2px(context, 24.0f);
		int height = DensityUtil.dip2px(context, 77.0f);
		final ShowcaseView showcaseView = new ShowcaseView.Builder(context)
				.withMaterialShowcase()
				.setStyle(R.style.showcase_theme)
				.setTarget(new ViewTarget(scView))
				.setShowcaseDrawer(
						new CustomShowcaseView(context, 2, width, height))
				.hideOnTouchOutside()
				.replaceEndButton(R.layout.view_custom_button).build();
		View view = LayoutInflater.from(context).inflate(
				R.layout.dlg_guide_mall_home_changjing, null);
		showcaseView.addView(view);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
				.getLayoutParams();
		rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		ll.setLayoutParams(rlp);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showcaseView.hide();
				// Writing the key here completes the two-step mall-home guide.
				GuideDlg.set_show_guide(context, "novice_guide_1");
			}
		});
		showcaseView.show();
	}

	// 品牌馆
	public static void pinpaiguan_tab(final Activity context, View scView) {
		if (1 != is_show_guide(context, "novice_guide_2")) {// 未启用引导页
			int width = DensityUtil.dip2px(context, 60.0f);
			int height = width;
			// Type -1 matches no case in drawShowcase and falls to its default circle.
			final ShowcaseView showcaseView = new ShowcaseView.Builder(context)
					.withMaterialShowcase()
					.setStyle(R.style.showcase_theme)
					.setTarget(new ViewTarget(scView))
					.setShowcaseDrawer(
							new CustomShowcaseView(context, -1, width, height))
					.hideOnTouchOutside()
					.replaceEndButton(R.layout.view_custom_button).build();
			View view = LayoutInflater.from(context).inflate(
					R.layout.dlg_guide_pinpaiguan_tab, null);
			showcaseView.addView(view);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(rlp);

			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showcaseView.hide();
					GuideDlg.set_show_guide(context, "novice_guide_2");
				}
			});
			showcaseView.show();
		}
	}

	// 快选宝贝
	public static void kuaixuan_tab(final Activity context, View scView) {
		if (1 != is_show_guide(context, "novice_guide_3")) {// 未启用引导页
			int width = DensityUtil.dip2px(context, 60.0f);
			int height = width;
			final ShowcaseView showcaseView = new ShowcaseView.Builder(context)
					.withMaterialShowcase()
					.setStyle(R.style.showcase_theme)
					.setTarget(new ViewTarget(scView))
					.setShowcaseDrawer(
							new CustomShowcaseView(context, -1, width, height))
					.hideOnTouchOutside()
					.replaceEndButton(R.layout.view_custom_button).build();
			View view = LayoutInflater.from(context).inflate(
					R.layout.dlg_guide_kuaixuan_tab, null);
			showcaseView.addView(view);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(rlp);

			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only hides: novice_guide_3 is written by kuaixuan_condition's tap, so this
					// tab guide keeps showing until that step is finished too.
					showcaseView.hide();
				}
			});
			showcaseView.show();
		}
	}

	/**
	 * Guards the condition-panel guide with the same novice_guide_3 key and cuts the shape around
	 * ll_confition_xuanze.
	 */
	public static void kuaixuan_changjing(final Activity context, View scView,
			LinearLayout ll_confition_xuanze) {
		if (1 != is_show_guide(context, "novice_guide_3")) {// 未启用引导页
			kuaixuan_condition(context, ll_confition_xuanze);
		}
	}

	public static void kuaixuan_condition(final Activity context, View scView) {
		// Square-cornered box (type 3) nearly screen wide and a third of the screen high, e.g. 640
		// px on a 1920 px tall screen.
		int width = DensityUtil.getScreenWidth(context)
				- DensityUtil.dip2px(context, 15.0f);
		int height = DensityUtil.getScreenHeight(context) / 3;
		final ShowcaseView showcaseView = new ShowcaseView.Builder(context)
				.withMaterialShowcase()
				.setStyle(R.style.showcase_theme)
				.setTarget(new ViewTarget(scView))
				.setShowcaseDrawer(
						new CustomShowcaseView(context, 3, width, height))
				.hideOnTouchOutside()
				.replaceEndButton(R.layout.view_custom_button).build();
		View view = LayoutInflater.from(context).inflate(
				R.layout.dlg_guide_kuaixuan_confition, null);
		showcaseView.addView(view);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
				.getLayoutParams();
		rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		ll.setLayoutParams(rlp);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showcaseView.hide();
				GuideDlg.set_show_guide(context, "novice_guide_3");
			}
		});
		showcaseView.show();
	}

	// 会员绑定
	public static void vipcard_bind(final Activity context, View scView) {
		if (1 != is_show_guide(context, "novice_guide_4")) {// 未启用引导页
			int width = DensityUtil.dip2px(context, 55.0f);
			int height = width;
			final ShowcaseView showcaseView = new ShowcaseView.Builder(context)
					.withMaterialShowcase()
					.setStyle(R.style.showcase_theme)
					.setTarget(new ViewTarget(scView))
					.setShowcaseDrawer(
							new CustomShowcaseView(context, 1, width, height))
					.hideOnTouchOutside()
					.replaceEndButton(R.layout.view_custom_button).build();
			View view = LayoutInflater.from(context).inflate(
					R.layout.dlg_guide_vipcard_bind, null);
			showcaseView.addView(view);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(rlp);

			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showcaseView.hide();
					GuideDlg.set_show_guide(context, "novice_guide_4");
				}
			});
			showcaseView.show();
		}
	}

	// 添加宝宝
	public static void add_bb(final Activity context, View scView) {
		// Type 1 sizes the circle from width alone; height still feeds getShowcaseHeight.
		int width = DensityUtil.dip2px(context, 60.0f);
		show_guide(context, null, scView, 1, width, width,
				R.layout.dlg_guide_add_bb, "add_bb");
	}

	// 邀请家庭成员
	public static void add_invite_members(final Activity context, View scView) {
		int width = DensityUtil.dip2px(context, 64.0f);
		show_guide(context, null, scView, 1, width, width,
				R.layout.dlg_guide_add_invite_members, "add_invite_members");
	}

	// 宝宝数据分享
	public static void bb_data_share(final Activity context, View scView) {
		int width = DensityUtil.dip2px(context, 50.0f);
		show_guide(context, null, scView, 1, width, width,
				R.layout.dlg_guide_bb_data_share, "bb_data_share");
	}

	// 奖励小红花
	public static void bonus_flowers(final Activity context, View scView) {
		// Type 2 box the screen width less 24 dp by 200 dp, drawn with 8 dp corners.
		int width = DensityUtil.getScreenWidth(context)
				- DensityUtil.dip2px(context, 24.0f);
		int height = DensityUtil.dip2px(context, 200.0f);
		show_guide(context, null, scView, 2, width, height,
				R.layout.dlg_guide_bonus_flowers, "bonus_flowers");
	}

	// 儿童模式切回家长模式
	public static void child_to_parent(final Activity context, View scView) {
		int width = DensityUtil.dip2px(context, 56.0f);
		show_guide(context, null, scView, 1, width, width,
				R.layout.dlg_guide_child_to_parent, "child_to_parent");
	}

	/**
	 * 邀请对话框里的身份一栏. rl lives in the dialog's window, which lies above the Activity's, so
	 * the overlay goes into the dialog's content frame; rl was inflated with the Activity.
	 */
	public static void guide_invite(RelativeLayout rl) {
		// rl's context must be the Activity itself; a wrapped context would make this cast throw.
		Activity context = (Activity) rl.getContext();
		// getRootView from rl gives the dialog window's decor, so this content frame belongs to
		// the dialog, not the Activity.
		ViewGroup parent = (ViewGroup) rl.getRootView().findViewById(
				android.R.id.content);
		int width = DensityUtil.dip2px(context, 270.0f);
		int height = DensityUtil.dip2px(context, 56.0f);
		show_guide(context, parent, rl, 2, width, height,
				R.layout.dlg_guide_invite, "guide_invite");
	}

	// Same steps as the guides above; parent null keeps the Activity's content view.
	private static void show_guide(final Activity context, ViewGroup parent,
			View scView, int type, int width, int height, int layout,
			final String key) {
		if (1 != is_show_guide(context, key)) {// 未启用引导页
			ShowcaseView.Builder builder = new ShowcaseView.Builder(context);
			if (null != parent) {
				// Adding at index getChildCount puts the overlay after every existing child, so it
				// draws on top of the dialog's content.
				builder.setParent(parent, parent.getChildCount());
			}
			final ShowcaseView showcaseView = builder
					.withMaterialShowcase()
					.setStyle(R.style.showcase_theme)
					.setTarget(new ViewTarget(scView))
					.setShowcaseDrawer(
							new CustomShowcaseView(context, type, width, height))
					.hideOnTouchOutside()
					.replaceEndButton(R.layout.view_custom_button).build();
			View view = LayoutInflater.from(context).inflate(layout, null);
			showcaseView.addView(view);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(rlp);

			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showcaseView.hide();
					// key is captured final, so the listener marks the same guide that was checked
					// above.
					GuideDlg.set_show_guide(context, key);
				}
			});
			showcaseView.show();
		}
	}

	/**
	 * Callers treat only a result of 1 as done; public so NoticeDlg can ask about novice_guide_1.
	 */
	public static int is_show_guide(Context context, String key) {
		if (null == spUtil) {
			spUtil = new SharedPreferencesUtil(context.getApplicationContext());
		}
		return spUtil.get_novice_guide(key);
	}

	private static void set_show_guide(Context context, String key) {
		if (null == spUtil) {
			spUtil = new SharedPreferencesUtil(context.getApplicationContext());
		}
		// Always stores 1; nothing here sets a key back, so a finished guide stays finished.
		spUtil.set_novice_guide(key, 1);
	}

	/**
	 * Draws the dim layer and the see-through shape: erase fills the buffer with the dim colour,
	 * drawShowcase cuts the shape centred on the target, and drawToCanvas copies the buffer onto
	 * the screen.
	 */
	private static class CustomShowcaseView implements ShowcaseDrawer {
		private final float width;
		private final float height;
		private final Paint eraserPaint;
		private final int eraseColour;
		private final Paint basicPaint;
		private Context mContext;
		private int type;

		public CustomShowcaseView(Context context, int type, int width,
				int height) {
			this.mContext = context;
			this.type = type;
			this.width = width;
			this.height = height;

			// MULTIPLY with a fully transparent source gives alpha Sa*Da = 0 and colour 0, so each
			// pixel the shape covers turns transparent and the target shows through.
			PorterDuffXfermode xfermode = new PorterDuffXfermode(
					PorterDuff.Mode.MULTIPLY);

			eraserPaint = new Paint();
			eraserPaint.setColor(0xffffffff);
			// Must come after setColor, because setColor also sets alpha; swapping the two lines
			// would make the eraser opaque.
			eraserPaint.setAlpha(0);
			eraserPaint.setXfermode(xfermode);
			eraserPaint.setAntiAlias(true);

			eraseColour = context.getResources().getColor(R.color.c_9f000000);

			basicPaint = new Paint();
		}

		@Override
		public void setShowcaseColour(int color) {
			// setColor replaces alpha as well, so a colour that is not fully transparent would
			// leave the shape tinted and partly dim instead of clear.
			eraserPaint.setColor(color);
		}

		@Override
		public void drawShowcase(Bitmap buffer, float x, float y,
				float scaleMultiplier) {
			Canvas bufferCanvas = new Canvas(buffer);
			// Type 1 and any unlisted code draw a circle of radius width / 2; 2 draws a
			// width-by-height box centred on x, y with 8 dp corners; 3 the same box with square
			// corners. E.g. type 2 at x 540, y 400 with 1008 by 231 px spans 36 to 1044 across and
			// 284.5 to 515.5 down.
			if (1 == type) {
				bufferCanvas.drawCircle(x, y, width / 2, eraserPaint);
			} else if (2 == type) {
				RectF recf = new RectF(x - width / 2, y - height / 2, x + width
						/ 2, y + height / 2);
				int rx = DensityUtil.dip2px(mContext, 8.0f);
				bufferCanvas.drawRoundRect(recf, rx, rx, eraserPaint);
			} else if (3 == type) {
				RectF recf = new RectF(x - width / 2, y - height / 2, x + width
						/ 2, y + height / 2);
				bufferCanvas.drawRoundRect(recf, 0, 0, eraserPaint);
			} else {
				bufferCanvas.drawCircle(x, y, width / 2, eraserPaint);
			}
		}

		@Override
		public int getShowcaseWidth() {
			return (int) width;
		}

		@Override
		public int getShowcaseHeight() {
			return (int) height;
		}

		@Override
		public float getBlockedRadius() {
			return width;
		}

		@Override
		public void setBackgroundColour(int backgroundColor) {
			// Not used
		}

		@Override
		public void erase(Bitmap bitmapBuffer) {
			// The colour was read once in the constructor; each erase refills the whole buffer,
			// wiping the last shape before the next is cut.
			bitmapBuffer.eraseColor(eraseColour);
		}

		@Override
		public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
			// basicPaint has no xfermode, so the buffer, hole included, is drawn over the screen
			// as it is.
			canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
		}

	}
}
