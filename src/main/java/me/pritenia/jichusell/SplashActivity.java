/*
 * Shows the splash screen and starts the push service. The first launch goes straight to
 * GuideActivity. Later launches wait 1500 ms and then open login or the main screen.
 */
package me.pritenia.jichusell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.igexin.sdk.PushManager;

import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.util.PreferencesUtil;

public class SplashActivity extends Activity {

	/**
	 * Runs after the delay and chooses the next screen by whether AppState holds a user. It sets
	 * isNeedUpdate so the main screen reloads the user at once.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (AppState.getInstance().user == null) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			} else {
				MainActivity.isNeedUpdate = true;
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
			}
			SplashActivity.this.finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The flag reads false until it is stored as true, which sends the user to the guide.
		boolean isNotfirst = PreferencesUtil.getBoolean(this, "isNotFirstOpen");
		if (!isNotfirst) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
		} else {
			Message msg = new Message();
			handler.sendMessageDelayed(msg, 1500);
		}
	}

}
