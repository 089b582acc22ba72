/*
 * Lists the user's invalid coupons on a screen with a back button and a fixed title. initVariables
 * fills couponList from PromoCodeHelper.getInvalidCouponList, and initViews then either shows the
 * no-data placeholder or binds a CouponAdapter to the list.
 */
package com.lantelor.toylite.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.CouponAdapter;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.utils.SystemStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 失效优惠券
 */
public class InvalidCouponActivity extends BaseActivity implements View.OnClickListener {

		private ImageView iv_back;
		private TextView tv_title;	
		private RelativeLayout rl_nodata;
		private ListView listView;
		
		
		
		private PromoCodeHelper promoCodeHelper = null ;
		
		/**
		 * The empty list given here is replaced by the helper's result in initVariables.
		 */
		private List<Coupon> couponList =  new ArrayList<Coupon>();
		private CouponAdapter adapter;
		
		// 初始化布局
		@Override
		protected void initLayout() {
			SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);
			setContentView(R.layout.activity_invalid_coupon);
		}

		// 初始化变量
		@Override
		protected void initVariables() {
			promoCodeHelper = new PromoCodeHelper(this);
			// This must run before set_list_view_adapter, which reads the list to choose between
			// the placeholder and the adapter.
			couponList = promoCodeHelper.getInvalidCouponList();
			
		}

		// 初始化View
		@Override
		protected void initViews() {
			iv_back = (ImageView) findViewById(R.id.back);
			tv_title = (TextView) findViewById(R.id.headerTitle);
			rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
			listView = (ListView) findViewById(R.id.list_view);

			// 事件绑定
			iv_back.setOnClickListener(this);
			setTitle();
			set_list_view_adapter();
		}

		// 加载数据
		@Override
		protected void loadData() {

		}

		// 对多个控件进行事件绑定，并统一事件入口
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
		//设置显示标题
		private void setTitle(){
			tv_title.setText("失效券");
		}		
		//设置listView
		private void set_list_view_adapter(){
			// With no coupons, the placeholder shows and no adapter is attached, so the list view
			// stays empty.
			if(couponList.isEmpty()){
				rl_nodata.setVisibility(View.VISIBLE);
			}else{
				rl_nodata.setVisibility(View.GONE);
				// The adapter is built only when there are coupons, and it gets this list together
				// with the fixed arguments 0, "" and 0.
				adapter = new CouponAdapter(this, couponList, 0, "", 0);
				listView.setAdapter(adapter);
			}
		}
	}
