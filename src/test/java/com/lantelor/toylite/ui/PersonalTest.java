/*
 * Drives the personal area's screens through Robolectric against the in-process server that
 * AppTest exposes as server, checking both what each screen shows (toasts, list counts, dialogs)
 * and what the server stored for the account. Most tests sign in a fresh phone account with
 * signIn, open a screen directly or from the personal tab of MainFragmentActivity, then follow
 * each screen change with next, which builds the activity the previous one started from the intent
 * it sent. Answers from the server arrive asynchronously, so checks poll with waitFor. Clicks
 * behind the app's double-tap guard are preceded by a real sleep.
 */
package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.stub.server.AddressApi;
import com.lantelor.stub.server.CallApi;
import com.lantelor.stub.server.CouponApi;
import com.lantelor.stub.server.FeedbackApi;
import com.lantelor.stub.server.VipApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.FeedBackHelper;
import com.lantelor.toylite.model.VipCard;
import com.lantelor.toylite.ui.activity.AboutActivity;
import com.lantelor.toylite.ui.activity.AddTixingActivity;
import com.lantelor.toylite.ui.activity.AddressListActivity;
import com.lantelor.toylite.ui.activity.BindPhoneActivity;
import com.lantelor.toylite.ui.activity.EditAddressActivity;
import com.lantelor.toylite.ui.activity.FeedbackActivity;
import com.lantelor.toylite.ui.activity.InvalidCouponActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.PromoCodeActivity;
import com.lantelor.toylite.ui.activity.SettingActivity;
import com.lantelor.toylite.ui.activity.TixingActivity;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.ui.customviews.picker.DatePicker;
import com.lantelor.toylite.utils.UserConfigDat;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal area's jobs: coupons, VIP cards, addresses, gift reminders, feedback, chat and settings. */
public class PersonalTest extends AppTest {

	/** Builds the activity its caller started last (for a result or not), with the caller's intent. */
	private static <T extends Activity> T next(Activity caller, Class<T> type) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each started
		// screen can be followed only once; a second call for the same start gets the next one or
		// null.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// Failing here with the class name is clearer than building the wrong activity type from a
		// mismatched intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the whole create, start, resume and visible sequence, so the screen's views
		// are inflated and its click listeners are set before the test uses them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The parent home on its personal tab (as the chat notification opens it). */
	private static MainFragmentActivity personalTab() {
		// The type extra selects the starting tab by index; 4 is the personal tab, the last of the
		// five tabs in ParentHomeTest's order.
		return Robolectric.buildActivity(MainFragmentActivity.class, new Intent().putExtra("type", 4)).setup().get();
	}

	/** The screen the personal tab's entry of that id opens. */
	private static <T extends Activity> T fromPersonalTab(int entry, Class<T> type) {
		MainFragmentActivity main = personalTab();
		// Without the wait the click can be dropped, and next would then fail on a null intent.
		SystemClock.sleep(600); // past the double-tap guard
		main.findViewById(entry).performClick();
		return next(main, type);
	}

	/** The extras checkout (SettlementActivity) opens PromoCodeActivity with, for a result. */
	private static Intent coupons(int type, int price, String selected) {
		// sel_coupon_id names the coupon already chosen, with an empty string meaning none;
		// consumer_price is the order total the coupons' require_fee values are compared against.
		return new Intent().putExtra("consumer_price", price).putExtra("type", type).putExtra("sel_coupon_id", selected);
	}

	/**
	 * A fresh account owns no coupons, so the no-data panel shows, and then a code is tried three
	 * times: unknown, first claim, repeat claim.
	 */
	@Test
	public void promoCodeAddsACouponAndRefusesAWrongCode() {
		int uid = signIn("13800000001", "pw1234");
		PromoCodeActivity a = fromPersonalTab(R.id.rl_coupon, PromoCodeActivity.class);
		// Waiting for the loading panel to go first makes the no-data check see the server's
		// answer and not the initial layout.
		waitFor(() -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_nodata).getVisibility());

		a.findViewById(R.id.btn_add_promo_code).performClick();
		((EditText) a.findViewById(R.id.et_promo_code)).setText("NOPE");
		a.findViewById(R.id.btn_apply).performClick();
		// The refusal arrives with the server's answer, so the toast text is polled instead of
		// read at once.
		waitFor(() -> "没有该优惠券".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.btn_add_promo_code).performClick();
		((EditText) a.findViewById(R.id.et_promo_code)).setText("TOYLITE2024");
		a.findViewById(R.id.btn_apply).performClick();
		ListView list = a.findViewById(R.id.list_view);
		// The wrapped list counts a footer row too, so one claimed coupon gives 2.
		waitFor(() -> list.getAdapter().getCount() == 2); // the coupon + the footer
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// The server must hold exactly one coupon for this user after the first successful claim.
		assertEquals(1, server.area(CouponApi.class).coupons(uid).size());

