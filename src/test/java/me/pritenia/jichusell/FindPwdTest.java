/*
 * Covers finding a lost password: through the verify screen to FindPwdActivity, saving the new
 * password's hash on the server and in preferences, then logging in with it from LoginActivity. It
 * also covers the refusals for an unregistered phone, a wrong code and bad password input. The
 * server's store is read and edited directly under its lock.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import me.pritenia.jichusell.activity.user.FindPwdActivity;
import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.activity.user.VerifyActivity;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FindPwdTest extends AppTest {

	private static String passwordOf(String phone) {
		// Reads the stored hash under the server's lock.
		synchronized (server) {
			return server.store.getJSONObject("users").getJSONObject(phone).getString("password");
		}
	}

	@Test
	public void findsPasswordThroughVerifyAndLogsInWithIt() throws Exception {
		String phone = RegisterTest.newPhone();
		synchronized (server) {
			// Copies the sample user under a new phone with a known old password, so the shared
			// sample user stays as it was.
			JSONObject user = (JSONObject) server.store.getJSONObject("users").getJSONObject(PHONE).clone();
			user.put("phone", phone);
			user.put("password", MD5Util.MD5for10("oldpass1"));
			server.store.getJSONObject("users").put(phone, user);
		}
		LoginActivity login = start(LoginActivity.class);
		// throughVerify returns the intent the verify step started, which must name
		// FindPwdActivity.
		Intent findIntent = RegisterTest.throughVerify(login, R.id.login_forget_btn, "find", phone);
		assertEquals(FindPwdActivity.class.getName(), findIntent.getComponent().getClassName());
		final FindPwdActivity find = start(FindPwdActivity.class, findIntent);
		type(find, R.id.findpwd_password_et, "newpass2");
		type(find, R.id.findpwd_password_again_et, "newpass2");
		click(find, R.id.findpwd_register_btn);
		awaitToast("密码修改成功");
		waitUntil(() -> find.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
		assertEquals(MD5Util.MD5for10("newpass2"), passwordOf(phone));
		assertEquals(MD5Util.MD5for10("newpass2"), PreferencesUtil.getString(find, "password"));

		// Delivering the result to the login screen puts the phone in the username field and six
		// stars in the password field.
		shadowOf(login).receiveResult(findIntent, Activity.RESULT_OK, null);
		assertEquals(phone, text(login, R.id.login_username_et));
		assertEquals("******", text(login, R.id.login_password_et));
		// Empties the queue of started screens so awaitStarted below sees only the one the login
		// starts.
		while (nextStarted() != null) {
			// the screens started on the way here
		}
		click(login, R.id.login_login_btn);
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(phone, AppState.getInstance().user.getPhone());
	}

	@Test
	public void unknownPhoneAndPasswordChecksRefused() throws Exception {
		String phone = RegisterTest.newPhone();
		ActivityController<VerifyActivity> screen = Robolectric.buildActivity(VerifyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("reg_find", "find")).setup();
		VerifyActivity verify = screen.get();
		type(verify, R.id.verify_phone_et, phone);
		click(verify, R.id.verify_send_btn);
		awaitToast("该手机号尚未注册");
		// The send button stays enabled because nothing was sent.
		assertTrue(verify.findViewById(R.id.verify_send_btn).isEnabled());
		type(verify, R.id.verify_phone_et, PHONE);
		click(verify, R.id.verify_send_btn);
		awaitToast("发送成功");
		// Whichever of 000000 and 111111 differs from the code the server recorded for the phone
		// is sure to be wrong.
		type(verify, R.id.verify_code_et, "000000".equals(server.findCodes.get(PHONE)) ? "111111" : "000000");
		click(verify, R.id.verify_next_btn);
		awaitToast("验证码错误");
		assertFalse(verify.isFinishing());
		// leaving the screen stops the countdown, which would go on ticking into later tests
		screen.pause().stop().destroy();

		FindPwdActivity find = start(FindPwdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FindPwdActivity.class).putExtra("phone", phone));
		click(find, R.id.findpwd_register_btn);
		// These two checks run on the screen and show their message at once; the last refusal
		// comes from the server, so it is awaited.
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.findpwd_password_et, "abcdef");
		type(find, R.id.findpwd_password_again_et, "abcdeg");
		click(find, R.id.findpwd_register_btn);
		assertEquals("请再次输入相同的密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.findpwd_password_again_et, "abcdef");
		click(find, R.id.findpwd_register_btn);
		awaitToast("该手机号尚未注册");
		assertFalse(find.isFinishing());
		// No password was saved to preferences after the refusal.
		assertEquals("", PreferencesUtil.getString(find, "password"));
	}
}
