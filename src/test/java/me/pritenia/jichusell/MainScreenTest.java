/*
 * Checks the main screen for a logged-in user. It covers the tab labels and the side panel whose
 * name, balance, account and head image come from the server. It also covers the panel rows that
 * open user screens and logout, the upgrade dialog and its suppression, when user info is fetched
 * again, and the double-back exit. Each test starts after the @Before hook logs in, clears the
 * static MainActivity.isNeedUpdate flag and reads the server's username. Tests that change the
 * server store restore it in a finally, and every store access holds the server's monitor.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;

import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	/**
	 * The server's username for PHONE; tests first put a different local name, so only a fetch can
	 * make the two equal.
	 */
	private String serverName;

	@Before
	public void sampleUser() {
		logIn();
		MainActivity.isNeedUpdate = false;
		synchronized (server) {
			serverName = server.store.getJSONObject("users").getJSONObject(PHONE).getString("username");
		}
	}

	private static String tabName(ShadowTabHost tabs, String tag) {
		return ((TextView) shadowOf(tabs.getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tab_item_name)).getText().toString();
	}

	private static String name() {
		return AppState.getInstance().user.getUsername();
	}

	@Test
	public void panelShowsUserAndRowsOpenTheirScreens() throws Exception {
		AppState.getInstance().user.setUsername("旧名字");
		final MainActivity main = start(MainActivity.class);
		// Robolectric's TabHost keeps the tab specs in its shadow
		ShadowTabHost tabs = shadowOf((TabHost) main.findViewById(android.R.id.tabhost));
		assertEquals("商品", tabName(tabs, "homeTab"));
		assertEquals("订单", tabName(tabs, "userTab"));
		assertFalse(main.findViewById(R.id.user_phone_ll).isShown());
		// refreshed from userinfo getinfo on start
		waitUntil(() -> serverName.equals(text(main, R.id.home_user_username_tv)));
		assertEquals(serverName, name());
		assertEquals("账户:" + PHONE, text(main, R.id.user_phone_tv));
		// Two decimals and the yuan suffix: money 12.5 must show as "12.50元".
		assertEquals(String.format("%.2f元", AppState.getInstance().user.getMoney()), text(main, R.id.home_user_balance_tv));
		final ImageView head = (ImageView) main.findViewById(R.id.home_user_head_img);
		// The wait accepts the head image only when the drawable's bitmap is the very object
		// cached under a key that begins with this URL and "_", proving it was loaded from the
		// userface URL.
		final String headUrl = MyURL.getImgUrl(AppState.getInstance().user.getUserface());
		// the head image is the userface picture the image loader fetched
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable && ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith(headUrl + "_") && ImageLoader.getInstance().getMemoryCache().get(k) == ((BitmapDrawable) head.getDrawable()).getBitmap()));

		click(main, R.id.titlebar_head_img);
		assertTrue(main.findViewById(R.id.user_phone_ll).isShown());
		// the account text ends left of the opened content
		shadowOf(Looper.getMainLooper()).idle();
		int[] account = new int[2], content = new int[2];
		main.findViewById(R.id.user_phone_tv).getLocationInWindow(account);
		main.findViewById(android.R.id.tabhost).getLocationInWindow(content);
		// The account text's right edge must not pass the content's left edge: text at x 20 that
		// is 200 wide ends at 220, so the tab host must start at 220 or later.
		assertTrue(account[0] + main.findViewById(R.id.user_phone_tv).getWidth() <= content[0]);
		String[] screens = {"UserUpdate", "TakeMoney", "ServerPhone", "AreaServerPhone", "About"};
		// rows[i] must open the screen named by screens[i], matched by short class name.
		int[] rows = {R.id.user_phone_ll, R.id.user_accounts_ll, R.id.user_server_ll, R.id.user_child_phone_ll, R.id.user_about_btn};
		// Consumes the start already pending, so each nextStarted in the loop pairs with its own
		// click.
		nextStarted();
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(".activity.user." + screens[i] + "Activity", nextStarted().getComponent().getShortClassName());
		}
		PreferencesUtil.putString(main, "password", "x");
		click(main, R.id.user_logout_btn);
		assertNull(AppState.getInstance().user);
		assertEquals("", PreferencesUtil.getString(main, "password"));
		assertEquals(".activity.user.LoginActivity", nextStarted().getComponent().getShortClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void versionDialogOffersNewerVersion() throws Exception {
		start(MainActivity.class);
		// The dialog appears only once the version reply arrives, so it is polled for.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String msg, url;
		synchronized (server) {
			msg = server.store.getJSONObject("version").getString("msg");
			url = server.store.getJSONObject("version").getString("url");
		}
		assertEquals("版本升级", shadowOf(dialog).getTitle());
		assertEquals(msg, shadowOf(dialog).getMessage());
		// The positive button must open the server's url as ACTION_VIEW, seen only after the
		// looper runs the click's work.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		// no dialog when the server's version is not newer than versionCode 1
		ShadowAlertDialog.reset();
		int code;
		synchronized (server) {
			code = server.store.getJSONObject("version").getIntValue("code");
			// Code 1 is not newer than the app's versionCode 1, so no dialog may appear; the old
			// code is put back in the finally so other tests still get the dialog.
			server.store.getJSONObject("version").put("code", 1);
		}
		try {
			start(MainActivity.class);
			// Nothing arrives to wait for when no dialog should show, so a fixed settle stands in
			// for polling.
			settle();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			synchronized (server) {
				server.store.getJSONObject("version").put("code", code);
			}
		}
	}

	/** Lets the engines' replies arrive for a second. */
	private static void settle() throws Exception {
		// 50 rounds of a 20 ms sleep is about one second; each idle runs whatever was posted to
		// the main looper meanwhile.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void userInfoRefreshRules() throws Exception {
		AppState.getInstance().user.setUsername("旧名字");
		// The controller is kept so the same activity can be cycled through pause, stop and
		// restart.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		waitUntil(() -> serverName.equals(name()));
		// within 30 minutes a restart does not fetch again
		AppState.getInstance().user.setUsername("旧名字");
		controller.pause().stop().restart().start().resume();
		settle();
		assertEquals("旧名字", name());
		// 30 minutes after the last fetch a restart fetches
		java.lang.reflect.Field time = MainActivity.class.getDeclaredField("updataTime");
		time.setAccessible(true);
		// updataTime is pushed 1,800,000 ms plus 1,000 ms into the past, one second beyond the
		// 30-minute limit, so the next restart must fetch.
		time.setLong(main, System.currentTimeMillis() - 30 * 60 * 1000 - 1000);
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> serverName.equals(name()));
		// opening the menu fetches at once
		AppState.getInstance().user.setUsername("旧名字");
		// Opening the panel fetches even though updataTime was just renewed; both the user and the
		// panel text must change.
		click(main, R.id.titlebar_head_img);
		waitUntil(() -> serverName.equals(name()) && serverName.equals(text(main, R.id.home_user_username_tv)));
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Ten seconds of looper time puts any earlier press far outside the window, so the first
		// press only warns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		main.onBackPressed();
		assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After exactly 3000 ms the press is too late, so it warns again instead of exiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// The reset makes the next assertion see a new toast, not the first one.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2900 ms after the last press is inside the window, so this press finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
