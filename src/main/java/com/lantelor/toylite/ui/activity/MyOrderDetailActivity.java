/*
 * Shows every order line paid under one payment id, and lets the user pay an unpaid one again,
 * appeal a single item, open its logistics, delete the order or reach support. getExtras supplies
 * pay_id and the is_pay_success flag. loadData sends request 23, and its answer replaces myOrders.
 * The answer then drives set_order_info, which renders the screen, and show_pay_suc_dlg. A repay
 * goes from the selected option (sel_type) through PPayHelper.rePay and, for external channels,
 * through onActivityResult. A successful repay reaches repay_success_fresh_data, which sets
 * is_pay_success and reloads, so the paid state, success dialogs and cart cleanup all come from
 * the next request 23 answer. Row clicks store their item in myorder before appeal or logistics
 * code reads it.
 */
package com.lantelor.toylite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.MallHomeHelper;
import com.lantelor.toylite.helper.PPayHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.interf.OnHttpAsyncCallBackListener;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.MyOrder;
import com.lantelor.toylite.net.HttpAsync;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.AppealCompleteDlg;
import com.lantelor.toylite.ui.dialog.AppealDlg;
import com.lantelor.toylite.ui.dialog.CllPhoneDlg;
import com.lantelor.toylite.ui.dialog.DeleteOrderDlg;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.ui.dialog.DlgPayGoodsSuc;
import com.lantelor.toylite.ui.dialog.DlgPayVirtualGoodsSuc;
import com.lantelor.toylite.ui.dialog.DlgVipCardPaySuc;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.MeiQiaUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.meiqia.meiqiasdk.controller.ControllerImpl;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnHttpAsyncCallBackListener{
	private ImageView iv_back;
	private TextView tv_order_id;
	private TextView tv_status;
	private TextView tv_express_name;
	private TextView tv_express_phone;
	private TextView tv_express_to;
	private LinearLayout ll_receive_name_and_phone;
	private View v_address_line;
	private TextView tv_remark;
	private LinearLayout ll_goods_info;
	private TextView tv_express_cost,free_express_cost;
	private TextView tv_total_price;
	private TextView tv_create_time;
	private LinearLayout ll_kefu;
	private LinearLayout ll_tel;
	private LinearLayout ll_coupon;
	private LinearLayout ll_vipcard;
	private TextView tv_vipcard_consume;
	private LinearLayout ll_market_fee;
	private TextView tv_market_fee;
	private LinearLayout ll_vip_card_pay;
	private TextView tv_card_pay;
	
	private TextView tv_pay;
	private TextView tv_discount;
	
	private ImageView wx_sel;
	private ImageView zfb_erweima_sel;
	private ImageView zfb_sel;
	private TextView tv_account_balance;
	private ImageView cardSel;

	/**
	 * Order lines returned by request 23; the first element also supplies the order-level header,
	 * fees and status. The whole list is replaced on each successful response.
	 */
	private ArrayList<MyOrder> myOrders = new ArrayList<MyOrder>();
	private MeiQiaUtil meiQiaUtil;// 美洽
	private CllPhoneDlg cllPhoneDlg;// 电话
	private AppealDlg appealDlg;//提醒申诉
	private AppealCompleteDlg appealCompleteDlg;//申诉完成
	private PPayHelper pPay;//支付

	private LinearLayout ll_pay; // 支付订单
	/**
	 * Payment id from the launching intent, sent with request 23 and with rePay. Bundle.getString
	 * returns null when the extra is absent.
	 */
	private String pay_id = "";

	/**
	 * 1 once a payment is known to have succeeded, either from the intent or after a repay. It
	 * forces the paid label, hides the delete action and lets show_pay_suc_dlg and the cart
	 * cleanup run.
	 */
	private int is_pay_success = 0;

	private DeleteOrderDlg deleteOrderDlg; // 删除订单dlg

	private RelativeLayout rl_pay_success; // 支付成功
	private TextView tv_pay_sucess; // 查看推荐商品
	/**
	 * Per-item view arrays; each is indexed like myOrders, so index i of every array belongs to
	 * the same order line.
	 */
	private LinearLayout ll_goods_infos[]; // 商品详情信息
	
	private TextView tv_total_amount; // 商品总价与数量
	private TextView tv_header_delete; // 删除订单

	/**
	 * Item whose appeal or logistics link was last clicked; appeal, appeal_submit, jump_logistics
	 * and the request 24 handler all act on it.
	 */
	private MyOrder myorder = null;
	private LinearLayout ll_express_cost;

	// 商品信息
	private TextView tv_offers; // 优惠
	private TextView tv_actually_paid; // 实付
	private ImageView iv_goods_logo[];
	private TextView tv_goods_name[];
	private TextView tv_goods_spec[];
	private TextView tv_goods_price_int[];
	private TextView tv_goods_price_float[];
	private TextView tv_goods_amount[];
	private TextView tv_goods_appeals[];
	private TextView tv_logistics[];
	private LinearLayout ll_expresses[];
	private TextView tv_goods_express_company[];
	private TextView tv_goods_express_order[];
	/**
	 * First positive is_virtual value found by check_virtual_id; above 0 it picks the
	 * virtual-goods success dialog.
	 */
	private int virtual_id = 0; // 虚拟商品id
	
	/**
	 * Selected payment option, 1 to 4, which repay maps to a channel string. It only changes
	 * through set_pay_sel.
	 */
	private int sel_type = 1;
	
	@Override
	protected void initLayout() {
		SystemStatusManager.setTranslucentStatus(this,  R.color.c_status_color);
		setContentView(R.layout.activity_my_order_detail);
	}

	@Override
	protected void initVariables() {
		// Registered here and removed in onDestroy, so the app-wide activity list holds this
		// screen only while it is alive.
		AppManager.getAppManager().addActivity(this);
		// get_order_info sends the pay_id read here, so the extras must be read before loadData
		// runs.
		getExtras(); // 初始化支付id
		cllPhoneDlg = new CllPhoneDlg(this); // 电话服务
		pPay = new PPayHelper(); // 支付
		appealDlg = new AppealDlg(this); // 申诉提醒
		appealCompleteDlg = new AppealCompleteDlg(this); // 申诉完成	
		get_coupon();
		meiQiaUtil = new MeiQiaUtil(this); // 美洽sdk
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_status = (TextView) findViewById(R.id.tv_status);

		tv_express_name = (TextView) findViewById(R.id.tv_express_name);
		tv_express_phone = (TextView) findViewById(R.id.tv_express_phone);
		tv_express_to = (TextView) findViewById(R.id.tv_express_to);
		ll_receive_name_and_phone = (LinearLayout) findViewById(R.id.ll_receive_name_and_phone);
		v_address_line = (View) findViewById(R.id.v_address_line);

		tv_remark = (TextView) findViewById(R.id.tv_remark);

		tv_express_cost = (TextView) findViewById(R.id.tv_express_cost);
		ll_market_fee = (LinearLayout) findViewById(R.id.ll_market_fee);
		tv_market_fee = (TextView) findViewById(R.id.tv_market_fee);
		ll_express_cost = (LinearLayout) findViewById(R.id.ll_express_cost);
		free_express_cost = (TextView) findViewById(R.id.free_express_cost);
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		ll_vipcard = (LinearLayout) findViewById(R.id.ll_vipcard);
		tv_vipcard_consume = (TextView) findViewById(R.id.tv_vipcard_consume);

		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_offers = (TextView) findViewById(R.id.tv_offers);
		tv_actually_paid = (TextView) findViewById(R.id.tv_actually_paid);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		ll_kefu = (LinearLayout) findViewById(R.id.ll_fuwu);
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		tv_header_delete = (TextView) findViewById(R.id.tv_header_delete);
		rl_pay_success = (RelativeLayout) findViewById(R.id.rl_pay_success);
		tv_pay_sucess = (TextView) findViewById(R.id.tv_pay_success);
		tv_pay_sucess.getPaint().setFakeBoldText(true);
		ll_goods_info = (LinearLayout) findViewById(R.id.ll_goods_info);
		tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		
		wx_sel = (ImageView) findViewById(R.id.wxSel);
		zfb_sel = (ImageView) findViewById(R.id.zfbSel);
		zfb_erweima_sel = (ImageView) findViewById(R.id.zfb_erweima_sel);
		cardSel = (ImageView) findViewById(R.id.cardSel);
		tv_card_pay = (TextView) findViewById(R.id.tv_card_pay);
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		ll_vip_card_pay = (LinearLayout) findViewById(R.id.ll_vip_card_pay);

		iv_back.setOnClickListener(this);
		ll_kefu.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		tv_header_delete.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		wx_sel.setOnClickListener(this);
		zfb_sel.setOnClickListener(this);
		zfb_erweima_sel.setOnClickListener(this);
		cardSel.setOnClickListener(this);

		// Does nothing while myOrders is still empty; the real render happens when request 23
		// answers.
		set_order_info();
		// Makes option 1 the default and keeps sel_type in step with the selection indicators.
		set_pay_sel(1);

	}

	@Override
	protected void loadData() {
		// 获取订单信息

		get_order_info();

	}

	// 美洽所需：标记用户已离开会话界面
	@Override
	protected void onResume() {
		super.onResume();

		meiQiaUtil.current_client_exit_ui();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	// 读取支付结果标志和支付id
	private void getExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				// Missing flag means not yet paid (0).
				is_pay_success = data.getInt("is_pay_success", 0);
				pay_id = data.getString("pay_id");
			}
		}
	}

	/**
	 * Builds two parallel lists, the goods id and spec of each order line at the same index, so
	 * the cart helper can remove exactly the purchased id/spec pairs. It only runs after a
	 * confirmed payment, and it raises the flag that tells the cart screen to reload.
	 */
	private void delete_shopping_car_goods() {
		if (1 == is_pay_success) {
			List<Long> ids = new ArrayList<Long>();// 商品id列表
			List<Integer> spec_num = new ArrayList<Integer>();// 规格列表

			for (MyOrder myorder : myOrders) {
				ids.add(myorder.getGoods_id());
				spec_num.add(myorder.getGoods_spec());
			}

			ShoppingCartHelper shoppingCartHelper = new ShoppingCartHelper();
			shoppingCartHelper.delete_shopping_cart(ids, spec_num);
			AppConfig.is_refresh_shopping_cart = true;
		}
	}

	private void get_coupon() {
		if (myOrders.isEmpty()) {

		}

	}

	/**
	 * Allocates the per-item view arrays once, sized from the first non-empty myOrders. Later
	 * renders reuse them, and set_order_info fills only the slots that are still null.
	 */
	private void init_goods_view() {
		if (!myOrders.isEmpty()) {
			if (iv_goods_logo == null) {
				int size = myOrders.size();

				iv_goods_logo = new ImageView[size]; // logo
				tv_goods_name = new TextView[size]; // 商品名
				tv_goods_spec = new TextView[size]; // 商品规格
				tv_goods_price_int = new TextView[size]; // 商品价格 - 整数
				tv_goods_price_float = new TextView[size]; // 商品价格 - 小数 | 小数点后两位
				tv_goods_amount = new TextView[size]; // 商品购买数量
				tv_goods_appeals = new TextView[size]; // 商品申诉
				ll_expresses = new LinearLayout[size]; // 物流公司>(整个view)
				tv_goods_express_company = new TextView[size]; // 物流公司
				tv_goods_express_order = new TextView[size]; // 物流单号
				tv_logistics = new TextView[size]; // 查看物流
				ll_goods_infos = new LinearLayout[size]; // 商品详情信息

			}
		}
	}

	private void set_pay_sucess_visibility() {
		if (1 == is_pay_success) {
			rl_pay_success.setVisibility(View.GONE); // 查看推荐商品
		} else {
			rl_pay_success.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders the whole screen from myOrders; with an empty list nothing changes. Money fields are
	 * integer cents shown as yuan with two decimals: 1205 gives 1205 / 100 = 12 and 1205 % 100 =
	 * 5, padded to ".05", so "12.05".
	 */
	private void set_order_info() {
		if (!myOrders.isEmpty()) {
			init_goods_view();
			set_pay_sucess_visibility(); // 区分已完成订单
			setTitle();

			MyOrder myOrder = myOrders.get(0);

			tv_order_id.setText(myOrder.getPayment_id());
			
			// A just-paid order is shown as paid even if the server still reports 0. Writing
			// status 1 back into the first item also makes set_ll_pay_status below hide the pay
			// bar.
			if( 1 == is_pay_success ) {
				tv_status.setText("已付款");
				myOrder.setStatus2(1);
			} 
			else {
				set_status(myOrder.getStatus2(), tv_status);
			}
			

			// "#" is treated as a blank value, like null or empty. A blank recipient name hides
			// the whole name-and-phone row.
			if (TextUtils.isEmpty(myOrder.getExpress_name())
					|| myOrder.getExpress_name().equals("#")) {
				tv_express_name.setText("");
				ll_receive_name_and_phone.setVisibility(View.GONE);
			} else {
				tv_express_name.setText(myOrder.getExpress_name());
				ll_receive_name_and_phone.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(myOrder.getExpress_phone())
					|| myOrder.getExpress_phone().equals("#")) {
				tv_express_phone.setText("");
			} else {
				tv_express_phone.setText(myOrder.getExpress_phone());
			}

			if (TextUtils.isEmpty(myOrder.getExpress_to())
					|| myOrder.getExpress_to().equals("#")) {
				tv_express_to.setText("");
				tv_express_to.setVisibility(View.GONE);
				v_address_line.setVisibility(View.GONE);
			} else {
				// "@@" separates the parts of the stored address; they are joined with spaces for
				// display.
				String receiver_address = myOrder.getExpress_to().replace("@@",
						" ");
				tv_express_to.setText(receiver_address);
				tv_express_to.setVisibility(View.VISIBLE);
				v_address_line.setVisibility(View.VISIBLE);
			}

			if (myOrder.getRemarks() == null || myOrder.getRemarks().equals("")) {
				tv_remark.setText("无");
			} else {
				
				tv_remark.setText(myOrder.getRemarks());
			}
			int total, price, price_float;
			String str_float;

			// The single offer figure is the sum of three discounts, free shipping plus coupon
			// plus card payment, e.g. 500 + 1000 + 0 = 1500 cents shown as "优惠￥15.00".
			total = myOrder.getFree_express()+myOrder.getCoupon_fee()+myOrder.getVip_fee();
			price = total / 100;
			str_float = ".";
			price_float = total % 100;

			// Cents below 10 need a leading zero, so 7 becomes ".07" instead of ".7"; 50 stays
			// ".50".
			if (price_float < 10) {
				str_float = str_float + "0" + price_float;
			} else {
				str_float = str_float + price_float;
			}
			tv_offers.setText("优惠￥" + price + str_float);
			

			total = myOrder.getExpress_fee();
			price = total / 100;
			str_float = ".";
			price_float = total % 100;

			if (price_float < 10) {
				str_float = str_float + "0" + price_float;
			} else {
				str_float = str_float + price_float;
			}
			tv_express_cost.setText("￥" + price + str_float);
			
			total = myOrder.getTotal_fee();
			price = total / 100;
			str_float = ".";
			price_float = total % 100;

			if (price_float < 10) {
				str_float = str_float + "0" + price_float;
			} else {
				str_float = str_float + price_float;
			}
			tv_total_price.setText("总计￥" + price + str_float);
			

			total = myOrder.getFinal_fee();
			price = total / 100;
			str_float = ".";
			price_float = total % 100;

			if (price_float < 10) {
				str_float = str_float + "0" + price_float;
			} else {
				str_float = str_float + price_float;
			}
			tv_actually_paid.setText("￥" + price + str_float);
			

			// A zero amount hides its discount row entirely; a non-zero one is shown as a
			// deduction with "-￥".
			if (myOrder.getMarket_fee() == 0) {
				ll_market_fee.setVisibility(View.GONE);
			} else {
				ll_market_fee.setVisibility(View.VISIBLE);
				total = myOrder.getMarket_fee();
				price = total / 100;
				str_float = ".";
				price_float = total % 100;

				if (price_float < 10) {
					str_float = str_float + "0" + price_float;
				} else {
					str_float = str_float + price_float;
				}
				tv_market_fee.setText("-￥" + price + str_float);
			}

			
			
			if (myOrder.getFree_express() == 0) {
				ll_express_cost.setVisibility(View.GONE);
			} else {
				ll_express_cost.setVisibility(View.VISIBLE);
				total = myOrder.getFree_express();
				price = total / 100;
				str_float = ".";
				price_float = total % 100;

				if (price_float < 10) {
					str_float = str_float + "0" + price_float;
				} else {
					str_float = str_float + price_float;
				}
				free_express_cost.setText("-￥" + price + str_float);
			}


			
			
			
			if (myOrder.getCoupon_fee() == 0) {
				ll_coupon.setVisibility(View.GONE);
			} else {
				ll_coupon.setVisibility(View.VISIBLE);
				total = myOrder.getCoupon_fee();
				price = total / 100;
				str_float = ".";
				price_float = total % 100;

				if (price_float < 10) {
					str_float = str_float + "0" + price_float;
				} else {
					str_float = str_float + price_float;
				}
				tv_discount.setText("-￥" + price + str_float);
			}
			

			
			if (myOrder.getVip_fee() == 0) {
				ll_vipcard.setVisibility(View.GONE);
			} else {
				ll_vipcard.setVisibility(View.VISIBLE);
				int vip_fee = myOrder.getVip_fee();
				int fee_val = vip_fee / 100;
				String float_val = ".";
				int fee_float_val = vip_fee % 100;

				if (fee_float_val < 10) {
					float_val = float_val + "0" + fee_float_val;
				} else {
					float_val = float_val + fee_float_val;
				}
				tv_vipcard_consume.setText("-￥" + fee_val + float_val);
			}



			// total_amount counts units across all items, not rows: quantities 1 and 2 give 3.
			int total_amount = 0;
			MyOrder myOrder2;
			for (int i = 0; i < myOrders.size(); i++) {

				myOrder2 = myOrders.get(i);

				// Inflates and appends a row only for an index that has no views yet. Re-renders
				// after a reload or an appeal therefore update the existing rows in place instead
				// of adding duplicates.
				if (iv_goods_logo[i] == null) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.view_myorder_detail_goods, null);

					ll_goods_infos[i] = (LinearLayout) view
							.findViewById(R.id.ll_goods_info);
					iv_goods_logo[i] = (ImageView) view
							.findViewById(R.id.iv_logo);
					tv_goods_name[i] = (TextView) view
							.findViewById(R.id.tv_goods_name);
					tv_goods_spec[i] = (TextView) view
							.findViewById(R.id.tv_goods_des);
					tv_goods_price_int[i] = (TextView) view
							.findViewById(R.id.tv_goods_price_int);
					tv_goods_price_float[i] = (TextView) view
							.findViewById(R.id.tv_goods_price_float);
					tv_goods_amount[i] = (TextView) view
							.findViewById(R.id.tv_goods_num);
					tv_goods_appeals[i] = (TextView) view
							.findViewById(R.id.tv_appeal);

					//物流
					ll_expresses[i]=(LinearLayout) view.findViewById(R.id.ll_express);
					tv_goods_express_company[i] = (TextView) view
							.findViewById(R.id.tv_express_company);
					tv_goods_express_order[i] = (TextView) view
							.findViewById(R.id.tv_express_order);
					tv_logistics[i] = (TextView) view
							.findViewById(R.id.tv_logistics);

					
					ll_goods_info.addView(view);

				} 


				// 商品渲染
				String url = String
						.format(Constants.getBaseUrl_10080()
								+ "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s",
								myOrder2.getGoods_id(),
								myOrder2.getGoods_spec(), 2);
				Glide.with(MyOrderDetailActivity.this).load(url)
						.placeholder(R.drawable.default_goods)
						.error(R.drawable.default_goods).into(iv_goods_logo[i]);

				tv_goods_name[i].setText(myOrder2.getGoods_name());
				tv_goods_spec[i].setText(myOrder2.getGoods_spec_name());

				int goods_price = myOrder2.getGoods_price();
				tv_goods_price_int[i].setText(String.valueOf(goods_price / 100));

				// Same cents-to-decimals split as the header: 3990 shows "39" and ".90".
				String str_price_float;
				if (goods_price % 100 < 10) {
					str_price_float = ".0" + (goods_price % 100);
				} else {
					str_price_float = "." + (goods_price % 100);
				}

				tv_goods_price_float[i].setText(str_price_float);
				tv_goods_amount[i]
						.setText("X" + String.valueOf(myOrder2.getGoods_num()));

				String express_company = myOrder2.getExpress_company();
				if (express_company == null || express_company.equals("")) {
					tv_goods_express_company[i].setTextColor(getResources()
							.getColor(R.color.c_999999));
					tv_goods_express_company[i].setText("暂无物流公司");
				} else {
					tv_goods_express_company[i].setTextColor(getResources()
							.getColor(R.color.c_999999));
					tv_goods_express_company[i].setText(express_company);
				}

				// A present tracking number is drawn in blue; a missing one gets grey placeholder
				// text.
				String express_order = myOrder2.getExpress_order();
				if (express_order == null || express_order.equals("")) {
					tv_goods_express_order[i].setTextColor(getResources()
							.getColor(R.color.c_999999));
					tv_goods_express_order[i].setText("暂无快递单号");
				} else {
					tv_goods_express_order[i].setTextColor(getResources()
							.getColor(R.color.c_0000ff));
					tv_goods_express_order[i].setText(express_order);
				}

				// Appeal button text and visibility come from this item's own status, not the
				// order header status.
				set_goods_appeal(myOrder2.getStatus2(), tv_goods_appeals[i]);

				total_amount += myOrder2.getGoods_num();

				// Final copy so each row's listeners capture their own item rather than the loop
				// variable.
				final MyOrder itemOrder = myOrder2;

				// 跳转商品详情
				ll_goods_infos[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Goods goods = new Goods();
						goods.setId(itemOrder.getGoods_id());
						MallHomeHelper.jump_to_goods_detail(
								MyOrderDetailActivity.this, goods);

					}
				});

				// 申诉
				tv_goods_appeals[i]
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								myorder = itemOrder;
								appeal();
							}
						});

				// 查看物流
				if (!TextUtils.isEmpty(itemOrder.getExpress_order())
						&& !TextUtils.isEmpty(itemOrder.getExpress_company())) {
					tv_logistics[i].setVisibility(View.VISIBLE);
					tv_logistics[i]
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									myorder = itemOrder;
									jump_logistics();
								}
							});
				} else {
					tv_logistics[i].setVisibility(View.GONE);
				}

				// 未支付订单隐藏物流信息
				if(itemOrder.getStatus2() == 0){
					ll_expresses[i].setVisibility(View.GONE);
				}else{
					ll_expresses[i].setVisibility(View.VISIBLE);
				}
				
			}




			// Summary line combines the order total with the unit count, e.g. total_fee 2599 and
			// quantities 1 and 2 give "25.99 (共3件)".
			total = myOrder.getTotal_fee();
			price = total / 100;
			str_float = ".";
			price_float = total % 100;

			if (price_float < 10) {
				str_float = str_float + "0" + price_float;
			} else {
				str_float = str_float + price_float;
			}

			tv_total_amount.setText("" + price + str_float + " (共"
					+ total_amount + "件)");

			tv_create_time.setText("创建时间："+myOrder.getCreate_time());

			// Runs after the paid override above, so a just-paid order hides the pay bar.
			set_ll_pay_status(myOrder.getStatus2());


		}
	}
	
	/**
	 * Pay option list and pay button show only for status 0; every other status hides both.
	 */
	private void set_ll_pay_status(int status) {
		if (status == 0) {
			ll_pay.setVisibility(View.VISIBLE);
			tv_pay.setVisibility(View.VISIBLE);
		} else {
			ll_pay.setVisibility(View.GONE);
			tv_pay.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps status codes 0 to 7 to labels; any other code leaves the previous text untouched.
	 */
	private void set_status(int status, TextView tv_status) {
		switch (status) {
		case 0:
			tv_status.setText("未支付");
			break;
		case 1:
			tv_status.setText("已付款");
			break;
		case 2:
			tv_status.setText("待收货");
			break;
		case 3:
			tv_status.setText("交易成功");
			break;
		case 4:
			tv_status.setText("申诉中");
			break;
		case 5:
			tv_status.setText("退款完成");
			break;
		case 6:
			tv_status.setText("支付失败");
			break;
		case 7:
			tv_status.setText("退款中");
			break;
		default:
			break;
		}
	}

	/**
	 * Statuses 1 to 3 offer an appeal and 4 shows it as already appealed; 0, 5, 6 and 7 hide the
	 * button; other codes leave it as it was.
	 */
	private void set_goods_appeal(int status, TextView tv_appeal) {

		switch (status) {
		case 0:
			tv_appeal.setVisibility(View.GONE);
			break;
		case 1:
			tv_appeal.setVisibility(View.VISIBLE);
			tv_appeal.setBackgroundResource(R.drawable.btn_appeal_shape);
			tv_appeal.setTextColor(getResources().getColor(R.color.c_3d3d3d));
			tv_appeal.setText("申诉");
			break;
		case 2:
			tv_appeal.setVisibility(View.VISIBLE);
			tv_appeal.setBackgroundResource(R.drawable.btn_appeal_shape);
			tv_appeal.setTextColor(getResources().getColor(R.color.c_3d3d3d));
			tv_appeal.setText("申诉");
			break;
		case 3:
			tv_appeal.setVisibility(View.VISIBLE);
			tv_appeal.setBackgroundResource(R.drawable.btn_appeal_shape);
			tv_appeal.setTextColor(getResources().getColor(R.color.c_3d3d3d));
			tv_appeal.setText("申诉");
			break;
		case 4:
			tv_appeal.setVisibility(View.VISIBLE);
			tv_appeal.setBackgroundResource(R.drawable.btn_appeal_shape);
			tv_appeal.setTextColor(getResources().getColor(R.color.c_3d3d3d));
			tv_appeal.setText("已申诉");
			break;
		case 5:
			tv_appeal.setVisibility(View.GONE);
			break;
		case 6:
			tv_appeal.setVisibility(View.GONE);
			break;
		case 7:
			tv_appeal.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Request type 23 with the payment id; its answer comes back through onHttpAsyncCallBack case
	 * 23.
	 */
	private void get_order_info() {
		HttpAsync async = new HttpAsync(this);
		async.addOnHttpAsyncCallBackListener(this);
		int type = 23;
		async.executeOnExecutor(ThreadPoolUtil.executorService,
				new String[] { String.valueOf(type), pay_id });
	}
	
	/**
	 * Sends request type 24 for myorder's order id; myorder must already be set by a row's appeal
	 * click, or the call has no item to send.
	 */
	public void appeal_submit()
	{
		HttpAsync async = new HttpAsync(this);
		async.addOnHttpAsyncCallBackListener(this);
		int type = 24;
		async.executeOnExecutor(ThreadPoolUtil.executorService,
				new String[] { String.valueOf(type), myorder.getOrder_id() });
	}
	
	/**
	 * Statuses 1 to 3 open the appeal prompt and status 4 opens the already-appealed dialog; other
	 * statuses do nothing.
	 */
	private void appeal(){
		int status = myorder.getStatus2();
		if( 1 == status || 2 == status || 3 == status) {
			appealDlg.show();
		}
		else if( 4 == status ){
			appealCompleteDlg.show();
		}
	}
	
	/**
	 * Passes the single selected item as a one-element list under "myOrders", the key the
	 * logistics screen is given.
	 */
	private void jump_logistics() {
		Bundle data = new Bundle();
		ArrayList<MyOrder> orders = new ArrayList<MyOrder>();
		orders.add(myorder);
		data.putParcelableArrayList("myOrders", orders);
		UIHelper.jump(this, LogisticsActivity.class, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 左上角回退
			finish();
			break;
		case R.id.tv_header_delete: // 删除头部订单
			// The delete dialog is built on first use and reused afterwards.
			if (null == deleteOrderDlg) {
				deleteOrderDlg = new DeleteOrderDlg(this);
			}
			deleteOrderDlg.show();
			break;
		case R.id.cardSel:
			set_pay_sel(4);
			break;
		case R.id.wxSel:
			set_pay_sel(1);
			break;
		case R.id.zfbSel:
			set_pay_sel(2);
			break;
		case R.id.zfb_erweima_sel:
			set_pay_sel(3);
			break;
		case R.id.tv_pay: // 重新支付
			// Pays again with whichever option set_pay_sel last stored.
			repay(sel_type);
			break;
		case R.id.ll_fuwu:// 跳转客服
			// The first item's order id identifies the conversation. With no order loaded, the chat
			// opens without one, as it does from other screens.
			meiQiaUtil.start_connect(myOrders.isEmpty() ? "" : myOrders.get(0).getOrder_id());
			break;
		case R.id.ll_tel:// 电话客服
			cllPhoneDlg.show();
			break;
		default:
			break;
		}

	}
	/**
	 * Stores the option and marks its indicator selected while clearing the other three. A value
	 * outside 1 to 4 updates sel_type but leaves every indicator as it was.
	 */
	private void set_pay_sel(int sel_type) {
		this.sel_type = sel_type;
		if( 1 == sel_type) {
			wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
			zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			cardSel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
		}
		else if( 2 == sel_type) {
			wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
			zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			cardSel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
		}
		else if( 3 == sel_type) {
			wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
			cardSel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
		}
		else if( 4 == sel_type) {
			wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
			cardSel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
		}
	}

	private void meikqia() {
		int uid = ConfigDat.getInstance().getUid(); // 用户id
		String nickname = "IQ123";
		String gender = "女";
		
		String url_format = Constants.getBaseUrl_10080()
				+ "itf/user/get.php?uid=%s&fn=%s&date=%s";
		String filename = uid + ".jpg";
		String url = String.format(url_format, String.valueOf(uid), filename,
				(new Date()).toString());
		
		try {
			JSONObject json = UserInfoUtil.getInstance().getJsonObj(
					"parent_info");
			if (json.has("nickname"))
				nickname = json.getString("nickname");
			if(json.has("gender"))
				gender = json.getString("gender");

		} catch (Exception e) {
		}

		MQConfig.isShowClientAvatar = true;
		HashMap<String, String> info = new HashMap<>();
		info.put("name", nickname);// （显示用户名）
		info.put("avatar", url); // （显示用户头像）
		info.put("gender", gender);// （取值范围 ‘男’, ‘女’）（显示用户性别）
		info.put("comment", "uid:" +String.valueOf(uid)+", 订单号:" + myOrders.get(0).getOrder_id()); 

		MQConfig.registerController(new ControllerImpl(MyOrderDetailActivity.this));
		Intent intent = new MQIntentBuilder(MyOrderDetailActivity.this).setClientInfo(info).build();
		startActivity(intent);

	}

	
	/**
	 * Request type 33 with the first item's payment id removes every order line under that
	 * payment; with no orders loaded nothing is sent. The answer is handled in case 33.
	 */
	public void delete_order() {
		// 删除相同payment id的订单
		if (myOrders != null && !myOrders.isEmpty()) {
			HttpAsync async = new HttpAsync(this);
			async.addOnHttpAsyncCallBackListener(this);

			int type = 33;
			async.executeOnExecutor(
					ThreadPoolUtil.executorService,
					new String[] { String.valueOf(type),
							myOrders.get(0).getPayment_id() });

		}
	}
	
	public void repay(final int pay_type) {
		List<String> order_ids = new ArrayList<String>();
		for (MyOrder myOrder : myOrders) {
			order_ids.add(myOrder.getOrder_id());
		}
		
		// Option to channel: 1 wx, 2 alipay, 3 alipay_qr, 4 toylite_vip; any other value leaves
		// the channel empty.
		String pay_channel = "";
		if( 1 == pay_type ) {
			pay_channel = "wx";
		}
		else if(  2 == pay_type ) {
			pay_channel = "alipay";
		}
		else if(  3 == pay_type ) {
			pay_channel = "alipay_qr";
		}
		else if(  4 == pay_type ) {
			pay_channel = "toylite_vip";
		}

		pPay.rePay(pay_id, pay_channel, new PPayHelper.PPayCallbackListener() {
					@Override
					public void onResult(int errcode, String charge) {
						// On success, options 1 and 2 hand the returned charge to Pingpp, whose
						// result arrives in onActivityResult. Option 4 needs no external screen,
						// so the order is reloaded straight away.
						if (errcode == 0) {
							if (1 == pay_type || 2 == pay_type) {
								Pingpp.createPayment(MyOrderDetailActivity.this, charge, "qwalletXXXXXXX");
							}
							else if (2 == pay_type) {
								
							}
							else if (3 == pay_type) {
								
							}
							else if (4 == pay_type) {
								repay_success_fresh_data();
							}

						} else {
							// For these two codes the callback's second value is shown as the
							// dialog text; the other failure codes use fixed messages.
							if (-1002 == errcode || -1003 == errcode) { // no pay_id
								DialogHelp.getConfirmDialog(
										MyOrderDetailActivity.this, charge,
										null).show();
							} else if (2610 == errcode) { // 商品已卖光
								DialogHelp.getConfirmDialog(
										MyOrderDetailActivity.this,
										"您购买的商品已经卖光了", null).show();
							} else if (2504 == errcode) {
								DialogHelp.getConfirmDialog(
										MyOrderDetailActivity.this, "余额不足!",
										null).show();
							} else {
								DialogHelp.getConfirmDialog(
										MyOrderDetailActivity.this, "支付失败！",
										null).show();
							}

						}
					}
				});
	}

	/**
	 * Handles only the Pingpp request code with RESULT_OK. "success" reloads the order as paid;
	 * any other result string shows a failure dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 支付页面返回处理
		if (requestCode == com.pingplusplus.android.Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed "fail" - payment failed "cancel"
				 * - user canceld "invalid" - payment plugin not installed
				 * 
				 * "error"-- p++ payment failed
				 */
				
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				
				if(result.equals("success")) {
					repay_success_fresh_data();
				}
				else {
					DialogHelp
					.getConfirmDialog(MyOrderDetailActivity.this, "支付失败", null)
					.show();
				}
			}
		}
	}

	/**
	 * Runs after every successful request 23 while is_pay_success is non-zero. Card payments get
	 * the card dialog and virtual goods get their own dialog. Other paid orders ask the server
	 * through request 41, and the dialog is chosen from its answer. The cart cleanup runs in every
	 * case.
	 */
	private void show_pay_suc_dlg() {
		if (is_pay_success != 0) {
			if( 4 == sel_type ) {
				DlgVipCardPaySuc dlgVipCardPaySuc = new DlgVipCardPaySuc(this);
				dlgVipCardPaySuc.show();
			}
			else {
				if (virtual_id > 0) {
					DlgPayVirtualGoodsSuc dlgPayVirtualGoodsSuc = new DlgPayVirtualGoodsSuc(
							this);
					dlgPayVirtualGoodsSuc.show();
				}
				else {
					check_is_auto_coupon();
				}
			}
			
			delete_shopping_car_goods(); // 如果值是1, 删除购物车信息
		}
	}

	/**
	 * Only 1 shows the goods-paid dialog; any other value falls back to the card-payment dialog.
	 */
	private void show_receive_coupon_dlg(int receive) {	
		if(1 == receive) {
			DlgPayGoodsSuc dlgPayGoodsSuc = new DlgPayGoodsSuc(this);
			dlgPayGoodsSuc.show();			
		}
		else {
			DlgVipCardPaySuc dlgVipCardPaySuc = new DlgVipCardPaySuc(this);
			dlgVipCardPaySuc.show();
		}

	}
	
	/**
	 * The flag is set before the reload so that the request 23 answer renders the order as paid
	 * and triggers the success dialog. The order list screen is also told to refresh.
	 */
	private void repay_success_fresh_data() {
		is_pay_success = 1;
		loadData();
		AppConfig.is_refresh_my_order = true;
	}

	/**
	 * Delete is offered only when the first item is unpaid and no payment has just succeeded; with
	 * no orders it is hidden.
	 */
	private void setTitle() {
		// 修改标题
		if (myOrders.isEmpty()) {
			tv_header_delete.setVisibility(View.GONE);
		}
		else {
			if (myOrders.get(0).getStatus2() == 0 && is_pay_success == 0) { // 未付款
				tv_header_delete.setVisibility(View.VISIBLE);
			} else {
				tv_header_delete.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Request type 41 with "2" and the payment id, falling back to the order id when the payment
	 * id is empty. The answer is handled in case 41.
	 */
	private void check_is_auto_coupon() {
		if (1 == is_pay_success) {
			HttpAsync async = new HttpAsync(this);
			async.addOnHttpAsyncCallBackListener(this);

			int type = 41;
			MyOrder order = myOrders.get(0);
			String order_pack;
			if( TextUtils.isEmpty(order.getPayment_id()) ) {
				order_pack = order.getOrder_id();
			}
			else {
				order_pack = order.getPayment_id();
			}
			async.executeOnExecutor(ThreadPoolUtil.executorService,
					new String[] { String.valueOf(type), "2", order_pack });
		}
	}

	/**
	 * Takes the first positive is_virtual value; if none is found, virtual_id keeps whatever it
	 * held before.
	 */
	private void check_virtual_id() {
		for (MyOrder myOrder : myOrders) {
			if (myOrder.getIs_virtual() > 0) {
				virtual_id = myOrder.getIs_virtual();
				break;
			}
		}
	}

	/**
	 * params[0] is the request type and params[1] the result code, both as strings; params[2]
	 * carries a type-specific payload. Across the handled types a result of 1 means success.
	 */
	@Override
	public void onHttpAsyncCallBack(Object... params) {

		int request_code = Integer.parseInt((String) params[0]); // 操作码
		int rst = Integer.parseInt((String) params[1]); // 返回结果
		switch (request_code) {
		// Only result 1 shows the goods-paid dialog; every other result, including -1, -1004 and
		// -2, gets the fallback dialog.
		case 41:
			if( 1 == rst ) {
				show_receive_coupon_dlg(1);
			}
			else if ( -1 == rst ) { // no item voucher
				show_receive_coupon_dlg(0);
			}
			else if ( -1004 == rst ) { // server exception
				show_receive_coupon_dlg(0);
			}
			else if( -2 == rst ) { // json exception
				show_receive_coupon_dlg(0);
			}
			else {
				show_receive_coupon_dlg(0);
			}
			break;
		case 33: // 删除订单回填
			if (1 == rst) {
				AppConfig.is_refresh_my_order = true;
				UIHelper.showMsg(MyOrderDetailActivity.this, "删除成功");
				finish();
			} else {
				UIHelper.showMsg(MyOrderDetailActivity.this, "删除失败");
			}
			break;
		case 23: // 回填order的状态
			if (1 == rst) {
				// The list the request returns replaces myOrders outright; the virtual check must
				// run before the render and dialog steps that read virtual_id.
				myOrders = (ArrayList<MyOrder>) params[2];
				check_virtual_id();
				set_order_info();
				show_pay_suc_dlg();
			}
			break;
		case 24: //申诉请求
			// Marking the item status 4 and re-rendering turns its button into "已申诉", so a second
			// click opens the completed dialog instead of appealing again.
			// AppConfig.REFRESH_MY_ORDER records the order id for the order list.
			if(1 == rst) {
				//申述完成
				appealCompleteDlg.show();
				myorder.setStatus2(4);
				set_order_info();
				//刷新order list
				AppConfig.REFRESH_MY_ORDER = myorder.getOrder_id();
			}
			else {
				// A -1 result carries an error number as a string in params[2]; 105 means not
				// logged in, and any other number shows a generic appeal failure.
				if(-1 == rst) {
					String strErrno = (String) params[2];
					int errno = Integer.parseInt(strErrno);
					if (errno == 105) { // 未登录
						DialogHelp.getConfirmDialog(MyOrderDetailActivity.this,
								"未登录", null).show();
					} else {
						DialogHelp.getConfirmDialog(MyOrderDetailActivity.this,
								"申诉失败", null).show();
					}
				}
				else if (-1004 == rst) {
					UIHelper.showServerException(MyOrderDetailActivity.this);
				}
				else if (-2 == rst) {
					UIHelper.showJsonException(MyOrderDetailActivity.this);
				}
			}
			
			break;
		default:
			break;
		}
	}

}
