/*
 * Second step of password recovery. The user types a new password twice. After both checks pass,
 * the password is sent with the phone from the "phone" intent extra to LoginEngine.findpwd. On
 * success the hash of the password is stored under the "password" preference, and RESULT_OK is
 * returned so the caller can fill in the login form.
 */
package me.pritenia.jichusell.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.LoginEngine;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;
import me.pritenia.jichusell.util.T;

//找回密码2
public class FindPwdActivity extends BaseActivity {
	private TextView findpwd_password_et;
	private TextView findpwd_password_again_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initView();
	}

	private void initView() {
		setMyTitle("找回密码");
		findpwd_password_et = (TextView) findViewById(R.id.findpwd_password_et);
		findpwd_password_again_et = (TextView) findViewById(R.id.findpwd_password_again_et);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd_register_btn:
			findpwd(findpwd_password_et.getText().toString(),findpwd_password_again_et.getText().toString());
			break;

		default:
			break;
		}
	}

	private void findpwd(final String password, String again) {
		// An empty first entry is rejected before the comparison; a mismatch, including an empty
		// second entry, is rejected next.
		if (TextUtils.isEmpty(password)) {
			T.show(this, "请输入新密码");
			return;
		}
		if(!password.equals(again)){
			T.show(this, "请再次输入相同的密码");
			return;
		}
		showWaitDialog("请稍等...");
		// The phone number comes from the starting intent, which the login screen fills in after
		// verification.
		String phone = getIntent().getStringExtra("phone");
		LoginEngine.findpwd(password, phone, new CallBack<Object>() {
			
			@Override
			public void onSuccess(Object result) {
				T.show(getContext(), "密码修改成功");
				// the login screen sends the stored value as the already hashed password
				PreferencesUtil.putString(getContext(), "password", MD5Util.MD5for10(password));
				// RESULT_OK tells the login screen to reload the stored hash and fill in its
				// fields.
				setResult(RESULT_OK);
				closeWaitDialog();
				finish();
			}
			
			@Override
			public void onError(int code, String msg) {
				T.show(getContext(), msg);
				// On error the screen stays open so the user can try again.
				closeWaitDialog();
			}
		});
	}
}
