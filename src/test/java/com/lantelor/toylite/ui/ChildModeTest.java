/*
 * Drives the child-mode screens under Robolectric against the shared `server` backend. Each test
 * either stays a guest or calls `signInWithBaby`, sets the network type through the shadow
 * ConnectivityManager, and starts activities with `start`. It then taps views, or sends synthetic
 * touches at design coordinates, and checks the next started Intent, dialog and toast texts, or
 * the baby's `jsondata` read back from the server. `signInWithBaby` waits for the AsyncTask pool
 * and for the server before it returns, so later steps see a current baby. `mediaAndStorage` runs
 * before every test so that sound playback and free-space checks have a source and room to work
 * with. The static `phones` counter gives each sign-in within a run a new phone number.
 */
package com.lantelor.toylite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantelor.stub.server.BabyApi;
import com.lantelor.stub.server.BackendServer;
import com.lantelor.stub.server.VideoApi;
import com.lantelor.toylite.AppTest;
import com.lantelor.toylite.R;
import com.lantelor.toylite.helper.DownloadVideoHelper;
import com.lantelor.toylite.model.VideoItem;
import com.lantelor.toylite.ui.activity.BabyHomeActivity;
import com.lantelor.toylite.ui.activity.BabyMainActivity;
import com.lantelor.toylite.ui.activity.BabySubPageActivity;
import com.lantelor.toylite.ui.activity.BabySubPageDetailActivity;
import com.lantelor.toylite.ui.activity.BonusFlowerActivity;
import com.lantelor.toylite.ui.activity.ChildrenModelHomeActivity;
import com.lantelor.toylite.ui.activity.DownloadManagerActivity;
import com.lantelor.toylite.ui.activity.FlowerEnoughActivity;
import com.lantelor.toylite.ui.activity.LoginActivity;
import com.lantelor.toylite.ui.activity.MainFragmentActivity;
import com.lantelor.toylite.ui.activity.NewChildModeActivity;
import com.lantelor.toylite.ui.activity.PlayGameActivity;
import com.lantelor.toylite.ui.activity.PlayVideoActivity;
import com.lantelor.toylite.ui.activity.PlayVideoViewActivity;
import com.lantelor.toylite.ui.activity.ScreenSwitchActivity;
import com.lantelor.toylite.ui.activity.VideoScrollActivity;
import com.lantelor.toylite.ui.customviews.HorizontalListView;
import com.lantelor.toylite.ui.new_bb_mode.SceneActivity;
import com.lantelor.toylite.utils.CacheData;
import com.lantelor.toylite.utils.ConfigDat;
import com.lantelor.toylite.utils.DensityUtil;
import com.lantelor.toylite.utils.LoginOkRequestUtil;
import com.lantelor.toylite.utils.SDCardUtil;
import com.lantelor.toylite.utils.UserDat;
import com.lantelor.toylite.utils.UserInfoUtil;
import com.lantelor.toylite.utils.VideoConfig;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Child mode: videos from the scene map, downloads, games, red flowers and the other child homes. */
public class ChildModeTest extends AppTest {

	// ---- helpers ----

	private static int phones;

