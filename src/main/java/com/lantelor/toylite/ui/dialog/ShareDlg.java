/*
 * Presents a bottom-anchored share sheet with three targets. The share tool is created once in the
 * constructor, while each show inflates a fresh dialog. A tap on an icon goes to onClick, which
 * forwards a fixed title, description and link to UMengSocialShareTool and then closes the sheet.
 * The outer layout uses the same listener and works as a tap-to-dismiss area.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantelor.toylite.R;
import com.lantelor.toylite.umeng.UMengSocialShareTool;

public class ShareDlg implements View.OnClickListener{
	private Dialog dialog=null;
	private Activity activity;

	private UMengSocialShareTool uMengSocialShareTool;

	private String title="宝宝有礼：精选儿童礼物特卖！";
	private String content="精心设计送礼场景，满足家长送礼需求，质量保证。";
	public ShareDlg(Activity activity) {
		this.activity = activity;
		// Created once per ShareDlg with the same activity, and reused for every share from any
		// later show.
		uMengSocialShareTool=new UMengSocialShareTool(activity);
	}
	public void show( ){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_share, null);
		LinearLayout ll = (LinearLayout) diaView.findViewById(R.id.ll);
		ImageView iv_weixin = (ImageView) diaView.findViewById(R.id.iv_weixin);
		ImageView iv_weixin_circle = (ImageView) diaView.findViewById(R.id.iv_weixin_circle);
		ImageView iv_weibo = (ImageView) diaView.findViewById(R.id.iv_weibo);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		// The window background is transparent, so only the inflated layout is drawn across the
		// full-size window set below.
		dialogWindow.setBackgroundDrawableResource(R.color.transparent); 
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0;
		lp.y = 0;
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		// The outer container R.id.ll gets the same listener as the icons. A tap that lands on it
		// rather than on an icon takes the dismiss-only case.
		ll.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_weixin_circle.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		
		
	}
	private void hide(){
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The outer area only closes the sheet and starts no share.
		case R.id.ll:
			hide();
			break;
			case R.id.iv_weixin:
				uMengSocialShareTool.directShareWeixinFriend(title, content,"http://www.shop.example/iqbb-m");
				hide();
				break;
			case R.id.iv_weixin_circle:
				uMengSocialShareTool.directShareWeixinCircle(title, content,"http://www.shop.example/iqbb-m");
				hide();
				break;
			case R.id.iv_weibo:
				// The Sina call takes an extra int argument, passed here as 1. Each share case
				// hides the sheet right after starting the share.
				uMengSocialShareTool.directShareSina(title, content,"http://www.shop.example/iqbb-m",1);
				hide();
				break;
			
		default:
			break;
		}
		
	}
}
