/*
 * Receives push broadcasts, keeps the latest client id and turns action 10001 payloads into
 * status-bar notifications. onReceive stores the context, decodes the payload bytes to text and
 * passes them to JSONdata. JSONdata reads type, mess and addition and hands them to push_handle.
 * push_handle picks the activity to open by type, sets the static PUSH_ID and PUSH_NAME, and posts
 * a notification whose text is mess.
 */
package me.pritenia.jichusell.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import me.pritenia.jichusell.MainActivity;
import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.SearchActivity;
import me.pritenia.jichusell.activity.user.TakeMoneyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Assigned only in the 10001 branch, before JSONdata runs. push_handle needs it to build
	 * intents and to reach the notification service.
	 */
	private Context context;
	public static String push_client_id = "";
	/**
	 * Static values left for other code to read: "1" with a status label for orders, and "3" with
	 * the addition text for other messages. Withdrawal messages leave both unchanged.
	 */
	static public String PUSH_ID = null;
	static public String PUSH_NAME = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		System.out.println("-------->" + bundle.getString("clientid"));
		String m_push_id = bundle.getString("clientid");
		// Only a non-empty client id overwrites push_client_id, so an earlier id survives broadcasts
		// that lack one.
		if (!TextUtils.isEmpty(m_push_id)) {
			push_client_id = m_push_id;
		}
		switch (bundle.getInt("action")) {

		case 10001:
			this.context = context;
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "Got Payload:" + data);

				System.out.println("------------>" + data);
				JSONdata(data);
			}
			break;

		default:
			break;
		}
	}

	private void JSONdata(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Types other than 01 and 02 fall through to 03. A missing type, mess or addition key
			// throws JSONException, which is only printed, so nothing is posted.
			String type = jsonObject.getString("type");// type 01订单，02提现，03其他
			if (type.equals("01")) {
				push_handle(jsonObject.getString("mess"), "01",
						jsonObject.getString("addition"));
			} else if (type.equals("02")) {
				push_handle(jsonObject.getString("mess"), "02",
						jsonObject.getString("addition"));
			} else {
				push_handle(jsonObject.getString("mess"), "03",
						jsonObject.getString("addition"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void push_handle(String msg, String index, String addition) {

		Notification n = new Notification(R.drawable.ic_launcher, null,
				System.currentTimeMillis());

		Intent notificationIntent = null;
		if (index.equals("01")) {
			notificationIntent = new Intent(context, MainActivity.class);
			PUSH_ID = "1";
			// A non-numeric addition throws NumberFormatException, which nothing here catches.
			// Codes other than 1, 2, 4 and 5 keep the previous PUSH_NAME.
			switch (Integer.parseInt(addition)) {
			case 1:
				PUSH_NAME = "待付款";
				break;
			case 2:
				PUSH_NAME = "待收货";
				break;
			case 4:
				PUSH_NAME = "已完成";
				break;
			case 5:
				PUSH_NAME = "退货";
				break;
			}
		} else if (index.equals("02")) {// 提现申请
			notificationIntent = new Intent(context, TakeMoneyActivity.class);
		} else {
			notificationIntent = new Intent(context, SearchActivity.class);
			PUSH_ID = "3";
			PUSH_NAME = addition;
		}

		// The launch comes from a notification rather than an activity, so the intent asks for a
		// new task.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		n.setLatestEventInfo(context, "吉厨消息", msg, contentIntent);
		NotificationManager notificationManger = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 5421 makes each new message replace the one shown before.
		notificationManger.notify(5421, n);
	}

	/**
	 * Delegates unchanged to BroadcastReceiver.peekService.
	 */
	@Override
	public IBinder peekService(Context myContext, Intent service) {

		return super.peekService(myContext, service);
	}

}
