/*
 * Drives the mall screens of MainFragmentActivity, search, sub-shelves, the gift finder and flag
 * results under Robolectric, against the shared `server`. `rows` renders every list row straight
 * from its adapter, and `texts` flattens the visible TextViews into one space-separated string,
 * which the tests check by prefix, substring or order. `rowWith` picks rows by the id of a visible
 * view, and `adPage` picks carousel pages by their tag. `later` moves the main looper clock
 * forward 3 s so that consecutive taps are not taken as double taps. `touchMode` puts the
 * instrumentation into touch mode before each test.
 */
package com.lantelor.toylite.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantelor.stub.server.BackendServer;
import com.lantelor.stub.server.CouponApi;
import com.lantelor.stub.server.MallApi;
import com.lantelor.stub.server.PromoApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.ui.activity.AdWebActivity;
import com.lantelor.toylite.ui.activity.FlagResultActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.MallSearchActivity;
import com.lantelor.toylite.ui.activity.MallSubShelfActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mall: home shelves and header, coupons, sub-shelves, search, the gift finder, the album tab and ad pages,
 * against the backend stand-in.
 */
public class MallTest extends AppTest {

	/** The user's finger is on the screen, as on a phone (lists keep no selection). */
	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void mallHomeShowsHeaderAndShelvesAndReloadsOnPull() {
		MainFragmentActivity main = openMall();
		ListView lstv = main.findViewById(R.id.lstv);
		// The header's search hint and zones come first, followed by the first goods with their
		// current and old prices.
		String shown = texts(rows(lstv));
		assertTrue(shown, shown.startsWith("搜索商品 专区一 专区二 专区三 专区四 专区五 专区六 木质彩虹积木 ￥99.00 ￥128.00 儿童磁力片 ￥129.00"));
		assertTrue(shown, shown.contains("如何给两岁宝宝挑选玩具 安全、耐玩、能一起玩 育儿 56 8"));
		assertTrue(shown, shown.contains("数字认知拼图 ￥39 原价:￥45"));
		assertTrue(shown, shown.contains("抢光啦！\n明天请早哦 限量版毛绒小熊 ￥79 淘宝:￥99"));
		assertEquals(View.VISIBLE, lstv.findViewById(R.id.loadFull).getVisibility()); // one page held every shelf
		View countdown = rowWith(lstv, R.id.rl_title);
		// Advancing the looper clock by 1 s lets the countdown tick and fill in its remaining-time
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(texts(countdown), texts(countdown).startsWith("离活动结束还有 "));
		for (int i = 0; i < 4; i++) adPage(main, i); // the four adverts of the carousel

		// Restocks item 19 with 5 units, so after a pull-to-refresh the sold-out badge must be
		// gone.
		server.area(MallApi.class).setStock(19, 5);
		pull(main.findViewById(R.id.swipe_refresh));
		// The pull reloads the shelves from the server, so the list is rendered again on each
		// poll.
		waitFor(() -> !texts(rows(lstv)).contains("抢光啦"));
	}