	/** The host decodes the app's sounds and has room on the SD card (Robolectric has neither by default). */
	@Before
	public void mediaAndStorage() {
		// Every media source reports a 1000 ms duration and no preparation delay, so the app's
		// MediaPlayer calls get known media instead of an unknown-source error.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Registers 1 << 20 (1,048,576) blocks as total, free and available for the external
		// storage directory, so any free-space check finds a card with room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	/** Signs in and gives the user a baby with the given flowers today and progress seq, made current. Returns the bbid. */
	private static int signInWithBaby(int flowers, int seq) {
		// The pre-increment makes each call use a new number. The first call formats 1 into eight
		// zero-padded digits after 138, giving 13800000001.
		int uid = signIn(String.format("138%08d", ++phones), "secret1");
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A zero active count together with an empty queue means the requests the login started
		// have finished before the baby is created and the list is fetched.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()); // the login's own fetches are done
		// The result is whole days since a fixed second offset. The cast applies to the
		// parenthesised difference, and the int is then divided by 86400. It becomes bonus_day,
		// the day the given flowers belong to.
		int day = (int) (System.currentTimeMillis() / 1000 - 946656000) / 86400;
		// Builds a 24-character tag string of `flowers` ones followed by zeros. For 5 it is 11111
		// then 19 zeros. A count below 0 or above 24 makes substring throw.
		String tags = "111111111111111111111111".substring(0, flowers) + "000000000000000000000000".substring(flowers);
		// The JSON is concatenated by hand, so uid, flowers, day and seq go in as numbers and the
		// tag string goes in quoted. The score starts at 0.
		UserInfoUtil.getInstance().createBB("{\"uid\":" + uid + ",\"bb_nick\":\"豆豆\",\"gender\":1,\"birthday\":\"2015-01-01\",\"score\":0,"
				+ "\"jsondata\":{\"bonus\":" + flowers + ",\"bonus_day\":" + day + ",\"bonus_tag\":\"" + tags + "\",\"seq\":" + seq + "}}", null);
		// Polls the server until it lists a baby for this uid, instead of assuming the creation
		// request finished before createBB returned.
		waitFor(() -> !server.area(BabyApi.class).babiesOf(uid).isEmpty());
		// Reloading the baby list is what lets UserInfoUtil know the new baby. The next wait ends
		// once its id list is non-empty.
		LoginOkRequestUtil.getInstance().getBBList();
		waitFor(() -> !UserInfoUtil.getInstance().getBBidList().isEmpty());
		// Returns whichever baby UserInfoUtil marks current after the reload. The tests use that
		// id to read the baby back from the server.
		return UserInfoUtil.getInstance().getCurrentBB();
	}

	/**
	 * A negative type sets a null active network, which the tests use for no network at all. Any
	 * other value installs a connected network of that ConnectivityManager type, such as TYPE_WIFI
	 * or TYPE_MOBILE.
	 */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static JSONObject jsondata(int bbid) {
		// Re-reads the baby from the server on every call and wraps its jsondata map, so the
		// waitFor loops see each update and can use optInt and optString.
		return new JSONObject((Map<?, ?>) server.area(BabyApi.class).baby(bbid).get("jsondata"));
	}

	/** Taps the scene view at a point of its 1334x750 design. */
	private static void tap(View scene, int x, int y) {
		// Scales design coordinates to the screen. On a 667-pixel-wide screen, x 110 becomes 110 *
		// 667 / 1334 = 55. The float divisor keeps fractions.
		float sx = x * DensityUtil.getScreenWidth(scene.getContext()) / 1334f, sy = y * DensityUtil.getScreenHeight(scene.getContext()) / 750f;
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no UP, so the tests check what the scene view does on the
		// down event alone.
		scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
	}

	/** The digit a gate image shows. */
	private static int digit(ImageView iv) {
		// The drawable's shadow gives the resource id it was inflated from. The index of the
		// matching entry in `numbers` is the digit.
		int res = shadowOf(iv.getDrawable()).getCreatedFromResId();
		int[] numbers = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3, R.drawable.number_4,
				R.drawable.number_5, R.drawable.number_6, R.drawable.number_7, R.drawable.number_8, R.drawable.number_9};
		for (int i = 0; i < 10; i++) if (numbers[i] == res) return i;
		// Fails the test when the image shows none of the ten number drawables.
		throw new AssertionError("no digit");
	}

