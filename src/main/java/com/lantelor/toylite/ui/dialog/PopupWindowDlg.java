/*
 * Builds and shows a small floating label above a given view. A RelativeLayout stacks a background
 * image under a centred white TextView, and both are sized in dp converted to pixels through
 * DensityUtil.dip2px. The layout is wrapped in a PopupWindow whose position comes from the
 * anchor's on-screen coordinates, so the anchor must already be laid out when this runs.
 */
package com.lantelor.toylite.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.utils.DensityUtil;

public class PopupWindowDlg {
	public static void showPopUp(Context context, View v){
		// Half of a 19 dp span. It is added to the x position below, so the popup's horizontal
		// centre lands that far to the right of the anchor's left edge.
		int v_width = DensityUtil.dip2px(context, 19)/2;
		int width = DensityUtil.dip2px(context, 110);
		int height = DensityUtil.dip2px(context, 50);
		RelativeLayout layout = new RelativeLayout(context);
		ImageView img = new ImageView(context);
		img.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		img.setBackgroundResource(R.drawable.myorder_tankuan);
		layout.addView(img);
		TextView tv = new TextView(context);
		RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(
				-1, -2);
		tv.setText("会员卡支付订单");
		tv.setTextColor(Color.WHITE);
		tv.getPaint().setTextSize(DensityUtil.dip2px(context, 14));
		tv.setGravity(Gravity.CENTER);
		rLp.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
		tv.setLayoutParams(rLp);
		layout.addView(tv);
		
		
		
		
		PopupWindow popupWindow = new PopupWindow(layout,width,height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Giving the popup a non-null background drawable is the well-known way to let a
		// focusable, outside-touchable PopupWindow close on touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Example: the anchor's left edge is at x=200, the popup is 330 px wide and v_width is 28,
		// so left = 200 - 165 + 28 = 63. The top is the anchor's top minus the popup height minus
		// 8 dp, so the popup floats just above the anchor.
		popupWindow.showAtLocation(v,
				Gravity.NO_GRAVITY,
				location[0] - popupWindow.getWidth() / 2+v_width,
				location[1] - popupWindow.getHeight() - DensityUtil.dip2px(context, 8));
	}
}
