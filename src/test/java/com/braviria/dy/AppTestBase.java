/*
 * Each test gets a fresh ApiServer loaded from the same data file, and its address is published
 * through a system property. Every activity started through start is kept, so teardown can flush
 * pending work and destroy those activities before the server stops. Helpers drive the screens
 * like a user would: next starts the activity the last click asked for, drag sends a finger
 * gesture, and waitFor polls the main looper until results from background threads have landed.
 */
package com.braviria.dy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braviria.dy.data.Setting;
import com.braviria.dy.ui.activity.ArticleListActivity;
import com.braviria.dy.ui.activity.HomeActivity;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh API replacement (stubs/apiserver) for each test.
 * The app reads the API address once, so every test's server takes the first one's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final String HOST_PROPERTY = "dy.api.host";
	/** What a screen shows when the server can't be reached. */
	protected static final String SERVER_DOWN = "服务器通讯异常";
	/** What a banned user is told; the data file bans user 2 until 2100-01-01 00:00 UTC. */
	protected static final String BANNED = "你可能存在违规操作，已被发配到恶人岛！封禁至：2100-01-01 00:00";
	protected ApiServer api;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startApi() throws Exception {
		// The app shows times in the default zone; the expected texts are in UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		String host = System.getProperty(HOST_PROPERTY);
		// Later tests take the port from the stored address, so a host ending in
		// :8123/public?data= gives 8123; the first test passes 0.
		int port = host == null ? 0 : Integer.parseInt(host.replaceAll(".*:(\\d+)/.*", "$1"));
		api = ApiServer.start(port, "stubs/apiserver/data.json");
		// Stored both for the app and for the next test's port lookup.
		System.setProperty(HOST_PROPERTY, api.apiHost());
	}

	@After
	public void stopApi() throws InterruptedException {
		// Answers still on their way would reach the next test's screens.
		Thread.sleep(100);
		// Runs the callbacks that late answers posted while the screens still exist.
		idle();
		// Activities the test already finished are skipped; the rest are paused, stopped and
		// destroyed before the server goes away.
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		api.stop();
	}

	/** Starts the launcher as Android does. */
	protected HomeActivity startHome() {
		return start(HomeActivity.class, new Intent());
	}

	/** Starts the launcher with the user id stored, as after a QQ login, and waits for its login. */
	protected HomeActivity startHomeAs(String userId, String nickname) {
		new Setting(RuntimeEnvironment.getApplication()).setUserId(userId);
		// Clears earlier toasts, so the welcome waited for below can only come from this start.
		ShadowToast.reset();
		HomeActivity home = startHome();
		waitForToast("欢迎回来 " + nickname);
		return home;
	}

	/** Opens a news shortcut's article list and waits for its pages. */
	protected ArticleListActivity articleList(HomeActivity home, int shortcut, int pages) {
		home.findViewById(shortcut).performClick();
		// The click only records an intent; next is what starts that activity.
		ArticleListActivity list = next(home, ArticleListActivity.class);
		ViewPager pager = (ViewPager) list.findViewById(R.id.viewPager);
		waitFor("the article list", () -> pager.getAdapter().getCount() == pages);
		return list;
	}

	/** A finger drag on the view from one height to another. */
	protected static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// Sends a down, two moves and an up at a fixed x. The midpoint move lets a parent such as
		// PullToRefreshView take over the gesture, so the last move reaches that parent's own
		// onTouchEvent; a drag from 100 to 500 gives moves at 300 and 500.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume; keeping the controller lets
		// stopApi and recreate reach it later.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	/** Makes the screen anew from its saved state, as Android does after a rotation. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> c : started) {
			if (c.get() == activity) {
				// Only activities started through start can be recreated; the instance returned is
				// the new one.
				c.recreate();
				idle();
				return (T) c.get();
			}
		}
		throw new AssertionError("not started here: " + activity);
	}

	/** Starts the screen that the activity asked for last, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so tests that peek at the extras
		// must do so before calling next.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		return start(cls, intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as answers come back on pool threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The ten-second limit is checked after each pass, and the looper runs before every check
		// so that posted callbacks are seen.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view with the id under root, depth first, that shows the text; null if none. */
	protected static TextView withText(View root, int id, String text) {
		// Any view with the id is cast to TextView, so the id must only be used on text views.
		if (root.getId() == id && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = withText(group.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
