/*
 * Lets the user give a VIP card to a friend. show(card) opens a bottom-anchored dialog with a
 * blessing field. When the bind button is tapped, the code checks for the WeChat client, then
 * sends request code 44 with the card id and the trimmed blessing through HttpAsync on the shared
 * thread pool. onHttpAsyncCallBack() receives the result. On success with a non-empty share key,
 * it shares a link built from the card id and key to WeChat through the UMeng share API, refreshes
 * the host VipCardActivity and dismisses. vipCard and et_content are set by show() and read later,
 * so show() must run before any gift or share.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.R;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.VipCard;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.umeng.UMengConfig;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 赠送会员卡给好友对话框
 */
public class GiveVipCardToFriendDlg implements OnClickListener, OnHttpAsyncCallBackListener {
	/**
	 * Typed as VipCardActivity rather than Activity because a successful gift calls its
	 * notifyDataSetChanged().
	 */
	private VipCardActivity activity = null;
	private Dialog dialog = null;
	private EditText et_content;
	/**
	 * Created lazily by isWXAppInstalled() on its first call and reused afterwards.
	 */
	private IWXAPI api = null;
	/**
	 * The share title and text below are fixed; the user's blessing goes only into the request,
	 * never into the share.
	 */
	private String title = "一卡在手，礼物到手！";
	private String content = "此购物卡可在“宝宝有礼”app购物抵扣商品金额，快来给孩子选心仪的礼物吧～";
	private VipCard vipCard;
	
	public GiveVipCardToFriendDlg(VipCardActivity activity){
		this.activity = activity;
	}
	
	public void show(VipCard vipCard){
		this.vipCard = vipCard;
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
        final View diaView = View.inflate(activity, R.layout.dlg_give_vipcard_to_friend, null);
        
        TextView tv_title = (TextView) diaView.findViewById(R.id.tv_title);
        et_content = (EditText) diaView.findViewById(R.id.et_content);
        LinearLayout ll_cancel = (LinearLayout) diaView.findViewById(R.id.ll_cancel);
        TextView tv_cancel = (TextView) diaView.findViewById(R.id.tv_cancel);
        LinearLayout ll_bind = (LinearLayout) diaView.findViewById(R.id.ll_bind);
        
        tv_title.getPaint().setFakeBoldText(true);
        tv_cancel.getPaint().setFakeBoldText(true);
        
        dialog.setContentView(diaView);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        // Unlike the payment dialogs, the window background is made transparent, gravity is
        // BOTTOM, and height is MATCH_PARENT rather than the measured screen height.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);

        dialog.show();

        ll_cancel.setOnClickListener(this);
        ll_bind.setOnClickListener(this);
	}
	
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			hide();
			break;
		case R.id.ll_bind:
			// The dialog stays open here; only a successful callback with a share key dismisses
			// it.
			give_to_friend();
			break;
		default:
			break;
		}

	}
	
	private void give_to_friend() {
        // Without the WeChat client the request is never sent and only a message is shown, since
        // the share that follows a successful gift targets WeChat.
        if(!isWXAppInstalled()){
            UIHelper.showMsg(activity, "未安装微信客户端，赠送失败！");
        } else {
		// Leading and trailing spaces are stripped before the blessing is sent.
		String blessing = et_content.getText().toString().trim();
		HttpAsync async = new HttpAsync(activity);
		async.addOnHttpAsyncCallBackListener(this);
		// 44: 赠送会员卡请求
		async.executeOnExecutor(ThreadPoolUtil.executorService,
                String.valueOf(44),
                vipCard.getCard_id(), blessing);
        }
	}

	@Override
	public void onHttpAsyncCallBack(Object... params) {
		// params[0] and params[1] must be numeric strings, the request code and the result;
		// otherwise Integer.parseInt throws NumberFormatException. For request 44 with a result of
		// 1, params[2] carries the share key.
		int request_code = Integer.parseInt((String) params[0]);
		int rst = Integer.parseInt((String) params[1]);
		switch (request_code) {
		case 44:
			// Trace: rst 1 with a non-empty key shares, refreshes the activity and hides the
			// dialog. rst 1 with a null or empty key, or rst -1, -1004 or -2, shows the same
			// failure message and leaves the dialog open. Any other rst shows nothing.
			if(1 == rst){
				String share_key = (String) params[2];
				if(!TextUtils.isEmpty(share_key)){
					share(title, content, share_key);
				    activity.notifyDataSetChanged();
				    hide();
				}else{
					UIHelper.showMsg(activity, "赠送失败，请联系系统管理员");
				}
			}else if(-1 == rst){
				UIHelper.showMsg(activity, "赠送失败，请联系系统管理员");
			}else if(-1004 == rst){
				UIHelper.showMsg(activity, "赠送失败，请联系系统管理员");
			}else if(-2 == rst){
				UIHelper.showMsg(activity, "赠送失败，请联系系统管理员");
			}
			break;
		}

	}
	/**
	 * All three callbacks are empty, so a share result, error or cancel has no effect on this
	 * dialog.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
	/**
	 * Picks the host by AppConfig.DEBUG and fills the card id, then the share key, into the two %s
	 * slots. It then initialises UMeng and shares to WEIXIN with the launcher icon as the image.
	 */
	private void share(String title,String content,String share_key){
		String url_format;
		if(AppConfig.DEBUG){
			url_format = "http://wap-t.toyshop.example/vipcard/index.html?card=%s&skey=%s";
		}else{
			url_format = "http://wap.toyshop.example/vipcard/index.html?card=%s&skey=%s";
		}
		String url = String.format(url_format, vipCard.getCard_id(),share_key);
		UMengConfig.init();
		UMImage image = new UMImage(activity, R.drawable.ic_launcher);
		new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(umShareListener).withTitle(title).withText(content)
				.withTargetUrl(url).withMedia(image).share();
	}
    /**
     * Public. The first call creates the WeChat API object and registers the app; later calls
     * reuse that object and only query whether the client is installed.
     */
    public boolean isWXAppInstalled(){
        if(api == null){
            api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
            api.registerApp("WX_REGISTER_APP_ID_PLACEHOLDER");
        }

        return api.isWXAppInstalled();
    }

}