		a.findViewById(R.id.btn_add_promo_code).performClick();
		((EditText) a.findViewById(R.id.et_promo_code)).setText("TOYLITE2024");
		a.findViewById(R.id.btn_apply).performClick();
		// Claiming the same code again for the same user is refused with a different toast from
		// the unknown-code case.
		waitFor(() -> "已经领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void checkoutChoosesACouponOrNoneAndInvalidOnesAreListedApart() {
		// The coupons are added straight into the server's list for this user, so the screen sees
		// all four on its first load.
		int uid = signIn("13800000002", "pw1234");
		List<Map<String, Object>> mine = server.area(CouponApi.class).coupons(uid);
		mine.add(coupon("C1", null, "2020-01-01", "2099-12-31", 5000, 800));
		mine.add(coupon("C2", null, "2020-01-01", "2021-01-01", 0, 300));
		mine.add(coupon("C3", "O9", "2020-01-01", "2099-12-31", 0, 200));
		mine.add(coupon("C4", null, "2020-01-01", "2099-12-31", 20000, 3000));
		// Built with checkout's extras instead of from the personal tab, so the screen works as a
		// chooser that returns a result.
		PromoCodeActivity a = Robolectric.buildActivity(PromoCodeActivity.class, coupons(1, 9900, "")).setup().get();
		ListView list = a.findViewById(R.id.list_view);
		// Of the four, C2's endTime has passed and C3 carries an order_id, so only C1 and C4 are
		// listed, plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 3); // C1, C4 and the footer; C2 has expired, C3 is used
		// performItemClick needs laid-out child views, which can come after the adapter's count is
		// set.
		waitFor(() -> list.getChildCount() >= 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// C4's require_fee of 20000 exceeds the 9900 price, so this click leaves C1 chosen, as the
		// result extras then show.
		list.performItemClick(list.getChildAt(1), 1, 0); // C4 needs a larger order
		a.findViewById(R.id.back).performClick();
		assertEquals(PromoCodeActivity.RESULT_CODE, shadowOf(a).getResultCode());
		assertEquals("C1", shadowOf(a).getResultIntent().getStringExtra("coupon_id"));
		// The discount handed back is C1's own discount_fee of 800.
		assertEquals(800, shadowOf(a).getResultIntent().getIntExtra("discount_fee", 0));

		PromoCodeActivity b = Robolectric.buildActivity(PromoCodeActivity.class, coupons(1, 9900, "C1")).setup().get();
		b.findViewById(R.id.btn_not_use_voucher).performClick();
		// Declining a coupon returns "-1" as the coupon id even when one was selected on entry.
		assertEquals("-1", shadowOf(b).getResultIntent().getStringExtra("coupon_id"));

		b.findViewById(R.id.tv_invalid_code).performClick();
		InvalidCouponActivity invalid = next(b, InvalidCouponActivity.class);
		// The invalid screen lists separately the coupons left out of the chooser.
		assertEquals(2, ((ListView) invalid.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	/**
	 * Builds one coupon in the shape the server keeps: a null order id marks it as unused, and
	 * require_fee is the least order total it applies to.
	 */
	private static Map<String, Object> coupon(String id, String order, String begin, String end, int require, int discount) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("coupon_id", id);
		c.put("order_id", order);
		c.put("beginTime", begin);
		c.put("endTime", end);
		c.put("require_fee", require);
		c.put("discount_fee", discount);
		return c;
	}

	/**
	 * Card amounts are in hundredths of the displayed yuan: activating the 5000 card lifts the
	 * balance from ￥200.00 to ￥250.00.
	 */
	@Test
	public void vipCardsAreBoundActivatedAndGivenAwayAndTheRulesShown() {
		int uid = signIn("13800000003", "pw1234");
		String gift = server.area(VipApi.class).issue(uid, 10000);
		String mine = server.area(VipApi.class).issue(uid, 5000);
		VipCardActivity a = fromPersonalTab(R.id.rl_vip_card, VipCardActivity.class);
		ListView list = a.findViewById(R.id.lstv);
		waitFor(() -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		// Right after issue both cards are waiting, each with its own row beside the header.
		assertEquals(3, list.getAdapter().getCount()); // header + the two waiting cards

		a.findViewById(R.id.tv_bind).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		((EditText) bind.findViewById(R.id.et_num)).setText("880001");
		((EditText) bind.findViewById(R.id.et_password)).setText("000000");
		bind.findViewById(R.id.ll_bind).performClick();
		// A wrong password keeps the dialog open, so the next attempt only changes the password
		// field of the same dialog.
		waitFor(() -> "卡号和密码错误或会员卡已经被使用".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.et_password)).setText("123456");
		bind.findViewById(R.id.ll_bind).performClick();
		// A fourth row appears once the bound card is listed, and the dialog closes on success.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isShowing());
		assertEquals("￥200.00", ((TextView) a.findViewById(R.id.tv_account_balance)).getText().toString());

		a.findViewById(R.id.tv_use_rule).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		rules.findViewById(R.id.tv_iknow).performClick();
		assertFalse(rules.isShowing());

		// waitingCard finds the row by card id, so the test does not depend on the order the
		// server lists cards in.
		waitingCard(list, mine).findViewById(R.id.tv_activation).performClick();
		waitFor(() -> "￥250.00".equals(((TextView) a.findViewById(R.id.tv_account_balance)).getText().toString()));
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());

		waitingCard(list, gift).findViewById(R.id.tv_give_to_friend).performClick();
		Dialog give = ShadowDialog.getLatestDialog();
		((EditText) give.findViewById(R.id.et_content)).setText("生日快乐");
		give.findViewById(R.id.ll_bind).performClick();
		waitFor(() -> !give.isShowing());
		// Status 4 and the blessing text are what the server records for a card given to a friend.
		assertEquals(4, server.area(VipApi.class).card(gift).get("card_status"));
		assertEquals("生日快乐", server.area(VipApi.class).card(gift).get("blessing"));
		// The given card's row leaves the list, bringing the count back to 3.
		waitFor(() -> list.getAdapter().getCount() == 3);
	}

	/** The row of that card, waiting to be activated or given. */
	private static View waitingCard(ListView list, String cardId) {
		// A one-element array lets the lambda hand the found row out, since captured locals must
		// be effectively final.
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Rows without an activation button, such as the header, give null here and are
				// skipped.
				View activate = list.getChildAt(i).findViewById(R.id.tv_activation);
				// The loop keeps the last matching row; waitFor retries the whole scan until rows
				// are rendered.
				if (activate != null && activate.getVisibility() == View.VISIBLE && cardId.equals(((VipCard) activate.getTag()).getCard_id()))
					row[0] = list.getChildAt(i);
			}
			// Returning false makes waitFor run the scan again after the list lays out more rows.
			return row[0] != null;
		});
		return row[0];
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() {
		int uid = signIn("13800000004", "pw1234");
		// The personal tab's rl_shopping_cart entry opens the address list.
		AddressListActivity list = fromPersonalTab(R.id.rl_shopping_cart, AddressListActivity.class);
		list.findViewById(R.id.txtAddBup).performClick();
		EditAddressActivity add = next(list, EditAddressActivity.class);
		((EditText) add.findViewById(R.id.name)).setText("张三");
		((EditText) add.findViewById(R.id.phone)).setText("13900000000");
		((EditText) add.findViewById(R.id.address1)).setText("长安街1号");
		add.findViewById(R.id.headerBup).performClick();
		// Name, phone and street alone are refused while the region is still empty.
		assertEquals("收货信息请填写完整！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.address0).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(android.R.string.ok));
		assertEquals("北京市 北京市 东城区", ((TextView) add.findViewById(R.id.address0)).getText().toString());
		add.findViewById(R.id.headerBup).performClick();
		waitFor(() -> add.isFinishing());
		// The server stores region and street joined by "@@" in one address field.
		assertEquals("北京市 北京市 东城区@@长安街1号", server.area(AddressApi.class).addresses(uid).get(0).get("address"));
		// Saving from the edit screen opens the address list again, which is why next follows from
		// add.
		list = next(add, AddressListActivity.class);
		list.findViewById(R.id.headerBup).performClick();
		EditAddressActivity second = next(list, EditAddressActivity.class);
		((EditText) second.findViewById(R.id.name)).setText("李四");
		((EditText) second.findViewById(R.id.phone)).setText("13900000001");
		((TextView) second.findViewById(R.id.address0)).setText("上海市 上海市 黄浦区");
		((EditText) second.findViewById(R.id.address1)).setText("南京路2号");
		second.findViewById(R.id.headerBup).performClick();
		waitFor(() -> second.isFinishing());
		List<Map<String, Object>> saved = server.area(AddressApi.class).addresses(uid);
		assertEquals(2, saved.size());
		// Adding a second address leaves the first as the default, marked by used 1.
		assertEquals(1, saved.get(0).get("used"));

		AddressListActivity rows = next(second, AddressListActivity.class);
		ListView lv = rows.findViewById(R.id.listView);
		// The rows must be laid out before a child's edit button can be found and clicked.
		waitFor(() -> lv.getChildCount() == 2);
		lv.getChildAt(1).findViewById(R.id.edit).performClick();
		EditAddressActivity edit = next(rows, EditAddressActivity.class);
		// The edit screen is filled from the second address, so its street shows.
		assertEquals("南京路2号", ((EditText) edit.findViewById(R.id.address1)).getText().toString());
		((EditText) edit.findViewById(R.id.name)).setText("李小四");
		edit.findViewById(R.id.headerBup).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("李小四", server.area(AddressApi.class).addresses(uid).get(1).get("name"));

		AddressListActivity rows2 = next(edit, AddressListActivity.class);
		ListView lv2 = rows2.findViewById(R.id.listView);
		waitFor(() -> lv2.getChildCount() == 2);
		lv2.getChildAt(1).findViewById(R.id.defaultSel).performClick();
		// Choosing a default finishes the list right away, before the server has answered.
		assertTrue(rows2.isFinishing());
		// The locally cached list is polled until its last item, the second address, ends marked
		// used 1.
		waitFor(() -> UserInfoUtil.getInstance().getDataFromXml("address_list").endsWith("\"used\":1}]}"));
		// Making the second address the default clears the flag on the first.
		assertEquals(0, server.area(AddressApi.class).addresses(uid).get(0).get("used"));

		// A fresh list without extras reloads from the server instead of reusing rows2.
		AddressListActivity rows3 = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
		ListView lv3 = rows3.findViewById(R.id.listView);
		waitFor(() -> lv3.getChildCount() == 2);
		lv3.getChildAt(1).findViewById(R.id.del).performClick();
		waitFor(() -> lv3.getAdapter().getCount() == 1);
		saved = server.area(AddressApi.class).addresses(uid);
		assertEquals(1, saved.size());
		// Deleting the default, the second address, makes the one left the default.
		assertEquals(1, saved.get(0).get("used"));
		waitFor(() -> lv3.getChildCount() == 1);
		lv3.getChildAt(0).findViewById(R.id.del).performClick();
		// Deleting the last remaining address is refused on the client, with a toast and no server
		// change.
		assertEquals("至少保留一个收货地址哦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAddressIsTakenAsTheDefaultWhenNoneIsMarkedUsed() {
		// The cached list holds one address whose used flag is 0.
		UserInfoUtil.getInstance().setDataToXml("address_list", "{\"items\":[{\"sid\":9,\"name\":\"张三\",\"used\":0}]}");
		// With no item marked used, no default is picked and an empty string comes back.
		assertEquals("", UserInfoUtil.getInstance().getDefaultAddress());
	}

	/** Clicks the view under root whose text is that text. */
	private static boolean click(View root, String text) {
		// performClick returns true only when a click listener ran, so a matching view without a
		// listener lets the search go on.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void giftRemindersAreAddedFromTomorrowOnEditedAndDeleted() {
		int uid = signIn("13800000005", "pw1234");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		// The parent home opens on the mall tab, whose bell leads to the reminder list.
		main.findViewById(R.id.iv_tixing).performClick(); // the mall home's bell
		TixingActivity list = next(main, TixingActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_tixing).getVisibility());
		list.findViewById(R.id.ll_add_tixing).performClick();
		AddTixingActivity add = next(list, AddTixingActivity.class);
		// receiveResult finds the request code by this intent, so each later result is delivered
		// to the list as this add request's.
		Intent addIntent = add.getIntent();
		((EditText) add.findViewById(R.id.et_tixing_content)).setText("妈妈生日");
		add.findViewById(R.id.tv_complete).performClick();
		// Content alone is refused while no time is set.
		assertEquals("请完善提醒内容", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.ll_tixing_time).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		DatePicker picker = date.findViewById(R.id.datepicker);
		Calendar day = Calendar.getInstance();
		// The picker takes months from 1 to 12 while Calendar counts from 0, hence the added 1;
		// today is refused, and the same picker then takes a day 30 days on.
		picker.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		date.findViewById(R.id.tv_confirm).performClick();
		assertEquals("送礼时间不能小于明天哦", ShadowToast.getTextOfLatestToast());
		day.add(Calendar.DATE, 30);
		picker.setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		date.findViewById(R.id.tv_confirm).performClick();
		assertFalse(date.isShowing());
		String valid = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());

		add.findViewById(R.id.ll_message_tixing).performClick();
		Dialog way = ShadowDialog.getLatestDialog();
		way.findViewById(R.id.ll_1).performClick();
		way.findViewById(R.id.tv_confirm).performClick();
		// Choosing ll_1 sets the advance to one week, the label shown.
		assertEquals("提前1周", ((TextView) add.findViewById(R.id.tv_message_tiqian)).getText().toString());
		add.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> calls = server.area(CallApi.class).calls(uid);
		assertEquals(valid + " 12:00:00", calls.get(0).get("valid_date"));
		day.add(Calendar.DATE, -7);
		// The reminder fires on both days at noon: if the chosen day is D, date_times is [D
		// 12:00:00, D minus 7 days 12:00:00], and day now holds D minus 7.
		assertEquals(List.of(valid + " 12:00:00", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 12:00:00"), calls.get(0).get("date_times"));

		// Feeding the add result back makes the list reload and show the new reminder.
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals("妈妈生日", ((TextView) list.findViewById(R.id.tv_tixing_content)).getText().toString());
		ListView lstv = list.findViewById(R.id.lstv);
		waitFor(() -> lstv.getChildCount() == 1);
		lstv.getChildAt(0).findViewById(R.id.ll).performClick();
		AddTixingActivity edit = next(list, AddTixingActivity.class);
		assertEquals("提前1周", ((TextView) edit.findViewById(R.id.tv_message_tiqian)).getText().toString());
		((EditText) edit.findViewById(R.id.et_tixing_content)).setText("妈妈的生日");
		edit.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		calls = server.area(CallApi.class).calls(uid);
		// An edit changes the existing reminder in place; the server still holds a single one.
		assertEquals(1, calls.size());
		assertEquals("妈妈的生日", calls.get(0).get("txt"));

		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitFor(() -> "妈妈的生日".equals(((TextView) lstv.getChildAt(0).findViewById(R.id.tv_txt)).getText().toString()));
		lstv.getChildAt(0).findViewById(R.id.ll).performClick();
		AddTixingActivity advance = next(list, AddTixingActivity.class); // only the advance changes, to one day
		advance.findViewById(R.id.ll_message_tixing).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_7).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		advance.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> advance.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// day was D minus 7, so adding 6 gives D minus 1, the new one-day advance.
		day.add(Calendar.DATE, 6);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 12:00:00",
				((List<?>) server.area(CallApi.class).calls(uid).get(0).get("date_times")).get(1));

		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		// settle and a main-looper idle let the reloaded list lay out its row before it is
		// clicked.
		settle();
		shadowOf(Looper.getMainLooper()).idle();
		lstv.getChildAt(0).findViewById(R.id.ll).performClick();
		AddTixingActivity del = next(list, AddTixingActivity.class);
		del.findViewById(R.id.tv_del).performClick();
		waitFor(() -> del.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting from the edit screen removes the reminder from the server entirely.
		assertTrue(server.area(CallApi.class).calls(uid).isEmpty());
	}

	@Test
	public void aReminderNeedsABoundPhone() {
		signIn("13800000006", "pw1234");
		// The cached profile has a nickname but no phone, which blocks saving a reminder.
		UserInfoUtil.getInstance().setDataToXml("parent_info", "{\"nickname\":\"QQ用户\"}"); // as after a QQ sign-in
		AddTixingActivity add = Robolectric.buildActivity(AddTixingActivity.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.et_tixing_content)).setText("生日");
		// set_date fills the time without the picker, so only the missing phone can cause the
		// refusal.
		add.set_date("2099-01-01 12:00:00");
		add.findViewById(R.id.tv_complete).performClick();
		assertEquals("请先绑定手机号码", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tv_bind_phone).performClick();
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackShowsTheThreadSendsWithAContactAndItsRedDotClears() {
		int uid = signIn("13800000007", "pw1234");
		// The reply is queued on the server after signIn, so only a later login fetches it and
		// sets the red dot.
		server.area(FeedbackApi.class).reply(uid, "您好，有什么可以帮您？");
		logIn("13800000007", "pw1234"); // a later sign-in sees the reply
		waitFor(() -> FeedBackHelper.getInstance(RuntimeEnvironment.getApplication()).is_red_feedback(uid));

		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup();
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.iv_red_icon).getVisibility());
		settings.get().findViewById(R.id.rl_feedback).performClick();
		FeedbackActivity fb = next(settings.get(), FeedbackActivity.class);
		ListView thread = fb.findViewById(R.id.lstv);
		// The thread starts with the one reply from the server.
		waitFor(() -> thread.getAdapter().getCount() == 1);
		((EditText) fb.findViewById(R.id.et_content)).setText("什么时候发货？");
		((EditText) fb.findViewById(R.id.et_contact_information)).setText("12345");
		SystemClock.sleep(600); // past the double-tap guard
		fb.findViewById(R.id.tv_send).performClick();
		// With the phone contact type, 12345 fails the phone number check and nothing is sent.
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		fb.findViewById(R.id.rb_qq).performClick();
		SystemClock.sleep(600);
		fb.findViewById(R.id.tv_send).performClick();
		waitFor(() -> fb.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Index 1, since index 0 holds the server's reply.
		Map<String, Object> sent = server.area(FeedbackApi.class).messages(uid).get(1);
		assertEquals("什么时候发货？", sent.get("txt"));
		// The contact is stored with its type prefixed, here QQ.
		assertEquals("QQ:12345", sent.get("contact"));

		// Pausing and resuming makes the settings screen check the red dot again, which reading
		// the thread has cleared.
		settings.pause().resume();
		assertEquals(View.GONE, settings.get().findViewById(R.id.iv_red_icon).getVisibility());
	}

