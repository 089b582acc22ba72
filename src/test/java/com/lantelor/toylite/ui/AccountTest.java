package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.lantelor.stub.server.UserApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.ui.activity.BindPhoneActivity;
import com.lantelor.toylite.ui.activity.EditUserNicknameActivity;
import com.lantelor.toylite.ui.activity.ForgetPwdActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.PersonalDataActivity;
import com.lantelor.toylite.ui.activity.RegisterActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.ThreadPoolUtil;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.lantelor.toylite.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from its own screen against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

	/** Clicks the way a user does, past the screens' double-click guard (CommonUtils.isFastDoubleClick). */
	private static void click(Activity a, int id) {
		// Advances the paused main looper's clock before each click, so clicks made one after
		// another in a test are seconds apart in simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		a.findViewById(id).performClick();
		// Runs whatever the click posted to the main thread before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Creates, starts and resumes a fresh login screen with an empty intent.
	 */
	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
	}

	/** Starts the activity its caller started last, with the caller's intent. */
	private static <T extends Activity> T next(Activity caller, Class<T> type) {
		// Takes the intent from the caller's queue of started activities and fails if it targets
		// another class. The new activity is built with that same intent, so its extras arrive
		// unchanged.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished activity's result back to its caller. */
	private static void handBack(Activity caller, Activity callee) {
		// Delivers the callee's result code and data to the caller's onActivityResult. The
		// callee's own intent stands for the request it answered.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Asks the screen for a check code and types the one the stand-in issued. */
	private static void checkCode(Activity a, String phone) {
		type(a, R.id.et_phonenumber, phone);
		click(a, R.id.btn_send_verification_code);
		waitFor(() -> server.lastCheckCode(phone) != null);
		// The second wait ensures the screen has handled the send reply before the code is typed
		// into it.
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_verification_code, server.lastCheckCode(phone));
	}

	@Test
	public void registerFromLoginThenLogsIn() {
		// From login, the test registers a new number, then returns to login, which is expected to
		// sign the new account in.
		LoginActivity login = login();
		click(login, R.id.tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		checkCode(register, "13800000001");
		type(register, R.id.et_password, "secret1");
		click(register, R.id.ll_register);
		// Registration closes its screen when it succeeds. That finish is what handBack asserts
		// and forwards to the login screen.
		waitFor(register::isFinishing);
		handBack(login, register);

		UserApi.Account account = server.userByPhone("13800000001");
		assertEquals("secret1", account.password());
		// Login runs asynchronously after the hand-back, so the stored uid is awaited, not read at
		// once.
		waitFor(() -> ConfigDat.getInstance().getUid() == account.uid());
		assertEquals(1, ConfigDat.getInstance().getRegister());
	}

	@Test
	public void logInStoresLoginDataAndFetchesUserInfoAndAddresses() throws Exception {
		// Stale address data is written first. It must be replaced during login, because the new
		// account has no addresses.
		UserInfoUtil.getInstance().setDataToXml("address_list", "{\"items\":[{\"sid\":9,\"used\":1}]}");
		UserInfoUtil.getInstance().setDataToXml("default_address", "{\"sid\":9,\"used\":1}");
		int uid = signIn("13800000002", "secret2");
		waitFor(() -> UserInfoUtil.getInstance().getDataFromXml("parent_info").contains("13800000002"));
		waitFor(() -> UserInfoUtil.getInstance().getDefaultAddress().isEmpty()); // the account has none
		// After the restart, each value has to come back from storage: the uid, login type 1 for a
		// phone login, the account, and the session id the server gave out.
		restartApp();
		assertEquals(uid, ConfigDat.getInstance().getUid());
		assertEquals(1, ConfigDat.getInstance().getLoginType());
		assertEquals("13800000002", ConfigDat.getInstance().getAccount());
		assertEquals(server.user(uid).ssid(), ConfigDat.getInstance().getSSID());
	}

	@Test
	public void wrongPasswordAndUnknownAccountHaveTheirOwnMessages() {
		// The account exists on the server with a different password, so the first attempt is a
		// wrong password. The second attempt changes only the number, to one the server does not
		// know.
		server.area(UserApi.class).createPhoneUser("13800000003", "secret3");
		LoginActivity login = login();
		type(login, R.id.et_username, "13800000003");
		type(login, R.id.et_password, "wrong33");
		click(login, R.id.ll_login);
		waitFor(() -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_username, "13800000004");
		click(login, R.id.ll_login);
		waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Neither attempt may store a uid; 0 means signed out.
		assertEquals(0, ConfigDat.getInstance().getUid());
	}

	@Test
	public void resetPasswordThenTheNewOneLogsIn() {
		// Resets the password through the forgot-password screen. That screen, like registration,
		// is expected to sign in on return, and the old password must then be refused.
		server.area(UserApi.class).createPhoneUser("13800000005", "oldpwd5");
		LoginActivity login = login();
		click(login, R.id.tv_forget_pwd);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		checkCode(forget, "13800000005");
		type(forget, R.id.et_password, "newpwd5");
		type(forget, R.id.et_confirm_password, "newpwd5");
		click(forget, R.id.ll_confirm);
		waitFor(forget::isFinishing);
		handBack(login, forget);
		int uid = server.userByPhone("13800000005").uid();
		waitFor(() -> ConfigDat.getInstance().getUid() == uid);

		// The account field on this new screen is left as the screen sets it; only the password is
		// typed.
		login = login();
		type(login, R.id.et_password, "oldpwd5");
		click(login, R.id.ll_login);
		waitFor(() -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyPhoneAndBadCheckCodeAreRefused() {
		// Built directly, not through login. With no number typed, the refusal toast appears
		// during the click, so it is checked without waiting.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.btn_send_verification_code);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		checkCode(register, "13800000009");
		// A leading "0" makes the typed code one digit longer than the issued one, so it cannot
		// match. The register screen and the reset screen each show their own message for this.
		type(register, R.id.et_verification_code, "0" + server.lastCheckCode("13800000009"));
		type(register, R.id.et_password, "secret9");
		click(register, R.id.ll_register);
		waitFor(() -> "短信验证不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A refused registration must create no account, and a refused reset must leave the old
		// password in place.
		assertNull(server.userByPhone("13800000009"));

		server.area(UserApi.class).createPhoneUser("13800000010", "oldpwd10");
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		checkCode(forget, "13800000010");
		type(forget, R.id.et_verification_code, "0" + server.lastCheckCode("13800000010"));
		type(forget, R.id.et_password, "newpwd10");
		type(forget, R.id.et_confirm_password, "newpwd10");
		click(forget, R.id.ll_confirm);
		waitFor(() -> "短信校验码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("oldpwd10", server.userByPhone("13800000010").password());
	}

	@Test
	public void qqAndXiaomiSignInReachTheBackend() {
		LoginActivity login = login();
		click(login, R.id.iv_qq_login);
		waitFor(login::isFinishing);
		int qq = ConfigDat.getInstance().getUid();
		assertEquals(2, server.user(qq).type());
		assertEquals(1, ConfigDat.getInstance().getRegister());
		// The nickname reaches the server later than the sign-in, so it is awaited.
		waitFor(() -> server.user(qq).nickname().startsWith("QQ"));

		login = login();
		click(login, R.id.iv_xiaomi_login);
		waitFor(login::isFinishing);
		assertEquals(5, server.user(ConfigDat.getInstance().getUid()).type());
		assertEquals(5, ConfigDat.getInstance().getLoginType());
	}

	@Test
	public void weChatAndWeiboEndAtTheProvidersApi() {
		// The shared executor is cast to read its counters. The Weibo path gives no on-screen
		// signal, so the test only waits for pool work started by the click to finish.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtil.executorService;
		LoginActivity login = login();
		long done = pool.getCompletedTaskCount();
		click(login, R.id.iv_sina_login);
		// More completed tasks than before the click, with none still running, means the
		// background work from the click has ended.
		waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0);

		click(login, R.id.iv_wx_login);
		// WeChat opens its entry screen, and login shows a wait dialog. Once that dialog closes,
		// login must still be open and no uid stored.
		next(login, WXEntryActivity.class);
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		assertFalse(login.isFinishing());
		assertEquals(0, ConfigDat.getInstance().getUid());
	}

	@Test
	public void bindPhoneWithAWrongThenTheRightCode() {
		// Binds a new phone number to a signed-in account: first with a wrong code, which must
		// leave the old number, then with the right one.
		int uid = signIn("13800000006", "secret6");
		PersonalDataActivity personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		click(personal, R.id.ll_bind_phonenumber);
		BindPhoneActivity bind = next(personal, BindPhoneActivity.class);
		checkCode(bind, "13900000006");
		type(bind, R.id.et_verification_code, "0" + server.lastCheckCode("13900000006"));
		click(bind, R.id.btn_bind);
		// The bind screen closes whether or not binding succeeded, so the result is read from the
		// toast and from the server.
		waitFor(bind::isFinishing);
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000006", server.user(uid).phone());

		click(personal, R.id.ll_bind_phonenumber);
		BindPhoneActivity again = next(personal, BindPhoneActivity.class);
		// No new code is requested here; the one already issued for this number is still the one
		// the server expects.
		type(again, R.id.et_phonenumber, "13900000006");
		type(again, R.id.et_verification_code, server.lastCheckCode("13900000006"));
		click(again, R.id.btn_bind);
		waitFor(again::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000006", server.user(uid).phone());
		// A fresh personal-data screen has to show the new number, which it reads when it is
		// created.
		personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		assertEquals("13900000006", ((TextView) personal.findViewById(R.id.tv_phonenumber)).getText().toString());
	}

	@Test
	public void changeAvatarAndNickname() throws Exception {
		int uid = signIn("13800000007", "secret7");
		// Saves a 400 x 300 JPEG in the public DCIM folder, so the photo picker has an image to
		// list at position 0.
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "p.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
		PersonalDataActivity personal = controller.get();
		click(personal, R.id.ll_user_logo);
		PhotoPickerActivity picker = next(personal, PhotoPickerActivity.class);
		// The list is the second child of the first view under the picker's content frame, which
		// follows the picker's layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) root.getChildAt(1);
		list.performItemClick(null, 0, 0);
		handBack(personal, picker);

		// the crop app: writes a 150 x 150 cut where the app asked for it
		Intent crop = shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap cut = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
			cut.eraseColor(Color.RED);
			cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Reporting success for the crop makes the screen upload the cut, which the server stores
		// as "<uid>.jpg".
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(server.user(uid).file(uid + ".jpg"));
		ImageView logo = personal.findViewById(R.id.iv_user_logo);
		// The new avatar appears through a TransitionDrawable, and layer 1 is the image that fades
		// in.
		waitFor(() -> logo.getDrawable() instanceof TransitionDrawable);
		Drawable loaded = ((TransitionDrawable) logo.getDrawable()).getDrawable(1);
		// The layer is drawn into a 56 x 56 bitmap and its centre pixel is sampled. JPEG encoding
		// shifts the colours slightly, so the check allows a range around pure red instead of an
		// exact value.
		Bitmap shown = Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888);
		loaded.setBounds(0, 0, 56, 56);
		loaded.draw(new Canvas(shown));
		int pixel = shown.getPixel(28, 28);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);

		click(personal, R.id.ll_user_nickname);
		EditUserNicknameActivity edit = next(personal, EditUserNicknameActivity.class);
		type(edit, R.id.et_nickname, "小明爸爸");
		click(edit, R.id.tv_save);
		waitFor(edit::isFinishing);
		assertEquals("小明爸爸", server.user(uid).nickname());
		// Pausing and resuming makes the personal screen show the nickname saved on the other
		// screen.
		controller.pause().resume();
		assertEquals("小明爸爸", ((TextView) personal.findViewById(R.id.tv_user_nickname)).getText().toString());
	}

	@Test
	public void logoutClearsTheLoginData() throws Exception {
		// Logging out must mark the account offline on the server. After a restart, the stored uid
		// must be 0 and the account empty.
		int uid = signIn("13800000008", "secret8");
		PersonalDataActivity personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
		click(personal, R.id.tv_logout);
		waitFor(personal::isFinishing);
		assertFalse(server.user(uid).online());
		restartApp();
		assertEquals(0, ConfigDat.getInstance().getUid());
		assertEquals("", ConfigDat.getInstance().getAccount());
	}
}
