package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void logsInAndOpensMain() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_et, PHONE);
		type(login, R.id.login_password_et, PASSWORD);
		click(login, R.id.login_login_btn);
		Intent main = awaitStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(PHONE, AppState.getInstance().user.getPhone());
		assertEquals(MD5Util.MD5for10(PASSWORD), PreferencesUtil.getString(login, "password"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username_et, PHONE);
		type(login, R.id.login_password_et, "654321");
		click(login, R.id.login_login_btn);
		awaitToast("密码错误");
		assertNull(AppState.getInstance().user);
	}

	@Test
	public void emptyFieldsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_login_btn);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_et, PHONE);
		click(login, R.id.login_login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}
}
