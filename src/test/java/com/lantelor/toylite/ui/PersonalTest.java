package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.lantelor.toylite.ui.activity.AddTixingActivity;
import com.lantelor.toylite.ui.activity.AddressListActivity;
import com.lantelor.toylite.ui.activity.BindPhoneActivity;
import com.lantelor.toylite.ui.activity.EditAddressActivity;
import com.lantelor.toylite.helper.FeedBackHelper;
import com.lantelor.toylite.ui.activity.FeedbackActivity;
import com.lantelor.toylite.ui.activity.InvalidCouponActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.PromoCodeActivity;
import com.lantelor.toylite.ui.activity.SettingActivity;
import com.lantelor.toylite.ui.activity.TixingActivity;
import com.lantelor.toylite.ui.activity.VipCardActivity;
import com.lantelor.toylite.ui.customviews.picker.DatePicker;
import com.lantelor.toylite.utils.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal area's jobs: coupons, VIP cards, addresses, reminders, feedback, chat, settings, notices, upgrade. */
public class PersonalTest extends AppTest {

	private static Intent coupons(int type, int price, String selected) {
		return new Intent().putExtra("consumer_price", price).putExtra("type", type).putExtra("sel_coupon_id", selected);
	}

	@Test
	public void promoCodeAddsACouponAndRefusesAWrongCode() {
		int uid = signIn("13800000001", "pw1234");
		PromoCodeActivity a = Robolectric.buildActivity(PromoCodeActivity.class, coupons(2, 0, "")).setup().get();
		waitFor(() -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_nodata).getVisibility());

