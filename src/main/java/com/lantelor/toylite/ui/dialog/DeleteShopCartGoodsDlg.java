/*
 * Confirms removal of goods from the shopping cart, whether it is opened from a
 * ShoppingCartActivity or a ShoppingCartFragment. The plain Activity only serves as the context
 * for building the dialog, and the two host references receive the delete_goods call on confirm.
 * Either host may be null; each host that is set gets the call, and then the dialog closes.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.ShoppingCartActivity;
import com.lantelor.toylite.ui.fragment.ShoppingCartFragment;
import com.lantelor.toylite.utils.DensityUtil;

public class DeleteShopCartGoodsDlg implements View.OnClickListener {
	private Dialog dialog = null;
	
	private Activity activity = null;
	private ShoppingCartActivity shopping_cart_activity;
	private ShoppingCartFragment shopping_cart_fragment;
	
	/**
	 * Pass null for whichever host does not apply; if both are null, confirming only dismisses the
	 * dialog. activity must not be null, because show() builds the dialog and reads the screen
	 * height from it.
	 */
	public DeleteShopCartGoodsDlg(Activity activity, ShoppingCartActivity shopping_cart_activity, ShoppingCartFragment shopping_cart_fragment){
		this.activity = activity;
		this.shopping_cart_activity = shopping_cart_activity;
		this.shopping_cart_fragment = shopping_cart_fragment;
	}
	public void show(){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_delete_shop_cart_goods, null);
		
		TextView tv_content = (TextView)diaView.findViewById(R.id.tv_content);
		TextView tv_cancel = (TextView)diaView.findViewById(R.id.tv_cancel);
		TextView tv_appeal_submit = (TextView)diaView.findViewById(R.id.tv_appeal_submit);
		
		tv_content.getPaint().setFakeBoldText(true);
		tv_cancel.getPaint().setFakeBoldText(true);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height is set to the screen height, and the width fills the parent.
		lp.height = DensityUtil.getScreenHeight(activity);
		lp.alpha = 1f;
		dialogWindow.setAttributes(lp);
		
		dialog.show();

		tv_cancel.setOnClickListener(this);
		tv_appeal_submit.setOnClickListener(this);
	}
	
	private void hide(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancel:
			this.hide();
			break;
		case R.id.tv_appeal_submit:
			// Each host is checked on its own, so passing both makes delete_goods run twice, once
			// on each.
			if(shopping_cart_activity != null){
				shopping_cart_activity.delete_goods();
			}
			if(shopping_cart_fragment != null){
				shopping_cart_fragment.delete_goods();
			}
			this.hide();
			break;
		}
	}

}