	/** Logs an existing phone account in again through LoginActivity. */
	private static void logIn(String phone, String password) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		((EditText) login.get().findViewById(R.id.et_username)).setText(phone);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		// A longer wait than the other screens, so the login click is not dropped.
		SystemClock.sleep(1000); // past the double-tap guard
		login.get().findViewById(R.id.ll_login).performClick();
		// The login screen finishes only once the server has accepted the account.
		waitFor(() -> login.get().isFinishing());
	}

	@Test
	public void customerServiceOpensTheChatWithTheUsersNameAndAvatar() {
		int uid = signIn("13800000008", "pw1234");
		// The nickname changes only on the server; logging in again copies it into the cached
		// profile the chat reads.
		server.user(uid).setNickname("豆豆妈");
		logIn("13800000008", "pw1234");
		waitFor(() -> UserInfoUtil.getInstance().getDataFromXml("parent_info").contains("豆豆妈"));
		// The customer service red dot is set and saved, so opening the chat must clear it.
		UserConfigDat.newInstance(uid).set_red(UserConfigDat.IS_KEFU, 1);
		UserConfigDat.getInstance().save();

		MainFragmentActivity main = personalTab();
		SystemClock.sleep(600); // past the double-tap guard
		main.findViewById(R.id.rl_kefu).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the user's name and an avatar URL built from the uid in the client
		// info extra.
		Map<?, ?> client = (Map<?, ?>) chat.getSerializableExtra(MQConversationActivity.EXTRA_CLIENT_INFO);
		assertEquals("豆豆妈", client.get("name"));
		assertTrue(client.get("avatar").toString().startsWith("http://api.example:12580/itf/user/get.php?uid=" + uid + "&fn=" + uid + ".jpg"));
		assertEquals(0, UserConfigDat.newInstance(uid).is_red(UserConfigDat.IS_KEFU));
	}

	@Test
	public void settingsShareTheAppOpenItsStorePageAndTellAboutIt() {
		// No sign-in is needed to open settings from the personal tab.
		SettingActivity settings = fromPersonalTab(R.id.rl_setting, SettingActivity.class);
		settings.findViewById(R.id.rl_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.iv_weixin).performClick(); // to the share stand-in
		assertFalse(share.isShowing());

		settings.findViewById(R.id.rl_dianzan).performClick();
		// The store page intent is read from the application's record of started activities.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.lantelor.toylite", store.getDataString());
		// The intent names the store app's package, so it opens there and not in a chooser.
		assertEquals("com.tencent.android.qqdownloader", store.getPackage());

		settings.findViewById(R.id.rl_about_we).performClick();
		AboutActivity about = next(settings, AboutActivity.class);
		about.findViewById(R.id.back).performClick();
		// Back on the about screen finishes it.
		assertTrue(about.isFinishing());
	}
}
