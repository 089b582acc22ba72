/*
 * Exercises start-up and home-screen flows against the stub server: the upgrade dialog on the boot
 * ad page, accepted (download with progress, a notification and an install intent) or declined (a
 * background fetch on Wi-Fi and no install), the tab icon package, the home screen's notice
 * dialog, and the new-user gift after a registration. Tests that change the server's latest
 * version restore it in finally, so later tests get no upgrade offer. Asynchronous work is awaited
 * with waitFor on an observable result, and taps on screens that guard against quick repeats go
 * through tap.
 */
package com.lantelor.toylite.ui;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelor.stub.server.AdvertApi;
import com.lantelor.stub.server.UpgradeApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.PromoCodeHelper;
import com.lantelor.toylite.ui.activity.BootAdvertActivity;
import com.lantelor.toylite.ui.activity.FeedbackActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.RegisterActivity;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.SharedPreferencesUtil;
import com.lantelor.toylite.utils.UserConfigDat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent home's announcements and new-user gift, the app upgrade and the tab-icon package. */
public class NoticeUpgradeTest extends AppTest {

	private static Application app() {
		// The Robolectric application, used for system services and preferences.
		return RuntimeEnvironment.getApplication();
	}

	/** A tap past the screens' double-tap guard (CommonUtils.isFastDoubleClick). */
	private static void tap(View v) {
		// Advancing the clock by a second keeps isFastDoubleClick from treating the click as a
		// repeat of the last one.
		SystemClock.sleep(1000);
		v.performClick();
	}

	/** The start-up ad page as the app opens it, before its 3 s animation can run out. */
	private static ActivityController<BootAdvertActivity> bootAd() {
		// Steps through the lifecycle up to resume by hand, leaving out the visible step that
		// setup adds.
		return Robolectric.buildActivity(BootAdvertActivity.class, new Intent()).create().start().postCreate(null).resume();
	}

