/*
 * Drives the cart, checkout, payment and order screens end to end under Robolectric, with the test
 * server from AppTest holding users, coupons and orders. Each test signs in its own user, then
 * sets up state through the goods page's JS bridge, the server's areas or the user's cart file. It
 * builds the activities in the order the app would start them: started() catches each start, and
 * receiveResult feeds results back. The helpers keep no state of their own. waitFor holds a test
 * until asynchronous work has landed, so the checks after it see settled views.
 */
package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.vg.list.CustomListView;
import com.lantelor.stub.server.CouponApi;
import com.lantelor.stub.server.OrderApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.Constants;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.CheckOffSellGoodsHelper;
import com.lantelor.toylite.helper.GetRuleHelper;
import com.lantelor.toylite.model.Goods;
import com.lantelor.toylite.ui.activity.CreateOrderActivity;
import com.lantelor.toylite.ui.activity.EditAddressActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.LogisticsActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.ui.activity.MyOrderActivity;
import com.lantelor.toylite.ui.activity.MyOrderDetailActivity;
import com.lantelor.toylite.ui.activity.OrderPayokActivity;
import com.lantelor.toylite.ui.activity.PromoCodeActivity;
import com.lantelor.toylite.ui.activity.SettlementActivity;
import com.lantelor.toylite.ui.activity.ShoppingCartActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.TempDatUtil;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.wxapi.WXPayEntryActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, checkout, payment and orders. */
@Config(shadows = MallWebTest.PageShadow.class) // the goods page keeps its address while the app runs scripts in it
public class CartOrderTest extends AppTest {

	/** The goods page (MallWebActivity) of that goods, with its JS bridge sending a message as the H5 page does. */
	private static void goodsPage(int goods, String message) throws Exception {
		// Type 4 carries the goods id as a string in "data". Building the page with setup() runs
		// its full start, so the bridge named "android" is in place before it is looked up.
		Intent page = new Intent().putExtra("type", 4).putExtra("data", String.valueOf(goods));
		MallWebActivity web = Robolectric.buildActivity(MallWebActivity.class, page).setup().get();
		Object js = shadowOf(MallWebTest.systemWebView(web)).getJavascriptInterface("android");
		// msgFromHtml is found by reflection, and setAccessible lets the call through even if the
		// bridge class is not public.
		Method m = js.getClass().getMethod("msgFromHtml", String.class);
		m.setAccessible(true);
		m.invoke(js, message);
	}

	/** "Add to cart" on the goods page (JS com 10). */
	private static void addFromGoodsPage(int goods, int spec, int count) throws Exception {
		// Clears earlier toasts so that the wait below cannot match a toast left by a previous
		// add.
		ShadowToast.reset();
		// The arg is a JSON string nested inside the outer JSON, hence the double escaping. For
		// goods 11, spec 1 and count 2, the inner text reads
		// {"goods_id":"11","spec_id":"1","count":"2"}.
		goodsPage(goods, "{\"com\":\"10\",\"arg\":\"{\\\"goods_id\\\":\\\"" + goods + "\\\",\\\"spec_id\\\":\\\"" + spec
				+ "\\\",\\\"count\\\":\\\"" + count + "\\\"}\"}");
		// Returns only once the app's confirmation toast appears.
		waitFor(() -> "商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The user's cart file. */
	private static String cartFile(int uid) throws Exception {
		// Reads the per-user cache file under the SD path as UTF-8. Callers search it with
		// contains, so they depend on its exact JSON spelling.
		return new String(Files.readAllBytes(Paths.get(SDCardUtil.SD_PATH + "/toylite/temp/cache_uid_" + uid + ".dat")), "UTF-8");
	}

	/** The message of the dialog shown last (DialogHelp's confirm dialogs). */
	private static String dialogMessage() {
		// Throws NullPointerException if no dialog has been shown yet, since getLatestDialog then
		// gives null.
		TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return m.getText().toString();
	}

	/** Fills in and saves the address screen the app opened. */
	private static void addAddress(Intent edit) {
		// setup() inflates the form, so the fields below exist before they are filled.
		EditAddressActivity a = Robolectric.buildActivity(EditAddressActivity.class, edit).setup().get();
		((EditText) a.findViewById(R.id.name)).setText("王小明");
		((EditText) a.findViewById(R.id.phone)).setText("13900000000");
		((TextView) a.findViewById(R.id.address0)).setText("北京 北京 朝阳区");
		((EditText) a.findViewById(R.id.address1)).setText("望京街1号");
		// The header button saves the address, and the screen finishes once the save goes through.
		// Waiting on isFinishing therefore holds the test until the address is stored.
		a.findViewById(R.id.headerBup).performClick();
		waitFor(a::isFinishing);
	}

	/** The next screen of that class the app starts (waiting for it; other screens started before it are passed over). */
	private static Intent started(Class<?> screen) {
		// A one-element array lets the lambda hand back the match, because captured locals must be
		// effectively final.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Drains the application's queue of started activities. Intents of other classes are
			// consumed here, so a later started() for one of them would not find it.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (screen.getName().equals(i.getComponent().getClassName())) return (found[0] = i) != null;
			// Returning false keeps waitFor polling; the assignment above yields true once a
			// matching intent is stored.
			return false;
		});
		return found[0];
	}

