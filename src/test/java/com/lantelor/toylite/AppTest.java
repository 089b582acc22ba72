package com.lantelor.toylite;

import android.app.Activity;
import android.graphics.Insets;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.lantelor.stub.server.BackendServer;
import com.lantelor.stub.server.UserApi;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.SDCardUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in-process on the app's port with fresh state for each test
 * class, external storage is mounted, and the app's files under the SD path and its static state (the stores'
 * singletons, flags in AppConfig) start as on a fresh start for each test: Robolectric reuses one class loader for
 * all tests, so the static fields of the app's classes are put back to the values they had after class init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(BackendServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static Map<Field, Object> initialStatics;

	@Before
	public void freshStart() throws Exception {
		settle(); // requests a previous test left running finish before this test's state is laid
		ShadowPausedLooper.resetLoopers(); // and the answers they posted reach no screen of this test
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// SD_PATH is fixed at class load, as on a device; every test's external storage is that same folder.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCardUtil.SD_PATH));
		delete(new File(SDCardUtil.SD_PATH + "/toylite"));
		if (initialStatics == null) initialStatics = snapshotStatics();
		restartApp();
	}

	/**
	 * Lets the requests this test left running finish and their answers run while the test's app is still there, so
	 * that nothing they post reaches the next test's set-up. Then the test's windows close, as when the app's process
	 * ends: a timer its screens left running (a banner's, a spinner's) then changes views in no window, and no frame
	 * of them runs in the next test's set-up.
	 */
	@After
	public void drain() {
		settle();
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// an answer for a screen the test has left; the test itself is over
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/**
	 * Waits (10 s at most) until the app's background requests on its shared thread pool are done. The pool must be
	 * seen idle twice, 20 ms apart: a request handed to an idle thread shows neither as active nor as queued until
	 * that thread takes it up.
	 */
	protected static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		try {
			for (long end = System.currentTimeMillis() + 10000, idle = 0; idle < 2 && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				idle = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : idle + 1;
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Forgets the app's static state (as a new process would), keeping its files. */
	protected static void restartApp() throws Exception {
		for (Map.Entry<Field, Object> e : initialStatics.entrySet()) e.getKey().set(null, e.getValue());
	}

	/** The static, non-final fields of every app class, with their values right after class init. */
	private static Map<Field, Object> snapshotStatics() throws Exception {
		Map<Field, Object> values = new HashMap<>();
		Path root = Paths.get(System.getProperty("toylite.classes"));
		ClassLoader loader = AppTest.class.getClassLoader();
		try (Stream<Path> files = Files.walk(root.resolve("com/lantelor/toylite"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				String name = root.relativize(p).toString();
				if (!name.endsWith(".class")) continue;
				Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
				if (c == AppContext.class) continue; // set anew by each test's Application
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) continue;
					f.setAccessible(true);
					values.put(f, f.get(null));
				}
			}
		}
		return values;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/**
	 * Signs a phone user in the way the app does: the account is made on the backend stand-in, then LoginActivity
	 * logs in with it. Returns the uid.
	 */
	protected static int signIn(String phone, String password) {
		UserApi.Account account = server.area(UserApi.class).createPhoneUser(phone, password);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		((EditText) login.get().findViewById(R.id.et_username)).setText(phone);
		((EditText) login.get().findViewById(R.id.et_password)).setText(password);
		login.get().findViewById(R.id.ll_login).performClick();
		waitFor(() -> ConfigDat.getInstance().getUid() == account.uid());
		settle(); // the requests that follow a login (user info, addresses, babies) are done
		shadowOf(Looper.getMainLooper()).idle();
		login.pause().stop().destroy();
		return account.uid();
	}

	/**
	 * Gives the activity's window the status bar's inset at its top, as a device does, and lays it out again.
	 * Robolectric gives none, and hands the window zero insets again when its content changes (a tab switch).
	 */
	protected static void statusBarInset(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setInsets(WindowInsets.Type.statusBars(), Insets.of(0, DensityUtil.getStatuBarHeight(activity), 0, 0)).build());
		decor.requestLayout();
	}

	/**
	 * Where a screen's header begins in the window: the view below its status-bar spacer, or the screen's top if it
	 * has none.
	 */
	protected static int headerTop(View page) {
		View status = page.findViewById(R.id.ll_status);
		ViewGroup bar = status == null ? null : (ViewGroup) status.getParent();
		int[] at = new int[2];
		(bar == null ? page : bar.getChildAt(bar.indexOfChild(status) + 1)).getLocationInWindow(at);
		return at[1];
	}

	/** Runs the main looper until the condition holds (background requests run in real time), or fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
