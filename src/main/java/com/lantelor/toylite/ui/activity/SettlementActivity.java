/*
 * Runs the checkout screen for either a list of goods passed in the intent or a single item whose
 * details are fetched in the background and parsed by MyHandler on the main thread. set_goods_info
 * lays out each item and sums the price in hundredths. It takes the largest shipping fee, applies
 * per-item market rules, then picks a default coupon and offer switches. Every change to the offer
 * flags or coupon goes through set_actually_paid_price, which recomputes the discount, the
 * member-card deduction and the amount due, and may switch the payment choice to card. Tapping pay
 * either creates an order through PPayHelper or, once a pay id exists, retries it; external
 * payment results return through onActivityResult.
 */
package com.lantelor.toylite.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lantelor.toylite.AppManager;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.GetRuleHelper;
import com.lantelor.toylite.helper.PPayHelper;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.model.Coupon;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Rule;
import com.lantelor.toylite.net.OKHttpUtil;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DialogHelp;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DateUtil;
import com.lantelor.toylite.utils.DensityUtil;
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

public class SettlementActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private MyHandler handler;
    /**
     * 0 means the goods list arrives in the intent; any other value means a single item described
     * by goodsId, goodsIndex and goodsNum and loaded by load_data.
     */
    private int type = 0;
    private long goodsId = 0;
    /**
     * goodsIndex is matched against the spec value of each all_spec entry in the server reply and
     * becomes the fetched item's spec.
     */
    private int goodsIndex = 0;
    private int goodsNum = 0;
    /**
     * get_extras may replace this with the intent's list, which can be null, and MyHandler appends
     * the single fetched item to it.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();
    /**
     * Filled from the saved default address; set_address_info resets all three to empty when any
     * one is blank, which payOrder reads as no address.
     */
    private String receiver_name = "", receiver_phone = "", receiver_address = "";
    /**
     * Money here and below is integer hundredths; total_price sums price times amount, while
     * total_express_cost is the largest single item fee, not a sum.
     */
    private int total_amount = 0, total_express_cost = 0, total_price = 0;
    /**
     * True only when get_coupon found a coupon for total_price; it gates opening the coupon
     * picker.
     */
    private boolean has_coupon = false;
    private int dc = 0;
    /**
     * Sent with the order only while offers[1] is on.
     */
    private String discountId = "";
    private Coupon coupon;
    /**
     * 1, 2 and 3 map to the three radio views and their channel strings; 4 is member-card payment,
     * which marks none of the three radios.
     */
    private int sel_type = 1;
    private boolean is_card_pay = false;
    /**
     * Set in set_goods_info: an item with virtual_id above zero is virtual, zero or below is
     * material. Any virtual item hides the offers, and any material item makes an address
     * mandatory.
     */
    private boolean has_virtual_goods = false, has_material_goods = false;
    /**
     * Becomes Constants.NONE once any item carries that value, which hides the offer section and
     * blocks offer toggles.
     */
    private String benefit = "";
    private PromoCodeHelper pch;
    private PPayHelper pPay;
    /**
     * vmoney is the member card balance read for the current uid; vipcard_consume is the part of
     * it set_actually_paid_price applies, and it is passed to the pay call.
     */
    private int vmoney, vipcard_consume = 0;
    /**
     * Sum of market rule discounts from check_rule; it counts toward the offer total whatever the
     * offer flags are.
     */
    private int rule_discount;
    /**
     * Indexes line up with the sel_offers arguments 0, 1 and 2.
     */
    private boolean offers[] = new boolean[]{false, false, false};//邮费，优惠券，会员卡

    private ImageView iv_back;
    private LinearLayout ll_add_address, ll_address_info;
    private TextView tv_add_address, tv_receiver_name, tv_receiver_phone, tv_receiver_address, tv_change_address;
    private EditText et_remark;
    private LinearLayout ll_goods, ll_youhui, ll_market_rule, ll_express_cost, ll_coupon, ll_vipcard;
    private TextView tv_price, tv_express_cost, free_express_cost, tv_discount, tv_account_balance, tv_vipcard_consume, tv_total_price, tv_offers, tv_actually_paid, tv_pay;
    private ImageView wx_sel, zfb_sel, zfb_erweima_sel, express_cost_sel, coupon_sel, vipcard_sel;

    @Override
    protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this, R.color.c_status_color);
        setContentView(R.layout.activity_settlement);
    }

    @Override
    protected void initVariables() {

        // Registered here and removed again in onDestroy.
        AppManager.getAppManager().addActivity(this);
        // Extras are read first so that type, goodsList and goodsId are set before views and data
        // loading use them.
        get_extras();
        // Created on the thread running initVariables; results posted from the background fetch
        // are handled on that thread.
        handler = new MyHandler();
        inflater = LayoutInflater.from(this);
        pch = new PromoCodeHelper(this);
        pPay = new PPayHelper();
        // newInstance must run before getInstance so that the balance is read for the signed-in
        // uid.
        UserConfigDat.newInstance(ConfigDat.getInstance().getUid());
        vmoney = UserConfigDat.getInstance().get_vmoney();

        UMengStatistics.onEvent(this, "accounts_click");
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_add_address = (LinearLayout) findViewById(R.id.ll_add_address);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        ll_address_info = (LinearLayout) findViewById(R.id.ll_address_info);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone = (TextView) findViewById(R.id.tv_receiver_phone);
        tv_receiver_address = (TextView) findViewById(R.id.tv_receiver_address);
        tv_change_address = (TextView) findViewById(R.id.tv_change_address);
        et_remark = (EditText) findViewById(R.id.et_remark);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_express_cost = (TextView) findViewById(R.id.tv_express_cost);
        ll_youhui = (LinearLayout) findViewById(R.id.ll_youhui);
        ll_market_rule = (LinearLayout) findViewById(R.id.ll_market_rule);
        ll_express_cost = (LinearLayout) findViewById(R.id.ll_express_cost);
        express_cost_sel = (ImageView) findViewById(R.id.express_cost_sel);
        free_express_cost = (TextView) findViewById(R.id.free_express_cost);
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        coupon_sel = (ImageView) findViewById(R.id.coupon_sel);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        ll_vipcard = (LinearLayout) findViewById(R.id.ll_vipcard);
        vipcard_sel = (ImageView) findViewById(R.id.vipcard_sel);
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
        tv_vipcard_consume = (TextView) findViewById(R.id.tv_vipcard_consume);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_offers = (TextView) findViewById(R.id.tv_offers);
        tv_actually_paid = (TextView) findViewById(R.id.tv_actually_paid);
        wx_sel = (ImageView) findViewById(R.id.wxSel);
        zfb_sel = (ImageView) findViewById(R.id.zfbSel);
        zfb_erweima_sel = (ImageView) findViewById(R.id.zfb_erweima_sel);
        tv_pay = (TextView) findViewById(R.id.pay);

        iv_back.setOnClickListener(this);
        tv_add_address.setOnClickListener(this);
        tv_change_address.setOnClickListener(this);
        express_cost_sel.setOnClickListener(this);
        coupon_sel.setOnClickListener(this);
        tv_discount.setOnClickListener(this);
        vipcard_sel.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        wx_sel.setOnClickListener(this);
        zfb_sel.setOnClickListener(this);
        zfb_erweima_sel.setOnClickListener(this);

        // These calls need vmoney and goodsList already set. For a single-item order goodsList is
        // still empty here, so set_goods_info does nothing until MyHandler adds the fetched item.
        set_vard_pay_val();
        set_goods_info();
        set_offers_sel();
        set_pay_sel();
    }

    @Override
    protected void loadData() {
        load_data();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default address is re-read on every resume, so an address added or chosen on the
        // address screens shows when the user returns.
        get_address();
        set_address_info();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_discount:
                jumpToDiscountList();
                break;
            // Card payment is taken here only when is_card_pay is true; otherwise the tap is
            // ignored.
            case R.id.cardSel:
                if (is_card_pay) {
                    sel_type = 4;
                    set_pay_sel();
                }
                break;
            case R.id.wxSel:
                sel_type = 1;
                set_pay_sel();
                break;
            case R.id.zfbSel:
                sel_type = 2;
                set_pay_sel();
                break;
            case R.id.zfb_erweima_sel:
                sel_type = 3;
                set_pay_sel();
                break;
            case R.id.tv_add_address:
                Bundle data = new Bundle();
                // The edit screen receives jumpType as the string "-1".
                data.putString("jumpType", "-1");
                UIHelper.jump(SettlementActivity.this, EditAddressActivity.class, data);
                break;
            case R.id.tv_change_address:
                UIHelper.jump(SettlementActivity.this, AddressListActivity.class);
                break;
            // The three offer switches map to offers indexes 0, 1 and 2; sel_offers decides
            // whether the toggle is allowed.
            case R.id.express_cost_sel:
                sel_offers(0);
                break;
            case R.id.coupon_sel:
                sel_offers(1);
                break;
            case R.id.vipcard_sel:
                sel_offers(2);
                break;
            case R.id.pay:
                // A null or empty pay id means no order exists yet, so a new one is placed. After
                // the pay call stores an id, later taps retry that order with the currently chosen
                // channel.
                if (pPay.getPay_id() == null || pPay.getPay_id().equals("")) {
                    payOrder();
                } else {
                    repay();
                }
                break;
        }
    }

    /**
     * Flips one offer flag and reprices. Index 0 needs total_price of at least 19900, index 1 a
     * current coupon, index 2 a positive balance, and nothing toggles with virtual goods or a NONE
     * benefit. Example: total_price 15000 makes index 0 a no-op, while index 2 still toggles if
     * vmoney is 300.
     */
    private void sel_offers(int index) {
        if (!has_virtual_goods && !benefit.equals(Constants.NONE)) {
            if (0 != index || total_price >= 19900) {
                if (1 != index || coupon != null) {
                    if (2 != index || vmoney > 0) {
                        if (offers[index]) {
                            offers[index] = false;
                        } else {
                            offers[index] = true;
                        }
                        set_offers_sel();
                        // Repricing after each toggle keeps the shown totals and vipcard_consume
                        // in step with the flags.
                        set_actually_paid_price();
                    }
                }
            }
        }
    }

    private void set_offers_sel() {
        if (!offers[0]) {
            express_cost_sel.setBackgroundResource(R.drawable.jiesuan_unselect);
        } else {
            express_cost_sel.setBackgroundResource(R.drawable.jiesuan_select);
        }
        if (!offers[1]) {
            coupon_sel.setBackgroundResource(R.drawable.jiesuan_unselect);
        } else {
            coupon_sel.setBackgroundResource(R.drawable.jiesuan_select);
        }
        if (!offers[2]) {
            vipcard_sel.setBackgroundResource(R.drawable.jiesuan_unselect);
        } else {
            vipcard_sel.setBackgroundResource(R.drawable.jiesuan_select);
        }
    }

    /**
     * For sel_type 1 to 3 exactly one radio is marked; for 4 all three are cleared. Any other
     * value leaves the views as they were.
     */
    private void set_pay_sel() {
        if (1 == sel_type) {
            wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
            zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
            zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
        } else if (2 == sel_type) {
            wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
            zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
            zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
        } else if (3 == sel_type) {
            wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
            zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
            zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_sel);
        } else if (4 == sel_type) {
            wx_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
            zfb_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
            zfb_erweima_sel.setBackgroundResource(R.drawable.babyinformation_rad_nor);
        }
    }

    private void payOrder() {
        // Only orders with material goods need a receiver; an order of only virtual goods proceeds
        // with empty address fields.
        if (has_material_goods && (receiver_name.equals("") || receiver_name.equals(""))) {
            Toast.makeText(this, "请填写收货地址！", Toast.LENGTH_SHORT).show();
        } else {
            List<Long> goods_id_list = new ArrayList<>();
            List<Integer> goods_spec_list = new ArrayList<>();
            List<Integer> goods_amount_list = new ArrayList<>();
            // Three parallel lists, one entry per goods in the same order, carry id, spec and
            // amount to the pay call.
            for (Goods goods : goodsList) {
                goods_id_list.add(goods.getId());
                goods_spec_list.add(goods.getSpec());
                goods_amount_list.add(goods.getAmount());
            }
            String remarks = et_remark.getText().toString().trim();
            int uid = ConfigDat.getInstance().getUid();
            // The channel string follows sel_type; a value outside 1 to 4 sends an empty channel.
            String pay_channel = "";
            if (1 == sel_type) {
                pay_channel = "wx";
            } else if (2 == sel_type) {
                pay_channel = "alipay";
            } else if (3 == sel_type) {
                pay_channel = "alipay_qr";
            } else if (4 == sel_type) {
                pay_channel = "toylite_vip";
            }
            LogUtil.record("yrh", "pay_channel:" + pay_channel);
            // Free shipping is sent as 1 or 0, and the coupon id only when its switch is on.
            // vipcard_consume is whatever the last set_actually_paid_price computed.
            int free_express = 0;
            String discount_id = "";
            if (offers[0]) {
                free_express = 1;
            }
            if (offers[1]) {
                discount_id = discountId;
            }
            pPay.pay(uid, goods_id_list, goods_spec_list, goods_amount_list, receiver_name, receiver_phone, receiver_address, remarks, discount_id, free_express, vipcard_consume, pay_channel, new PPayHelper.PPayCallbackListener() {
                @Override
                public void onResult(int errcode, String charge) {
                    LogUtil.record("yrh", "pay err code:" + errcode + " msg:" + charge);
                    // On success charge holds the payment data. Types 1 and 2 hand it to
                    // Pingpp.createPayment, whose result arrives in onActivityResult, and type 4
                    // goes straight to order detail. Type 3 takes no action here.
                    if (errcode == 0) {
                        if (1 == sel_type || 2 == sel_type) {
                            Pingpp.createPayment(SettlementActivity.this, charge, "qwalletXXXXXXX");
                        } else if (3 == sel_type) {

                        } else if (4 == sel_type) {
                            jump_to_myorder_detail();
                        }
                    } else {
                        // -1002 and -1003 get one generic failure dialog; other codes pick a
                        // dialog by value, 2610 for sold-out goods and 2504 for insufficient
                        // balance.
                        if (-1002 != errcode && -1003 != errcode) {
                            if (2610 == errcode) {
                                DialogHelp.getConfirmDialog(SettlementActivity.this, "您购买的商品已经卖光了", null).show();
                            } else if (2504 == errcode) {
                                DialogHelp.getConfirmDialog(SettlementActivity.this, "余额不足!", null).show();
                            } else {
                                DialogHelp.getConfirmDialog(SettlementActivity.this, "支付失败！", null).show();
                            }
                        } else {
                            DialogHelp.getConfirmDialog(SettlementActivity.this, "亲，支付失败喔", null).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Retries payment for the pay id kept by PPayHelper, sending only the current channel; goods,
     * address and offers are not resent.
     */
    public void repay() {
        String pay_channel = "";
        if (1 == sel_type) {
            pay_channel = "wx";
        } else if (2 == sel_type) {
            pay_channel = "alipay";
        } else if (3 == sel_type) {
            pay_channel = "alipay_qr";
        } else if (4 == sel_type) {
            pay_channel = "toylite_vip";
        }
        pPay.rePay(pPay.getPay_id(), pay_channel, new PPayHelper.PPayCallbackListener() {
            @Override
            public void onResult(int errcode, String charge) {
                if (errcode == 0) {
                    if (1 == sel_type || 2 == sel_type) {
                        Pingpp.createPayment(SettlementActivity.this, charge, "qwalletXXXXXXX");
                    } else if (3 == sel_type) {

                    } else if (4 == sel_type) {
                        jump_to_myorder_detail();
                    }
                } else {
                    // Unlike payOrder, the -1002 and -1003 branch here shows the text returned in
                    // charge.
                    if (-1002 != errcode && -1003 != errcode) {
                        if (2610 == errcode) {
                            DialogHelp.getConfirmDialog(SettlementActivity.this, "您购买的商品已经卖光了", null).show();
                        } else if (2504 == errcode) {
                            DialogHelp.getConfirmDialog(SettlementActivity.this, "余额不足!", null).show();
                        } else {
                            DialogHelp.getConfirmDialog(SettlementActivity.this, "支付失败！", null).show();
                        }
                    } else {
                        DialogHelp.getConfirmDialog(SettlementActivity.this, charge, null).show();
                    }
                }
            }
        });
    }

    /*****
     * 跳转到优惠列表进行优惠选择。
     *****/
    void jumpToDiscountList() {
        // The picker opens only when a coupon was found for this order and offers are allowed;
        // request code 1 is matched in onActivityResult.
        if (has_coupon) {
            if (!has_virtual_goods && !benefit.equals(Constants.NONE)) {
                Bundle bundle = new Bundle();
                bundle.putInt("consumer_price", total_price);// 消费额。
                bundle.putInt("type", 1);
                // The current coupon id goes along so the picker can mark the existing selection.
                bundle.putString("sel_coupon_id", discountId);
                UIHelper.jumpForResult(SettlementActivity.this, PromoCodeActivity.class, bundle, 1);
            }
        }
    }

    /**
     * With no intent or no extras, type stays 0 and goodsList stays the initial empty list.
     */
    private void get_extras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                type = data.getInt("type", 0);
                if (type == 0) {
                    // Bundle.getParcelableArrayList returns null when the key is absent, so
                    // goodsList may become null here; set_goods_info checks for that.
                    goodsList = data.getParcelableArrayList("goods");
                } else {
                    goodsId = data.getLong("goods_id", 0);
                    goodsIndex = data.getInt("goods_index", 0);
                    goodsNum = data.getInt("goods_num", 0);
                    LogUtil.record(Constants.TAG, "goods_id:" + goodsId + ", goodsIndex:" + goodsIndex + ", goodsNum:" + goodsNum);
                }
            }
        }
    }

    private void get_address() {
        // The default address is stored as a JSON string; an empty string leaves the receiver
        // fields unchanged.
        String dataStr = UserInfoUtil.getInstance().getDefaultAddress();
        if (!dataStr.equals("")) {
            try {
                JSONObject obj = new JSONObject(dataStr);
                receiver_name = (String) obj.get("name");
                receiver_phone = (String) obj.get("phone");
                receiver_address = (String) obj.get("address");
                // Each "@@" in the stored address becomes a space, both for display and for the
                // order.
                receiver_address = receiver_address.replace("@@", " ");
            } catch (JSONException e) {
                // A missing key is only printed, and fields assigned before the failing key keep
                // their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * The address card shows only when all three fields are non-blank. Otherwise the add-address
     * prompt shows and all three are blanked, so a partial address is never sent.
     */
    private void set_address_info() {
        if (receiver_name != null && !receiver_name.trim().equals("") &&
                receiver_phone != null && !receiver_phone.trim().equals("") &&
                receiver_address != null && !receiver_address.trim().equals("")) {
            ll_add_address.setVisibility(View.GONE);
            ll_address_info.setVisibility(View.VISIBLE);
            tv_receiver_name.setText(receiver_name);
            tv_receiver_phone.setText(receiver_phone);
            tv_receiver_address.setText(receiver_address);
        } else {
            ll_add_address.setVisibility(View.VISIBLE);
            ll_address_info.setVisibility(View.GONE);
            receiver_name = "";
            receiver_phone = "";
            receiver_address = "";
        }
    }

    /**
     * Builds one row per goods, recomputes totals from zero, then sets the coupon and default
     * offers and reprices. It has an effect once with intent goods, or after MyHandler adds the
     * fetched item.
     */
    private void set_goods_info() {
        if (goodsList != null && !goodsList.isEmpty()) {
            total_price = 0;
            total_express_cost = 0;
            total_amount = 0;
            for (Goods goods : goodsList) {
                View view = inflater.inflate(R.layout.view_goods_info, null);
                ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_spec = (TextView) view.findViewById(R.id.tv_spec);
                TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
                TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                //加载图片
                String url = String.format(Constants.getBaseUrl_10080() + "itf/mall/goods_pic.php?id=%s&spec=%s&fmt=%s", goods.getId(), goods.getSpec(), 2);
                // The picture URL carries id, spec and a fixed format value 2; the default image
                // shows while loading and on error.
                Glide.with(this).load(url).placeholder(R.drawable.default_goods).error(R.drawable.default_goods).into(iv_pic);
                tv_name.setText(goods.getName());
                tv_spec.setText(goods.getSpec_name());
                // Price splits into whole and hundredths parts, and the hundredths get a leading
                // zero below 10, so 1205 shows as ¥12.05.
                int price = goods.getPrice_now() / 100;
                String str_float = ".";
                int price_float = goods.getPrice_now() % 100;
                if (price_float < 10) {
                    str_float += "0" + price_float;
                } else {
                    str_float += price_float;
                }
                tv_price.setText("\uffe5" + price + str_float);
                tv_amount.setText("" + goods.getAmount());
                // Example: price_now 2990 with amount 3 adds 8970.
                total_price += goods.getPrice_now() * goods.getAmount();
                // Shipping takes the maximum over items: fees of 800 and 1200 give 1200.
                if (goods.getExpress_cost() > total_express_cost) {
                    total_express_cost = goods.getExpress_cost();
                }
                total_amount += goods.getAmount();
                if (!has_virtual_goods && goods.getVirtual_id() > 0) {
                    has_virtual_goods = true;
                }
                if (!has_material_goods && goods.getVirtual_id() <= 0) {
                    has_material_goods = true;
                }
                // Once benefit equals NONE, the first test stops any further change.
                if (!benefit.equals(Constants.NONE) && goods.getBenefit() != null && goods.getBenefit().equals(Constants.NONE)) {
                    benefit = goods.getBenefit();
                }

                // Each item row is followed by a one-pixel full-width divider.
                ll_goods.addView(view);
                View v_line = new View(this);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                v_line.setLayoutParams(ll);
                v_line.setBackgroundColor(0xffececec);
                ll_goods.addView(v_line);

                // Rule discounts are applied per item as rows are built and accumulate into
                // rule_discount.
                check_rule((int) goods.getId(), goods.getSpec(), goods.getPrice_now(), goods.getAmount());
            }
            // Example: total_price 8970 over 3 items shows ¥89.70(共3件).
            int price = total_price / 100;
            String str_float = ".";
            int price_float = total_price % 100;
            if (price_float < 10) {
                str_float += "0" + price_float;
            } else {
                str_float += price_float;
            }
            this.tv_price.setText("\uffe5" + price + str_float + "(共" + total_amount + "件)");
            // The shipping amount is shown twice, as a charge and as the negative line that
            // applies when free shipping is on.
            int total_express_cost_int = total_express_cost / 100;
            String str_total_express_cost_float = ".";
            int total_express_cost_float = total_express_cost % 100;
            if (total_express_cost_float < 10) {
                str_total_express_cost_float += "0" + total_express_cost_float;
            } else {
                str_total_express_cost_float += total_express_cost_float;
            }
            tv_express_cost.setText("\uffe5" + total_express_cost_int + str_total_express_cost_float);
            free_express_cost.setText("-\uffe5" + total_express_cost_int + str_total_express_cost_float);
            // The grand total before any offer is goods plus shipping.
            int total = total_price + total_express_cost;
            price = total / 100;
            str_float = ".";
            price_float = total % 100;
            if (price_float < 10) {
                str_float += "0" + price_float;
            } else {
                str_float += price_float;
            }
            tv_total_price.setText("总计￥" + price + str_float);
            // get_coupon must run before set_coupon and before the offer defaults below, since
            // both read coupon.
            get_coupon();
            set_coupon();
            // With virtual goods or a NONE benefit the offer section hides and the flags keep
            // their values, false at start.
            if (has_virtual_goods || benefit.equals(Constants.NONE)) {
                ll_youhui.setVisibility(View.GONE);
            } else {
                ll_youhui.setVisibility(View.VISIBLE);
                // Defaults turn on each offer that applies: free shipping when total_price exceeds
                // 19900, the coupon when one was found, and the card when the balance is positive.
                if (total_price > 19900) {
                    offers[0] = true;
                }
                if (coupon != null) {
                    offers[1] = true;
                }
                if (vmoney > 0) {
                    offers[2] = true;
                }
            }
            set_offers_sel();
            set_actually_paid_price();
        }
    }

    /**
     * The label has three states: no coupon available, no coupon chosen, or the chosen coupon's
     * discount, e.g. 500 shows as 立减¥5.00元.
     */
    private void set_coupon() {
        if (!has_coupon) {
            tv_discount.setTextColor(0xffbebebe);
            tv_discount.setText("暂无可用优惠券");
        } else {
            if (coupon == null) {
                tv_discount.setTextColor(0xffbebebe);
                tv_discount.setText("不使用优惠券");
            } else {
                tv_discount.setTextColor(0xfffd8999);
                dc = coupon.getDiscount_fee();
                tv_discount.setText("立减" + getMoney(dc) + "元");
            }
        }
    }

    /**
     * Adds enabled shipping, all rule discounts and the enabled coupon, caps that sum at goods
     * plus shipping, then takes card balance from what remains. The result sets vipcard_consume,
     * the offer label and the amount due, and may change the payment choice.
     */
    private void set_actually_paid_price() {
        int offers_price = 0;
        //offers_price - 邮费
        if (offers[0]) {
            offers_price += total_express_cost;
        }
        //offers_price - 折扣
        offers_price += rule_discount;
        //offers_price - 优惠券
        if (offers[1] && coupon != null) {
            offers_price += coupon.getDiscount_fee();
        }
        // The cap stops the remainder from going negative: a 3000 coupon on a 2500 total counts as
        // 2500.
        if (offers_price >= (total_price + total_express_cost)) {
            offers_price = (total_price + total_express_cost);
        }
        //会员卡
        vipcard_consume = 0;
        if (offers[2]) {
            // Example: goods 20000, shipping 1000, free shipping on, rules 400 and coupon 500 give
            // offers of 1900. vip is 19100, and with vmoney 5000 the card covers 5000, leaving
            // 14100 to pay.
            int vip = total_price + total_express_cost - offers_price;
            if (vmoney < vip) {
                vipcard_consume = vmoney;
            } else {
                vipcard_consume = vip;
            }
            int price = vipcard_consume / 100;
            String str_float = ".";
            int price_float = vipcard_consume % 100;
            if (price_float < 10) {
                str_float += "0" + price_float;
            } else {
                str_float += price_float;
            }
            tv_vipcard_consume.setText("-￥" + price + str_float);
        } else {
            tv_vipcard_consume.setText("");
        }
        offers_price += vipcard_consume;
        //如果优惠为所有价钱，则默认选中会员卡支付方式。
        if (offers_price >= (total_price + total_express_cost)) {
            sel_type = 4;
            set_pay_sel();
        } else if (4 == sel_type) {
            sel_type = 1;
            set_pay_sel();
        }
        //ui
        int price = offers_price / 100;
        String str_float = ".";
        int price_float = offers_price % 100;
        if (price_float < 10) {
            str_float += "0" + price_float;
        } else {
            str_float += price_float;
        }
        tv_offers.setText("优惠￥" + price + str_float);
        // The amount due is the total minus all offers including the card part. It cannot go below
        // zero because of the cap and because card use is limited to the remainder.
        int total = total_price + total_express_cost - offers_price;
        price = total / 100;
        str_float = ".";
        price_float = total % 100;
        if (price_float < 10) {
            str_float += "0" + price_float;
        } else {
            str_float += price_float;
        }
        tv_actually_paid.setText("￥" + price + str_float);
    }

    /**
     * Example: a balance of 5003 shows as ¥50.03; zero uses a fixed string.
     */
    private void set_vard_pay_val() {
        if (vmoney == 0) {
            tv_account_balance.setText("￥0.00");
        } else {
            int vmoney_i = vmoney / 100;
            int vmoney_f = vmoney % 100;
            String str_fvmoney;
            if (vmoney_f < 10) {
                str_fvmoney = ".0" + vmoney_f;
            } else {
                str_fvmoney = "." + vmoney_f;
            }
            tv_account_balance.setText("￥" + vmoney_i + str_fvmoney);
        }
    }

    /**
     * Asks PromoCodeHelper for a coupon matching total_price. A found coupon's id becomes
     * discountId; when none is found, discountId keeps its previous value.
     */
    private void get_coupon() {
        coupon = pch.get_daynamic_coupon_id(total_price);
        if (coupon == null) {
            has_coupon = false;
        } else {
            has_coupon = true;
            discountId = coupon.getCoupon_id();
        }
    }

    /**
     * Example: 1205 gives "¥12.05" and 7 gives "¥0.07", because a one-digit remainder is padded.
     */
    private String getMoney(int money) {
        String s0 = "￥" + money / 100;
        String s1 = "" + money % 100;
        if (s1.length() < 2) {
            s1 = "0" + s1;
        }
        return s0 + "." + s1;
    }

    /****
     * 支付确认完成的跳转操作
     ***/
    public void jump_to_myorder_detail() {
        Bundle dt = new Bundle();
        dt.putString("pay_id", pPay.getPay_id());
        dt.putInt("is_pay_success", 1);
        UIHelper.jump(SettlementActivity.this, MyOrderDetailActivity.class, dt);
        // Finishing takes checkout off the back stack once payment succeeds or a card order
        // completes.
        SettlementActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the coupon picker result, request code 1 with result code 2. An empty id or a
        // zero fee means no coupon; otherwise a Coupon is built from just the id and the fee.
        if (requestCode == 1 && resultCode == 2) {
            if (data != null) {
                discountId = data.getStringExtra("coupon_id");
                dc = data.getIntExtra("discount_fee", 0);
                if (dc == 0 || discountId.equals("")) {
                    coupon = null;
                } else {
                    coupon = new Coupon();
                    coupon.setCoupon_id(discountId);
                    coupon.setDiscount_fee(dc);
                }
                set_coupon();
                set_actually_paid_price();
            }
        }

        // Payment result: only RESULT_OK is handled. A pay_result of "success" opens order detail,
        // and any other value shows a failure dialog.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                if (result.equals("success")) {
                    // 支付成功后，jump_to_order_detail。
                    jump_to_myorder_detail();
                } else {
                    DialogHelp.getConfirmDialog(this, "支付失败", null).show();
                }
            }
        }
    }


    /*****
     * 加载数据
     *****/
    private void load_data() {
        // Only single-item checkouts fetch data. The request runs on the shared thread pool and
        // the raw body is posted to the handler; an IOException is only printed and no goods
        // appear.
        if (type != 0) {
            ThreadPoolUtil.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = Constants.getBaseUrl_10080() + "itf/mall/goods_info3.php?id=" + goodsId;
                        String dataStr = OKHttpUtil.get(url);
                        LogUtil.record(Constants.TAG, "goods_info3:" + dataStr);
                        Message message = new Message();
                        message.obj = dataStr;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Parses the goods reply on the thread that created it and builds one Goods for the requested
     * spec, then calls set_goods_info. A nonzero errno, a missing all_spec or no matching spec
     * adds nothing.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the activity is destroyed is dropped instead of touching
            // its views.
            if (isDestroyed()) {
                return;
            }
            String dataStr = (String) msg.obj;
            try {
                JSONObject obj = new JSONObject(dataStr);
                if (obj.getInt("errno") == 0) {
                    Goods goods = new Goods();
                    String txt = obj.getString("name");
                    goods.setId(goodsId);
                    goods.setName(txt);
                    goods.setAmount(goodsNum);
                    if (obj.has("all_spec")) {
                        JSONArray objArray = obj.getJSONArray("all_spec");
                        for (int i = 0; i < objArray.length(); i++) {
                            JSONObject newObj = objArray.getJSONObject(i);
                            // The server spec is an int compared as text with goodsIndex, so spec
                            // 2 matches goodsIndex 2.
                            String spec = "" + newObj.getInt("spec");
                            if (spec.equals(String.valueOf(goodsIndex))) {
                                goods.setSpec(goodsIndex);
                                goods.setSpec_name(newObj.getString("name"));
                                int price_now = Integer.parseInt(newObj.getString("price_now"));
                                int express_cost = Integer.parseInt(newObj.getString("express_cost"));
                                goods.setPrice_now(price_now);
                                goods.setExpress_cost(express_cost);
                                if (newObj.has("virtual_id") && !newObj.isNull("virtual_id")) {
                                    goods.setVirtual_id(newObj.getInt("virtual_id"));
                                } else {
                                    goods.setVirtual_id(0);
                                }
                                // discount_price replaces price_now only when discount_ts and
                                // discount_te are both present and DateUtil.check_is_action
                                // returns true for them.
                                if (newObj.has("discount_ts") && !newObj.isNull("discount_ts") &&
                                        newObj.has("discount_te") && !newObj.isNull("discount_te")) {
                                    if (DateUtil.check_is_action(newObj.getString("discount_ts"), newObj.getString("discount_te"))) {
                                        if (newObj.has("discount_price") && !newObj.isNull("discount_price")) {
                                            goods.setPrice_now(newObj.getInt("discount_price"));
                                        }
                                    }
                                }
                                if (newObj.has("benefit") && !newObj.isNull("benefit")) {
                                    goods.setBenefit(newObj.getString("benefit"));
                                }
                                goodsList.add(goods);
                                set_goods_info();
                                // Only the first matching spec is used.
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*****
     * 检测商品规则并显示
     * 参    数：商品ID，规格，价格（单位分），数量
     *****/
    private void check_rule(int goods_id, int spec, int price, int num) {
        // Rules are looked up in GetRuleHelper.map_rule by "id#spec"; for example goods 15 with
        // spec 2 uses the key "15#2".
        String key = goods_id + "#" + spec;
        Rule rule = GetRuleHelper.map_rule.get(key);
        if (rule != null) {
            if (rule.getNum() <= num) {
                // Example: rule num 2, discount_value 10, price 2000, quantity 5: 5/2 gives 2
                // groups, 10*2000/100 gives 200 each, so the discount is 400. Integer division
                // drops remainders in both steps.
                int discount = (num / rule.getNum()) * ((rule.getDiscount_value() * price) / 100);
                rule_discount += discount;
                add_market_rule(rule.getRule_name(), discount);
            }
        }
    }

    /*****
     * 添加优惠规则
     * 参    数：规则名称，折扣（单位分）
     *****/
    private void add_market_rule(String rule_name, int discount) {
        // Builds a 40dp row in ll_market_rule: a 20dp selected icon with a 14dp right margin, the
        // rule name, and the discount right-aligned in the remaining width.
        LinearLayout ll = new LinearLayout(this);
        ll_market_rule.addView(ll);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setLayoutParams(lp);

        ImageView icon = new ImageView(this);
        ll.addView(icon);
        LinearLayout.LayoutParams icon_lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
        icon_lp.setMargins(0, 0, DensityUtil.dip2px(this, 14), 0);
        icon.setLayoutParams(icon_lp);
        icon.setBackgroundResource(R.drawable.jiesuan_select);

        TextView tv_rule_name = new TextView(this);
        ll.addView(tv_rule_name);
        LinearLayout.LayoutParams lp_rule_name = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv_rule_name.setLayoutParams(lp_rule_name);
        tv_rule_name.setGravity(Gravity.CENTER_VERTICAL);
        // The text size goes through the paint in pixels converted from 13dp.
        tv_rule_name.getPaint().setTextSize(DensityUtil.dip2px(this, 13));
        tv_rule_name.setTextColor(0xff4a4a4a);
        tv_rule_name.setText(rule_name);

        TextView tv_discount = new TextView(this);
        ll.addView(tv_discount);
        LinearLayout.LayoutParams lp_discount = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv_discount.setLayoutParams(lp_discount);
        tv_discount.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv_discount.getPaint().setTextSize(DensityUtil.dip2px(this, 13));
        tv_discount.setTextColor(0xff4a4a4a);
        int price = discount / 100;
        String str_float = ".";
        int price_float = discount % 100;
        if (price_float < 10) {
            str_float += "0" + price_float;
        } else {
            str_float += price_float;
        }
        // The discount is shown negated, e.g. 400 as -¥4.00.
        tv_discount.setText("-\uffe5" + price + str_float);
    }
}