	/** Hands the Ping++ payment the activity opens to the Ping++ stand-in and brings its answer back. */
	private static void answerPingpp(Activity activity) {
		Intent pay = started(PaymentActivity.class);
		// Builds the payment screen from the very intent that was started. Its result code and
		// intent then go to the caller's onActivityResult, as a real return would.
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		shadowOf(activity).receiveResult(pay, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void cartSelectsCountsChangesSpecAndDeletes() throws Exception {
		int uid = signIn("13800000081", "pw1234");
		addFromGoodsPage(11, 1, 2);
		addFromGoodsPage(14, 1, 1);
		// Waits until the rule for the first goods has arrived, so the cart can apply its discount
		// when it prices.
		GetRuleHelper.get_rule(); // as the parent home does on start
		waitFor(() -> GetRuleHelper.map_rule.containsKey("11#1"));
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, new Intent()).setup().get();
		statusBarInset(cart);
		// Runs the posted main-thread work so that the inset and layout are final before the
		// header position is measured.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DensityUtil.getStatuBarHeight(cart), headerTop(cart.getWindow().getDecorView())); // whole below the tint
		ListView lstv = cart.findViewById(R.id.lstv);
		// Lays out the rows so that getChildAt returns real views; before this the list has no
		// children.
		shadowOf(lstv).populateItems();
		assertEquals(2, lstv.getAdapter().getCount());
		View row = lstv.getChildAt(0);
		// Selecting the first row makes it count toward the footer total checked next.
		row.findViewById(R.id.iv_sel).performClick();
		TextView total = cart.findViewById(R.id.tv_total);
		assertEquals("￥198.10", total.getText().toString()); // 2 x 99.00 + 10.00 postage - 9.90 (rule: 10 % off per 2)
		row.findViewById(R.id.tv_amount_add).performClick();
		assertEquals("￥287.10", total.getText().toString()); // 3 x 99.00, free postage from 199, rule once
		// The checkout button counts pieces, not rows: one row with amount 3 shows 3.
		assertEquals("结算(3)", ((TextView) cart.findViewById(R.id.btn_complete)).getText().toString());

		// Opens the spec dialog for this row. Child 1 of its list is the second spec, which the
		// saved file records as spec_num 2.
		row.findViewById(R.id.ll_spec).performClick();
		Dialog spec = ShadowDialog.getLatestDialog();
		((CustomListView) spec.findViewById(R.id.lstv)).getChildAt(1).performClick();
		spec.findViewById(R.id.btn_confirm).performClick();
		assertEquals("72块装", ((TextView) row.findViewById(R.id.tv_spec)).getText().toString());
		assertEquals("￥504.00", total.getText().toString()); // the footer follows the spec: 3 x 168.00
		// The spec change is written to the user's cart file at once, together with the current
		// amount.
		assertTrue(cartFile(uid).contains("\"amount\":3,\"spec_num\":2"));

		// After tv_operator, the same complete button deletes the selected rows once the dialog is
		// confirmed, instead of going to checkout.
		cart.findViewById(R.id.tv_operator).performClick();
		cart.findViewById(R.id.btn_complete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_appeal_submit).performClick();
		assertEquals(1, lstv.getAdapter().getCount());
		assertTrue(!cartFile(uid).contains("\"id\":11")); // the selected row is gone
	}

	/** An unused coupon of the user, as the stand-in keeps it. */
	private static Map<String, Object> coupon(String id, int discount) {
		// Map.of rejects null values, so order_id is put separately after copying into a HashMap.
		// Discounts are in cents: 500 is shown as 5.00. The dates span the whole test run.
		Map<String, Object> c = new HashMap<>(Map.of("coupon_id", id, "beginTime", "2020-01-01", "endTime", "2099-12-31", "require_fee", 0, "discount_fee", discount));
		c.put("order_id", null);
		return c;
	}

	@Test
	public void checkoutFromCartNeedsAnAddressTakesAChosenCouponAndStaysUnpaid() throws Exception {
		int uid = signIn("13800000082", "pw1234");
		List<Map<String, Object>> coupons = server.area(CouponApi.class).coupons(uid);
		// Two coupons let the test check that the larger one is picked first and that a choice
		// replaces it.
		coupons.add(coupon("C5", 500));
		coupons.add(coupon("C8", 800));
		addFromGoodsPage(14, 2, 1);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, new Intent()).setup().get();
		// Waits until the coupon cache for this user holds C8, so that checkout sees both coupons.
		waitFor(() -> TempDatUtil.getInstance().get("list_coupon_" + uid).contains("C8"));
		cart.findViewById(R.id.iv_all_select).performClick();
		cart.findViewById(R.id.btn_complete).performClick();
		// The cart's complete button starts the settlement screen; the test builds it from that
		// same intent.
		ActivityController<SettlementActivity> c = Robolectric.buildActivity(SettlementActivity.class, started(SettlementActivity.class)).setup();
		SettlementActivity s = c.get();
		TextView discount = s.findViewById(R.id.tv_discount);
		// Of C5 and C8, the 800-cent coupon is applied first.
		assertEquals("立减￥8.00元", discount.getText().toString());
		s.findViewById(R.id.pay).performClick();
		// Without an address, pay stops at this toast and no order is created.
		assertEquals("请填写收货地址！", ShadowToast.getTextOfLatestToast());

		s.findViewById(R.id.tv_add_address).performClick();
		addAddress(started(EditAddressActivity.class));
		// Pausing and resuming the settlement screen makes it reload the address saved on the
		// other screen.
		c.pause().resume();
		assertEquals("王小明", ((TextView) s.findViewById(R.id.tv_receiver_name)).getText().toString());

		discount.performClick();
		Intent choose = started(PromoCodeActivity.class);
		PromoCodeActivity p = Robolectric.buildActivity(PromoCodeActivity.class, choose).setup().get();
		ListView list = p.findViewById(R.id.list_view);
		// The coupon list loads asynchronously; the test waits until both rows are on screen.
		waitFor(() -> list.getChildCount() >= 2);
		// Row 0 is C5, as the discount asserted below shows.
		list.performItemClick(list.getChildAt(0), 0, 0);
		p.findViewById(R.id.back).performClick();
		// The chosen coupon reaches settlement only through this result; without it the discount
		// would stay at 8.00.
		shadowOf(s).receiveResult(choose, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("立减￥5.00元", discount.getText().toString());
		assertEquals("￥32.00", ((TextView) s.findViewById(R.id.tv_actually_paid)).getText().toString()); // 29.00 + 8.00 postage - 5.00

		s.findViewById(R.id.pay).performClick();
		// The payment screen built here returns a non-success result, so the app shows the failure
		// dialog.
		answerPingpp(s);
		assertEquals("支付失败", dialogMessage());
		Map<String, Object> order = server.area(OrderApi.class).ordersOf(uid).get(0);
		// status2 0 marks an unpaid order. final_fee is in cents: 3200 is the 32.00 shown above.
		assertEquals(0, order.get("status2"));
		assertEquals("C5", order.get("coupon"));
		assertEquals(3200, order.get("final_fee"));
		assertEquals("王小明", order.get("express_name"));
	}

	/** Logs the user in again as a new start of the app would (the login refreshes balance, coupons and the cart check). */
	private static void logInAgain(String phone, String password) throws Exception {
		// restartApp runs before the login, so the login does its start-time refreshes as on a
		// fresh launch.
		restartApp();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		((EditText) login.get().findViewById(R.id.et_username)).setText(phone);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		login.get().findViewById(R.id.ll_login).performClick();
		// A positive uid means the login has completed and stored the user.
		waitFor(() -> ConfigDat.getInstance().getUid() > 0);
		// Tears the login screen down so it does not linger into the test.
		login.pause().stop().destroy();
	}

	@Test
	public void buyNowPaidWholeByVipBalanceShowsThePaidOrder() throws Exception {
		int uid = signIn("13800000083", "pw1234");
		// The balance is in cents: 50000 is 500.00. The app sees it only after logging in again.
		server.user(uid).setVmoney(50000);
		logInAgain("13800000083", "pw1234");
		waitFor(() -> UserConfigDat.getInstance().get_vmoney() == 50000);
		// The goods page message below is sent for goods 13, and the static is set to match.
		Constants.GOODS_ID = "13";
		// In com 6, arg2 is 2, matching the 2 x 39.00 in the consume line below.
		goodsPage(13, "{\"com\":\"6\",\"arg1\":\"1\",\"arg2\":\"2\"}");
		ActivityController<SettlementActivity> c = Robolectric.buildActivity(SettlementActivity.class, started(SettlementActivity.class)).setup();
		SettlementActivity s = c.get();
		TextView paid = s.findViewById(R.id.tv_actually_paid);
		TextView consume = s.findViewById(R.id.tv_vipcard_consume);
		waitFor(() -> consume.getText().toString().equals("-￥86.00")); // 2 x 39.00 + 8.00
		// When the balance covers the whole sum, nothing is left to pay.
		assertEquals("￥0.00", paid.getText().toString());
		s.findViewById(R.id.tv_add_address).performClick();
		addAddress(started(EditAddressActivity.class));
		c.pause().resume();
		s.findViewById(R.id.pay).performClick();
		// A payment made entirely from the balance goes straight to the order detail, with no
		// Ping++ screen.
		MyOrderDetailActivity d = Robolectric.buildActivity(MyOrderDetailActivity.class, started(MyOrderDetailActivity.class)).setup().get();
		TextView status = d.findViewById(R.id.tv_status);
		waitFor(() -> status.getText().toString().equals("已付款"));
		// Waits for the dialog with a coupon-receive view that follows the paid order.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_receive_coupon) != null);
		assertEquals(1, server.area(OrderApi.class).ordersOf(uid).get(0).get("status2"));
		// 8600 cents, the 86.00 consumed above, leave the balance.
		assertEquals(50000 - 8600, server.user(uid).vmoney());
		assertEquals(1, server.area(CouponApi.class).coupons(uid).size()); // the coupon given after a paid order
	}

	@Test
	public void olderSingleGoodsOrderByWeChatStaysUnpaid() throws Exception {
		int uid = signIn("13800000084", "pw1234");
		// CreateOrderActivity is built with an empty intent, so the goods and index are set
		// through these statics first.
		Constants.GOODS_ID = "12";
		Constants.GOODS_INDEX = "1";
		ActivityController<CreateOrderActivity> c = Robolectric.buildActivity(CreateOrderActivity.class, new Intent()).setup();
		CreateOrderActivity o = c.get();
		TextView total = o.findViewById(R.id.totalCost);
		// The total appears once the goods have loaded.
		waitFor(() -> total.getText().toString().equals("￥129.00"));
		o.findViewById(R.id.addAddress).performClick();
		addAddress(started(EditAddressActivity.class));
		c.pause().resume();
		o.findViewById(R.id.pay).performClick();
		// Building the WeChat entry screen from the started intent delivers a failed result, which
		// shows the failure dialog.
		Robolectric.buildActivity(WXPayEntryActivity.class, started(WXPayEntryActivity.class)).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
		assertEquals("支付失败", dialogMessage());
		Map<String, Object> order = server.area(OrderApi.class).ordersOf(uid).get(0);
		assertEquals(12, order.get("goods_id"));
		assertEquals(0, order.get("status2"));
	}

	/** Buys one piece of the goods now (the intent the goods page's "buy now" sends), paying by WeChat, and leaves the Ping++ screen unanswered. Returns the pay id. */
	private static String unpaidOrder(int uid, int goods) {
		// The goods id is put as a long, because getLongExtra returns its default for an int
		// extra.
		return unpaidOrder(uid, new Intent().putExtra("type", 1).putExtra("goods_id", (long) goods).putExtra("goods_index", 1).putExtra("goods_num", 1));
	}

	/** Pays for what the checkout intent holds as {@link #unpaidOrder(int, int)} does. */
	private static String unpaidOrder(int uid, Intent checkout) {
		ActivityController<SettlementActivity> c = Robolectric.buildActivity(SettlementActivity.class, checkout).setup();
		// An address saved by an earlier order of the same user is shown already; the form is
		// filled only when the address block is hidden.
		if (c.get().findViewById(R.id.ll_address_info).getVisibility() != View.VISIBLE) {
			c.get().findViewById(R.id.tv_add_address).performClick();
			addAddress(started(EditAddressActivity.class));
			c.pause().resume();
		}
		// Waits until the price is computed, so that pay submits a priced order.
		waitFor(() -> ((TextView) c.get().findViewById(R.id.tv_actually_paid)).getText().length() > 0);
		c.get().findViewById(R.id.pay).performClick();
		// The Ping++ screen is consumed from the start queue but never built, so no result comes
		// back and the order stays unpaid.
		started(PaymentActivity.class);
		// Returns the payment id of the first order the server lists for this user.
		return (String) server.area(OrderApi.class).ordersOf(uid).get(0).get("payment_id");
	}

	private static MyOrderDetailActivity orderDetail(Intent intent) {
		MyOrderDetailActivity d = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
		// The order id text fills once the detail has loaded, so callers may read it at once.
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_order_id)).getText().length() > 0);
		return d;
	}

	@Test
	public void orderListRefreshesAndAnOrderIsPaidAgain() throws Exception {
		int uid = signIn("13800000085", "pw1234");
		String first = unpaidOrder(uid, 13);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
		ListView lstv = orders.findViewById(R.id.lstv);
		waitFor(() -> lstv.getAdapter().getCount() == 3); // header, the order, footer
		// The unpaid-order tip is visible while an unpaid order exists.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_nopay_tips).getVisibility());
		unpaidOrder(uid, 14);
		// The second order is made after the list has loaded, so only a pull-to-refresh can make
		// it appear.
		MallTest.pull(orders.findViewById(R.id.swipe_refresh));
		waitFor(() -> lstv.getAdapter().getCount() == 4);

		shadowOf(lstv).populateItems();
		lstv.getChildAt(2).findViewById(R.id.ll).performClick(); // the older order
		// The detail should show the payment id that the first unpaidOrder call returned.
		MyOrderDetailActivity d = orderDetail(started(MyOrderDetailActivity.class));
		assertEquals(first, ((TextView) d.findViewById(R.id.tv_order_id)).getText().toString());
		TextView status = d.findViewById(R.id.tv_status);
		assertEquals("未支付", status.getText().toString());
		// Picks another pay channel before retrying, so the failed retry does not change the
		// order's state.
		d.findViewById(R.id.zfbSel).performClick();
		d.findViewById(R.id.tv_pay).performClick();
		answerPingpp(d);
		assertEquals("支付失败", dialogMessage());
		// status2 is still 0 after the failed try.
		assertEquals(0, server.area(OrderApi.class).payment(first).get(0).get("status2"));

		d.findViewById(R.id.tv_pay).performClick();
		Intent pay = started(PaymentActivity.class);
		shadowOf(d).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")); // paid, by the test
		// The pay button hides once the detail knows the order is paid.
		waitFor(() -> d.findViewById(R.id.tv_pay).getVisibility() == View.GONE);
		assertEquals("已付款", status.getText().toString());
	}

	@Test
	public void cartTabEmptySettlesNothingAndOffSaleGoodsCannotBeChosen() throws Exception {
		signIn("13800000088", "pw1234");
		ShoppingCartActivity empty = Robolectric.buildActivity(ShoppingCartActivity.class, new Intent()).setup().get();
		// A new user's cart is empty, so the empty-state image is shown.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.iv_no_data).getVisibility());
		empty.findViewById(R.id.iv_all_select).performClick();
		empty.findViewById(R.id.btn_complete).performClick();
		// With nothing selected, the complete button starts no screen.
		assertNull(shadowOf(empty).getNextStartedActivity());

		addFromGoodsPage(20, 1, 1); // taken off sale
		addFromGoodsPage(12, 1, 1);
		// The off-sale check runs during login, so logging in again marks goods 20.
		logInAgain("13800000088", "pw1234"); // the login checks the cart's goods
		waitFor(() -> CheckOffSellGoodsHelper.off_sell_goods.containsKey("20"));
		MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		// Tab 3 holds the cart fragment, whose list is read below.
		home.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The cart lives in a fragment, so its views are found through the fragment tagged with
		// the current tab.
		View tab = home.getSupportFragmentManager().findFragmentByTag(home.mTabHost.getCurrentTabTag()).getView();
		ListView lstv = tab.findViewById(R.id.lstv);
		shadowOf(lstv).populateItems();
		assertEquals(2, lstv.getAdapter().getCount());
		View offSale = lstv.getChildAt(0);
		assertEquals(View.VISIBLE, offSale.findViewById(R.id.ll_invalid).getVisibility());
		// Tapping the select mark of an invalid row opens a dialog instead of selecting it.
		offSale.findViewById(R.id.iv_sel).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // DlgInvalidGoods
		tab.findViewById(R.id.iv_all_select).performClick();
		// Select-all skips the off-sale row, so the total is only that of goods 12.
		assertEquals("￥129.00", ((TextView) tab.findViewById(R.id.tv_total)).getText().toString()); // goods 12 only
		tab.findViewById(R.id.btn_complete).performClick();
		// Only the valid goods travel to checkout in the "goods" list.
		List<Goods> goods = started(SettlementActivity.class).getExtras().getParcelableArrayList("goods");
		assertEquals(1, goods.size());
		assertEquals(12, goods.get(0).getId());
	}

	@Test
	public void orderDetailAppealsDeletesAndContactsTheShop() throws Exception {
		int uid = signIn("13800000086", "pw1234");
		String paid = unpaidOrder(uid, 13);
		// The server marks the order paid, so the detail shows the paid state without a payment
		// flow.
		server.area(OrderApi.class).markPaid(paid);
		ActivityController<MyOrderActivity> list = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup();
		ListView lstv = list.get().findViewById(R.id.lstv);
		waitFor(() -> lstv.getAdapter().getCount() == 3);
		shadowOf(lstv).populateItems();
		// Child 0 is the header, so child 1 is the single order.
		lstv.getChildAt(1).findViewById(R.id.ll).performClick();
		MyOrderDetailActivity d = orderDetail(started(MyOrderDetailActivity.class));
		assertEquals("已付款", ((TextView) d.findViewById(R.id.tv_status)).getText().toString());
		TextView appeal = d.findViewById(R.id.tv_appeal);
		appeal.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_appeal_submit).performClick();
		waitFor(() -> "已申诉".equals(appeal.getText().toString()));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_i_know).isShown()); // AppealCompleteDlg
		// After the appeal is confirmed, the server keeps the payment at status2 4.
		assertEquals(4, server.area(OrderApi.class).payment(paid).get(0).get("status2"));
		// Resuming the list screen reloads it, and the row then shows the appeal status.
		list.pause().resume(); // back on the list: the row shows the appeal
		shadowOf(lstv).populateItems();
		assertEquals("申诉中", ((TextView) lstv.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());
		String unpaid = unpaidOrder(uid, 14);

		// ll_fuwu opens the customer-chat screen; started() only checks that it was launched.
		d.findViewById(R.id.ll_fuwu).performClick();
		started(MQConversationActivity.class);
		d.findViewById(R.id.ll_tel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
		// The call dialog starts a dial intent, which the activity's own shadow records.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());

		// Two screens of the same unpaid order: the first deletes it, and the second then finds it
		// gone on the server.
		MyOrderDetailActivity one = orderDetail(new Intent().putExtra("pay_id", unpaid));
		MyOrderDetailActivity other = orderDetail(new Intent().putExtra("pay_id", unpaid));
		one.findViewById(R.id.tv_header_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_appeal_submit).performClick();
		waitFor(one::isFinishing);
		// A successful delete finishes the screen and shows the success toast.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.area(OrderApi.class).payment(unpaid).isEmpty());
		other.findViewById(R.id.tv_header_delete).performClick(); // the server no longer has it
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_appeal_submit).performClick();
		// Deleting again fails, because the payment no longer exists on the server.
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logisticsShowsTheParcelTimelineOfAPartlyShippedPayment() throws Exception {
		int uid = signIn("13800000087", "pw1234");
		addFromGoodsPage(13, 1, 1);
		addFromGoodsPage(14, 1, 1);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, new Intent()).setup().get();
		cart.findViewById(R.id.iv_all_select).performClick();
		cart.findViewById(R.id.btn_complete).performClick();
		// Both goods in the cart share one payment, which the list shows as two orders.
		String pay = unpaidOrder(uid, started(SettlementActivity.class));
		OrderApi api = server.area(OrderApi.class);
		api.markPaid(pay);
		// Ships the "-1" order of the payment with that carrier and returns its tracking number,
		// which the screen must show.
		String nu = api.ship(pay + "-1", "shunfeng");
		// Two tracking steps go in, which matches the two timeline rows counted below.
		api.track(nu, 2, "快件正在派送");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
		ListView lstv = orders.findViewById(R.id.lstv);
		waitFor(() -> lstv.getAdapter().getCount() == 4); // header, the two orders of the payment, footer
		shadowOf(lstv).populateItems();
		// Opens logistics from an order row's link; the started intent carries what the logistics
		// screen loads.
		lstv.getChildAt(2).findViewById(R.id.tv_logistics).performClick();
		LogisticsActivity l = Robolectric.buildActivity(LogisticsActivity.class, started(LogisticsActivity.class)).setup().get();
		// The loading view hides once the tracking data has arrived.
		waitFor(() -> l.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals("派件中", ((TextView) l.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(nu, ((TextView) l.findViewById(R.id.tv_express_number)).getText().toString());
		assertEquals("顺丰速运", ((TextView) l.findViewById(R.id.tv_express_company)).getText().toString());
		assertEquals(2, ((android.view.ViewGroup) l.findViewById(R.id.ll_add_time_status)).getChildCount());
		assertEquals("快件正在派送", ((TextView) l.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void payOkClosesTheTrackedScreensAndTheHomeShowsTheMall() throws Exception {
		signIn("13800000089", "pw1234");
		ActivityController<MainFragmentActivity> home = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup();
		home.get().setCurrentTab(3);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
		Intent buyNow = new Intent().putExtra("type", 1).putExtra("goods_id", 13L).putExtra("goods_index", 1).putExtra("goods_num", 1);
		SettlementActivity checkout = Robolectric.buildActivity(SettlementActivity.class, buyNow).setup().get();
		// Stops the home as it would be when covered, so that it is not finishing when the pay-ok
		// button runs.
		home.pause().stop();
		OrderPayokActivity ok = Robolectric.buildActivity(OrderPayokActivity.class, new Intent()).setup().get();
		ok.findViewById(R.id.payOk).performClick();
		// The pay-ok button finishes itself and the orders and checkout screens, though it holds
		// no reference to them.
		assertTrue(ok.isFinishing() && orders.isFinishing() && checkout.isFinishing());
		assertTrue(!home.get().isFinishing());
		home.restart().start().resume();
		// When the home comes back it shows tab 0, not the cart tab chosen before.
		assertEquals(0, home.get().mTabHost.getCurrentTab());
	}
}