	/** Answers the parental gate (the multiplication shown) and returns the screen it opens. */
	private static Intent passGate(Activity host) {
		// The gate is taken to be the most recently shown dialog, so the tap that opens it must
		// come right before this call.
		Dialog gate = ShadowDialog.getLatestDialog();
		// The answer is the product of the two digits shown. For example, 7 and 8 give 56.
		int product = digit(gate.findViewById(R.id.num0)) * digit(gate.findViewById(R.id.num1));
		int[] keys = {R.id.bup0, R.id.bup1, R.id.bup2, R.id.bup3, R.id.bup4, R.id.bup5, R.id.bup6, R.id.bup7, R.id.bup8, R.id.bup9};
		// Enters the answer digit by digit: 56 presses bup5 and then bup6. A one-digit answer such
		// as 6 presses only bup6. Single digits multiply to at most 81, so two keys always
		// suffice.
		if (product >= 10) gate.findViewById(keys[product / 10]).performClick();
		gate.findViewById(keys[product % 10]).performClick();
		// A one-element array lets the lambda keep the Intent it polls for. getNextStartedActivity
		// removes the Intent from the shadow's queue, so it must be stored on the poll that sees
		// it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the latest alert dialog (the app's are AppCompat ones). */
	private static String dialogMessage() {
		// Throws a NullPointerException if the latest dialog has no view with the framework
		// message id.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The name shown in the first cell of the first row of a video or game list. */
	private static String firstName(ListView list) {
		// populateItems makes the ListView create its child rows so that getChildAt works.
		shadowOf(list).populateItems();
		// An empty list, or a first row without tv_name_1, yields null. That makes the callers'
		// equals checks false, so waitFor keeps polling.
		View name = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.tv_name_1);
		return name == null ? null : ((TextView) name).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the activity is fully
		// shown when it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent started(Activity from, Class<?> expected) {
		// Each call consumes one Intent from the shadow's queue, and the component is compared by
		// class name.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	// ---- 1. videos from the scene map ----

	@Test
	public void watchesAVideoFromTheSceneMap() {
		// Five flowers and progress seq 1. Watching one video costs a flower and advances the
		// progress, as the waits below show.
		int bbid = signInWithBaby(5, 1);
		network(ConnectivityManager.TYPE_WIFI);
		ChildrenModelHomeActivity home = start(ChildrenModelHomeActivity.class, new Intent());
		HorizontalListView pages = home.findViewById(R.id.horizontallistview);
		// The scene pages are built after the home starts, so the test waits for the first one
		// before tapping into it.
		waitFor(() -> pages.getChildCount() > 0);
		assertEquals("5", ((TextView) home.findViewById(R.id.tv_flowers)).getText().toString());
		tap(pages.getChildAt(0).findViewById(R.id.sceneView), 110, 630); // window 0
		Intent play = started(home, PlayVideoViewActivity.class);

		ActivityController<PlayVideoViewActivity> video = Robolectric.buildActivity(PlayVideoViewActivity.class, play).setup();
		assertEquals("数字宝宝：0到2", ((TextView) video.get().findViewById(R.id.tv_name)).getText().toString());
		String uri = shadowOf((VideoView) video.get().findViewById(R.id.vv_play_video)).getVideoURIString();
		// Only the suffix is checked: an online stream for the current uid with tvid 1 and episode
		// 1.
		assertTrue(uri, uri.endsWith("itf/video/play.php?uid=" + ConfigDat.getInstance().getUid() + "&type=online&tvid=1&episodeid=1"));
		// Playing the video records the knowledge points 11001 to 11003 for the baby on the
		// server.
		waitFor(() -> server.area(BabyApi.class).kps(bbid).containsAll(Arrays.asList("11001", "11002", "11003")));
		// After the video starts, the server shows bonus 4 (one fewer than 5), p_math 5 and seq 2,
		// one past the 1 set at sign-in. The wait covers the asynchronous upload.
		waitFor(() -> jsondata(bbid).optInt("bonus") == 4 && jsondata(bbid).optInt("p_math") == 5 && jsondata(bbid).optInt("seq") == 2);
		// Tearing the player down runs its pause, stop and destroy callbacks before the local
		// history check with the arguments 1, 1, 1.
		video.pause().stop().destroy();
		assertTrue(UserDat.Instance().is_exist_video_his(1, 1, 1));
	}

	@Test
	public void sceneWindowsOpenUpToTheProgressAndAGuestIsSentToLogin() {
		// No sign-in comes first, so the first scene is a guest's.
		network(ConnectivityManager.TYPE_WIFI);
		View scene = firstScene(start(ChildrenModelHomeActivity.class, new Intent()));
		tap(scene, 269, 410); // a guest's window 1
		// For a guest, the tap opens LoginActivity and no player.
		started((Activity) scene.getContext(), LoginActivity.class);

		// With progress seq 1, window 1 is the last one the baby may open.
		signInWithBaby(5, 1);
		scene = firstScene(start(ChildrenModelHomeActivity.class, new Intent()));
		tap(scene, 428, 630); // window 2, past the baby's progress
		// A null next Intent shows that the tap started no activity at all.
		assertNull(shadowOf((Activity) scene.getContext()).getNextStartedActivity());
		tap(scene, 269, 410); // window 1
		Intent play = started((Activity) scene.getContext(), PlayVideoViewActivity.class);
		// The window at index 1 carries seq 2. Index 0 plays seq 1, as the scene-map test shows.
		assertEquals(2, ((VideoItem) play.getParcelableExtra("videoItem")).getSeq());
	}

	@Test
	public void theWholeSceneMapSwipesAndItsLastWindowsOpenTheirVideos() {
		// Progress 255 opens every window up to index 255, the last one tapped below.
		signInWithBaby(5, 255);
		network(ConnectivityManager.TYPE_WIFI);
		ChildrenModelHomeActivity home = start(ChildrenModelHomeActivity.class, new Intent());
		HorizontalListView pages = home.findViewById(R.id.horizontallistview);
		waitFor(() -> pages.getChildCount() > 0);
		for (int page = 1; page < 37; page++) { // a finger drags each page off to the left
			// Recomputed on each pass. The drag runs from the right edge to x = -1, at an eighth
			// of the list's height.
			int w = pages.getWidth(), y = pages.getHeight() / 8;
			long t = SystemClock.uptimeMillis();
			// DOWN, MOVE and UP share the down time t, with event times 0, 50 and 500 ms after it.
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, y, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -1, y, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, -1, y, 0));
			// Idling the main looper lets the scroll and layout finish before the next swipe
			// starts.
			shadowOf(Looper.getMainLooper()).idle();
		}
		tap(pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.sceneView), 110, 630); // window 255, on page 37
		// Window index 255 plays seq 256, one more than its index, just as index 1 plays seq 2.
		assertEquals(256, ((VideoItem) started(home, PlayVideoViewActivity.class).getParcelableExtra("videoItem")).getSeq());
	}

	/**
	 * Waits for the first page to be built and returns its scene view, which receives the taps.
	 */
	private static View firstScene(Activity home) {
		HorizontalListView pages = home.findViewById(R.id.horizontallistview);
		waitFor(() -> pages.getChildCount() > 0);
		return pages.getChildAt(0).findViewById(R.id.sceneView);
	}

	// ---- 2. downloads ----

	@Test
	public void downloadsAVideoThenPausesResumesPlaysAndDeletesIt() throws Exception {
		signInWithBaby(5, 1);
		network(ConnectivityManager.TYPE_WIFI);
		// The stream is held back once the download threads ask for it, so the download can be paused while it runs.
		CountDownLatch hold = new CountDownLatch(1);
		// Counts the requests to the play route. The first is answered at once, and every later
		// one blocks on `hold` until it is released.
		AtomicInteger calls = new AtomicInteger();
		// 30000 zero bytes. The finished file must have exactly this length.
		byte[] bytes = new byte[30000];
		// Replaces the play route for this test only. The finally block installs a fresh VideoApi
		// afterwards.
		server.route("itf/video/play.php", r -> {
			if (calls.incrementAndGet() > 1) hold.await();
			return new BackendServer.Blob("video/mp4", bytes);
		});
		try {
			Intent intent = new Intent().putExtra("videoItem", video(1, 1, "数字宝宝：0到2")).putExtra("tag", 1);
			PlayVideoViewActivity player = start(PlayVideoViewActivity.class, intent);
			player.findViewById(R.id.iv_download).performClick();
			// The downloading bar is shown as soon as the icon is tapped.
			assertEquals(View.VISIBLE, player.findViewById(R.id.ll_downloading).getVisibility());
			// Polls until VideoConfig lists a download in progress, so the manager below has a row
			// to show.
			waitFor(() -> !VideoConfig.getInstance().getDownloading(player).isEmpty());

			DownloadManagerActivity manager = start(DownloadManagerActivity.class, new Intent());
			ListView list = manager.findViewById(R.id.lstv_video);
			shadowOf(list).populateItems();
			View row = list.getChildAt(0);
			assertEquals("数字宝宝：0到2", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			SystemClock.sleep(2000); // the rows take no second tap within 1.5 s
			row.findViewById(R.id.ll_download).performClick(); // pause
			// Releasing the latch after the pause lets any held request return. The 1.5 s sleep
			// and the idle let the download threads and the main-thread updates settle.
			hold.countDown();
			Thread.sleep(1500);
			shadowOf(Looper.getMainLooper()).idle();
			// The path where the finished download is expected to be.
			File file = new File(SDCardUtil.SD_PATH + "/toylite/video/1/1.mp4");
			// While paused, the download is not yet recorded as finished.
			assertNull(VideoConfig.getInstance().getDownload(1, 1));

			SystemClock.sleep(2000);
			row.findViewById(R.id.ll_download).performClick(); // resume
			// The resumed download is complete once getDownload(1, 1) returns a record.
			waitFor(() -> VideoConfig.getInstance().getDownload(1, 1) != null);
			// The file holds exactly the 30000 bytes served, across the pause and the resume.
			assertEquals(bytes.length, file.length());
			// The rows are laid out again, because the finished download changes them.
			shadowOf(list).populateItems();
			SystemClock.sleep(2000);
			list.getChildAt(0).findViewById(R.id.ll_bg).performClick();
			// A tap on the row's background opens PlayVideoActivity, whose VideoView is given the
			// local file path rather than a URL.
			PlayVideoActivity rowPlayer = start(PlayVideoActivity.class, started(manager, PlayVideoActivity.class));
			assertEquals(file.getPath(), shadowOf((VideoView) rowPlayer.findViewById(R.id.vv_play_video)).getVideoURIString());
			PlayVideoViewActivity again = start(PlayVideoViewActivity.class, intent); // the scene's player now plays the file too
			assertEquals(file.getPath(), shadowOf((VideoView) again.findViewById(R.id.vv_play_video)).getVideoURIString());

			// Deleted from the manager: the file and the record go.
			manager.findViewById(R.id.tv_edit).performClick();
			shadowOf(list).populateItems();
			SystemClock.sleep(2000);
			// In edit mode, ticks the first row's checkbox.
			list.getChildAt(0).findViewById(R.id.cb).performClick();
			manager.refreshVideoListView(); // as a finished download does; the tick stays
			shadowOf(list).populateItems();
			manager.findViewById(R.id.ll_del).performClick();
			assertFalse(file.exists());
			assertTrue(VideoConfig.getInstance().getDownload().isEmpty());
			// The no-data view shows because no download row is left.
			assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_nodata).getVisibility());
		} finally {
			// Counting down again does nothing if the latch is already released. It frees any
			// request still blocked when an assertion failed earlier.
			hold.countDown();
			// Restores the normal video routes for the tests that follow.
			server.install(new VideoApi());
		}
	}

	/**
	 * Builds the minimal VideoItem the players are started with. kps is set to an empty string
	 * rather than left unset.
	 */
	private static VideoItem video(int tvid, int episodeid, String name) {
		VideoItem v = new VideoItem();
		v.setTvid(tvid);
		v.setEpisodeid(episodeid);
		v.setName(name);
		v.setKps("");
		return v;
	}

	// ---- 3. games ----

	@Test
	public void playsALearningGame() throws Exception {
		// Three flowers. Opening the game takes one, as the wait for bonus 2 below shows.
		int bbid = signInWithBaby(3, 1);
		network(ConnectivityManager.TYPE_WIFI);
		// The type 2 extra makes the detail page list games.
		BabySubPageDetailActivity games = start(BabySubPageDetailActivity.class, new Intent().putExtra("tag", 1).putExtra("type", 2));
		ListView list = games.findViewById(R.id.lstv);
		waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount()); // rows besides the footer
		shadowOf(list).populateItems();
		assertEquals("数字连连看", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name_1)).getText().toString());
		SystemClock.sleep(600); // past the double-tap guard, which the login tap set
		list.getChildAt(0).findViewById(R.id.iv_img_1).performClick();

		ActivityController<PlayGameActivity> game = Robolectric.buildActivity(PlayGameActivity.class, started(games, PlayGameActivity.class)).setup();
		// The app's WebView holds a platform WebView as its first child. That child's shadow
		// records the loaded URLs and the JavaScript interfaces.
		android.webkit.WebView web = (android.webkit.WebView) ((WebView) game.get().findViewById(R.id.webView)).getChildAt(0);
		// Tapping the first game's image loads its H5 index page.
		assertEquals("http://res1.games.example/h5game/1001/index.html", shadowOf(web).getLastLoadedUrl());
		// The flower is taken as the game opens, before any message from the page.
		waitFor(() -> jsondata(bbid).optInt("bonus") == 2);
		// The page speaks through its JavaScript interface: ready, then game over with its knowledge points.
		Object page = shadowOf(web).getJavascriptInterface("android");
		// Reflection reaches msgFromHtml on the object registered as "android". setAccessible
		// allows the call even if its class is not public.
		Method msg = page.getClass().getMethod("msgFromHtml", String.class);
		msg.setAccessible(true);
		// Message 1001 is answered by the app loading a javascript:androidCallJs(...) URL into the
		// page.
		msg.invoke(page, "{\"msgid\":\"1001\",\"gid\":\"1001\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:androidCallJs("));
		// Message 1004 carries the knowledge points that the app sends on to the server.
		msg.invoke(page, "{\"msgid\":\"1004\",\"gid\":\"1001\",\"kp\":[\"11001\",\"11002\"]}");
		waitFor(() -> server.area(BabyApi.class).kps(bbid).containsAll(Arrays.asList("11001", "11002")));
		// Message 1003 makes the game activity finish.
		msg.invoke(page, "{\"msgid\":\"1003\",\"gid\":\"1001\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.get().isFinishing());
		game.pause().stop().destroy();
		// The user.dat file under the uid folder on the SD path is read as UTF-8 and must contain
		// the game's name.
		assertTrue(new String(Files.readAllBytes(new File(SDCardUtil.SD_PATH + "/toylite/"
				+ ConfigDat.getInstance().getUid() + "/user.dat").toPath()), "UTF-8").contains("数字连连看")); // the game history
	}

	// ---- 4. red flowers ----

	@Test
	public void awardsRedFlowersThroughTheGateUntilTheyAreFull() {
		// 21 flowers today: tags 1 to 21 are set, and 22 to 24 are still free.
		int bbid = signInWithBaby(21, 1);
		ChildrenModelHomeActivity home = start(ChildrenModelHomeActivity.class, new Intent());
		home.findViewById(R.id.ll_flower).performClick();
		// For a signed-in user, passing the gate opens the bonus page.
		Intent bonus = passGate(home);
		assertEquals(BonusFlowerActivity.class.getName(), bonus.getComponent().getClassName());
		BonusFlowerActivity flowers = start(BonusFlowerActivity.class, bonus);
		flowers.findViewById(R.id.iv_flower_1).performClick(); // given before: stays
		// Adds flowers 22, 23 and 24, taking the count from 21 to 24.
		flowers.findViewById(R.id.iv_flower_22).performClick();
		flowers.findViewById(R.id.iv_flower_23).performClick();
		flowers.findViewById(R.id.iv_flower_24).performClick();
		flowers.findViewById(R.id.iv_confirm).performClick();
		// Confirming saves the flowers and finishes the page. The wait covers the request.
		waitFor(flowers::isFinishing);
		assertEquals(24, jsondata(bbid).optInt("bonus"));
		// All 24 tags are now set.
		assertEquals("111111111111111111111111", jsondata(bbid).optString("bonus_tag"));

		home.findViewById(R.id.ll_flower).performClick(); // all 24 given today
		// With the day full, a dialog with a cancel button shows instead of the gate, and no
		// activity starts.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_cancel));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---- error paths: not enough flowers, a guest, no network ----

	/** The numbered button of the first page of NewChildModeActivity for that video index. */
	private static View button(NewChildModeActivity home, int index) {
		HorizontalListView pages = home.findViewById(R.id.horizontallistview);
		// Waits until the first page is laid out and its num1 text is filled in, so its buttons
		// are bound.
		waitFor(() -> pages.getChildCount() > 0 && ((TextView) pages.getChildAt(0).findViewById(R.id.num1)).getText().length() > 0);
		// Only indices 0 to 3 are valid. A larger index throws ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.bup0, R.id.bup1, R.id.bup2, R.id.bup3};
		return pages.getChildAt(0).findViewById(ids[index]);
	}

	@Test
	public void aGuestSeesTwoVideosOnceThenIsAskedToLogIn() {
		network(ConnectivityManager.TYPE_WIFI);
		NewChildModeActivity home = start(NewChildModeActivity.class, new Intent());
		button(home, 1).performClick(); // seq 2, once
		started(home, PlayVideoViewActivity.class);
		// A second tap on the same video shows the register dialog instead of starting the player.
		button(home, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_register).performClick();
		started(home, LoginActivity.class);
		button(home, 2).performClick(); // seq 3
		// A later video also shows the register dialog and starts nothing.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_register));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aGuestsFlowerGateLeadsToLoginAndBackStillToTheParentHome() {
		// No sign-in, so the same gate leads to login instead of the bonus page.
		ChildrenModelHomeActivity home = start(ChildrenModelHomeActivity.class, new Intent());
		home.findViewById(R.id.ll_flower).performClick();
		assertEquals(LoginActivity.class.getName(), passGate(home).getComponent().getClassName());
		// The back button also goes through the gate. For a guest it still leads to
		// MainFragmentActivity.
		home.findViewById(R.id.iv_back).performClick();
		assertEquals(MainFragmentActivity.class.getName(), passGate(home).getComponent().getClassName());
	}

	@Test
	public void withoutFlowersOrNetworkNothingPlays() {
		// Zero flowers, so every tag is 0.
		signInWithBaby(0, 1);
		network(-1);
		NewChildModeActivity home = start(NewChildModeActivity.class, new Intent());
		button(home, 0).performClick();
		// With no network, the first tap shows the no-internet message and no flower notice.
		assertEquals(home.getString(R.string.not_internet_play_tip), dialogMessage());

		network(ConnectivityManager.TYPE_WIFI);
		button(home, 0).performClick(); // 1 flower needed
		Dialog need = ShadowDialog.getLatestDialog();
		assertEquals("集齐1朵红花方可进入", ((TextView) need.findViewById(R.id.textView3)).getText().toString());
		// Confirming the notice opens the gate, which leads to the bonus page.
		need.findViewById(R.id.btn_confirm).performClick();
		assertEquals(BonusFlowerActivity.class.getName(), passGate(home).getComponent().getClassName());

		// A game list (type 2) for tag 2.
		BabySubPageDetailActivity games = start(BabySubPageDetailActivity.class, new Intent().putExtra("tag", 2).putExtra("type", 2));
		ListView list = games.findViewById(R.id.lstv);
		waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount()); // rows besides the footer
		shadowOf(list).populateItems();
		// With no flowers, a tap on a game starts FlowerEnoughActivity instead of
		// PlayGameActivity.
		list.getChildAt(0).findViewById(R.id.iv_img_1).performClick();
		FlowerEnoughActivity enough = start(FlowerEnoughActivity.class, started(games, FlowerEnoughActivity.class));
		enough.findViewById(R.id.btn_confirm).performClick(); // the gate opens over the child home
		assertTrue(enough.isFinishing());
		// The Intent is read from `home`, the activity the gate was opened over.
		assertEquals(BonusFlowerActivity.class.getName(), passGate(home).getComponent().getClassName());
	}

	@Test
	public void downloadsNeedALoginANetworkAndWifiWhenSoSet() throws Exception {
		Intent intent = new Intent().putExtra("videoItem", video(1, 1, "数字宝宝：0到2")).putExtra("tag", 1);
		PlayVideoViewActivity guest = start(PlayVideoViewActivity.class, intent);
		// Before any sign-in, the download icon sends the guest to login.
		guest.findViewById(R.id.iv_download).performClick();
		started(guest, LoginActivity.class);

		signInWithBaby(5, 1);
		PlayVideoViewActivity player = start(PlayVideoViewActivity.class, intent);
		network(-1);
		player.findViewById(R.id.iv_download).performClick();
		// With no network, the tap shows the no-internet download message.
		assertEquals(player.getString(R.string.not_internet_download_tip), dialogMessage());
		network(ConnectivityManager.TYPE_MOBILE);
		Field config = ConfigDat.class.getDeclaredField("json"); // the stored "download on Wi-Fi only" setting
		config.setAccessible(true);
		((JSONObject) config.get(ConfigDat.getInstance())).put("download_video_only_in_wifi", 1);
		player.findViewById(R.id.iv_download).performClick();
		assertEquals("亲, 您设置了只允许WiFi网络下载视频!", ShadowToast.getTextOfLatestToast());
		// Neither refused tap registered a download controller.
		assertTrue(DownloadVideoHelper.download_controller.isEmpty());
	}

	// ---- 5. the other child homes ----

	@Test
	public void babyHomeLeadsToTheVideosOfACategory() {
		signInWithBaby(5, 1);
		network(ConnectivityManager.TYPE_WIFI);
		BabyHomeActivity home = start(BabyHomeActivity.class, new Intent());
		assertEquals("5", ((TextView) home.findViewById(R.id.tv_flowers)).getText().toString());
		// Opens the category page for this icon, and its video button opens the video list.
		home.findViewById(R.id.iv_shuxueluoji).performClick();
		BabySubPageActivity category = start(BabySubPageActivity.class, started(home, BabySubPageActivity.class));
		category.findViewById(R.id.iv_video).performClick();
		BabySubPageDetailActivity videos = start(BabySubPageDetailActivity.class, started(category, BabySubPageDetailActivity.class));
		ListView list = videos.findViewById(R.id.lstv);
		waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount()); // rows besides the footer
		shadowOf(list).populateItems();
		// Each list row shows two videos, in tv_name_1 and tv_name_2.
		assertEquals("数字宝宝：0到2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name_1)).getText().toString());
		assertEquals("数字宝宝：学加法", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name_2)).getText().toString());
		assertEquals(20, CacheData.getInstance().get_videos(1).size()); // page 1 (20 videos) kept for the next visit
		SystemClock.sleep(600); // past the double-tap guard, which the login tap set
		// The first tap opens the player. The tap right after it is swallowed by the double-tap
		// guard.
		list.getChildAt(0).findViewById(R.id.iv_play_2).performClick();
		started(videos, PlayVideoViewActivity.class);
		list.getChildAt(0).findViewById(R.id.iv_play_2).performClick(); // a fast second tap
		assertNull(shadowOf(videos).getNextStartedActivity());
	}

	@Test
	public void babyMainListsTheVideosAndGamesOfATag() {
		signInWithBaby(5, 1);
		network(ConnectivityManager.TYPE_WIFI);
		BabyMainActivity home = start(BabyMainActivity.class, new Intent());
		// firstName is polled because each list loads from the server after its tap.
		ListView list = home.findViewById(R.id.lstv);
		waitFor(() -> "认识乐器".equals(firstName(list))); // music (4)
		home.findViewById(R.id.iv_type).performClick(); // games
		waitFor(() -> "小小音乐家".equals(firstName(list)));
		home.findViewById(R.id.iv_yuyanpeiyang).performClick(); // language (2)
		waitFor(() -> "汉字找一找".equals(firstName(list)));
	}

	@Test
	public void newChildModeRecordsTheScoreAndTheOtherHomesStart() {
		int bbid = signInWithBaby(5, 1);
		network(ConnectivityManager.TYPE_WIFI);
		NewChildModeActivity home = start(NewChildModeActivity.class, new Intent());
		// Opening this home sends a score for the baby to the server.
		waitFor(() -> server.area(VideoApi.class).score(bbid) != null);
		HorizontalListView pages = home.findViewById(R.id.horizontallistview);
		waitFor(() -> pages.getChildAt(0) != null // laid out
				&& pages.getChildAt(0).findViewById(R.id.bupLock3).getVisibility() == View.GONE); // up to the progress, 3
		View page = pages.getChildAt(0);
		// Window 4 stays locked, past the progress.
		assertEquals(View.VISIBLE, page.findViewById(R.id.bupLock4).getVisibility());
		button(home, 3).performClick(); // all windows open to a signed-in user
		started(home, PlayVideoViewActivity.class);

		// The other homes are started to check that they set up. VideoScrollActivity also shows
		// the 5 flowers.
		VideoScrollActivity scroll = start(VideoScrollActivity.class, new Intent());
		assertEquals("5", ((TextView) scroll.findViewById(R.id.tv_flowers)).getText().toString());
		start(SceneActivity.class, new Intent());
		ScreenSwitchActivity screen = start(ScreenSwitchActivity.class, new Intent());
		// The screen-switch player streams tvid 1, episode 1.
		assertTrue(shadowOf((VideoView) screen.findViewById(R.id.vv_play_video)).getVideoURIString().contains("tvid=1&episodeid=1"));
		screen.findViewById(R.id.iv_stretch).performClick();
		// The stretch button asks for landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
	}
}
