/*
 * Checks SplashActivity's launch paths under Robolectric. A first launch goes to the guide, whose
 * start button sets the first-open flag and moves on to login. Later launches wait on the main
 * looper's clock and then open login, or open the main screen when a saved app state can be read
 * back.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.util.PreferencesUtil;
import me.pritenia.jichusell.util.SerializeObjUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	/**
	 * Used for private fields such as the stub PushManager's context; setAccessible lets get and
	 * set reach them.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The activity started within the next millis of the main looper's clock (which the start itself moves on a little). */
	private static String after(long millis) {
		// Delayed posts that fall due within this span run here, so a start scheduled after a
		// delay only shows once the clock has passed it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchWaitsForLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// PushManager is one shared instance, so clearing it first makes the later check prove
		// that this launch initialised it with the application.
		field(PushManager.class, "context").set(PushManager.getInstance(), null);
		SplashActivity splash = start(SplashActivity.class);
		assertSame(app, field(PushManager.class, "context").get(PushManager.getInstance()));
		Intent guide = nextStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Still false after the splash, because only the guide's button sets it.
		assertFalse(PreferencesUtil.getBoolean(app, "isNotFirstOpen"));

		GuideActivity guideActivity = start(GuideActivity.class, guide);
		click(guideActivity, R.id.guide_start_btn);
		assertTrue(PreferencesUtil.getBoolean(app, "isNotFirstOpen"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guideActivity.isFinishing());

		splash = start(SplashActivity.class);
		// Nothing started by 1400 ms but login started by 1500 ms places the splash delay within
		// that window.
		assertNull(after(1400));
		assertEquals(LoginActivity.class.getName(), after(100));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void savedStateIsReadBackAndOpensMain() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		User user = logIn();
		AppState.saveAppState();
		// Waits until the saved state can be read back under "appState", so the splash below has
		// it to load.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SerializeObjUtil.readUserInfo("appState", app) != null;
			}
		});
		field(AppState.class, "appState").set(null, null); // a fresh process: nothing read yet
		PreferencesUtil.putBoolean(app, "isNotFirstOpen", true);
		// Cleared so that the check after the launch shows this launch set it.
		MainActivity.isNeedUpdate = false;

		start(SplashActivity.class);
		assertNull(after(1400));
		assertEquals(MainActivity.class.getName(), after(100));
		assertTrue(MainActivity.isNeedUpdate);
		// With the in-memory state cleared, these values can only have come from the saved file.
		assertEquals(PHONE, AppState.getInstance().user.getPhone());
		assertEquals(user.getUsername(), AppState.getInstance().user.getUsername());
	}
}
