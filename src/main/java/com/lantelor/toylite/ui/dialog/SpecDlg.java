/*
 * Lets the user pick a product specification for one shopping-cart line in a bottom sheet. set_val
 * must be called before show: it stores the cart adapter, row holder and cart item, and seeds
 * sel_spec_num from the item's current spec. show inflates the sheet and fills a CustomListView
 * through the inner MyCustomAdapter. Each item tap updates sel_spec_num, recolours the visible
 * items and refreshes the picture and price through set_pic_and_price. Confirm hands the chosen
 * spec to ShoppingCartAdapter.confirm_update_spec and closes; cancel closes without any change.
 */
package com.lantelor.toylite.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.custom.vg.list.CustomAdapter;
import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.ShoppingCartAdapter;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.model.Spec;

import java.util.List;

public class SpecDlg implements View.OnClickListener{
	private Dialog dialog=null;
	private Activity activity;
	
	private ImageView iv_pic;
	private TextView tv_price;
	private ImageView iv_cancel;
	private CustomListView lstv;
	private Button btn_confirm;
	
	/**
	 * Spec number currently highlighted. It starts as the cart item's own spec and is the value
	 * confirm sends back.
	 */
	private int sel_spec_num;
	
	private ShoppingCart shoppingCart;//已经选好的
	/**
	 * The cart adapter and the row holder it supplied. They are used only to hand the result back
	 * in confirm.
	 */
	private ShoppingCartAdapter adapter;
	private ShoppingCartAdapter.ViewHolder hodler;
	
	public SpecDlg(Activity activity) {
		this.activity = activity;
	}
	public void set_val(ShoppingCartAdapter adapter,ShoppingCartAdapter.ViewHolder hodler,ShoppingCart shoppingCart){
		this.adapter=adapter;
		this.hodler=hodler;
		this.shoppingCart=shoppingCart;
		// getSpec_num is called on the cart here, so the cart passed in must be non-null.
		this.sel_spec_num=shoppingCart.getSpec_num();
	}
	
	
	public void show( ){
		dialog = new Dialog(activity, R.style.dialog_style_half_trans);
		View diaView = View.inflate(activity, R.layout.dlg_spec, null);
		iv_pic= (ImageView) diaView.findViewById(R.id.iv_pic);
		tv_price= (TextView) diaView.findViewById(R.id.tv_price);
		iv_cancel= (ImageView) diaView.findViewById(R.id.iv_cancel);
		lstv= (CustomListView) diaView.findViewById(R.id.lstv);
		btn_confirm= (Button) diaView.findViewById(R.id.btn_confirm);
		
		//粗体
		tv_price.getPaint().setFakeBoldText(true);
		
		dialog.setContentView(diaView);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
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
		iv_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		// Called once before any tap, so the sheet opens with the current spec's picture and
		// price.
		set_pic_and_price();
		
		lstv.setDividerHeight(0);// 设置分割线高度
		lstv.setDividerWidth(0);// 设置间隔
		// MyCustomAdapter keeps its own copy of the starting spec number, which only drives the
		// first highlight. Later selections are shown by recolouring the existing child views in
		// the click handler below.
		MyCustomAdapter adapter=new MyCustomAdapter(activity, shoppingCart.getSpecs(), shoppingCart.getSpec_num());
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position. It indexes the same spec list the adapter was built
				// from.
				sel_spec_num=shoppingCart.getSpecs().get(arg2).getSpec();
				// Child i1 is paired with spec i1. The child matching the new selection gets the
				// filled style and every other child gets the hollow style, the same two styles
				// getView uses.
				for (int i1 = 0; i1 < lstv.getChildCount(); i1++) {
					View v=lstv.getChildAt(i1);
					if (v!=null) {
						TextView tv_name= (TextView) v.findViewById(R.id.tv_name);
						if (tv_name!=null) {
							Spec spec=shoppingCart.getSpecs().get(i1);
							if (spec.getSpec()==sel_spec_num) {
								tv_name.setTextColor(activity.getResources().getColor(R.color.c_ffffff));
								tv_name.setBackgroundResource(R.drawable.round_fd6363);
							}else {
								tv_name.setTextColor(activity.getResources().getColor(R.color.c_4a4a4a));
								tv_name.setBackgroundResource(R.drawable.round_hollow_e5e5e5);
							}
						}
					}
				}
			
				// Reloads the picture and price for the newly chosen spec.
				set_pic_and_price();
			}
		});
	}
	
	private void set_pic_and_price() {
		Spec tSpec=null;
		// A linear scan for the spec whose number equals sel_spec_num. If two specs share a
		// number, the last match wins.
		for (Spec spec : shoppingCart.getSpecs()) {
			if (sel_spec_num==spec.getSpec()) {
				tSpec=spec;
			}
		}
		//图片
		String url=String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s", 
				shoppingCart.getId(),sel_spec_num,2);
		// The picture URL is built from the base URL, the item id, the selected spec and a fixed
		// fmt value of 2. Glide shows default_goods while loading and when the load fails.
		Glide.with(activity).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(iv_pic);
		//价格
		int int_part=tSpec.getPrice_now()/100;
		int float_part=tSpec.getPrice_now()%100;
		String str_float=".";
		if (float_part<10) {
			str_float+=("0"+float_part);
		}else {
			str_float+=float_part;
		}
		tv_price.setText("￥"+String.valueOf(int_part)+str_float);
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
		case R.id.iv_cancel:
			hide();
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		}
		
	}
	private void confirm() {
		// Confirm sends the selection even when it equals the starting spec.
		adapter.confirm_update_spec(hodler,shoppingCart,sel_spec_num);
		hide();
	}
	
	/**
	 * An inner, non-static class, so getView can read colours from the enclosing activity's
	 * resources.
	 */
	public class MyCustomAdapter extends CustomAdapter {
		private LayoutInflater inflater;
		private Context con;
		private List<Spec> list;
		private int sel_spec_num;
		public MyCustomAdapter(Context con, List<Spec> list, int sel_spec_num) {
			this.con = con;
			this.list = list;
			this.sel_spec_num = sel_spec_num;
			inflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Spec at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call; convertView is not used.
			View view=inflater.inflate(R.layout.listview_spec_item, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			
			Spec spec=list.get(position);
			tv_name.setText(spec.getName());
			if (spec.getSpec()==sel_spec_num) {
				tv_name.setTextColor(activity.getResources().getColor(R.color.c_ffffff));
				tv_name.setBackgroundResource(R.drawable.round_fd6363);
			}else {
				tv_name.setTextColor(activity.getResources().getColor(R.color.c_4a4a4a));
				tv_name.setBackgroundResource(R.drawable.round_hollow_e5e5e5);
			}
			return view;
		}

	}
}
