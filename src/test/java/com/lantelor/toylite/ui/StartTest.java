package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.stub.server.UpgradeApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.BootAdHelper;
import com.lantelor.toylite.ui.activity.BootAdvertActivity;
import com.lantelor.toylite.ui.activity.ChildrenModelHomeActivity;
import com.lantelor.toylite.ui.activity.IdentitySelActivity;
import com.lantelor.toylite.ui.activity.IntroduceActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.WelcomeActivity;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.TempDatUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, intro, boot ad with its upgrade check, the identity choice and the parental gates. */
public class StartTest extends AppTest {
	private static final int[] DIGITS = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
			R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8, R.drawable.number_9};

	/**
	 * Frames follow the clock, as on a device (by default Robolectric runs all frames of a running animation at once),
	 * so the splash's and the ad's timed animations end only when their time has passed.
	 */
	@Before
	public void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	/** Lets ms of the app's time pass, frame by frame. */
	private static void frames(long ms) {
		for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/**
	 * Runs the app frame by frame until the condition holds (or fails after 10 s). Its clock goes at a third of real
	 * time, so that background requests (real threads) answer within the app's time, as on a device.
	 */
	private static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		for (frames(16); !condition.getAsBoolean(); frames(16)) {
			if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a screen with the intent UIHelper.jump sends. */
	private static <A extends Activity> A open(Class<A> c) {
		return Robolectric.buildActivity(c, new Intent(app(), c).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
	}

	/** Launches the app from the launcher and runs its 3 s splash; returns the screen the splash opens. */
	private static Class<?> launch() throws Exception {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), i.getComponent().getClassName());
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, i).setup().get();
		frames(2900);
		assertNull(shadowOf(app()).peekNextStartedActivity());
		Intent next = nextScreen();
		assertTrue(splash.isFinishing());
		return Class.forName(next.getComponent().getClassName());
	}

	/** Lets the stand-in's boot ad list be fetched the way the ad page does it, so the next start shows the ad. */
	private static void fetchBootAd() {
		BootAdHelper.getInstance(app()).list_boot_ad();
		waitFor(() -> BootAdHelper.getInstance(app()).is_start_up_ad());
	}

	/** Waits for the screen the app opens next (the gates open it from a timer thread). */
	private static Intent nextScreen() {
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The product the gate asks for, read from the two digits it shows. */
	private static int question(Dialog gate) {
		return digit(gate.findViewById(R.id.num0)) * digit(gate.findViewById(R.id.num1));
	}

	private static int digit(ImageView v) {
		int res = shadowOf(v.getDrawable()).getCreatedFromResId();
		for (int d = 0; d < 10; d++) if (DIGITS[d] == res) return d;
		throw new AssertionError("no digit shown");
	}

	private static void tap(Dialog gate, int digit) {
		gate.findViewById(new int[]{R.id.bup0, R.id.bup1, R.id.bup2, R.id.bup3, R.id.bup4, R.id.bup5, R.id.bup6, R.id.bup7,
				R.id.bup8, R.id.bup9}[digit]).performClick();
	}

	/** Types the right answer into the gate that is showing, and returns the screen it opens. */
	private static Intent unlock(Dialog gate) {
		int p = question(gate);
		if (p >= 10) tap(gate, p / 10);
		tap(gate, p % 10);
		Intent next = nextScreen();
		await(() -> !gate.isShowing());
		return next;
	}

	@Test
	public void firstLaunchShowsTheIntroAfterTheSplash() throws Exception {
		assertEquals(IntroduceActivity.class, launch());
	}

	@Test
	public void laterLaunchesShowTheBootAdWhenOneIsDueElseTheIdentityChoice() throws Exception {
		new SharedPreferencesUtil(app()).set_intro(1);
		assertEquals(IdentitySelActivity.class, launch());
		fetchBootAd();
		restartApp();
		assertEquals(BootAdvertActivity.class, launch());
	}

	@Test
	public void introButtonStoresThatTheIntroWasSeen() {
		IntroduceActivity intro = open(IntroduceActivity.class);
		ViewPager pager = intro.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		frames(100);
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.button);
			if (b.getVisibility() == View.VISIBLE) { assertNull("one button, on the last page", button); button = b; }
		}
		button.performClick();
		assertEquals(1, new SharedPreferencesUtil(app()).get_intro());
		assertEquals(BootAdvertActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void bootAdCountsDownAndSkipGoesOn() {
		fetchBootAd();
		BootAdvertActivity ad = open(BootAdvertActivity.class);
		frames(100);
		TextView skip = ad.findViewById(R.id.tv_jump);
		assertEquals(View.VISIBLE, skip.getVisibility());
		await(() -> skip.getText().toString().equals("跳过5"));
		ImageView image = ad.findViewById(R.id.iv_ad_img);
		await(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.white_bg);
		skip.performClick();
		assertEquals(MainFragmentActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertEquals(3, TempDatUtil.getInstance().get_start_up_ad_status());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void bootAdGoesOnAfterItsSixSeconds() {
		fetchBootAd();
		BootAdvertActivity ad = open(BootAdvertActivity.class);
		frames(5900);
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertEquals(MainFragmentActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void anUpgradeOnTheStandInHoldsTheStartUntilTheUserAnswers() {
		server.area(UpgradeApi.class).setLatest("4001", "4.0.1", "修复了一些问题");
		try {
			BootAdvertActivity ad = open(BootAdvertActivity.class);
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog upgrade = ShadowDialog.getLatestDialog();
			assertEquals("修复了一些问题", ((TextView) upgrade.findViewById(R.id.upgrade_dlg_tv_msg)).getText().toString());
			frames(4000);
			assertNull(shadowOf(app()).peekNextStartedActivity());
			upgrade.findViewById(R.id.upgrade_dlg_btn_cancel).performClick();
			assertEquals(MainFragmentActivity.class.getName(), nextScreen().getComponent().getClassName());
			assertTrue(ad.isFinishing());
		} finally {
			server.area(UpgradeApi.class).setLatest("4000", "4.0.0", "");
		}
	}

	@Test
	public void babyOpensTheChildHome() {
		IdentitySelActivity sel = open(IdentitySelActivity.class);
		sel.findViewById(R.id.iv_baby).performClick();
		assertEquals(ChildrenModelHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(sel.isFinishing());
	}

	@Test
	public void parentGateShakesOnAWrongAnswerAndOpensTheParentHomeOnTheRightOne() {
		IdentitySelActivity sel = open(IdentitySelActivity.class);
		sel.findViewById(R.id.iv_parent).performClick();
		Dialog gate = ShadowDialog.getLatestDialog();
		assertTrue(gate.isShowing());
		int p = question(gate);
		tap(gate, ((p >= 10 ? p / 10 : p) + 1) % 10);
		assertNotNull(gate.findViewById(R.id.unlockLayout).getAnimation());
		assertEquals(View.GONE, gate.findViewById(R.id.result0).getVisibility());
		assertTrue(gate.isShowing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertEquals(MainFragmentActivity.class.getName(), unlock(gate).getComponent().getClassName());
		assertTrue(sel.isFinishing());
	}

	@Test
	public void childHomeBackAndBabyDataLeadThroughTheGateToTheParentHome() {
		ChildrenModelHomeActivity home = open(ChildrenModelHomeActivity.class);
		home.findViewById(R.id.iv_back).performClick();
		Intent next = unlock(ShadowDialog.getLatestDialog());
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());

		home = open(ChildrenModelHomeActivity.class);
		home.findViewById(R.id.iv_babydata).performClick();
		next = unlock(ShadowDialog.getLatestDialog());
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("type", 0));
		assertTrue(home.isFinishing());
	}
}
