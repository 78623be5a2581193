/*
 * Base of the Robolectric tests: every test runs against the single server held by ApiStandIn,
 * starts with no logged-in user, and drives screens through small helpers for starting activities,
 * typing, clicking and reading text. Network answers come on other threads, so tests wait with
 * waitUntil, which runs the main looper between checks, instead of asserting right after a click.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.Callable;

import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.constant.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** The app under Robolectric against the API stand-in; what the job tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * PHONE is the key of the sample supplier in the store's users.
	 */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";
	protected static final ApiServer server = ApiStandIn.server;

	@Before
	public void noUser() {
		// AppState is a singleton that outlives each test, so a user left by one test is cleared
		// before the next.
		AppState.getInstance().user = null;
	}

	/** The sample supplier, logged in as LoginActivity leaves it. */
	protected static User logIn() {
		User user;
		// Reads the store under the server's lock, as the other helpers do, and parses a JSON copy
		// so the User shares nothing with the store.
		synchronized (server) {
			user = JSON.parseObject(server.store.getJSONObject("users").getJSONObject(PHONE).toJSONString(), User.class);
		}
		AppState.getInstance().user = user;
		return user;
	}

	protected static <A extends Activity> A start(Class<A> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <A extends Activity> A start(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while the engines' threads talk to the server. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fails with "timed out" after 15 seconds; each pass runs what other threads posted to the
		// main looper, then sleeps 10 ms so they can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected static Intent nextStarted() {
		// Takes the next recorded start off the application's queue, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity. */
	protected static Intent awaitStarted() throws Exception {
		// A one-element array carries the intent out of the callable.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for a toast with this text. */
	protected static void awaitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
