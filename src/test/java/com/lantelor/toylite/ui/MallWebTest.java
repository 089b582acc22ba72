/*
 * Drives MallWebActivity under Robolectric by opening it with a type and data extra, reading back
 * the last page address its web view was told to load, and feeding the page's JavaScript bridge
 * the JSON messages a page would send. PageShadow, registered through the class's Config, records
 * loaded page addresses apart from javascript: URLs, so pageUrl sees the page and not the scripts
 * the app runs in it. fromPage looks up the interface registered as "android", calls msgFromHtml
 * reflectively and then idles the main looper, so work the bridge posts lands before the
 * assertions.
 */
package com.lantelor.toylite.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantelor.stub.server.MallApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.ShoppingCartHelper;
import com.lantelor.toylite.model.ShoppingCart;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MallWebActivity;
import com.lantelor.toylite.ui.activity.SettlementActivity;
import com.lantelor.toylite.ui.activity.ShoppingCartActivity;
import com.lantelor.toylite.utils.ConfigDat;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goods and article pages (MallWebActivity). No page script runs here: the tests call the page's JavaScript
 * interface ("android") with the messages the page sends.
 */
@Config(shadows = MallWebTest.PageShadow.class)
public class MallWebTest extends AppTest {

	@Test
	public void goodsPageCarriesTheSessionAndServesThePageCalls() throws Exception {
		// Signing in before opening makes the first page load already carry this uid and the
		// current session id.
		int uid = signIn("13900000001", "pass123");
		MallWebActivity web = open(4, "11").get();
		// The actual URL is the assertion message, so a failure shows what was loaded; the suffix
		// also pins the parameter order wv, goodsId, uid, session_id.
		assertTrue(pageUrl(web), pageUrl(web).endsWith("?wv=1&goodsId=11&uid=" + uid + "&session_id=" + ConfigDat.getInstance().getSSID()));
		assertFalse(web.findViewById(R.id.ll_now_buy).isShown()); // buying and service go through the page

		// Message com 7 sets the header title to its arg.
		fromPage(web, "{\"com\":\"7\",\"arg\":\"彩虹积木\"}");
		assertEquals("彩虹积木", ((TextView) web.findViewById(R.id.headerTitle)).getText().toString());

		// com 10 carries its goods as JSON nested inside a string, hence the double escaping; ids
		// and count arrive as strings.
		fromPage(web, "{\"com\":\"10\",\"arg\":\"{\\\"goods_id\\\":\\\"11\\\",\\\"spec_id\\\":\\\"2\\\",\\\"count\\\":\\\"3\\\"}\"}");
		// The toast appears only after the add finishes, so the local cart is read once it shows.
		waitFor(() -> "商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		List<ShoppingCart> cart = new ShoppingCartHelper().get_list();
		// Packing id, spec and amount into one array checks all three at once: goods 11, spec 2,
		// count 3.
		assertArrayEquals(new long[]{11, 2, 3}, new long[]{cart.get(0).getId(), cart.get(0).getSpec_num(), cart.get(0).getAmount()});

		// com 6 starts buying: arg1 "2" becomes goods_index 2 and arg2 "1" becomes goods_num 1,
		// while goods_id 11 comes from the opened goods.
		fromPage(web, "{\"com\":\"6\",\"arg1\":\"2\",\"arg2\":\"1\"}");
		// getNextStartedActivity pops the queued intent, so the next check sees only what com 12
		// starts.
		Intent buy = shadowOf(web).getNextStartedActivity();
		assertEquals(SettlementActivity.class.getName(), buy.getComponent().getClassName());
		assertArrayEquals(new long[]{1, 11, 2, 1}, new long[]{buy.getIntExtra("type", 0), buy.getLongExtra("goods_id", 0),
				buy.getIntExtra("goods_index", 0), buy.getIntExtra("goods_num", 0)});
		// com 12 opens the shopping cart.
		fromPage(web, "{\"com\":\"12\"}");
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

		fromPage(web, "{\"com\":\"13\",\"arg\":\"12\"}"); // the page switched to other goods
		// com 11 opens a share dialog built from the nested title, desc and shareLink.
		fromPage(web, "{\"com\":\"11\",\"arg\":\"{\\\"title\\\":\\\"磁力片\\\",\\\"desc\\\":\\\"好玩\\\",\\\"shareLink\\\":\\\"http://s.example/g12\\\"}\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_weixin).performClick();
		// The share is reported to the server asynchronously, so the test waits until it records
		// an entry; the recorded goods id is 12 from com 13, not the opened 11.
		waitFor(() -> !server.area(MallApi.class).eyeson().isEmpty());
		assertArrayEquals(new int[]{uid, 12, 1}, server.area(MallApi.class).eyeson().get(0));
	}

	@Test
	public void guestIsAskedToLoginAndThePageReloadsWithTheSession() throws Exception {
		// Kept as a controller so the same activity can later be paused, stopped and restarted.
		ActivityController<MallWebActivity> c = open(4, "11");
		MallWebActivity web = c.get();
		// A guest's URL carries uid=0 and nothing after session_id=.
		assertTrue(pageUrl(web), pageUrl(web).endsWith("goodsId=11&uid=0&session_id="));
		// Add to cart, buy, open cart and com 14 must each send a guest to LoginActivity instead
		// of acting; each message's start is popped before the next is sent.
		for (String com : new String[]{"{\"com\":\"10\",\"arg\":\"{\\\"goods_id\\\":\\\"11\\\",\\\"spec_id\\\":\\\"1\\\",\\\"count\\\":\\\"1\\\"}\"}",
				"{\"com\":\"6\",\"arg1\":\"1\",\"arg2\":\"1\"}", "{\"com\":\"12\"}", "{\"com\":\"14\"}"}) {
			fromPage(web, com);
			assertEquals(com, LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		}
		// The refused add to cart left the local cart with no items.
		assertEquals(0, new ShoppingCartHelper().get_shopping_cart_count());

		// Stopping before the sign-in and restarting after it drives the restart path, where the
		// page must reload with the new uid and session.
		c.pause().stop();
		int uid = signIn("13900000002", "pass123");
		c.restart().resume();
		assertTrue(pageUrl(web), pageUrl(web).endsWith("goodsId=11&uid=" + uid + "&session_id=" + ConfigDat.getInstance().getSSID()));
	}

	@Test
	public void articlePageHasNoShareButton() {
		int uid = signIn("13900000003", "pass123");
		MallWebActivity web = open(3, "101").get();
		// type 3 builds the URL with article_id in place of goodsId.
		assertTrue(pageUrl(web), pageUrl(web).endsWith("?wv=1&article_id=101&uid=" + uid + "&session_id=" + ConfigDat.getInstance().getSSID()));
		// The share button is hidden but keeps its space: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, web.findViewById(R.id.headerBup).getVisibility());
	}

	@Test
	public void aPageFromAnotherSiteCannotCallTheApp() throws Exception {
		signIn("13900000004", "pass123");
		MallWebActivity web = open(0, "http://www.shop.example/promo.html").get(); // a shelf's link
		// Both messages come from a page outside the app's own pages, so the title must stay as it
		// was and no activity may start.
		fromPage(web, "{\"com\":\"7\",\"arg\":\"彩虹积木\"}");
		fromPage(web, "{\"com\":\"12\"}");
		assertFalse("彩虹积木".equals(((TextView) web.findViewById(R.id.headerTitle)).getText().toString()));
		assertEquals(null, shadowOf(web).getNextStartedActivity());
	}

	// ---- helpers ----

	/** The page as a shelf, ad or search result opens it: type 3 article, 4 goods; data its id. */
	static ActivityController<MallWebActivity> open(int type, String data) {
		// setup runs create, start, postCreate, resume and visible, so the first page has been
		// requested when this returns.
		Intent intent = new Intent().putExtra("type", type).putExtra("data", data);
		return Robolectric.buildActivity(MallWebActivity.class, intent).setup();
	}

	static android.webkit.WebView systemWebView(MallWebActivity web) {
		// The app's web view is a container; its first child is the platform WebView that
		// PageShadow and the bridge lookup act on.
		return (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0); // inside the X5 view
	}

	/** The last page (not script) the web view was told to load. */
	static String pageUrl(MallWebActivity web) {
		List<String> pages = ((PageShadow) Shadow.extract(systemWebView(web))).pages;
		// Throws if nothing was loaded yet, since the index would be -1.
		return pages.get(pages.size() - 1);
	}

	/** Keeps the pages a web view is told to load apart from the scripts the app runs in them. */
	@Implements(android.webkit.WebView.class)
	public static class PageShadow extends ShadowWebView {
		/**
		 * Page addresses in load order; each WebView has its own shadow and so its own list.
		 */
		final List<String> pages = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Recording javascript: URLs would make pageUrl report a script instead of the page;
			// super still runs so ShadowWebView keeps its own record.
			if (!url.startsWith("javascript:")) pages.add(url);
			super.loadUrl(url);
		}

		/** As on a device, a script run in the page leaves the page's address as it was. */
		@Implementation
		@Override
		protected String getUrl() {
			// Null until a page has been loaded.
			return pages.isEmpty() ? null : pages.get(pages.size() - 1);
		}
	}

	/** What the page's script does: window.android.msgFromHtml(json). */
	static void fromPage(MallWebActivity web, String json) throws Exception {
		// Returns the object the activity registered under "android" through
		// addJavascriptInterface.
		Object js = shadowOf(systemWebView(web)).getJavascriptInterface("android");
		Method m = js.getClass().getMethod("msgFromHtml", String.class);
		// Lets the reflective call through even when the interface's class is not public.
		m.setAccessible(true);
		m.invoke(js, json);
		// Runs what the bridge posted to the main thread, so the caller can assert right after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
