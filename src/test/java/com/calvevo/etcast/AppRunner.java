/*
 * Helpers that start screens, follow the activities the app starts and wait out its background
 * work, so that a test reads as a user's steps. Every step that can start work (start, hosted,
 * next, press, settle) ends with idle. idle pumps the main looper until the app's executor is
 * empty and no app or image-loader thread is running for three polls in a row, or until 20 s pass.
 * next and settle take the intents the app recorded with Robolectric's shadow application and
 * build the activities those intents name. find and texts walk only the visible part of a screen's
 * view tree, for presses and for assertions.
 */
package com.calvevo.etcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevo.etcast.config.CacheKeys;
import com.calvevo.etcast.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app's screens under Robolectric as its host would: starts what they start and waits for their work. */
public final class AppRunner {

	private AppRunner() {
	}

	/** The backend stand-in, running on the host that etcast.serverHost names, with fresh state. */
	public static StubServer server() {
		// reset runs after start, so each test sees fresh server data whatever earlier tests left.
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible, so its
		// views exist before the first idle.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** A screen started inside another, as the main screen starts its tabs: the other is its parent. */
	public static <T extends Activity> ActivityController<T> hosted(Activity parent, Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen);
		// mParent is the field that Activity.getParent returns; it is set before setup so that the
		// screen's creation already sees its parent.
		ReflectionHelpers.setField(controller.get(), "mParent", parent);
		controller.setup();
		idle();
		return controller;
	}

	/** Runs the main looper until the app's background work (its thread pool and its own threads) is done. */
	public static void idle() {
		// Hard 20 s cap: a task that never ends makes idle return without failing, and the test's
		// own asserts then decide.
		long end = System.currentTimeMillis() + 20000;
		// quiet counts polls in a row with nothing busy, and one busy poll resets it to 0, so work
		// that queues more work is waited out; for example busy, quiet, quiet, busy, quiet, quiet,
		// quiet ends after seven polls.
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// taskExecutor is checked for null because the application may not have created it
			// yet.
			boolean busy = EtcastApplication.taskExecutor != null
					&& (EtcastApplication.taskExecutor.getActiveCount() > 0
							|| !EtcastApplication.taskExecutor.getQueue().isEmpty())
					|| appThreadRunning();
			quiet = busy ? 0 : quiet + 1;
			try {
				// Polls again sooner while busy; the longer quiet sleep gives a task that just
				// ended time to hand work to another thread before the next check.
				Thread.sleep(busy ? 20 : 60);
			} catch (InterruptedException e) {
				// Interruption ends the wait at once, without the final looper pass.
				return;
			}
		}
		// A last pass runs whatever the final poll's work posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user's time passes: the app's cached replies (FileCacheUtil) get older than CacheKeys.requestTimeout. */
	public static void later() {
		for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
			// Moves each file's modified time back by requestTimeout plus one more second, so an
			// age check sees it as expired rather than on the boundary.
			file.setLastModified(file.lastModified() - CacheKeys.requestTimeout - 1000);
		}
	}

	/**
	 * Whether a thread other than this one is running the app's code or its image loader's (whose pictures are shown
	 * later on the main thread); sleeping polls don't count.
	 */
	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The polling thread is left out, as are threads that are not RUNNABLE, so blocked or
			// waiting threads do not hold idle up.
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				// Any matching frame on the stack counts, so a thread deep in a library call made
				// from app code is still busy.
				if (frame.getClassName().startsWith("com.calvevo.") || frame.getClassName().startsWith("com.nostra13.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The screen the app started last, started the way Android would; null when it started none. */
	public static Activity next() {
		// getNextStartedActivity removes the intent it returns, so each started screen is followed
		// at most once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Intents with no component, such as the mail send, are not followed.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenOf(intent), intent);
		// Robolectric's shadow instrumentation keeps the request codes of started intents in this
		// map, keyed by FilterComparison; it is read by reflection.
		Object started = ((Map<?, ?>) ReflectionHelpers.getField(
				shadowOf(ActivityThread.currentActivityThread().getInstrumentation()), "intentRequestCodeMap"))
				.get(new Intent.FilterComparison(intent));
		// A negative request code means a plain start, so no calling activity is set.
		if (started != null && (Integer) ReflectionHelpers.getField(started, "requestCode") >= 0) {
			// started for a result: Android tells the screen who waits for it
			shadowOf(screen.get()).setCallingActivity(intent.getComponent());
		}
		// setup runs only after the calling activity is set, so the screen's onCreate already sees
		// it.
		screen.setup();
		idle();
		return screen.get();
	}

	/** The screen class an intent names. */
	public static Class<? extends Activity> screenOf(Intent intent) {
		try {
			// asSubclass throws ClassCastException for a class that is not an Activity; a class
			// that cannot be found becomes IllegalStateException.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Follows the screens the app goes on to until it stops starting new ones; returns the last. */
	public static Activity settle(Activity current) {
		idle();
		// Each next() consumes one started intent and sets up its screen; the loop stops when the
		// app starts nothing more, and only the last screen is returned.
		for (Activity next = next(); next != null; next = next()) {
			current = next;
		}
		return current;
	}

	/** Presses the shown view that reads this text, as a user would. */
	public static void press(Activity activity, String text) {
		// The search starts at the activity's decor view, so a dialog in its own window is not
		// searched.
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view reads \"" + text + "\" on " + activity.getClass().getSimpleName());
		}
		// Climbs to the nearest clickable ancestor, since a label inside a button layout is often
		// not clickable itself; if none is clickable, the top view gets the click.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The shown TextView that reads this text, or null. */
	static View find(View view, String text) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Trimmed exact match; the first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown views, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			// Blank texts are left out, so the list holds only what a user would read.
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the screen into a PNG file (needs Robolectric's native graphics). */
	public static void picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) because createBitmap refuses a zero size, as for a screen not laid out
		// yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// getAbsoluteFile gives a bare relative name a parent directory to create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
