/*
 * Lists the user's coupons loaded through PromoCodeHelper and lets the user claim a new one by
 * code. In coupon mode (type 1) the user can also pick a coupon to apply against consumer_price.
 * getExtras fills consumer_price, type and sel_coupon_id, and initViews passes these to
 * CouponAdapter, so the extras must be read before the views are built. couponList is shared with
 * the adapter and load_data refills it in place. Item clicks update sel_coupon_id and
 * discount_fee, and the back and not-use buttons return the choice to the caller through setResult
 * with RESULT_CODE.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.CouponAdapter;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.UserConfigDat;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠码页面
 * 
 */
public class PromoCodeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	public static final int REQUEST_CODE = 1; // 请求码， 与其对应
	public static final int RESULT_CODE = 2; // 响应码， 在回调中使用
	public static final String TYPE = "type"; // 类型
	public static final String SEL_COUPON_ID = "sel_coupon_id";
	public static final String DISCOUNT_FEE = "discount_fee";
	public static final String COUPON_ID = "coupon_id";
	public static final String COUSUMER_PRICE = "consumer_price";
	/**
	 * A coupon can be selected only when this price is at least the coupon's require_fee.
	 */
	private int consumer_price = 0; // 原价
	private int type = 1; // 1.优惠券, 其他为优惠码
	/**
	 * An empty string means no coupon is selected; the back handler uses this to decide whether to
	 * look up a discount.
	 */
	private String sel_coupon_id = ""; // 选中的优惠券CouponID
	private ImageView iv_back;
	private TextView tv_invalid_code;
	private Button btn_add_promo_code;
	private Button btn_apply;
	private Button btn_not_use_voucher;
	private LinearLayout ll_add_promo_code;
	private LinearLayout ll_loading;
	private EditText et_promo_code;
	private RelativeLayout rl_nodata;
	private ListView listView;
	private CouponAdapter adapter;
	private PromoCodeHelper promoCodeHelper = null;
	/**
	 * The adapter holds this same list instance, so the list is cleared and refilled rather than
	 * replaced.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	private TextView footer_tv_invalid_code;
	/**
	 * Discount of the selected coupon; it stays 0 while none is chosen.
	 */
	private int discount_fee = 0;
	private TextView tv_title;

	@Override
	protected void initLayout() {
		SystemStatusManager.setTranslucentStatus(this,
				R.color.c_status_color);
		setContentView(R.layout.activity_promo_code);
	}

	@Override
	protected void initVariables() {
		getExtras(); // 获取原价
		promoCodeHelper = new PromoCodeHelper(this);
		// The per-user config is created for the current uid before getInstance is used; the
		// is_coupon_red flag is then cleared and saved.
		UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
		UserConfigDat.getInstance().set_red("is_coupon_red", 0);
		UserConfigDat.getInstance().save();

        UMengStatistics.onEvent(this,"youhui_click");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.headerTitle);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
		tv_invalid_code = (TextView) findViewById(R.id.tv_invalid_code);
		btn_add_promo_code = (Button) findViewById(R.id.btn_add_promo_code);
		ll_add_promo_code = (LinearLayout) findViewById(R.id.ll_add_promo_code);
		et_promo_code = (EditText) findViewById(R.id.et_promo_code);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// The loading indicator stays visible until the list_coupon callback hides it.
		ll_loading.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.list_view);
		btn_not_use_voucher = (Button) findViewById(R.id.btn_not_use_voucher);

		iv_back.setOnClickListener(this);
		tv_invalid_code.setOnClickListener(this);
		btn_add_promo_code.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		btn_not_use_voucher.setOnClickListener(this);
		et_promo_code.addTextChangedListener(this);

		setTitle();
		set_btn_not_use_voucher();
		hide_rl_nodata();
		show_btn_add_promo_code();
		set_list_view_adapter();
	}

	@Override
	protected void loadData() {
		load_data();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the background changes; the apply button stays clickable, and add_coupon itself
		// ignores a blank code.
		if (TextUtils.isEmpty(s)) {
			btn_apply.setBackgroundResource(R.drawable.round_ffc7cd);
		} else {
			btn_apply.setBackgroundResource(R.drawable.round_fd6363);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The discount is re-read from the loaded list, so a coupon preselected through the
			// intent extras but never clicked still returns its discount; if the id is not in the
			// list, discount_fee keeps its last value.
			if (!sel_coupon_id.equals("")) { // 选中了优惠券
				for (Coupon coupon : couponList) {
					if (sel_coupon_id.equals(coupon.getCoupon_id())) {
						discount_fee = coupon.getDiscount_fee();
					}
				}
			}
			LogUtil.record(Constants.TAG, "sel_coupon_id:" + sel_coupon_id
					+ ", discount_fee:" + discount_fee);
			Intent intent = new Intent();
			intent.putExtra(COUPON_ID, sel_coupon_id);
			intent.putExtra(DISCOUNT_FEE, discount_fee);
			setResult(RESULT_CODE, intent);
			finish();
			break;
		// The list footer also reaches this case, because its text view uses the same id.
		case R.id.tv_invalid_code:
			UIHelper.jump(this, InvalidCouponActivity.class);
			break;
		case R.id.btn_add_promo_code:
			hide_btn_add_promo_code();
			break;
		case R.id.btn_apply:
			add_coupon();
			break;
		case R.id.btn_not_use_voucher:
			Intent intentData = new Intent();
			// "-1" with a discount of 0 tells the caller that no coupon is to be used, which
			// differs from the empty id returned when nothing was picked.
			intentData.putExtra(COUPON_ID, "-1");
			intentData.putExtra(DISCOUNT_FEE, 0);
			setResult(RESULT_CODE, intentData);
			finish();
			break;
		}
	}

	private void getExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				consumer_price = data.getInt(COUSUMER_PRICE, 0);
				// Missing extras fall back to price 0, coupon mode and no selection.
				type = data.getInt(TYPE, 1);
				sel_coupon_id = data.getString(SEL_COUPON_ID, "");
				LogUtil.record(Constants.TAG, "consumer_price:"
							+ consumer_price + ", sel_coupon_id:"
							+ sel_coupon_id);
			}
		}
	}

	private void setTitle() {
		if (1 == type)
			tv_title.setText("优惠券");
		else
			tv_title.setText(getText(R.string.promo_codes));
	}

	/**
	 * The not-use button is shown only in coupon mode.
	 */
	private void set_btn_not_use_voucher() {
		if (1 == type)
			btn_not_use_voucher.setVisibility(View.VISIBLE);
		else
			btn_not_use_voucher.setVisibility(View.GONE);
	}

	/**
	 * 显示无数据的提示
	 */
	private void show_rl_nodata() {
		rl_nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏无数据的提示
	 */
	private void hide_rl_nodata() {
		rl_nodata.setVisibility(View.GONE);
	}

	/**
	 * 显示添加优惠码按钮
	 */
	private void show_btn_add_promo_code() {
		btn_add_promo_code.setVisibility(View.VISIBLE);
		ll_add_promo_code.setVisibility(View.GONE);
	}

	/**
	 * 隐藏添加优惠码按钮
	 */
	private void hide_btn_add_promo_code() {
		btn_add_promo_code.setVisibility(View.GONE);
		// Clearing the field also fires afterTextChanged, which returns the apply button to its
		// empty-state background.
		et_promo_code.setText("");
		ll_add_promo_code.setVisibility(View.VISIBLE);
	}

	private void set_list_view_adapter() {
		View footer = LayoutInflater.from(this).inflate(
				R.layout.footer_visit_invalid_code, null);
		footer_tv_invalid_code = (TextView) footer
				.findViewById(R.id.tv_invalid_code);
		footer_tv_invalid_code.setVisibility(View.GONE);
		footer_tv_invalid_code.setOnClickListener(this);
		// The footer is passed as non-selectable so taps on that row never reach onItemClick; it
		// is added before setAdapter, which older platform versions require.
		listView.addFooterView(footer, null, false);
		adapter = new CouponAdapter(this, couponList, consumer_price,
				sel_coupon_id, 1);
		listView.setAdapter(adapter);
		if (1 == type) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This guard rejects positions outside the list, such as the footer at
					// position couponList.size().
					if (position >= 0 && position < couponList.size()) {
						Coupon coupon = couponList.get(position);
						// Clicks on coupons whose require_fee exceeds consumer_price do nothing;
						// for example, a price of 100 against a require_fee of 150 changes no
						// state.
						if (consumer_price >= coupon.getRequire_fee()) {
							LinearLayout ll = null;
							// Only the rows now on screen are restyled. Each visible child maps to
							// list index getFirstVisiblePosition() + i, so with first visible
							// position 3 the child at i=2 is coupon 5. Eligible rows get the plain
							// background and the clicked row gets the selected background along
							// with its id and discount. Ineligible rows keep whatever the adapter
							// drew.
							for (int i = 0; i < listView.getChildCount(); i++) {
								ll = (LinearLayout) listView.getChildAt(i)
										.findViewById(R.id.ll);
								if (ll != null) { // 没有ll的子视图(如页脚)跳过
									int pos = listView.getFirstVisiblePosition() + i;
									coupon = couponList.get(pos);
									if (consumer_price >= coupon
											.getRequire_fee()) {
										if (pos == position) {
											ll.setBackgroundResource(R.drawable.personal_vouchers_select);
											sel_coupon_id = coupon
													.getCoupon_id();
											discount_fee = coupon
													.getDiscount_fee();
										} else {
											ll.setBackgroundResource(R.drawable.personal_vouchers_bg);
										}
									}
								}
							}
						}
					}
				}
			});
		}
	}

	private void load_data() {
		promoCodeHelper.list_coupon(new PromoCodeHelper.CallbackListener() {
			@Override
			public void result(int status) {
				// The status is not checked; the list is read from the helper whatever the
				// outcome.
				ll_loading.setVisibility(View.GONE);
				List<Coupon> list = promoCodeHelper.getCouponList(0);
				LogUtil.record(Constants.TAG, "list_coupon size:" + list.size());
				// An empty result shows the no-data view but leaves couponList and the adapter as
				// they were.
				if (list.isEmpty()) { // 无数据
					show_rl_nodata();
					footer_tv_invalid_code.setVisibility(View.GONE);
				} else {
					hide_rl_nodata();
					footer_tv_invalid_code.setVisibility(View.VISIBLE);
					couponList.clear();
					couponList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void add_coupon() {
		// The code is trimmed, so a code of only spaces counts as empty and nothing is sent.
		String coupon = et_promo_code.getText().toString().trim();
		if (!coupon.equals("")) {
			promoCodeHelper.add_coupon(coupon, new PromoCodeHelper.CallbackListener() {
				@Override
				public void result(int status) {
					// The input row collapses back to the add button whatever the result.
					show_btn_add_promo_code();
					if (status == 0) {
						UIHelper.showMsg(PromoCodeActivity.this, "领取成功");
						// Reloading makes the newly claimed coupon appear in the list.
						load_data();
					} else {
						// Each known error status has its own message; any other non-zero status
						// shows the generic invalid-code message.
						if (2704 == status) {
							UIHelper.showMsg(PromoCodeActivity.this, "已经领取过该优惠券");
						} else if (2703 == status) {
							UIHelper.showMsg(PromoCodeActivity.this,
									"别人已经领取了该优惠券");
						} else if (2702 == status) {
							UIHelper.showMsg(PromoCodeActivity.this, "没有该优惠券");
						} else {
							UIHelper.showMsg(PromoCodeActivity.this, "优惠码无效");
						}
					}
				}
			});
		}
	}

}