	@Test
	public void anUpgradeDownloadsThePackageWithItsProgressAndInstallsIt() {
		// A newer latest version makes the start-up version check offer an upgrade.
		server.area(UpgradeApi.class).setLatest("4001", "4.0.1", "新版本");
		// Registers 1,048,576 total, free and available blocks on external storage so the download
		// has room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // free space
		try {
			BootAdvertActivity ad = bootAd().get();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dlg_btn_confirm).performClick();
			TextView tips = ad.findViewById(R.id.tv_tips);
			// The tips text reaching its done state marks the end of the download.
			waitFor(() -> "下载完成".equals(tips.getText().toString()));
			Intent install = shadowOf(ad).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The package is saved under SD_PATH/toylite with the version name in the file name.
			assertEquals(new File(SDCardUtil.SD_PATH + "/toylite/yingyongbao_v4.0.1.apk"), apk);
			assertTrue(apk.length() > 0);
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification done = shadowOf(nm).getNotification(0);
			assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
			// Scaling by 100 before dividing keeps integer division from rounding, for example,
			// progress 99 of 100 down to 0; the final notification must show 100.
			assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS) * 100 / done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		} finally {
			// Restores the default so later tests get no upgrade offer.
			server.area(UpgradeApi.class).setLatest("4000", "4.0.0", "");
		}
	}

	@Test
	public void aDeclinedUpgradeIsFetchedOnWifiButNotInstalled() {
		server.area(UpgradeApi.class).setLatest("4001", "4.0.1", "新版本");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi as the active network lets the declined upgrade still download in the background.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		try {
			BootAdvertActivity ad = bootAd().get();
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dlg_btn_cancel).performClick();
			waitFor(() -> "1".equals(new SharedPreferencesUtil(app()).get("k_4001"))); // fetched in the background
			// Runs anything posted after the download, so any install intent it starts is already
			// queued.
			shadowOf(Looper.getMainLooper()).idle();
			// Drains every started intent; none may carry the package installer's type.
			for (Intent i; (i = shadowOf(ad).getNextStartedActivity()) != null; )
				assertNotEquals("application/vnd.android.package-archive", i.getType());
		} finally {
			server.area(UpgradeApi.class).setLatest("4000", "4.0.0", "");
		}
	}

	@Test
	public void theIconPackageTheVersionAnswerNamesIsFetchedAndDressesTheTabs() {
		// The version answer names an icon zip whose validity window covers the present.
		server.area(UpgradeApi.class).setIconPackage("spring.zip", "2020-01-01 00:00:00", "2099-12-31 23:59:59");
		bootAd();
		SharedPreferencesUtil sp = new SharedPreferencesUtil(app());
		// The status flag turns to 1 once the zip has been downloaded.
		waitFor(() -> "1".equals(sp.get(SharedPreferencesUtil.ICON_DOWNLOAD_ZIP_STATUS)));

		Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup();
		// Reaches the tab bar through the root of the static iv_personal_red view; findViewById
		// returns the first view with that id.
		ImageView personal = MainFragmentActivity.iv_personal_red.getRootView().findViewById(R.id.iv_tab_icon);
		assertEquals(-1, shadowOf(personal.getDrawable()).getCreatedFromResId()); // the package's icon, not the app's own
	}

	@Test
	public void theNoticeShowsWithItsImageOnceADayAndItsTapFollowsItsTarget() {
		signIn("13800000011", "pw1234");
		new SharedPreferencesUtil(app()).set_novice_guide("novice_guide_1", 1); // the user has been through the mall home's guide
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		// The notice follows a server fetch, so the wait is for a dialog holding iv_notice, not
		// for any dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_notice) != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		ImageView image = notice.findViewById(R.id.iv_notice);
		// Waits until the image's drawable is something other than white_bg, meaning the notice
		// image has loaded.
		waitFor(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.white_bg);
		image.performClick(); // the stand-in's notice leads to the gift tab
		assertFalse(notice.isShowing());
		assertEquals(1, main.mTabHost.getCurrentTab());

		// Dialogs shown so far, so a second main screen on the same day can be checked for adding
		// none.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup();
		// Nothing is shown to wait for, so this waits a fixed 1.5 s of wall time for the notice
		// fetch to run its course.
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(shown, ShadowDialog.getShownDialogs().size()); // not again today
	}

	@Test
	public void aNoticeForFeedbackOpensTheFeedbackScreen() {
		// The notice's fields are set so that its tap targets the feedback screen.
		server.area(AdvertApi.class).setNotice("2", "", "1", "");
		signIn("13800000012", "pw1234");
		new SharedPreferencesUtil(app()).set_novice_guide("novice_guide_1", 1);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_notice) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_notice).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterARegistrationTheParentHomeShowsTheNewUserGiftAndFetchesItsCoupons() {
		// Registration starts from the login screen, which opens RegisterActivity for a result and
		// finishes once it gets one.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		tap(login.findViewById(R.id.tv_register));
		// The register screen is built from the intent that login asked to start for a result.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		((EditText) register.findViewById(R.id.et_phonenumber)).setText("13800000013");
		tap(register.findViewById(R.id.btn_send_verification_code));
		// The stub server keeps the last code sent per phone, so the test can read it back and
		// type it in.
		waitFor(() -> server.lastCheckCode("13800000013") != null);
		((EditText) register.findViewById(R.id.et_verification_code)).setText(server.lastCheckCode("13800000013"));
		((EditText) register.findViewById(R.id.et_password)).setText("pw1234");
		tap(register.findViewById(R.id.ll_register));
		waitFor(register::isFinishing);
		// Separately built activities do not pass results to each other, so the register screen's
		// result is handed to login by hand.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		waitFor(login::isFinishing);
		int uid = server.userByPhone("13800000013").uid();

		// The first main screen after a registration shows the gift dialog while it sets up.
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup();
		Dialog gift = ShadowDialog.getLatestDialog();
		assertTrue(gift.isShowing());
		assertNotNull(gift.findViewById(R.id.rl)); // DlgNewPackage
		// Waits until the local coupon list 0 holds exactly one coupon fetched from the server.
		waitFor(() -> new PromoCodeHelper(main.get()).getCouponList(0).size() == 1); // the new-user coupon, fetched
		// The coupon marker for the new user is raised to 1.
		assertEquals(1, UserConfigDat.newInstance(uid).is_red("is_coupon_red"));
		gift.findViewById(R.id.iv_cancel).performClick();
		assertFalse(gift.isShowing());
		// A pause and resume runs onResume again, and the gift must not be shown anew.
		main.pause().resume();
		assertSame(gift, ShadowDialog.getLatestDialog()); // only once
	}
}
