/*
 * Drives registration end to end against the shared server. A phone number goes through
 * VerifyActivity for a code, then RegisterActivity collects the market, the id-card photos and the
 * details. Afterwards the test checks the stored user and the uploaded images. The helpers supply
 * what the framework or the user would give: started-for-result intents are answered with
 * receiveResult, dialogs are clicked through their shadows, and PNG files written with ImageIO are
 * returned as album picks. Every read of server.store is done inside synchronized (server).
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.activity.user.RegisterActivity;
import me.pritenia.jichusell.activity.user.VerifyActivity;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	/** A phone number the server does not know. */
	static String newPhone() {
		while (true) {
			// Builds 13 followed by nine digits from the nanosecond clock: a remainder of 12345678
			// gives 13012345678. Math.abs covers a negative nanoTime, and the loop retries until
			// the number is not a key of users.
			String phone = String.format("13%09d", Math.abs(System.nanoTime() % 1000000000L));
			synchronized (server) {
				if (!server.store.getJSONObject("users").containsKey(phone)) {
					return phone;
				}
			}
		}
	}

	/** Login's button opens VerifyActivity in this mode; the phone gets its code; login gets the result and starts the next screen. */
	static Intent throughVerify(LoginActivity login, int button, String mode, String phone) throws Exception {
		click(login, button);
		// The button starts VerifyActivity for a result, so the intent is read from the login
		// shadow. Its reg_find extra tells the screen which code to check.
		Intent verifyIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(VerifyActivity.class.getName(), verifyIntent.getComponent().getClassName());
		assertEquals(mode, verifyIntent.getStringExtra("reg_find"));
		ActivityController<VerifyActivity> screen = Robolectric.buildActivity(VerifyActivity.class, verifyIntent).setup();
		final VerifyActivity verify = screen.get();
		type(verify, R.id.verify_phone_et, phone);
		click(verify, R.id.verify_send_btn);
		awaitToast("发送成功");
		// After a successful send, the button stays disabled while its countdown runs.
		assertFalse(verify.findViewById(R.id.verify_send_btn).isEnabled());
		// a find code is checked through supplier/password, a registration code through buyer/checkverify
		type(verify, R.id.verify_code_et, ("find".equals(mode) ? server.findCodes : server.codes).get(phone));
		click(verify, R.id.verify_next_btn);
		waitUntil(() -> verify.isFinishing());
		ShadowActivity shadow = shadowOf(verify);
		assertEquals(VerifyActivity.VERIFY_SUCCEND, shadow.getResultCode());
		// Robolectric does not deliver the result by itself. Handing the finished screen's code
		// and data to login runs login's result handling, which starts the next screen.
		shadowOf(login).receiveResult(verifyIntent, shadow.getResultCode(), shadow.getResultIntent());
		// the finished screen goes, and its code countdown with it
		screen.pause().stop().destroy();
		// The next screen is also started for a result, and its phone extra must carry the
		// verified number.
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(phone, next.getStringExtra("phone"));
		return next;
	}

	private static File image(int width, int height) throws Exception {
		File file = File.createTempFile("idcard", ".png");
		file.deleteOnExit();
		// An all-black RGB image of the given size; only its dimensions matter to the upload
		// checks.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Searches the view tree depth first for a TextView whose text equals the label and clicks the
	 * first match. It returns false if nothing matches or if the click ran no listener.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		// The instanceof test in the loop condition ends the loop at once for leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the id-card view, picks 本地相册 and returns the file as the album's result. */
	private static void pick(RegisterActivity reg, int view, File file) {
		click(reg, view);
		// The id-card view opens a chooser dialog whose entries are plain text views, so the entry
		// is found by its label.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地相册"));
		Intent album = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		// RESULT_OK with a file URI as data is the album reply the activity reads the photo from.
		shadowOf(reg).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static String[] choose(String title, int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals(title, shadow.getTitle().toString());
		// Returns the offered labels so the caller can check the list, then picks one entry by
		// index.
		String[] items = new String[shadow.getItems().length];
		for (int i = 0; i < items.length; i++) {
			items[i] = shadow.getItems()[i].toString();
		}
		shadow.clickOnItem(item);
		return items;
	}

	private static RegisterActivity startRegister(Intent intent) throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, intent);
		// Once the loading dialog shown while markets are fetched has closed, the address chooser
		// has its data.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // markets loaded
		return reg;
	}

	private static BufferedImage uploaded(String path) throws Exception {
		// Fetches the stored path from the server over HTTP and decodes it, so the uploaded size
		// can be checked.
		return ImageIO.read(new URL("http://127.0.0.1:" + server.port() + path));
	}

	@Test
	public void registersThroughVerifyAndReturnsToLogin() throws Exception {
		String phone = newPhone();
		LoginActivity login = start(LoginActivity.class);
		Intent regIntent = throughVerify(login, R.id.login_register_btn, "reg", phone);
		assertEquals(RegisterActivity.class.getName(), regIntent.getComponent().getClassName());
		final RegisterActivity reg = startRegister(regIntent);

		click(reg, R.id.register_address_city);
		// Each choose reads the dialog just opened, and choosing an item opens the next level:
		// province 0, city 0, then market 1.
		assertArrayEquals(new String[] {"广东省", "湖南省"}, choose("请选择省", 0));
		assertArrayEquals(new String[] {"广州市", "深圳市"}, choose("请选择城市", 0));
		assertArrayEquals(new String[] {"江南果菜批发市场", "石井农副产品市场"}, choose("请选择地区", 1));
		assertEquals("广东省广州市石井农副产品市场", text(reg, R.id.register_address_city));
		// 1600 x 1200 is larger than the size limit and must be scaled down; 300 x 200 must keep
		// its width.
		pick(reg, R.id.register_idcard_front, image(1600, 1200));
		pick(reg, R.id.register_idcard_reverse, image(300, 200));
		type(reg, R.id.register_password_et, "abc123");
		type(reg, R.id.register_password_again_et, "abc123");
		type(reg, R.id.register_username_et, "新摊主");
		type(reg, R.id.register_address_info, "B12");
		type(reg, R.id.register_realname_info, "李四");
		type(reg, R.id.register_invite_info, "INV7");
		click(reg, R.id.register_register_btn);
		awaitToast("注册成功");
		waitUntil(() -> reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Preferences and the server keep the MD5for10 hash, not the plain password.
		assertEquals(MD5Util.MD5for10("abc123"), PreferencesUtil.getString(reg, "password"));

		JSONObject user;
		synchronized (server) {
			// Cloned under the lock, so the later reads do not touch the live store.
			user = (JSONObject) server.store.getJSONObject("users").getJSONObject(phone).clone();
		}
		assertEquals(MD5Util.MD5for10("abc123"), user.getString("password"));
		assertEquals("新摊主", user.getString("username"));
		assertEquals("李四", user.getString("realname"));
		assertEquals("INV7", user.getString("invite"));
		// The market text and the stall number are joined with a dash.
		assertEquals("广东省广州市石井农副产品市场-B12", user.getString("address"));
		BufferedImage front = uploaded(user.getString("idcard1"));
		assertEquals(720, front.getWidth()); // compressed to fit 720 x 720
		// Scaling by 720 / 1600 = 0.45 keeps the aspect ratio, so the height is 1200 x 0.45 = 540.
		assertEquals(540, front.getHeight());
		assertEquals(300, uploaded(user.getString("idcard2")).getWidth());

		// Replays RegisterActivity's RESULT_OK into login, which then fills in the phone and a
		// masked password.
		shadowOf(login).receiveResult(regIntent, Activity.RESULT_OK, null);
		assertEquals(phone, text(login, R.id.login_username_et));
		assertEquals("******", text(login, R.id.login_password_et));
		assertEquals(phone, PreferencesUtil.getString(login, "phone"));
	}

	@Test
	public void verifyChecksPhoneAndCode() throws Exception {
		ActivityController<VerifyActivity> screen = Robolectric.buildActivity(VerifyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("reg_find", "reg")).setup();
		final VerifyActivity verify = screen.get();
		// Empty, ten digits, twelve digits, a first digit other than 1, and a letter must all be
		// refused before any code is sent. The bad value is the assertion message, so a failure
		// names it.
		for (String bad : new String[] {"", "1380000000", "138000000000", "23800000000", "1380000000a"}) {
			type(verify, R.id.verify_phone_et, bad);
			click(verify, R.id.verify_send_btn);
			assertEquals(bad, "请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
			assertFalse(server.codes.containsKey(bad));
		}
		// With no code typed, the next button is refused on the phone itself.
		click(verify, R.id.verify_next_btn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String phone = newPhone();
		type(verify, R.id.verify_phone_et, phone);
		click(verify, R.id.verify_send_btn);
		awaitToast("发送成功");
		// Types a code that is sure to differ from the one the server sent.
		type(verify, R.id.verify_code_et, "000000".equals(server.codes.get(phone)) ? "111111" : "000000");
		click(verify, R.id.verify_next_btn);
		awaitToast("验证码错误");
		assertFalse(verify.isFinishing());
		click(verify, R.id.tv_fuwuxieyi);
		assertEquals(MiscTest.AGREEMENT, nextStarted().getStringExtra("url"));
		// leaving the screen stops the countdown, which would go on ticking into later tests
		screen.pause().stop().destroy();
	}

	@Test
	public void registerChecksFieldsInOrderThenShowsServerRefusal() throws Exception {
		RegisterActivity reg = startRegister(
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", PHONE));
		// Each row holds the toast expected on submit, followed by pairs of view id and the text
		// typed before submitting. Typing is cumulative, so each row clears one error and exposes
		// the next. For example, row three puts 12345 in the second field, so both fields hold
		// five characters and the length rule fires.
		Object[][] steps = {
				{"请输入密码"},
				{"请再次输入密码", R.id.register_password_et, "12345"},
				{"请输入6位以上的密码", R.id.register_password_again_et, "12345"},
				{"请输入6位以上的密码", R.id.register_password_et, "******", R.id.register_password_again_et, "******"},
				{"请输入相同的密码", R.id.register_password_et, "123456", R.id.register_password_again_et, "123457"},
				{"请输入昵称", R.id.register_password_again_et, "123456"},
				{"请选择市场", R.id.register_username_et, "老李"},
				{"请输入摊位号", R.id.register_address_city, "广东省深圳市布吉农产品批发市场"},
				{"请输入真实姓名", R.id.register_address_info, "C3"},
				{"真实姓名只能是2~20个字", R.id.register_realname_info, "李"},
				{"真实姓名只能是2~20个字", R.id.register_realname_info, "李李李李李李李李李李李李李李李李李李李李李"},
				{"请选择身份证正面照", R.id.register_realname_info, "李四"}};
		for (Object[] step : steps) {
			for (int i = 1; i < step.length; i += 2) {
				type(reg, (Integer) step[i], (String) step[i + 1]);
			}
			click(reg, R.id.register_register_btn);
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
		}
		// the camera closed without a photo leaves no photo
		click(reg, R.id.register_idcard_front);
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
		// Answering the camera intent with RESULT_CANCELED and no data must leave the front photo
		// unset.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(reg, R.id.register_register_btn);
		assertEquals("请选择身份证正面照", ShadowToast.getTextOfLatestToast());
		pick(reg, R.id.register_idcard_front, image(40, 30));
		click(reg, R.id.register_register_btn);
		assertEquals("请选择身份证反面照", ShadowToast.getTextOfLatestToast());
		pick(reg, R.id.register_idcard_reverse, image(40, 30));
		click(reg, R.id.register_register_btn);
		// PHONE already exists on the server, so with every field valid the refusal comes from the
		// server and the screen stays open.
		awaitToast("该手机号已注册");
		assertFalse(reg.isFinishing());
	}
}
