/*
 * Fetches an announcement for the main screen and shows it as a full-screen image dialog that
 * cannot be cancelled. checkShowDlg starts request 20 through HttpAsync on the shared thread pool;
 * onHttpAsyncCallBack parses the reply and calls show when it carries a notice id other than "0".
 * Tapping the image may open its link, open feedback or switch tabs, and both the image and the
 * cancel icon end in hide, which stores the notice date in ConfigDat.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.FeedbackActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.ThreadPoolUtil;

public class NoticeDlg implements OnHttpAsyncCallBackListener {
	private Dialog dialog = null;
	private MainFragmentActivity activity;

	public NoticeDlg(MainFragmentActivity activity) {
		this.activity = activity;
	}

	public void checkShowDlg() {
		int uid = ConfigDat.getInstance().getUid();
		int guide_bb_info = GuideDlg.is_show_guide(activity, "novice_guide_1");
		// Requests only when a user is logged in (uid > 0), the parent home's first guide (the
		// mall home's, novice_guide_1) is done, and is_show_notice allows it.
		if (uid > 0 && 1 == guide_bb_info
				&& ConfigDat.getInstance().is_show_notice()) {
			get_notice();
		}
	}

	public void show(String id, final String url, final String to) {
		// Builds only while no dialog is open, so a notice arriving while one is shown is dropped.
		if (null == dialog) {
			dialog = new Dialog(activity, R.style.dialog_style_trans);
			View diaView = View.inflate(activity, R.layout.dlg_notice, null);

			ImageView iv_cancel = (ImageView) diaView
					.findViewById(R.id.iv_cancel);
			ImageView iv_notice = (ImageView) diaView
					.findViewById(R.id.iv_notice);
			// The image is fetched by id from the 10080 base URL with disk caching off, so each
			// show downloads it again; the white background stands in while loading and on error.
			Glide.with(activity)
					.load(Constants.getBaseUrl_10080() + "itf/notice/image.php?id="
							+ id).diskCacheStrategy(DiskCacheStrategy.NONE)
					.placeholder(R.drawable.white_bg).error(R.drawable.white_bg)
					.into(iv_notice);
			// 获得dialog的window窗口
			dialog.setContentView(diaView);
			// Back key and outside taps cannot close it; only iv_cancel and iv_notice call hide.
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			dialogWindow.setGravity(Gravity.CENTER);
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 背景大小
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
			dialog.show();

			iv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hide();
				}
			});

			iv_notice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// to must not be null. "0" hands url to any app that handles ACTION_VIEW, "1"
					// opens FeedbackActivity, "2" selects tab index 1, and any other value just
					// closes.
					if (to.equals("0")) {// 链接
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						activity.startActivity(intent);
					} else if (to.equals("1")) {// 意见反馈
						UIHelper.jump(activity, FeedbackActivity.class);
					} else if (to.equals("2")) {
						activity.mTabHost.setCurrentTab(1);
					}

					hide();
				}
			});
		}
	}

	private void hide() {
		if (null != dialog) {
			dialog.dismiss();
			// Both ways of closing record the date and save ConfigDat before the reference is
			// cleared.
			ConfigDat.getInstance().set_notice_date();
			ConfigDat.getInstance().save();
			dialog = null;
		}
	}

	// 公告请求接口 20
	private void get_notice() {
		HttpAsync async = new HttpAsync(activity);
		async.addOnHttpAsyncCallBackListener(this);
		// The request type goes in as the string "20" and comes back as params[0].
		async.executeOnExecutor(ThreadPoolUtil.executorService, "" + 20);
	}

	@Override
	public void onHttpAsyncCallBack(Object... params) {
		// params[0] and params[1] must be numeric strings or parseInt throws; only type 20 with
		// result 1 goes on.
		int type = Integer.parseInt((String) params[0]);
		switch (type) {
		case 20:// 获取公告
			int rst = Integer.parseInt((String) params[1]);
			if (1 == rst) {
				String id = (String) params[2];
				String url = (String) params[3];
				String to = (String) params[4];
				// An id of "0" means there is no notice to show.
				if (!id.equals("0")) {
					show(id, url, to);
				}
			}
			break;
		}
	}
}
