/*
 * Shows the market's customer service number and lets the user dial it. initView labels the market
 * from the user's stored address, then fetches the number through UserEngine. The number is kept
 * in areaphone for onClick. onClick puts it in a tel: URI and opens the dialer with ACTION_DIAL,
 * which shows the number without placing a call. A failed fetch shows the message and closes the
 * screen.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.jsonbean.ServerPhone;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.UserEngine;
import me.pritenia.jichusell.util.T;

//市场客服电话
public class AreaServerPhoneActivity extends BaseActivity {
	private TextView server_phone_tv;
	/**
	 * Filled only by a successful fetch; onClick builds the tel: URI from it.
	 */
	private String areaphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_server_phone);
		initView();
	}

	private void initView() {
		setMyTitle("客服电话");
		server_phone_tv = (TextView) findViewById(R.id.server_phone_tv);
		TextView server_area_name_tv = (TextView) findViewById(R.id.server_area_name_tv);
		try {
			// Keeps the part of the address before the first "-", so "A-B-C" shows "A:". Any
			// exception, such as a missing user or address, falls back to the unknown-market
			// label.
			server_area_name_tv.setText(AppState.getInstance().user.getAddress().split("-")[0]+":");
		} catch (Exception e) {
			e.printStackTrace();
			server_area_name_tv.setText("未知市场");
		}
		showWaitDialog("请稍等...");
		UserEngine.findAreaServerPhone(new CallBack<ServerPhone>() {

			@Override
			public void onSuccess(ServerPhone result) {
				areaphone = result.getAreaphone();
				// An empty number shows a toast and ends the screen.
				if(TextUtils.isEmpty(areaphone)){
					T.show(AreaServerPhoneActivity.this.getContext(), "电话号码获取失败");
					finish();
				}
				server_phone_tv.setText(areaphone);
				closeWaitDialog();
			}

			@Override
			public void onError(int code, String msg) {
				T.show(getContext(), msg);
				closeWaitDialog();
				finish();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.server_phone_ll:
			Uri uri = Uri.parse("tel:" + areaphone);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