		a.findViewById(R.id.btn_add_promo_code).performClick();
		((EditText) a.findViewById(R.id.et_promo_code)).setText("NOPE");
		a.findViewById(R.id.btn_apply).performClick();
		waitFor(() -> "没有该优惠券".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.btn_add_promo_code).performClick();
		((EditText) a.findViewById(R.id.et_promo_code)).setText("TOYLITE2024");
		a.findViewById(R.id.btn_apply).performClick();
		ListView list = a.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 2); // the coupon + the footer
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.area(CouponApi.class).coupons(uid).size());
	}

	@Test
	public void checkoutChoosesACouponOrNoneAndInvalidOnesAreListedApart() {
		int uid = signIn("13800000002", "pw1234");
		List<Map<String, Object>> mine = server.area(CouponApi.class).coupons(uid);
		mine.add(coupon("C1", null, "2020-01-01", "2099-12-31", 5000, 800));
		mine.add(coupon("C2", null, "2020-01-01", "2021-01-01", 0, 300));
		mine.add(coupon("C3", "O9", "2020-01-01", "2099-12-31", 0, 200));
		PromoCodeActivity a = Robolectric.buildActivity(PromoCodeActivity.class, coupons(1, 9900, "")).setup().get();
		ListView list = a.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		a.findViewById(R.id.back).performClick();
		assertEquals(PromoCodeActivity.RESULT_CODE, shadowOf(a).getResultCode());
		assertEquals("C1", shadowOf(a).getResultIntent().getStringExtra("coupon_id"));
		assertEquals(800, shadowOf(a).getResultIntent().getIntExtra("discount_fee", 0));

		PromoCodeActivity b = Robolectric.buildActivity(PromoCodeActivity.class, coupons(1, 9900, "C1")).setup().get();
		b.findViewById(R.id.btn_not_use_voucher).performClick();
		assertEquals("-1", shadowOf(b).getResultIntent().getStringExtra("coupon_id"));

		b.findViewById(R.id.tv_invalid_code).performClick();
		Intent next = shadowOf(b).getNextStartedActivity();
		InvalidCouponActivity invalid = Robolectric.buildActivity(InvalidCouponActivity.class, next).setup().get();
		assertEquals(2, ((ListView) invalid.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	private static Map<String, Object> coupon(String id, String order, String begin, String end, int require, int discount) {
		Map<String, Object> c = new java.util.LinkedHashMap<>();
		c.put("coupon_id", id);
		c.put("order_id", order);
		c.put("beginTime", begin);
		c.put("endTime", end);
		c.put("require_fee", require);
		c.put("discount_fee", discount);
		return c;
	}

	@Test
	public void vipCardsBindShowRulesAndGiveACardAway() {
		int uid = signIn("13800000003", "pw1234");
		String gift = server.area(VipApi.class).issue(uid, 10000);
		VipCardActivity a = Robolectric.buildActivity(VipCardActivity.class, new Intent()).setup().get();
		ListView list = a.findViewById(R.id.lstv);
		waitFor(() -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount()); // header + the waiting card

		a.findViewById(R.id.tv_bind).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		((EditText) bind.findViewById(R.id.et_num)).setText("880001");
		((EditText) bind.findViewById(R.id.et_password)).setText("000000");
		bind.findViewById(R.id.ll_bind).performClick();
		waitFor(() -> "卡号和密码错误或会员卡已经被使用".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.et_password)).setText("123456");
		bind.findViewById(R.id.ll_bind).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isShowing());
		assertEquals("￥200.00", ((TextView) a.findViewById(R.id.tv_account_balance)).getText().toString());

		a.findViewById(R.id.tv_use_rule).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		rules.findViewById(R.id.tv_iknow).performClick();
		assertFalse(rules.isShowing());

		waitFor(() -> list.getChildCount() == 3);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.tv_give_to_friend) != null
					&& list.getChildAt(i).findViewById(R.id.tv_give_to_friend).getVisibility() == View.VISIBLE) row = list.getChildAt(i);
		row.findViewById(R.id.tv_give_to_friend).performClick();
		Dialog give = ShadowDialog.getLatestDialog();
		((EditText) give.findViewById(R.id.et_content)).setText("生日快乐");
		give.findViewById(R.id.ll_bind).performClick();
		waitFor(() -> !give.isShowing());
		assertEquals(4, server.area(VipApi.class).card(gift).get("card_status"));
		assertEquals("生日快乐", server.area(VipApi.class).card(gift).get("blessing"));
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() {
		int uid = signIn("13800000004", "pw1234");
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
		list.findViewById(R.id.txtAddBup).performClick();
		EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.name)).setText("张三");
		((EditText) add.findViewById(R.id.phone)).setText("13900000000");
		((EditText) add.findViewById(R.id.address1)).setText("长安街1号");
		add.findViewById(R.id.headerBup).performClick();
		assertEquals("收货信息请填写完整！", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.address0).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(android.R.string.ok));
		assertEquals("北京市 北京市 东城区", ((TextView) add.findViewById(R.id.address0)).getText().toString());
		add.findViewById(R.id.headerBup).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("北京市 北京市 东城区@@长安街1号", server.area(AddressApi.class).addresses(uid).get(0).get("address"));
		list = Robolectric.buildActivity(AddressListActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.headerBup).performClick();
		EditAddressActivity second = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) second.findViewById(R.id.name)).setText("李四");
		((EditText) second.findViewById(R.id.phone)).setText("13900000001");
		((TextView) second.findViewById(R.id.address0)).setText("上海市 上海市 黄浦区");
		((EditText) second.findViewById(R.id.address1)).setText("南京路2号");
		second.findViewById(R.id.headerBup).performClick();
		waitFor(() -> second.isFinishing());
		List<Map<String, Object>> saved = server.area(AddressApi.class).addresses(uid);
		assertEquals(2, saved.size());
		assertEquals(1, saved.get(0).get("used"));

		AddressListActivity rows = Robolectric.buildActivity(AddressListActivity.class, shadowOf(second).getNextStartedActivity()).setup().get();
		ListView lv = rows.findViewById(R.id.listView);
		waitFor(() -> lv.getChildCount() == 2);
		lv.getChildAt(1).findViewById(R.id.edit).performClick();
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(rows).getNextStartedActivity()).setup().get();
		assertEquals("南京路2号", ((EditText) edit.findViewById(R.id.address1)).getText().toString());
		((EditText) edit.findViewById(R.id.name)).setText("李小四");
		edit.findViewById(R.id.headerBup).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("李小四", server.area(AddressApi.class).addresses(uid).get(1).get("name"));

		AddressListActivity rows2 = Robolectric.buildActivity(AddressListActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		ListView lv2 = rows2.findViewById(R.id.listView);
		waitFor(() -> lv2.getChildCount() == 2);
		lv2.getChildAt(1).findViewById(R.id.defaultSel).performClick();
		assertTrue(rows2.isFinishing());
		waitFor(() -> UserInfoUtil.getInstance().getDataFromXml("address_list").endsWith("\"used\":1}]}"));
		assertEquals(0, server.area(AddressApi.class).addresses(uid).get(0).get("used"));

		AddressListActivity rows3 = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
		ListView lv3 = rows3.findViewById(R.id.listView);
		waitFor(() -> lv3.getChildCount() == 2);
		lv3.getChildAt(1).findViewById(R.id.del).performClick();
		waitFor(() -> lv3.getAdapter().getCount() == 1);
		saved = server.area(AddressApi.class).addresses(uid);
		assertEquals(1, saved.size());
		assertEquals(1, saved.get(0).get("used"));
		waitFor(() -> lv3.getChildCount() == 1);
		lv3.getChildAt(0).findViewById(R.id.del).performClick();
		assertEquals("至少保留一个收货地址哦！", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the view under root whose text is that text. */
	private static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void giftRemindersAreAddedFromTomorrowOnEditedAndDeleted() {
		int uid = signIn("13800000005", "pw1234");
		TixingActivity list = Robolectric.buildActivity(TixingActivity.class, new Intent()).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_tixing).getVisibility());
		list.findViewById(R.id.ll_add_tixing).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		AddTixingActivity add = Robolectric.buildActivity(AddTixingActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.et_tixing_content)).setText("妈妈生日");
		add.findViewById(R.id.tv_complete).performClick();
		assertEquals("请完善提醒内容", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.ll_tixing_time).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		DatePicker picker = date.findViewById(R.id.datepicker);
		Calendar day = Calendar.getInstance();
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
		assertEquals("提前1周", ((TextView) add.findViewById(R.id.tv_message_tiqian)).getText().toString());
		add.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> calls = server.area(CallApi.class).calls(uid);
		assertEquals(valid + " 12:00:00", calls.get(0).get("valid_date"));
		day.add(Calendar.DATE, -7);
		assertEquals(List.of(valid + " 12:00:00", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 12:00:00"), calls.get(0).get("date_times"));

		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals("妈妈生日", ((TextView) list.findViewById(R.id.tv_tixing_content)).getText().toString());
		ListView lstv = list.findViewById(R.id.lstv);
		waitFor(() -> lstv.getChildCount() == 1);
		lstv.getChildAt(0).findViewById(R.id.ll).performClick();
		AddTixingActivity edit = Robolectric.buildActivity(AddTixingActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("提前1周", ((TextView) edit.findViewById(R.id.tv_message_tiqian)).getText().toString());
		((EditText) edit.findViewById(R.id.et_tixing_content)).setText("妈妈的生日");
		edit.findViewById(R.id.tv_complete).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		calls = server.area(CallApi.class).calls(uid);
		assertEquals(1, calls.size());
		assertEquals("妈妈的生日", calls.get(0).get("txt"));

		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitFor(() -> "妈妈的生日".equals(((TextView) lstv.getChildAt(0).findViewById(R.id.tv_txt)).getText().toString()));
		lstv.getChildAt(0).findViewById(R.id.ll).performClick();
		AddTixingActivity del = Robolectric.buildActivity(AddTixingActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		del.findViewById(R.id.tv_del).performClick();
		waitFor(() -> del.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.area(CallApi.class).calls(uid).isEmpty());
	}

	@Test
	public void aReminderNeedsABoundPhone() {
		signIn("13800000006", "pw1234");
		UserInfoUtil.getInstance().setDataToXml("parent_info", "{\"nickname\":\"QQ用户\"}"); // as after a QQ sign-in
		AddTixingActivity add = Robolectric.buildActivity(AddTixingActivity.class, new Intent()).setup().get();
		((EditText) add.findViewById(R.id.et_tixing_content)).setText("生日");
		add.set_date("2099-01-01 12:00:00");
		add.findViewById(R.id.tv_complete).performClick();
		assertEquals("请先绑定手机号码", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tv_bind_phone).performClick();
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackShowsTheThreadSendsWithAContactAndItsRedDotClears() {
		int uid = signIn("13800000007", "pw1234");
		server.area(FeedbackApi.class).reply(uid, "您好，有什么可以帮您？");
		logIn("13800000007", "pw1234"); // a later sign-in sees the reply
		waitFor(() -> FeedBackHelper.getInstance(RuntimeEnvironment.getApplication()).is_red_feedback(uid));

		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup();
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.iv_red_icon).getVisibility());
		settings.get().findViewById(R.id.rl_feedback).performClick();
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
		ListView thread = fb.findViewById(R.id.lstv);
		waitFor(() -> thread.getAdapter().getCount() == 1);
		((EditText) fb.findViewById(R.id.et_content)).setText("什么时候发货？");
		((EditText) fb.findViewById(R.id.et_contact_information)).setText("12345");
		SystemClock.sleep(600); // past the double-tap guard
		fb.findViewById(R.id.tv_send).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		fb.findViewById(R.id.rb_qq).performClick();
		SystemClock.sleep(600);
		fb.findViewById(R.id.tv_send).performClick();
		waitFor(() -> fb.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = server.area(FeedbackApi.class).messages(uid).get(1);
		assertEquals("什么时候发货？", sent.get("txt"));
		assertEquals("QQ:12345", sent.get("contact"));

		settings.pause().resume();
		assertEquals(View.GONE, settings.get().findViewById(R.id.iv_red_icon).getVisibility());
	}

	/** Logs an existing phone account in again through LoginActivity. */
	private static void logIn(String phone, String password) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		((EditText) login.get().findViewById(R.id.et_username)).setText(phone);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		SystemClock.sleep(1000); // past the double-tap guard
		login.get().findViewById(R.id.ll_login).performClick();
		waitFor(() -> login.get().isFinishing());
	}
}