	@Test
	public void shelfGoodsGoIntoTheCartAndOpenTheirPages() {
		signIn("13800000004", "pass123");
		MainFragmentActivity main = openMall();
		ListView lstv = main.findViewById(R.id.lstv);
		View goods = rowWith(lstv, R.id.ll_goods);
		// later() spaces this tap from the previous one, so the double-tap guard lets it through.
		later();
		goods.findViewById(R.id.iv_goods2_gouwuche).performClick();
		waitFor(() -> "商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		// The first cart entry is goods id 12.
		assertEquals(12, new ShoppingCartHelper().get_list().get(0).getId());
		later();

		goods.findViewById(R.id.ll_goods1).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		// The goods opens MallWebActivity with type 4 and its id 11 as a string.
		assertEquals(MallWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(4, page.getIntExtra("type", 0));
		assertEquals("11", page.getStringExtra("data"));
		later();
		rowWith(lstv, R.id.ll_writings).findViewById(R.id.ll_writings).performClick();
		page = shadowOf(main).getNextStartedActivity();
		// An article opens the same page with type 3 and id 101.
		assertEquals(3, page.getIntExtra("type", 0));
		assertEquals("101", page.getStringExtra("data"));
	}

	@Test
	public void shelvesComeFromTheCacheWhenTheServerIsDown() throws Exception {
		openMall();
		// openMall has loaded the shelves while the server was running. Once it is stopped and the
		// app restarted, the same names can only come from what the first load stored.
		server.stop();
		try {
			restartApp();
			MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
			idle();
			String shown = texts(rows(again.findViewById(R.id.lstv)));
			assertTrue(shown, shown.contains("木质彩虹积木 ￥99.00") && shown.contains("如何给两岁宝宝挑选玩具"));
		} finally {
			// Starts a new server on the default port and stores it in the shared field, so later
			// tests have a backend even when an assertion failed.
			server = BackendServer.start(BackendServer.DEFAULT_PORT);
		}
	}

	@Test
	public void couponTileClaimsOnceAndTellsWhenNoneAreLeft() {
		int uid = signIn("13800000001", "pass123");
		MainFragmentActivity main = openMall();
		ListView lstv = main.findViewById(R.id.lstv);
		View coupons = rowWith(lstv, R.id.ll_coupon);
		// Each expected text is compared exactly with the dialog's tv_content.
		claim(coupons.findViewById(R.id.iv_coupon_1), "\u9886\u53d6\u4f18\u60e0\u5238\u6210\u529f");
		// The first claim is recorded for this uid.
		assertEquals(1, server.area(CouponApi.class).coupons(uid).size());
		// A second claim of the same tile shows a different text.
		claim(coupons.findViewById(R.id.iv_coupon_1), "\u60a8\u5df2\u9886\u53d6\u4f18\u60e0\u5238");
		claim(coupons.findViewById(R.id.iv_coupon_2), "\u9886\u53d6\u4f18\u60e0\u5238\u6210\u529f");
		later();
		signIn("13800000002", "pass123"); // another user
		// The other user's claim of coupon 2 gets another text, and the first user's count stays
		// at 2.
		claim(coupons.findViewById(R.id.iv_coupon_2), "\u4f18\u60e0\u5238\u5df2\u7ecf\u9886\u5149");
		assertEquals(2, server.area(CouponApi.class).coupons(uid).size());
	}

	@Test
	public void guestClaimingACouponIsSentToLogin() {
		MainFragmentActivity main = openMall();
		ListView lstv = main.findViewById(R.id.lstv);
		rowWith(lstv, R.id.ll_coupon).findViewById(R.id.iv_coupon_1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Ad 2 claims a coupon as well, and for a guest it also goes to login.
		adPage(main, 2).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Promo "1" still has 100 left, so the guest's taps claimed nothing.
		assertEquals(100, server.area(PromoApi.class).left("1"));
	}

	@Test
	public void couponAdClaimsAndWebAdOpensItsPage() {
		signIn("13800000003", "pass123");
		MainFragmentActivity main = openMall();
		ListView lstv = main.findViewById(R.id.lstv);
		claim(adPage(main, 2), "\u9886\u53d6\u4f18\u60e0\u5238\u6210\u529f");

		adPage(main, 1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(AdWebActivity.class.getName(), web.getComponent().getClassName());
		AdWebActivity ad = Robolectric.buildActivity(AdWebActivity.class, web).setup().get();
		// The first child of AdWebActivity's content root is its WebView, whose shadow gives the
		// last URL loaded.
		WebView wv = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://api.example:12580/page/spring.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void shortcutsMenuAndLinksOpenSubShelves() {
		MainFragmentActivity main = openMall();
		ListView lstv = main.findViewById(R.id.lstv);
		main.findViewById(R.id.ll_shengrili).performClick();
		Intent birthday = shadowOf(main).getNextStartedActivity();
		MallSubShelfActivity sub = Robolectric.buildActivity(MallSubShelfActivity.class, birthday).setup().get();
		// The sub-shelf title is compared with the expected text in escaped form.
		assertEquals("\u751f\u65e5\u793c", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
		ListView l = sub.findViewById(R.id.lstv);
		waitFor(() -> texts(rows(l)).contains("木质彩虹积木 ￥99.00 ￥128.00 儿童电子琴 ￥259.00"));

		// The second links row opens tag 101 with its title.
		rowsWith(lstv, R.id.ll_links).get(1).findViewById(R.id.ll_links).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(101, link.getIntExtra("tag_id", 0));
		assertEquals("益智拼图", link.getStringExtra("tag_title"));
		ViewGroup menu = rowWith(lstv, R.id.ll_grid_menu).findViewById(R.id.ll_visible);
		((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getChildAt(0).performClick();
		Intent learn = shadowOf(main).getNextStartedActivity();
		assertEquals(5, learn.getIntExtra("tag_id", 0));
	}

	@Test
	public void albumTabShowsItsShelves() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		// Tab 2 holds the album shelves. Idling lets its fragment attach before its view is read.
		main.mTabHost.setCurrentTab(2);
		idle();
		ListView lstv = main.getSupportFragmentManager().findFragmentByTag(main.mTabHost.getCurrentTabTag()).getView().findViewById(R.id.lstv);
		waitFor(() -> texts(rows(lstv)).contains("亲子共读的五个小技巧"));
		assertTrue(texts(rows(lstv)).contains("用积木学数学 在游戏里认识数量和形状"));
	}

	@Test
	public void searchListsResultsKeepsHistoryAndClearsIt() {
		MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class, new Intent()).setup().get();
		Fragment condition = search.getSupportFragmentManager().findFragmentById(R.id.mallSearchConditionFragment);
		Fragment result = search.getSupportFragmentManager().findFragmentById(R.id.mallSearchResultFragment);
		((EditText) search.findViewById(R.id.et_content)).setText("积木");
		search.findViewById(R.id.tv_search).performClick();
		ListView found = result.getView().findViewById(R.id.lstv);
		waitFor(() -> texts(rows(found)).contains("木质彩虹积木 ￥99.00 ￥128.00"));
		// Searching swaps the conditions fragment for the results fragment.
		assertTrue(result.isVisible() && !condition.isVisible());

		// Clearing shows the conditions again.
		search.findViewById(R.id.iv_clear).performClick();
		idle();
		assertTrue(condition.isVisible());
		condition.getView().findViewById(R.id.tv_search_2).performClick(); // hot word 绘本
		waitFor(() -> texts(rows(found)).startsWith("绘本《好饿的毛毛虫》"));
		search.findViewById(R.id.iv_clear).performClick();
		idle();
		ListView history = condition.getView().findViewById(R.id.lstv);
		// Both searches are in the history, the later one first.
		assertEquals("绘本 积木", texts(rows(history)));

		// The footer clears the history and hides the header.
		condition.getView().findViewById(R.id.tv_footer).performClick();
		assertEquals("", texts(rows(history)));
		assertEquals(View.GONE, condition.getView().findViewById(R.id.tv_header).getVisibility());
	}

	@Test
	public void emptySearchStaysOnTheConditionsAndNoMatchShowsGuesses() {
		MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class, new Intent()).setup().get();
		Fragment condition = search.getSupportFragmentManager().findFragmentById(R.id.mallSearchConditionFragment);
		Fragment result = search.getSupportFragmentManager().findFragmentById(R.id.mallSearchResultFragment);
		((EditText) search.findViewById(R.id.et_content)).setText("  ");
		search.findViewById(R.id.tv_search).performClick();
		idle();
		assertTrue(condition.isVisible() && !result.isVisible());
		assertEquals(View.GONE, condition.getView().findViewById(R.id.tv_header).getVisibility());

		((EditText) search.findViewById(R.id.et_content)).setText("遥控车");
		search.findViewById(R.id.tv_search).performClick();
		ListView found = result.getView().findViewById(R.id.lstv);
		// For a search with no match, the no-goods view shows and the list continues with
		// suggested goods.
		waitFor(() -> result.getView().findViewById(R.id.ll_no_goods).getVisibility() == View.VISIBLE);
		assertTrue(texts(rows(found)), texts(rows(found)).startsWith("—— 猜你喜欢 —— 绘本《好饿的毛毛虫》"));
	}

	@Test
	public void giftFinderTakesPickedAndCustomLabelsToTheResults() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		View gift = giftTab(main);
		View flagView = gift.findViewById(R.id.flagView);
		// The cloud starts with three age labels.
		assertEquals("0-1岁,1-3岁,3-6岁", String.join(",", labels(flagView)));
		tapLabel(flagView, 2);
		// Label 2 is picked into the first slot, flagTxt0, and the search button appears.
		assertEquals("3-6岁", ((TextView) gift.findViewById(R.id.flagTxt0)).getText().toString());
		assertEquals(View.VISIBLE, gift.findViewById(R.id.searchBup).getVisibility());

		EditText input = gift.findViewById(R.id.flagInput);
		input.setText("木头");
		gift.findViewById(R.id.okBup).performClick();
		input.setText("小车");
		gift.findViewById(R.id.okBup).performClick();
		// Custom labels fill the slots in order, so the second one lands in flagTxt2.
		assertEquals("小车", ((TextView) gift.findViewById(R.id.flagTxt2)).getText().toString());
		waitFor(() -> server.area(MallApi.class).customLabels().containsKey("小车"));
		// The server's custom labels include the second typed label but not the first.
		assertFalse(server.area(MallApi.class).customLabels().containsKey("木头"));
		input.setText("第四");
		gift.findViewById(R.id.okBup).performClick();
		// A fourth label is refused with a toast, since three is the limit.
		assertEquals("最多选择3个标签！", ShadowToast.getTextOfLatestToast());

		gift.findViewById(R.id.searchBup).performClick();
		Intent result = shadowOf(main).getNextStartedActivity();
		assertEquals(FlagResultActivity.class.getName(), result.getComponent().getClassName());
		// The labels go to the results joined with commas, in the order they were picked.
		assertEquals("3-6岁,木头,小车", result.getStringExtra("label"));
	}

	@Test
	public void aLabelPickedFromTheCustomGroupLeavesTheOtherGroupsInThePool() {
		// Seeds the saved custom group with one label before the activity starts.
		UserInfoUtil.getInstance().setDataToXml("custom", "积木车");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		View gift = giftTab(main);
		View flagView = gift.findViewById(R.id.flagView);
		((EditText) gift.findViewById(R.id.flagInput)).setText("木马");
		gift.findViewById(R.id.okBup).performClick();
		// The cloud shows the custom group, with the saved label before the new one.
		assertEquals("积木车,木马", String.join(",", labels(flagView)));
		tapLabel(flagView, 0);
		assertEquals("积木车", ((TextView) gift.findViewById(R.id.flagTxt1)).getText().toString());
		// After the pick, the cloud is back to the three age labels.
		assertEquals("0-1岁,1-3岁,3-6岁", String.join(",", labels(flagView)));
	}

	@Test
	public void flagResultsSortThreeWaysAndDropATag() {
		Intent intent = new Intent().putExtra("label", "3-6岁,音乐");
		FlagResultActivity flags = Robolectric.buildActivity(FlagResultActivity.class, intent).setup().get();
		ListView lstv = flags.findViewById(R.id.lstv);
		TextView count = flags.findViewById(R.id.resultTxt);
		// Both tags together match 5 goods.
		waitFor(() -> count.getText().toString().contains("有 5个"));
		assertOrder(texts(rows(lstv)), "儿童电子琴", "儿童磁力片", "数字认知拼图", "儿童画板套装", "宝宝拨浪鼓");
		flags.findViewById(R.id.sortBup).performClick();
		// Each sort button reorders the same five names, which are checked in sequence by
		// assertOrder.
		flags.findViewById(R.id.sortTypeBup1).performClick();
		waitFor(() -> texts(rows(lstv)).startsWith("宝宝拨浪鼓"));
		assertOrder(texts(rows(lstv)), "宝宝拨浪鼓", "数字认知拼图", "儿童画板套装", "儿童磁力片", "儿童电子琴");
		flags.findViewById(R.id.sortTypeBup2).performClick();
		waitFor(() -> texts(rows(lstv)).startsWith("儿童磁力片"));
		assertOrder(texts(rows(lstv)), "儿童磁力片", "儿童电子琴", "数字认知拼图", "儿童画板套装", "宝宝拨浪鼓");

		flags.findViewById(R.id.flag0).performClick(); // drops 3-6岁
		waitFor(() -> count.getText().toString().contains("有 2个"));
		assertEquals("音乐", ((TextView) flags.findViewById(R.id.flagTxt0)).getText().toString());
		// With one tag left, the second tag slot is hidden.
		assertEquals(View.INVISIBLE, flags.findViewById(R.id.flag1).getVisibility());
	}

	// ---- helpers ----

	/** The names appear in the text in this order. */
	static void assertOrder(String text, String... names) {
		// Starts at -1 so the first name may be found at any index, including 0.
		int at = -1;
		for (String n : names) {
			// indexOf returns the first occurrence. A missing name gives -1, which fails the
			// check.
			int i = text.indexOf(n);
			assertTrue(n + " after " + at + " in " + text, i > at);
			at = i;
		}
	}

	/** The labels the gift finder's tag cloud shows now. */
	/** The gift tab of the parent home, once its label cloud shows. */
	private static View giftTab(MainFragmentActivity main) {
		// Tab 1 holds the gift finder. Idling lets its fragment attach, and the wait lets its
		// labels load.
		main.mTabHost.setCurrentTab(1);
		idle();
		View gift = main.getSupportFragmentManager().findFragmentByTag(main.mTabHost.getCurrentTabTag()).getView();
		waitFor(() -> labels(gift.findViewById(R.id.flagView)).length > 0);
		return gift;
	}

	static String[] labels(View flagView) {
		// Reads the view's private bup_t array by reflection.
		return ReflectionHelpers.getField(flagView, "bup_t");
	}

	/** Draws the tag cloud as the screen does and taps the circle of that label. */
	static void tapLabel(View flagView, int i) {
		// Draws the cloud into a bitmap of its own size before reading its position fields. A view
		// of zero size would make createBitmap throw.
		flagView.draw(new Canvas(Bitmap.createBitmap(flagView.getWidth(), flagView.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] x = ReflectionHelpers.getField(flagView, "bup_x"), y = ReflectionHelpers.getField(flagView, "bup_y");
		float scale = ReflectionHelpers.getField(flagView, "scaleX"), offset = ReflectionHelpers.getField(flagView, "offsetX");
		long t = SystemClock.uptimeMillis();
		// The screen point is the design x times scaleX plus offsetX, and the design y times
		// scaleX with no offset. For example, x 100 with scale 0.5 and offset 20 gives 70.
		flagView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[i] * scale + offset, y[i] * scale, 0));
		flagView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x[i] * scale + offset, y[i] * scale, 0));
		idle();
	}

	/** The parent home as the app opens it, once its mall tab has shown its shelves. */
	static MainFragmentActivity openMall() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		ListView lstv = main.findViewById(R.id.lstv);
		// Waits until the adapter holds more than three rows.
		waitFor(() -> lstv.getAdapter().getCount() > 3);
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets 3 s pass, so that the next tap is no double tap. */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Clicks the view and waits for the coupon result dialog with that text, then lets it close. */
	static void claim(View v, String text) {
		// later() comes first so this click is never taken as a double tap. The wait needs a
		// dialog that is showing and whose tv_content equals the text.
		later();
		v.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()));
	}

	/** The first row of the list whose view of that id is shown. */
	static View rowWith(ListView l, int id) {
		return rowsWith(l, id).get(0);
	}

	/** The rows of the list whose view of that id is shown. */
	static List<View> rowsWith(ListView l, int id) {
		List<View> out = new ArrayList<>();
		for (View row : rows(l)) {
			View v = row.findViewById(id);
			// v was found through row.findViewById, so the walk in shownIn reaches the row.
			if (v != null && shownIn(v, row)) out.add(row);
		}
		return out;
	}

	private static boolean shownIn(View v, View root) {
		// Walks up from v to root. Any view on the way that is not VISIBLE hides v, and the root
		// must itself be VISIBLE.
		for (View p = v; p != root; p = (View) p.getParent()) if (p.getVisibility() != View.VISIBLE) return false;
		return root.getVisibility() == View.VISIBLE;
	}

	/** A page of the header's ad carousel showing the advert of that index. */
	static View adPage(MainFragmentActivity main, int index) {
		ViewGroup pager = main.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag(R.string.app_name))) return pager.getChildAt(i);
		throw new AssertionError("no ad page " + index);
	}

	/** Every row of the list (header and footers too) as its adapter makes it. */
	static List<View> rows(ListView l) {
		List<View> out = new ArrayList<>();
		// A null convertView makes the adapter build a new view for every position, including any
		// header and footer rows the ListView's adapter covers.
		for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(l.getAdapter().getView(i, null, l));
		return out;
	}

	/** The texts of the shown TextViews under the views, space-separated. */
	static String texts(View v) {
		return texts(Collections.singletonList(v));
	}

	static String texts(List<View> views) {
		StringBuilder sb = new StringBuilder();
		for (View v : views) texts(v, sb);
		// trim drops the space appended after the last text, and returns an empty string when
		// nothing is shown.
		return sb.toString().trim();
	}

	private static void texts(View v, StringBuilder sb) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty TextViews add nothing, so they leave no double spaces.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Pulls the swipe layout down and lets go, as a finger would. */
	static void pull(View layout) {
		long t = SystemClock.uptimeMillis();
		// Starts 20 px from the top, at the middle of the layout's width.
		float x = layout.getWidth() / 2f, y = 20;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px, 10 ms apart, take the finger from y 20 to y 420.
		for (int i = 1; i <= 10; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		// Releases at y 420, 120 ms after the down event.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
	}
}
