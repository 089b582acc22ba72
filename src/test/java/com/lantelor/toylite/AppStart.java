package com.lantelor.toylite;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README, "Start the app"): not a test, and kept out of `mvn -B test` by surefire's excludes.
 * With the backend stand-in up and external storage mounted (AppTest), Robolectric starts the manifest's launcher
 * intent as Android would, runs the looper through the splash and on, starts each activity the app asks for (in the
 * window a device gives it: the manifest's orientation, the status bar's inset), and
 * prints each screen it reaches (activity or dialog, visible texts), with a screenshot in target/screens/.
 * It stops when the app rests (no new screen for 10 s of app time) or closes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
	private final File screens = new File(new File(System.getProperty("toylite.classes")).getParentFile(), "screens");
	private int shots;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		ShadowChoreographer.setPaused(true); // frames follow the clock, as on a device
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<ActivityController<? extends Activity>> running = new ArrayList<>(); // the last one is on top
		Dialog shown = null;
		long rest = 0;
		while (rest < 10000) {
			if (next != null) {
				ActivityController<? extends Activity> top = running.isEmpty() ? null : running.get(running.size() - 1);
				if (top != null) top.pause();
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// the window a device gives it: the manifest's orientation, and the status bar's inset at the top
				boolean land = app.getPackageManager().getActivityInfo(next.getComponent(), 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
				running.add(Robolectric.buildActivity(type, next).setup());
				if (top != null) top.stop();
				idle(1000);
				Activity shownNow = running.get(running.size() - 1).get();
				if ((shownNow.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) { // the bar shows
					statusBarInset(shownNow);
					idle(100);
				}
				screen(type.getName(), shownNow.getWindow().getDecorView());
				rest = 0;
			}
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != shown && d.isShowing()) {
				shown = d;
				idle(300);
				screen(d.getClass().getName(), d.getWindow().getDecorView());
				rest = 0;
			}
			for (int i = running.size() - 1; i >= 0; i--) { // finished ones go; only the top one is still resumed
				if (!running.get(i).get().isFinishing()) continue;
				if (i == running.size() - 1) running.get(i).pause().stop();
				running.remove(i).destroy();
			}
			next = shadowOf(app).getNextStartedActivity();
			if (next == null && running.isEmpty()) break;
			if (next == null) {
				idle(100);
				rest += 100;
			}
		}
		System.out.println("== " + (running.isEmpty() ? "the app closed" : "the app rests") + "; " + shots + " screens in " + screens);
	}

	/** Lets ms of the app's time pass frame by frame, at about twice real time (background requests run on real threads). */
	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(8);
		}
	}

	private void screen(String title, View root) throws Exception {
		String png = String.format("%02d-%s.png", ++shots, title.substring(title.lastIndexOf('.') + 1));
		System.out.println("== screen " + shots + ": " + title + "  [" + png + "]");
		List<String> texts = new ArrayList<>();
		texts(root, texts);
		for (String t : texts) System.out.println("   " + t);
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File(screens, png))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
