/*
 * Runs the shopping cart screen. It loads the cart rows from ShoppingCartHelper into one shared
 * list that the adapter displays. It lets the user select rows, toggle edit mode, delete selected
 * rows or send them to settlement. All prices are integers in hundredths. set_footer recomputes
 * the selection count, item count, shipping, rule discount and payable total from the list on each
 * change. The is_edit flag decides whether the bottom button deletes or settles, and whether
 * invalid goods may be selected.
 */
package com.lantelor.toylite.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.toylite.AppConfig;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.adapter.ShoppingCartAdapter;
import com.lantelor.toylite.helper.GetRuleHelper;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.model.Rule;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.model.Spec;
import com.lantelor.toylite.ui.UIHelper;
import com.lantelor.toylite.ui.activity.base.BaseActivity;
import com.lantelor.toylite.ui.dialog.DeleteShopCartGoodsDlg;
import com.lantelor.toylite.umeng.UMengStatistics;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.LogUtil;
import com.lantelor.toylite.utils.SystemStatusManager;
import com.lantelor.toylite.utils.UserConfigDat;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title, tv_operator;

	private ListView lstv;
	public List<ShoppingCart> shoppingCartList = new ArrayList<ShoppingCart>();
	public ShoppingCartAdapter adapter;

	// 底部布局开始
	private LinearLayout ll_footer;
	private ImageView iv_all_select;
	private LinearLayout ll_total;
	private TextView tv_total;
	private TextView btn_complete;
	private TextView tv_sel_all;
	private boolean is_edit = false;
	/**
	 * Number of rows counted as selected by the last set_footer. In non-edit mode it also counts
	 * unselected invalid rows, so it can equal the list size once every valid row is selected.
	 */
	private int sel_count = 0;
	private int sel_goods_amount = 0;// 需要购买的商品数量
	private int total_price = 0;// 需要支付的总价格
	private int max_express_cost = 0;// 商品总共需要的最大运费
	// 底部布局结束

	private List<Long> sel_ids = new ArrayList<Long>();// 需要删除的商品id
	private List<Integer> sel_spec_num = new ArrayList<Integer>();// 需要删除的商品id对应的规格

	private int rule_discount = 0;// 满减优惠

	public ShoppingCartHelper shoppingCartHelper;

	@Override
	protected void initLayout() {
        SystemStatusManager.setTranslucentStatus(this,R.color.c_status_color);
		setContentView(R.layout.activity_shopping_cart);
	}

	@Override
	protected void initVariables() {
		// The screen opens by clearing the cart red-dot flag for the current uid.
		// UserConfigDat.newInstance binds the store to that uid before getInstance is used, and
		// save persists the change.
		shoppingCartHelper = new ShoppingCartHelper();
		shoppingCartList = shoppingCartHelper.get_list();
		LogUtil.record(Constants.TAG, "list:" + shoppingCartList.toString());

		UserConfigDat
				.newInstance(ConfigDat.getInstance().getUid());
		UserConfigDat.getInstance().set_red(
				"is_shopping_cart_red", 0);
		UserConfigDat.getInstance().save();
		UMengStatistics.onEvent(ShoppingCartActivity.this, "shopping_car_click");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_operator = (TextView) findViewById(R.id.tv_operator);

		lstv = (ListView) findViewById(R.id.lstv);

		ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
		iv_all_select = (ImageView) findViewById(R.id.iv_all_select);
		ll_total = (LinearLayout) findViewById(R.id.ll_total);
		tv_total = (TextView) findViewById(R.id.tv_total);
		btn_complete = (TextView) findViewById(R.id.btn_complete);
		tv_sel_all = (TextView) findViewById(R.id.tv_sel_all);

		iv_no_data = (ImageView) findViewById(R.id.iv_no_data);

		// footer
		tv_total.getPaint().setFakeBoldText(true);

		iv_no_data.setVisibility(View.GONE);

		iv_back.setOnClickListener(this);
		tv_operator.setOnClickListener(this);
		iv_all_select.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		tv_sel_all.setOnClickListener(this);

		// The adapter receives shoppingCartList itself, which is why every reload later clears and
		// refills this same list instead of assigning a new one.
		adapter = new ShoppingCartAdapter(this, ShoppingCartActivity.this,
				null, shoppingCartList);
		adapter.setIs_edit(is_edit);
		lstv.setAdapter(adapter);

		is_show_no_data_view();
		set_operator();
		set_footer();

	}

	@Override
	protected void loadData() {
		new PromoCodeHelper(this).list_coupon(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh_list();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The static refresh flag is raised whenever this screen is paused or destroyed. It is
		// never cleared in this class.
		AppConfig.is_refresh_shopping_cart = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppConfig.is_refresh_shopping_cart = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_operator:
			edit();
			break;
		case R.id.iv_all_select:
		case R.id.tv_sel_all:
			all_select();
			break;
		case R.id.btn_complete:
			complete_or_delete();
			break;
		}
	}

	/**
	 * 结算或删除
	 */
	private void complete_or_delete() {
		if (is_edit) {// 删除
			delete_goods_tips();
		} else {// 结算
			settlement();
		}

	}

	/**
	 * 结算
	 */
	private void settlement() {
		// Turns each selected row into a Goods, copying price, shipping, virtual id and benefit
		// from the Spec whose number matches the row's spec_num. If several specs match, the last
		// one wins. Nothing is opened when no row is selected.
		ArrayList<Goods> goodsList = new ArrayList<Goods>();
		for (ShoppingCart shoppingCart : shoppingCartList) {
			if (shoppingCart.is_sel()) {
				Goods goods = new Goods();
				goods.setId(shoppingCart.getId());
				goods.setName(shoppingCart.getName());
				int spec_num = shoppingCart.getSpec_num();
				Spec spec = null;
				for (Spec s : shoppingCart.getSpecs()) {
					if (spec_num == s.getSpec()) {
						spec = s;
					}
				}
				goods.setSpec(spec.getSpec());
				goods.setSpec_name(spec.getName());
				goods.setPrice(spec.getPrice());
				goods.setPrice_now(spec.getPrice_now());
				goods.setExpress_cost(spec.getExpress_cost());
				goods.setAmount(shoppingCart.getAmount());
				goods.setVirtual_id(spec.getVirtual_id());
				goods.setBenefit(spec.getBenefit());
				goodsList.add(goods);
			}
		}

		if (goodsList.size() != 0) {
			Bundle data = new Bundle();
			// The list is passed to SettlementActivity under the key "goods", so the receiver must
			// read that same key.
			data.putParcelableArrayList("goods", goodsList);
			UIHelper.jump(ShoppingCartActivity.this, SettlementActivity.class,
					data);
		}

	}

	DeleteShopCartGoodsDlg deleteShopCartGoodsDlg = null;

	/**
	 * 删除商品
	 */
	private void delete_goods_tips() {
		// sel_ids and sel_spec_num are parallel lists: index i in both describes one selected row.
		// They are rebuilt here and kept until delete_goods consumes them, so the dialog deletes
		// exactly what was selected when it opened.
		sel_ids.clear();
		sel_spec_num.clear();
		for (ShoppingCart shoppingCart : shoppingCartList) {
			if (shoppingCart.is_sel()) {
				sel_ids.add(shoppingCart.getId());
				sel_spec_num.add(shoppingCart.getSpec_num());
			}
		}

		if (sel_ids.size() != 0) {
			// The dialog is built lazily and then reused. It receives this activity, and
			// delete_goods is public so it can be called from outside.
			if (deleteShopCartGoodsDlg == null) {
				deleteShopCartGoodsDlg = new DeleteShopCartGoodsDlg(
						ShoppingCartActivity.this,
						ShoppingCartActivity.this, null);
			}
			deleteShopCartGoodsDlg.show();
		}
	}

	/**
	 * 确认删除商品
	 */
	public void delete_goods() {
		shoppingCartHelper.delete_shopping_cart(sel_ids, sel_spec_num);
		refresh_list();
	}

	/**
	 * 从数据库刷新已适配的购物车
	 */
	public void refresh_list() {
		// Reloads from the helper, refills the shared list in place and notifies the adapter. It
		// then recomputes the footer and the empty-state image, because totals and emptiness may
		// both have changed.
		List<ShoppingCart> list = shoppingCartHelper.get_list();
		shoppingCartList.clear();
		shoppingCartList.addAll(list);
		LogUtil.record(Constants.TAG,
				"shoppingCartList size:" + shoppingCartList.size());
		adapter.notifyDataSetChanged();
		set_footer();
		is_show_no_data_view();
	}

	/**
	 * 全选
	 */
	private void all_select() {
		// Works as a toggle based on sel_count from the previous set_footer. If every row already
		// counts as selected, all rows are deselected. Otherwise all rows are selected, except
		// that outside edit mode invalid rows are forced off.
		int size = shoppingCartList.size();
		for (ShoppingCart shoppingCart : shoppingCartList) {
			if (sel_count == size) {
				shoppingCart.setIs_sel(false);
			} else {
				// 不是编辑模式且商品已失效时，不允许选择该物品
				if (!is_edit && shoppingCart.getIs_invalid() != 0) {
					shoppingCart.setIs_sel(false);
					continue;
				}
				shoppingCart.setIs_sel(true);
			}
		}

		adapter.setIs_edit(is_edit);
		adapter.notifyDataSetChanged();
		set_footer();
	}

	/**
	 * 编辑
	 */
	private void edit() {
		if (is_edit) {
			is_edit = false;
		} else {
			is_edit = true;
		}

		// set_operator runs before set_footer: leaving edit mode clears every selection first, so
		// the footer totals start from zero.
		set_operator();
		adapter.setIs_edit(is_edit);
		adapter.notifyDataSetChanged();
		set_footer();
	}

	/**
	 * 设置 编辑和完成
	 */
	private void set_operator() {
		if (is_edit) {
			tv_operator.setText("完成");
		} else {
			tv_operator.setText("编辑");
			for (ShoppingCart cart : shoppingCartList) {
				cart.setIs_sel(false);
			}
		}
	}

	/**
	 * 设置底部信息
	 */
	public void set_footer() {
		// Totals are computed before the widgets are updated, because the icon, button and text
		// all read sel_count, total_price and sel_goods_amount.
		get_sel_count_and_price();

		// The sel_count != 0 guard keeps an empty cart from showing the all-selected icon, since 0
		// == size there.
		if (sel_count != 0 && sel_count == shoppingCartList.size()) {
			iv_all_select.setBackgroundResource(R.drawable.shopcart_select);
		} else {
			iv_all_select.setBackgroundResource(R.drawable.shopcart_unselect);
		}

		// btn_complete背景
		if (total_price > 0) {
			btn_complete.setBackgroundResource(R.drawable.round_fd6363);
		} else {
			btn_complete.setBackgroundResource(R.drawable.round_ffc7cd);
		}

		if (is_edit) {
			btn_complete.setText("删除");
			ll_total.setVisibility(View.GONE);
		} else {
			if (total_price == 0) {
				ll_total.setVisibility(View.GONE);
				btn_complete.setText("结算");
			} else {
				ll_total.setVisibility(View.VISIBLE);
				btn_complete.setText("结算" + "(" + sel_goods_amount + ")");
			}
		}

		set_total();
	}

	/**
	 * 获取已选中商品数量和总支付金额
	 */
	private void get_sel_count_and_price() {
		// Every accumulator is reset on each call, so the totals come only from the current
		// selection. Only the highest express_cost among the selected specs is charged, once.
		sel_count = 0;
		sel_goods_amount = 0;
		total_price = 0;
		max_express_cost = 0;
		rule_discount = 0;
		for (ShoppingCart shoppingCart : shoppingCartList) {

			if (shoppingCart.is_sel()) {

				sel_goods_amount += shoppingCart.getAmount();
				sel_count++;

				int spec_num = shoppingCart.getSpec_num();
				Spec spec = null;
				for (Spec s : shoppingCart.getSpecs()) {
					if (spec_num == s.getSpec()) {
						spec = s;
					}
				}

				if (spec.getExpress_cost() > max_express_cost) {
					max_express_cost = spec.getExpress_cost();
				}

				total_price += spec.getPrice_now() * shoppingCart.getAmount();

				check_rule((int) shoppingCart.getId(), spec.getSpec(),
						spec.getPrice_now(), shoppingCart.getAmount());// 满减优惠
			} else {
				if (!is_edit) {
					// Outside edit mode an unselected invalid row still adds to sel_count. It
					// cannot be selected there, so this lets a full selection of the valid rows
					// reach the list size.
					if (1 == shoppingCart.getIs_invalid()) {
						sel_count++;
					}
				}
			}
		}

		// 满199包邮，否则按最贵的收取费用 express_cost
		if (total_price < 19900) {
			total_price += max_express_cost;
		}

		total_price -= rule_discount;
	}

	/**
	 * 满减优惠
	 */
	private void check_rule(int goods_id, int spec, int price, int num) {
		// Rules are looked up in GetRuleHelper.map_rule under the key "goodsId#spec". Example:
		// rule num 2 with discount_value 10, price 5000 and quantity 5 gives (5/2) * (10*5000/100)
		// = 2 * 500 = 1000. Integer division drops any remainder at both steps.
		String key = goods_id + "#" + spec;
		Rule rule = GetRuleHelper.map_rule.get(key);
		if (rule != null) {
			if (rule.getNum() <= num) {
				int discount = (num / rule.getNum())
						* (rule.getDiscount_value() * price / 100);
				rule_discount += discount;
			}
		}
	}

	/**
	 * 设置句底部总支付金额
	 */
	private void set_total() {
		// Splits hundredths into a whole part and a two-digit fraction. Example: 12305 gives 123
		// and 5, padded to ".05", so the text is ￥123.05.
		int total_price_i = total_price / 100;
		int total_price_f = total_price % 100;
		String str_f = "";
		if (total_price_f < 10) {
			str_f = ".0" + total_price_f;
		} else {
			str_f = "." + total_price_f;
		}

		tv_total.setText("￥" + total_price_i + str_f);
	}

	/**
	 * Writes the row's new amount and spec to storage, keyed by the row id and its old spec_num,
	 * then reloads the list in place. It also leaves edit mode, which set_operator uses to clear
	 * all selections before the footer is recomputed.
	 */
	public void confirm_update(ShoppingCart shoppingCart, int sel_spec_num) {
		shoppingCartHelper.update_shopping_cart(shoppingCart.getId(),
				shoppingCart.getSpec_num(), shoppingCart.getAmount(),
				sel_spec_num);

		shoppingCartList.clear();
		List<ShoppingCart> list = shoppingCartHelper.get_list();
		shoppingCartList.addAll(list);

		is_edit = false;

		adapter.setIs_edit(is_edit);
		adapter.notifyDataSetChanged();
		set_operator();
		set_footer();
		is_show_no_data_view();
	}

	private ImageView iv_no_data;

	private void is_show_no_data_view() {
		// The null check covers the list only; the image is shown whenever there are no rows to
		// display.
		if (shoppingCartList == null || shoppingCartList.isEmpty()) {
			iv_no_data.setVisibility(View.VISIBLE);
		} else {
			iv_no_data.setVisibility(View.GONE);
		}
	}
}
