/*
 * Drives a single-item checkout screen: it shows the default delivery address, loads the product's
 * spec, price and shipping fee from the mall service, and works out the coupon discount and
 * payable total in cents. The fetch runs on a pooled thread and posts its JSON to MyHandler, which
 * fills in cost, yf and has_virtual_goods and then recomputes the totals. The fields count, cost,
 * yf, dc, discountId, sel_type and has_virtual_goods are shared state: set_pay_sel, changeNum, the
 * handler and coupon results all feed them back through getDiscount and set_date. Paying routes
 * WeChat through WXPayHelper and the other channels through PPayHelper, and both end in pay_result
 * or show_pay_suc_dlg.
 */
package com.lantelor.toylite.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.PPayHelper;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.helper.WXPayHelper;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.model.MyOrder;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.ui.dialog.DlgPayGoodsSuc;
import com.lantelor.toylite.ui.dialog.DlgPayVirtualGoodsSuc;
import com.lantelor.toylite.ui.dialog.DlgVipCardPaySuc;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.pingplusplus.android.Pingpp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView addAddress;
	private LinearLayout addressInfo;
	private TextView name,phone,changeAddress;
	private TextView address;
	
	private EditText bakEdit;
	
	private ImageView objImg;
	private TextView objTxt,objStyle,objCost,objNum,delNum,buyNum,addNum;
	
	private TextView yunfei,discount,totalCost,pay,tv_card_pay,tv_account_balance;
	
	private ImageView wxSel,zfbSel,saomaSel, cardSel;
	private LinearLayout wxBup,zfbBup,saomaBup, cardBup;
	
	private ImageView headerBack;
	
	private MyHandler handler;
	
	private Context context;
	private OKHttpUtil http;
	
	// 支付工具类
	private PPayHelper pPay;
	private WXPayHelper wxPay;
	
	private JSONArray addrList;
	
	private int defaultAddr = 0;
	private int payType = 0;
	
	private int uid = 0;
	
	// 订单所有的数据
	private String goodsId = "";
	private String goodsStyle = "";
	private String goodsNum = "";
	
	/**
	 * Quantity being bought; kept equal to the number shown in buyNum by changeNum.
	 */
	private int count = 1;
	private String imgName = "";
	
	/**
	 * Unit price, shipping fee (yf) and coupon discount (dc), all in cents; cost and yf stay 0
	 * until the goods data arrives.
	 */
	private int cost = 0;
	private int yf = 0;
	private int dc = 0;
	/**
	 * Empty means no coupon; "-1" comes back from the coupon list and makes set_date show the
	 * no-coupon text.
	 */
	private String discountId = "";
	
	private PromoCodeHelper pch;
	/**
	 * Coupon picked automatically by getDiscount; while null, jumpToDiscountList does nothing.
	 */
	private Coupon coupon;
	
	private int sel_type = 1;		// 1：微信，2：支付宝，3：扫码 4:会员卡
	/**
	 * Recomputed in set_vard_pay_val on every total refresh; the card button is ignored while it
	 * is false.
	 */
	private boolean can_card_pay = false;	// 是否可用会员卡支付
	
	// 判断是否含有虚拟商品
	private boolean has_virtual_goods = false;	//true时，有虚拟商品
	
	@Override
	protected void initLayout() {
		SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);
		setContentView(R.layout.create_order_layout);
		AppManager.getAppManager().addActivity(this);
		
		UMengStatistics.onEvent(this, "accounts_click");
	}
	
	/**
	 * Copies the order parameters from the static Constants fields; initViews reads goodsStyle and
	 * goodsNum, so this must run before it.
	 */
	@Override
	protected void initVariables() {
		context = this;
		
		pPay = new PPayHelper();
		wxPay = new WXPayHelper(this);
		
		uid = ConfigDat.getInstance().getUid();
		
		goodsId = Constants.GOODS_ID;
		goodsStyle = Constants.GOODS_STYLE;
		goodsNum = Constants.GOODS_NUM;
		
		// Throws NumberFormatException if the quantity held in Constants is not a plain integer.
		count = Integer.parseInt(goodsNum);
		
		http = new OKHttpUtil();
		
		handler = new MyHandler();
		
		pch = new PromoCodeHelper(this);
	}
	
	/**
	 * Binds the views and click handlers, then calls set_pay_sel so the radio icons and totals
	 * start consistent with sel_type 1.
	 */
	@Override
	protected void initViews() {
		headerBack = (ImageView)findViewById(R.id.headerBack);
		headerBack.setOnClickListener(this);
		
		// 添加地址
		addAddress = (TextView)findViewById(R.id.addAddress);
		addAddress.setOnClickListener(this);
		
		// 地址信息
		addressInfo = (LinearLayout)findViewById(R.id.addressInfo);
		name = (TextView)findViewById(R.id.name);
		phone = (TextView)findViewById(R.id.phone);
		changeAddress = (TextView)findViewById(R.id.changeAddress);
		changeAddress.setOnClickListener(this);
		address = (TextView)findViewById(R.id.address);
		
		// 留言
		bakEdit = (EditText)findViewById(R.id.bakEdit);
		
		objImg = (ImageView)findViewById(R.id.objImg);
		objTxt = (TextView)findViewById(R.id.objTxt);
		objStyle = (TextView)findViewById(R.id.objStyle);
		objStyle.setText(goodsStyle);
		
		objCost = (TextView)findViewById(R.id.objCost);
		objNum = (TextView)findViewById(R.id.objNum);
		objNum.setText("x"+goodsNum);
		delNum = (TextView)findViewById(R.id.delNum);
		delNum.setOnClickListener(this);
		buyNum = (TextView)findViewById(R.id.buyNum);
		buyNum.setText(goodsNum);
		addNum = (TextView)findViewById(R.id.addNum);
		addNum.setOnClickListener(this);
		
		yunfei = (TextView)findViewById(R.id.yunfei);
		
		discount = (TextView)findViewById(R.id.discount);
		discount.setOnClickListener(this);
		
		totalCost = (TextView)findViewById(R.id.totalCost);
		
		wxBup = (LinearLayout)findViewById(R.id.wxBup);
		wxBup.setOnClickListener(this);
		zfbBup = (LinearLayout)findViewById(R.id.zfbBup);
		zfbBup.setOnClickListener(this);
		saomaBup = (LinearLayout)findViewById(R.id.saomaBup);
		saomaBup.setOnClickListener(this);
		
		wxSel = (ImageView)findViewById(R.id.wxSel);
		zfbSel = (ImageView)findViewById(R.id.zfbSel);
		saomaSel = (ImageView)findViewById(R.id.saomaSel);
		
		cardBup = (LinearLayout)findViewById(R.id.cardBup);
		cardBup.setOnClickListener(this);
		cardSel = (ImageView)findViewById(R.id.cardSel);
		tv_card_pay = (TextView)findViewById(R.id.tv_card_pay);
		tv_account_balance = (TextView)findViewById(R.id.tv_account_balance);
		
		pay = (TextView)findViewById(R.id.pay);
		pay.setOnClickListener(this);
		
		// At this point cost and yf are still 0, so the first total shows ￥0.00 until MyHandler
		// refreshes it.
		set_pay_sel();
	}
	
	@Override
	protected void loadData() {
		// 获取收货地址
		getAddress();
		// 获取商品数据
		getObjData();
		// 获取图片
		getImg();
		
		new PromoCodeHelper(this).list_coupon(null);
	}
	
	// 获取商品数据
	void getObjData(){
		// The request runs on a pool thread and the result goes to the UI thread via handler; on
		// IOException nothing is posted, so prices keep their zero values.
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				String dataStr;
				try {
					dataStr = OKHttpUtil.get(Constants.getBaseUrl_10080()+"itf/mall/goods_info3.php?id="+goodsId);
					// 交给主线程处理
					Message message = Message.obtain();
					message.obj = dataStr;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Formats cents as yuan with two decimals, clamping negatives to 0: 12345 gives "￥123.45" and
	 * 5 gives "￥0.05", because the remainder "5" is zero-padded to "05".
	 */
	String getMoney(int money){
		if(money<0){
			money = 0;
		}
		
		String str = "￥"+(money/100);
		String str1 = ""+money%100;
		if(str1.length()<2){
			str1 = "0"+str1;
		}
		return str+"."+str1;
	}
	
	/**
	 * Image URL carries the goods id and the spec index from Constants; the default drawable is
	 * shown while loading and when loading fails.
	 */
	void getImg(){
		String url = Constants.getBaseUrl_10080()+"itf/mall/goods_pic.php?id="+goodsId+"&spec="+Constants.GOODS_INDEX+"&fmt=2";
		Glide.with(this).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(objImg);
	}
	
	
	// 获取默认地址
	void getAddress(){
		// Starts in the "add address" state and only switches to the address block when a default
		// address with a non-empty name is found, so an empty or malformed record leaves the add
		// prompt visible.
		addAddress.setVisibility(View.VISIBLE);
		addressInfo.setVisibility(View.GONE);
		
		String dataStr = UserInfoUtil.getInstance().getDefaultAddress();
		
		if(!dataStr.equals("")){
			JSONObject obj;
			try {
				obj = new JSONObject(dataStr);
				
				if(obj.has("name")){
					if(!obj.getString("name").equals("")){
						addAddress.setVisibility(View.GONE);
						addressInfo.setVisibility(View.VISIBLE);
						
						String nameTxt = (String)obj.get("name");	// 真实姓名
						String phoneTxt = (String)obj.get("phone");
						String addressTxt = (String)obj.get("address");		// 详细地址
						
						name.setText(nameTxt);
						phone.setText(phoneTxt);
						// Stored addresses separate their parts with "@@"; they are shown joined
						// by spaces.
						address.setText(addressTxt.replace("@@", " "));
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the current value from buyNum, not from count; stepping 1 down to 0 returns early, so
	 * the quantity never drops below 1, while there is no upper bound here.
	 */
	void changeNum(int val){
		int num = Integer.parseInt(buyNum.getText().toString());
		num+=val;
		if(num==0){
			return;
		}
		count = num;
		buyNum.setText(""+num);
		objNum.setText("x"+num);
		
		// Virtual goods never get a coupon, so only physical goods re-pick one for the new
		// subtotal before set_date redraws the totals.
		if(!has_virtual_goods){
			// 获取优惠券的id
			getDiscount(count*cost+yf);
		}
		
		set_date();
	}
	
	private String getExtras(String key) {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				String value = (String) data.get(key);
				return value;
			}
			return "0";
		} else {
			return "0";
		}
	}
	
	/**
	 * 获取优惠券的id
	 */
	void getDiscount(int total){
		// 获取优惠券的id
		Log.v("yong", "total:"+total);
		
		// Asks the promo helper for a coupon fitting this total (cents, shipping included);
		// without one both the id and discount are reset so stale values from a larger total don't
		// linger.
		coupon = pch.get_daynamic_coupon_id(total);
		
		if(coupon != null)
		{
			discountId = coupon.getCoupon_id();
			dc = coupon.getDiscount_fee();
		}else{
			discountId = "";
			dc = 0;
		}
		
		Log.v("yong", "discountId:"+discountId+", dc:"+dc);
	}
	
	/**
	 * 跳转到优惠券列表页面，选择优惠券
	 */
	void jumpToDiscountList(){
		// The coupon list opens only when a coupon was auto-picked, card payment is not selected
		// and the goods are not virtual; it receives the subtotal with shipping and the current
		// selection, and replies under request code 1.
		if(coupon != null)
		{
			if(4 == sel_type){
				return;
			}
			
			if(has_virtual_goods){
				return;
			}
			
			int total = count*cost+yf;
			Bundle bundle = new Bundle();
			bundle.putInt("consumer_price", total);
			bundle.putInt("type", 1);		// 1:表示从订单页面进来的
			bundle.putString("sel_coupon_id", discountId);
			UIHelper.jumpForResult(this,PromoCodeActivity.class, bundle, 1);
		}
	}
	
	/**
	 * Handles two results: the coupon chosen on the coupon list page, and the outcome of the
	 * Ping++ payment screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 

		// Result code 2 means a coupon selection was returned; set_date then redraws the discount
		// text and total with the new dc.
		if (requestCode == 1 && resultCode == 2 && data != null) {
			// 返回当前订单的使用的优惠券
			discountId = data.getStringExtra("coupon_id");
			dc = data.getIntExtra("discount_fee", 0);
			
			set_date();
		}
		
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			// 支付页面返回处理
			if (resultCode == Activity.RESULT_OK) {
				// A "success" pay_result goes to the order detail page; any other value shows a
				// failure dialog.
				String result = data.getExtras().getString("pay_result");
				/* 错误信息 */
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				
				if(result.equals("success")){
					// 走支付成功 流程
					jump_to_myorder_detail();
				}else{
					// 支付失败
					DialogHelp.getConfirmDialog(this, "支付失败", null).show();
				}
			}
		}
	}
	
	// 显示支付成功的dialog
	private void show_pay_suc_dlg(){
		// Card payment takes priority over virtual goods when picking the success dialog; every
		// branch then removes the item from the cart.
		if(4 == sel_type){
			DlgVipCardPaySuc dlgVipCardPaySuc = new DlgVipCardPaySuc(this);
			dlgVipCardPaySuc.show();
		}else if(has_virtual_goods){
			DlgPayVirtualGoodsSuc dlgPayVirtualGoodsSuc = new DlgPayVirtualGoodsSuc(this);
			dlgPayVirtualGoodsSuc.show();
		}else{
			DlgPayGoodsSuc dlgPayGoodsSuc = new DlgPayGoodsSuc(this);
			dlgPayGoodsSuc.show();
		}
		
		delete_shopping_car_goods();
		
		return;
	}
	
	private void delete_shopping_car_goods(){
		// 删除商品参数
		List<Long> ids = new ArrayList<Long>();		// 商品id
		List<Integer> spec_num = new ArrayList<Integer>();	// 商品规格

		// Removes only this goods id and spec pair; both come from strings and throw
		// NumberFormatException if they are not numeric.
		ids.add(Long.parseLong(goodsId));
		
		int styleIndex = Integer.parseInt(Constants.GOODS_INDEX);
		spec_num.add(styleIndex);
		
		// 删除购物车中的商品
		ShoppingCartHelper shoppingCartHelper = new ShoppingCartHelper();
		shoppingCartHelper.delete_shopping_cart(ids, spec_num);
		
		// Flags the cart screen to reload so the deleted item disappears there.
		AppConfig.is_refresh_shopping_cart = true;
	}
	
	/**
	 * Redraws the discount label, shipping label, total and card-payment availability from count,
	 * cost, yf, dc and sel_type.
	 */
	private void set_date(){
		if(has_virtual_goods){
			discount.setTextColor(0xffbebebe);
			discount.setText("暂无可用优惠券");
		}else if(dc!=0&&!discountId.equals("")){
			discount.setTextColor(0xffff6c62);
			discount.setText("立减"+getMoney(dc)+"元");
		}else{
			discount.setTextColor(0xffbebebe);
			
			if(discountId.equals("-1")){
				discount.setText("不使用优惠券");
			}else{
				discount.setText("暂无可用优惠券");
			}
		}
	
		// yyf is the shipping shown; -1 marks the free-shipping case.
		int yyf = yf;
		int zz = 0;
			
		// Card payment and virtual goods pay the full subtotal plus shipping with no coupon and no
		// free-shipping rule.
		if(4 == sel_type){
			zz = count*cost+yf;
		}else if(has_virtual_goods){
			zz = count*cost+yf;
		}else{
			// With a coupon, shipping is always charged: count 2, cost 10000, yf 1000, dc 500
			// gives 20500.
			if(dc>0){
				zz = count*cost+yf-dc;
			}else{
				zz = count*cost;
				// Without a coupon, a goods subtotal of at least 19900 cents drops shipping: count
				// 2, cost 10000 gives 20000 and the free-shipping text.
				if(zz>=19900){
					yyf = -1;
				}else{
					zz+=yf;
				}
			}
		}
		
		if(-1==yyf){
			yunfei.setText("满199元免运费");
		}else{
			yunfei.setText(getMoney(yyf));
		}
		
		totalCost.setText(getMoney(zz));
		
		// Card availability depends on the final total, so it is rechecked every time the total
		// changes.
		set_vard_pay_val(zz);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the default address when returning from the add or change address screens.
		getAddress();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppManager.getAppManager().removeActivity(this);
	}
	
	/**
	 * Created in initVariables with the no-argument constructor, so it delivers messages on the
	 * thread that constructed it; it parses the goods JSON posted by getObjData.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The reply may arrive after the activity is gone; returning early avoids touching
			// destroyed views.
			if (isDestroyed()) {
				return;
			}
			String dataStr = (String)msg.obj;
			
			try {
				JSONObject obj = new JSONObject(dataStr);
				
				Log.v("yong", dataStr);
				
				String txt = obj.getString("name");
				objTxt.setText(txt);
				
				if(obj.has("all_spec")){
					JSONArray objArray = obj.getJSONArray("all_spec");
					// Scans the specs for the one whose numeric id, as a string, equals
					// Constants.GOODS_INDEX; if none matches, prices stay 0.
					for(int i=0;i<objArray.length();i++){
						JSONObject newObj = objArray.getJSONObject(i);
						
						String spec = ""+newObj.getInt("spec");	// 规格id
						
						// 如果找到 id相同, 显示想要的数据
						if(spec.equals(Constants.GOODS_INDEX))
						{
							goodsStyle = newObj.getString("name");	// 规格名称
							objStyle.setText(goodsStyle);
							getImg();
							
							// Prices arrive as strings in cents and are parsed to int; a
							// non-numeric value throws NumberFormatException, which the
							// JSONException catch does not handle.
							cost = Integer.parseInt(newObj.getString("price_now"));	// 现价
							yf = Integer.parseInt(newObj.getString("express_cost"));	// 运费
							
							// A non-null virtual_id greater than 0 marks virtual goods; the flag
							// is only ever set to true here.
							if((newObj.has("virtual_id")&&!newObj.isNull("virtual_id")))	// 是否含有虚拟商品
							{
								if(newObj.getInt("virtual_id")>0)
								{
									has_virtual_goods = true;
								}
							}
							
							Log.v("yong", "has_virtual_goods:"+has_virtual_goods);
							
							
							objCost.setText(getMoney(cost));
							
							// The coupon is picked only after cost and yf are known, since its
							// total depends on them.
							if(!has_virtual_goods){
								getDiscount(count*cost+yf);	// 获取优惠券
							}
							
							set_date();
							
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 校验收货信息并准备订单参数
	 */
	public void payOrder() {
		// Quantity is re-read from buyNum; the address fields are required only for physical
		// goods.
		int num = Integer.parseInt(buyNum.getText().toString());
		
		String nameTxt = name.getText().toString();
		String phoneTxt = phone.getText().toString();
		String addrTxt = address.getText().toString();
		String beizhu = bakEdit.getText().toString();
		
		int styleIndex = Integer.parseInt(Constants.GOODS_INDEX);

		if(!has_virtual_goods && (nameTxt.equals("")||phoneTxt.equals("")||addrTxt.equals("")))
		{
			// 提示填写收货地址
			Toast.makeText(this, "请填写收货地址！", Toast.LENGTH_SHORT).show();
		}else{
			List<Long> goods_id_list = new ArrayList<Long>();		// 商品id
			List<Integer> goods_spec_list = new ArrayList<Integer>();	// 商品规格
			List<Integer> goods_amount_list = new ArrayList<Integer>();	// 购买数量

			goods_id_list.add(Long.valueOf(goodsId));
			goods_spec_list.add(styleIndex);
			goods_amount_list.add(num);

			int uid = ConfigDat.getInstance().getUid();
			
			// 微信: create_order2 + wx_pay; 其他: Ping++ (create_order + pay_order2), 会员卡付全部金额
			String coupon_id = dc > 0 ? discountId : "";
			// Same free-shipping rule as set_date: no coupon and a goods subtotal of at least
			// 19900 cents.
			int free_express = (dc == 0 && count*cost >= 19900) ? 1 : 0;
			if(1== sel_type){
				wxPay.pay(uid, goodsId, styleIndex, num, nameTxt, phoneTxt, addrTxt, beizhu, coupon_id, new WXPayHelper.WXPayCallbackListener() {
					@Override
					public void onResult(int errCode, String errStr) {
						pay_result(errCode, errStr);
					}
				});
			}else if(2 == sel_type){
				pPay.pay(uid, goods_id_list, goods_spec_list, goods_amount_list, nameTxt, phoneTxt, addrTxt, beizhu, coupon_id, free_express, 0, PPayHelper.CHANNEL_ALIPAY, pPayListener);
			}else if(3 == sel_type){
				pPay.pay(uid, goods_id_list, goods_spec_list, goods_amount_list, nameTxt, phoneTxt, addrTxt, beizhu, coupon_id, free_express, 0, PPayHelper.CHANNEL_ALIPAY_QR, pPayListener);
			}else if(4 == sel_type){
				// Card payment sends no coupon, no free shipping and the full subtotal plus
				// shipping as the amount.
				pPay.pay(uid, goods_id_list, goods_spec_list, goods_amount_list, nameTxt, phoneTxt, addrTxt, beizhu, "", 0, count*cost+yf, PPayHelper.CHANNEL_TOYLITE_VIP, pPayListener);
			}
			
		}
	}
	
	/**
	 * Shared by every PPayHelper channel: for Alipay a code of 0 carries a charge that is handed
	 * to Ping++, for card payment 0 means already paid, and non-zero codes go to pay_result.
	 */
	private PPayHelper.PPayCallbackListener pPayListener = new PPayHelper.PPayCallbackListener() {
		@Override
		public void onResult(int code, String charge) {
			if(0 == code && 2 == sel_type){
				Pingpp.createPayment(CreateOrderActivity.this, charge, "qwalletXXXXXXX");
			}else if(0 == code && 4 == sel_type){
				show_pay_suc_dlg();
			}else if(0 != code){
				pay_result(code, charge);
			}
		}
	};

	// 支付结果: 成功显示支付成功dialog, 失败提示
	private void pay_result(int code, String msg){
		// Code 0 means success; 2610 and 2504 each get a fixed message, -1002 and -1003 show the
		// text sent with the result, and any other code shows a generic failure.
		if(0 == code){
			show_pay_suc_dlg();
		}else if(2610 == code){
			DialogHelp.getConfirmDialog(this, "您购买的商品已经卖光了", null).show();
		}else if(2504 == code){
			DialogHelp.getConfirmDialog(this, "余额不足!", null).show();
		}else if(-1002 == code || -1003 == code){
			DialogHelp.getConfirmDialog(this, msg, null).show();
		}else{
			DialogHelp.getConfirmDialog(this, "支付失败", null).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			payOrder();
			break;
			
		case R.id.headerBack:
			finish();
			break;
			
		case R.id.addAddress:
			// 进入编辑地址界面
			Bundle data = new Bundle();
			data.putString("jumpType", "0");
			UIHelper.jump(this, EditAddressActivity.class, data);
			break;
		
		case R.id.changeAddress:
			// 进入地址列表界面
			UIHelper.jump(this, AddressListActivity.class);
			break;
			
		case R.id.delNum:
			changeNum(-1);
			break;
			
		case R.id.addNum:
			changeNum(1);
			break;
			
		case R.id.discount:
			// 进入优惠券列表
			jumpToDiscountList();
			break;
			
		case R.id.cardBup:
			LogUtil.record(Constants.TAG, "is_card_pay: "+can_card_pay);
			// The card option can only be selected when set_vard_pay_val found the balance
			// sufficient.
			if(can_card_pay){
				sel_type = 4;
				set_pay_sel();
			}
			break;
			
		case R.id.wxBup:
			sel_type = 1;
			set_pay_sel();
			break;
			
		case R.id.zfbBup:
			sel_type = 2;
			set_pay_sel();
			break;
			
		case R.id.saomaBup:
			sel_type = 3;
			set_pay_sel();
			break;

		default:
			break;
		}
	}
	
	// 设置支付方式
	private void set_pay_sel(){
		// Exactly one of the four icons is marked selected for sel_type 1 to 4; any other value
		// leaves the icons unchanged.
		if(1 == sel_type){
			wxSel.setImageResource(R.drawable.babyinformation_rad_sel);
			zfbSel.setImageResource(R.drawable.babyinformation_rad_nor);
			saomaSel.setImageResource(R.drawable.babyinformation_rad_nor);
			cardSel.setImageResource(R.drawable.babyinformation_rad_nor);
		}else if(2 == sel_type){
			wxSel.setImageResource(R.drawable.babyinformation_rad_nor);
			zfbSel.setImageResource(R.drawable.babyinformation_rad_sel);
			saomaSel.setImageResource(R.drawable.babyinformation_rad_nor);
			cardSel.setImageResource(R.drawable.babyinformation_rad_nor);
		}else if(3 == sel_type){
			wxSel.setImageResource(R.drawable.babyinformation_rad_nor);
			zfbSel.setImageResource(R.drawable.babyinformation_rad_nor);
			saomaSel.setImageResource(R.drawable.babyinformation_rad_sel);
			cardSel.setImageResource(R.drawable.babyinformation_rad_nor);
		}else if(4 == sel_type){
			wxSel.setImageResource(R.drawable.babyinformation_rad_nor);
			zfbSel.setImageResource(R.drawable.babyinformation_rad_nor);
			saomaSel.setImageResource(R.drawable.babyinformation_rad_nor);
			cardSel.setImageResource(R.drawable.babyinformation_rad_sel);
		}
		
		fun_discount();
	}
	
	/**
	 * Switching to card payment, or virtual goods, clears the coupon; other methods re-pick one
	 * for the current total, then the totals are redrawn.
	 */
	private void fun_discount(){
		if(4 == sel_type || has_virtual_goods){
			coupon = null;
			discountId = "";
			dc = 0;
		}else{
			// 获取优惠券的id
			getDiscount(count*cost+yf);
		}
		
		set_date();
	}
	
	// 设置账户余额
	private void set_vard_pay_val(int pay_total){
		// Builds the user's config for the current uid before reading the balance in cents.
		UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
		
		int vmoney = UserConfigDat.getInstance().get_vmoney();
		
		LogUtil.record(Constants.TAG, "vmoney: "+vmoney+", pay_total:"+pay_total);
		
		// Virtual goods always disable card payment; otherwise it needs a balance at least equal
		// to pay_total.
		if(has_virtual_goods){
			can_card_pay = false;
			
			tv_card_pay.setTextColor(0xff999999);
			tv_account_balance.setTextColor(0xff999999);
		}else{
			if(vmoney<pay_total){
				can_card_pay = false;
			
				tv_card_pay.setTextColor(0xff999999);
				tv_account_balance.setTextColor(0xff999999);
			}else{
				can_card_pay = true;
				
				tv_card_pay.setTextColor(0xff3d3d3d);
				tv_account_balance.setTextColor(0xfffc5464);
			}
		}
		
		if(0 == vmoney){
			tv_account_balance.setText("￥0.00");
		}else{
			// Balance is formatted from cents: 1234 shows "￥12.34", 5 shows "￥0.05".
			int vmoney_i = vmoney/100;
			int vmoney_f = vmoney%100;
			
			String str_fvmoney;
			if(vmoney_f < 10){
				str_fvmoney = ".0" + vmoney_f;
			}else{
				str_fvmoney = "." + vmoney_f;
			}
			tv_account_balance.setText("￥" + vmoney_i + str_fvmoney);
		}
	}
	
	/**
	 * 跳转我的订单详情
	 */
	public void jump_to_myorder_detail(){
		// Passes the pay id from PPayHelper and a success flag to the order detail page.
		Bundle dt = new Bundle();
		
		ArrayList<MyOrder> orders = new ArrayList<MyOrder>();
		dt.putParcelableArrayList("myOrders", orders);
		
		dt.putInt("is_pay_success", 1);
		dt.putString("pay_id", pPay.getPay_id());
		UIHelper.jump(this, MyOrderDetailActivity.class, dt);
		
		// Closes checkout so Back from the order detail does not return to an already-paid order.
		this.finish();
	}
	
}
