/*
 * Shows the guide layout and, from either the start button or the back key, runs start(), which
 * sets the isNotFirstOpen preference, opens LoginActivity and closes this screen.
 */
package me.pritenia.jichusell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.util.PreferencesUtil;

/**
 * The first-launch guide: leaving it marks the app as opened and goes to login.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start();
			}
		});
	}

	/**
	 * Back does not simply close the guide; it takes the same path as the button, so the flag is
	 * always set on the way out.
	 */
	@Override
	public void onBackPressed() {
		start();
	}

	private void start() {
		PreferencesUtil.putBoolean(this, "isNotFirstOpen", true);
		startActivity(new Intent(this, LoginActivity.class));
		// finish() takes the guide off the back stack, so it is not returned to from login.
		finish();
	}
}
