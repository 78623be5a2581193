/*
 * Checks the service-phone screens, the about screen and the web pages it opens, and how a server
 * reply the app cannot parse is handled. Phone numbers arrive from the server after a screen
 * opens, so they are polled for before clicking. Each click's dial or web intent is then read as
 * the next started intent. Test users come from SettlementTest.newUser, and their store entries
 * are edited under the server's monitor.
 */
package me.pritenia.jichusell;

import static me.pritenia.jichusell.SettlementTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import me.pritenia.jichusell.activity.WebActivity;
import me.pritenia.jichusell.activity.user.AboutActivity;
import me.pritenia.jichusell.activity.user.AreaServerPhoneActivity;
import me.pritenia.jichusell.activity.user.ServerPhoneActivity;
import me.pritenia.jichusell.activity.user.TackAccountInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Service phones, about and web pages, error report. */
public class MiscTest extends AppTest {

	/** The agreement page, on the stand-in that the app's server setting names. */
	static final String AGREEMENT = "http://127.0.0.1:" + server.port() + "/api/web/agreement.php?type=supplier";

	/**
	 * The screen must only hand the number to the dialer, with ACTION_DIAL and a tel: URI, rather
	 * than call it.
	 */
	private static void assertDials(String phone) {
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void servicePhonesAreShownAndDialled() throws Exception {
		logIn();
		final ServerPhoneActivity service = start(ServerPhoneActivity.class);
		waitUntil(() -> !text(service, R.id.server_phone_tv).isEmpty());
		assertEquals("400-800-1234", text(service, R.id.server_phone_tv));
		click(service, R.id.server_phone_ll);
		assertDials("400-800-1234");

		final AreaServerPhoneActivity area = start(AreaServerPhoneActivity.class);
		assertEquals("广东省广州市江南果菜批发市场:", text(area, R.id.server_area_name_tv));
		waitUntil(() -> !text(area, R.id.server_phone_tv).isEmpty());
		assertEquals("020-86000001", text(area, R.id.server_phone_tv));
		shadowOf(Looper.getMainLooper()).idle();
		// The area phone must fit on one line once layout has run.
		assertEquals(1, ((TextView) area.findViewById(R.id.server_phone_tv)).getLineCount());
		click(area, R.id.server_phone_ll);
		assertDials("020-86000001");

		// a market the server has no phone for: its message, and the screen closes
		String p = newUser(null);
		synchronized (server) {
			// Only this new user's address on the server changes, to a market with no phone, so
			// the next screen gets the refusal.
			server.store.getJSONObject("users").getJSONObject(p).put("address", "湖南省长沙市不存在的市场-B区001");
		}
		AreaServerPhoneActivity unknown = start(AreaServerPhoneActivity.class);
		awaitToast("未找到所在市场的客服电话");
		// After the message the screen closes itself.
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndOpensPages() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		assertEquals("1.0", text(about, R.id.about_version_tv));
		// Each title and URL pair matches the button at the same index in ids.
		String[][] links = {{"服务协议", AGREEMENT}, {"示例商城", "http://www.shop.example"}};
		// Fetching the URL from the local server proves the agreement link serves the agreement
		// text, not only that it is passed along.
		assertTrue(new String(new URL(AGREEMENT).openStream().readAllBytes(), "UTF-8").contains("商户服务协议"));
		int[] ids = {R.id.about_agreement, R.id.about_about};
		for (int i = 0; i < ids.length; i++) {
			click(about, ids[i]);
			Intent intent = nextStarted();
			assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
			// The captured intent is started for real, so WebActivity reads its own extras for
			// title and URL.
			WebActivity web = start(WebActivity.class, intent);
			assertEquals(links[i][0], text(web, R.id.title_bar_tv));
			assertEquals(links[i][1], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}

	/**
	 * A reply the engine's Json class can't take (the audit state as text where BankCardInfo has an
	 * int), holding a "/": the user is told, the reply goes to comm/logwrite and into the local text log.
	 */
	@Test
	public void unparseableReplyIsReported() throws Exception {
		// The account number is a marker used below to find this reply among the logs.
		newUser(JSON.parseObject("{account:'6222000033334444',bankname:'农业银行/天河支行',accountname:'张三',ischeck:'审核中'}"));
		TackAccountInfoActivity info = start(TackAccountInfoActivity.class);
		awaitToast("json无法解析");
		assertTrue(info.isFinishing());
		// A one-element array lets the lambda hand back the entry, since a lambda may only capture
		// effectively final locals.
		final JSONObject[] log = new JSONObject[1];
		waitUntil(() -> {
			synchronized (server) {
				JSONArray logs = server.store.getJSONArray("logs");
				for (int i = 0; i < logs.size(); i++) {
					// The loop keeps the last entry whose data holds the marker.
					if (logs.getJSONObject(i).getString("data").contains("6222000033334444")) {
						log[0] = logs.getJSONObject(i);
					}
				}
			}
			return log[0] != null;
		});
		assertEquals("server", log[0].getString("type"));
		JSONObject reply = JSON.parseObject(log[0].getString("data"));
		// The logged data is the reply as sent, still showing resultCode 0 and the audit state as
		// text, and the bank name's "/" must survive unescaped.
		assertEquals(0, reply.getIntValue("resultCode"));
		assertEquals("审核中", reply.getJSONObject("data").getString("ischeck"));
		assertEquals("农业银行/天河支行", reply.getJSONObject("data").getString("bankname"));
		final File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
		// The local file log is polled because it is written after the report.
		waitUntil(() -> text.exists() && new String(Files.readAllBytes(text.toPath()), "UTF-8").contains(log[0].getString("data")));
	}
}
