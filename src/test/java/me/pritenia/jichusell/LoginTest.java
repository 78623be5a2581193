/*
 * Drives the login screen through Robolectric by typing into its two fields and clicking its
 * button, then checks what follows. On success it looks at the started main screen, the user held
 * in AppState and the password hash kept in preferences. On refusal it looks at the toast and at
 * no screen being started. Push registration is checked by polling the server's JSON store, which
 * is only read while holding the server's monitor. The last test pins MD5for10 on its own, so the
 * other tests can compare saved preferences against it.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSONObject;

import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void logsInAndOpensMain() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_et, PHONE);
		type(login, R.id.login_password_et, PASSWORD);
		click(login, R.id.login_login_btn);
		// Waited for rather than read at once, because the main screen starts only after the login
		// reply and not on the click itself.
		Intent main = awaitStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(PHONE, AppState.getInstance().user.getPhone());
		// The saved preference holds the ten-round hash of the typed password, not the text;
		// savedHashReusedAndPushIdSent seeds exactly this format.
		assertEquals(MD5Util.MD5for10(PASSWORD), PreferencesUtil.getString(login, "password"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_et, PHONE);
		type(login, R.id.login_password_et, "654321");
		click(login, R.id.login_login_btn);
		awaitToast("密码错误");
		// A refused login must leave no user behind in AppState.
		assertNull(AppState.getInstance().user);
	}

	@Test
	public void emptyFieldsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The three refusals are read straight from the latest toast without waiting, so they
		// happen on the click itself; they are checked in order: no account, then no password,
		// then an invalid password.
		click(login, R.id.login_login_btn);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_et, PHONE);
		click(login, R.id.login_login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_et, "******");
		click(login, R.id.login_login_btn);
		assertEquals("密码不合法", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void savedHashReusedAndPushIdSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferencesUtil.putString(app, "phone", PHONE);
		PreferencesUtil.putString(app, "password", MD5Util.MD5for10(PASSWORD));
		// nanoTime makes the id differ between runs, so a match in the store cannot come from an
		// earlier write.
		final String token = "cid" + System.nanoTime();
		new PushReceiver().onReceive(app, new Intent().putExtra("clientid", token));
		try {
			LoginActivity login = start(LoginActivity.class);
			assertEquals(PHONE, text(login, R.id.login_username_et));
			// The field shows the mask, not the stored hash; the click must then log in with the
			// saved hash rather than hashing the mask.
			assertEquals("******", text(login, R.id.login_password_et));
			click(login, R.id.login_login_btn);
			assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
			// The push id reaches the server after the main screen opens, so the stored user is
			// polled until both the token and the "android" flag are set.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					synchronized (server) {
						JSONObject user = server.store.getJSONObject("users").getJSONObject(PHONE);
						return token.equals(user.getString("pushtoken")) && "android".equals(user.getString("pushflag"));
					}
				}
			});
		} finally {
			// push_client_id is static and outlives the test; the finally clears it even when an
			// assertion fails.
			PushReceiver.push_client_id = "";
		}
	}

	@Test
	public void md5IsAppliedTenTimesAsLowerHex() throws Exception {
		String expected = PASSWORD;
		// Each round hashes the UTF-8 bytes of the previous round's hex text, not the raw digest.
		for (int i = 0; i < 10; i++) {
			byte[] digest = MessageDigest.getInstance("MD5").digest(expected.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as positive, and %032x pads to 32 lowercase
			// digits, so a digest starting with byte 0x0f yields "0f..." rather than losing the
			// zero.
			expected = String.format("%032x", new BigInteger(1, digest));
		}
		assertEquals(expected, MD5Util.MD5for10(PASSWORD));
	}
}
