/*
 * Checks how PushReceiver handles broadcasts sent on the push SDK's action. A clientid extra is
 * stored in a static field. A payload JSON with a type becomes one notification whose intent opens
 * a screen chosen by that type, while the static PUSH_ID and PUSH_NAME carry the order status or
 * product. Each test first clears those statics and all notifications, because both outlive a
 * single test. The helpers send the broadcast, drain the main looper so the receiver runs, and
 * then read the posted notification back through its Robolectric shadow.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import me.pritenia.jichusell.activity.SearchActivity;
import me.pritenia.jichusell.activity.user.TakeMoneyActivity;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {

	/**
	 * Must match the action the receiver listens for; setPackage below limits delivery to this
	 * app.
	 */
	private static final String ACTION = "com.igexin.sdk.action.me.pritenia.jichusell";
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void noPush() {
		// PushReceiver keeps its state in static fields, so values left by an earlier test would
		// otherwise pass or fail the assertions here.
		PushReceiver.PUSH_ID = null;
		PushReceiver.PUSH_NAME = null;
		PushReceiver.push_client_id = "";
		manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		notifications = shadowOf(manager);
	}

	/** Sends the broadcast as the push SDK does; payload null leaves it out. */
	private static void push(int action, String payload, String clientid) {
		Intent intent = new Intent(ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra("action", action);
		if (payload != null) {
			intent.putExtra("payload", payload.getBytes());
		}
		if (clientid != null) {
			intent.putExtra("clientid", clientid);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues delivery, so idling the main looper runs the receiver before
		// the caller reads notifications or statics.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notification shown for the payload: its text, and the screen its intent opens. */
	private Intent notified(String type, String mess, String addition) {
		// Cancelling first makes the size check count only the notification from this payload,
		// even across repeated calls.
		manager.cancelAll();
		push(10001, "{\"type\":\"" + type + "\",\"mess\":\"" + mess + "\",\"addition\":\"" + addition + "\"}", null);
		assertEquals(1, notifications.size());
		// Every type is expected under the same id, so each push replaces the previous
		// notification rather than adding one.
		Notification n = notifications.getNotification(5421);
		assertEquals("吉厨消息", shadowOf(n).getContentTitle());
		assertEquals(mess, shadowOf(n).getContentText());
		// The saved intent is the one a tap would start; it needs FLAG_ACTIVITY_NEW_TASK because
		// it is launched from outside an activity.
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return intent;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void payloadTypesOpenTheirScreens() throws Exception {
		// An action 10002 broadcast carries only a clientid and must post nothing.
		push(10002, null, "cid-0001");
		assertEquals("cid-0001", PushReceiver.push_client_id);
		assertEquals(0, notifications.size());

		assertEquals(TakeMoneyActivity.class.getName(), screen(notified("02", "您有一笔提现申请已处理", "")));
		// Type 02 opens TakeMoneyActivity without setting PUSH_ID, so PUSH_ID stays at the null
		// set in setup.
		assertNull(PushReceiver.PUSH_ID);
		assertEquals(SearchActivity.class.getName(), screen(notified("03", "白菜降价了", "白菜")));
		assertEquals("3", PushReceiver.PUSH_ID);
		assertEquals("白菜", PushReceiver.PUSH_NAME);
		// an unknown type is taken as 03
		assertEquals(SearchActivity.class.getName(), screen(notified("09", "其他消息", "萝卜")));
		assertEquals("萝卜", PushReceiver.PUSH_NAME);
		// Indexed by order status, so status 1 gives 待付款 and status 5 gives 退货; the null slots are
		// statuses the loop never sends.
		String[] names = {null, "待付款", "待收货", null, "已完成", "退货"};
		for (int status : new int[]{1, 2, 4, 5}) {
			assertEquals(MainActivity.class.getName(), screen(notified("01", "您有新订单", "" + status)));
			assertEquals("1", PushReceiver.PUSH_ID);
			assertEquals(names[status], PushReceiver.PUSH_NAME);
		}
		// a payload without a type shows nothing; a push without clientid keeps the last one
		manager.cancelAll();
		// No clientid extra is sent here, so push_client_id must keep the cid-0001 stored at the
		// start of the test.
		push(10001, "{\"mess\":\"无类型\",\"addition\":\"\"}", null);
		assertEquals(0, notifications.size());
		assertEquals("cid-0001", PushReceiver.push_client_id);
	}

	@Test
	public void orderPushOpensTheOrderTabAtItsStatus() throws Exception {
		logIn();
		Intent open = notified("01", "您有退货订单", "5");
		// Starting MainActivity with the notification's intent reproduces the tap.
		final MainActivity main = start(MainActivity.class, open);
		// Tab 1 holds the orders, and pager page 3 is where a status-5 push must land.
		assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		OrdersTest.assertTab(main, 3);
		OrdersTest.awaitRows(main, 3, OrdersTest.stored(PHONE, "5"));
		// MainActivity clears both statics once it has jumped to the tab, so a later launch does
		// not repeat the jump.
		assertNull(PushReceiver.PUSH_ID);
		assertNull(PushReceiver.PUSH_NAME);
	}
}
