/*
 * Handles phone-and-password login and starts the register and recovery flows. A saved phone and
 * hashed password from preferences fill in the form. When a hash is saved, the password field
 * shows the AppConstant.showPwd placeholder, and login then sends the saved hash instead of
 * hashing the typed text. Register and recovery both run VerifyActivity first. Its
 * RESULT_FIRST_USER reply, carrying a phone, then leads to RegisterActivity or FindPwdActivity. A
 * RESULT_OK reply from either of those refills the form. A successful login stores the credentials
 * and the user in AppState, registers the push id, and opens MainActivity.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.Date;

import me.pritenia.jichusell.MainActivity;
import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.IndentEngine;
import me.pritenia.jichusell.engine.LoginEngine;
import me.pritenia.jichusell.util.L;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;
import me.pritenia.jichusell.util.T;

public class LoginActivity extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell apart the four screens this one starts.
	 */
	private static final int REQUEST_CODE_FINDPWD = 6;
	private static final int REQUEST_CODE_REGISTER = 5;
	private static final int REQUEST_CODE_VERIFY_FINDPWD = 4;
	private static final int REQUEST_CODE_VERIFY_REGISTER = 3;
	private EditText login_username_et;
	private EditText login_password_et;
	/**
	 * Stored password hash, sent as it is when the password field holds the placeholder.
	 */
	private String savePwd;
	/**
	 * Starts as the saved phone and is replaced by the phone returned from verification.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		setMyTitle("登录");
		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		phone = PreferencesUtil.getString(getContext(), "phone");
		savePwd = PreferencesUtil.getString(getContext(), "password");
		// The placeholder is shown only when a phone is also saved.
		if (!TextUtils.isEmpty(phone)) {
			login_username_et.setText(phone);
			if (!TextUtils.isEmpty(savePwd)) {
				login_password_et.setText(AppConstant.showPwd);
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_login_btn:
			login();
			break;
		case R.id.login_register_btn:
			register();
			break;
		case R.id.login_forget_btn:
			findpwd();
			break;

		default:
			break;
		}
	}

	private void login() {
		final String username = login_username_et.getText().toString();
		String password = login_password_et.getText().toString();
		if (TextUtils.isEmpty(username)) {
			T.show(this, "请输入账号");
			login_username_et.setError("请输入账号");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			T.show(this, "请输入密码");
			login_password_et.setError("请输入密码");
			return;
		}
		String md5Pwd;
		// The placeholder means "use the saved hash"; if no hash is saved, the typed text that
		// equals the placeholder is rejected.
		if (AppConstant.showPwd.equals(password)) {
			if (TextUtils.isEmpty(savePwd)) {
				T.show(this, "密码不合法");
				return;
			}else {
				md5Pwd=savePwd;
			}
		} else {
			// Any other text is hashed here, so the server always receives the hashed form.
			md5Pwd = MD5Util.MD5for10(password);
		}
		showWaitDialog("正在登录...");
		// A final copy lets the callback save the exact hash that was sent.
		final String pwdForSave = md5Pwd;
		LoginEngine.login(username, md5Pwd, new CallBack<User>() {

			@Override
			public void onSuccess(User user) {
				T.show(getContext(), "登录成功");
				PreferencesUtil.putString(getContext(), "phone", username);
				// Saving the hash is what lets the placeholder login work on the next launch.
				PreferencesUtil.putString(getContext(), "password", pwdForSave);
				AppState.getInstance().user = user;
				// Records when the user was loaded, in milliseconds, and persists it together with
				// the user.
				AppState.userUpdateTime = new Date().getTime();
				AppState.saveAppState();
				String clientId = PushReceiver.push_client_id;
				// The push id is registered only when PushReceiver already holds one.
				if (!TextUtils.isEmpty(clientId)) {
					IndentEngine.pushID(clientId);
				}
				L.i(user);
				closeWaitDialog();
				startActivity(new Intent(LoginActivity.this.getContext(), MainActivity.class));
				// Finishing means Back from MainActivity does not return to the login screen.
				LoginActivity.this.finish();
			}

			@Override
			public void onError(int code, String msg) {
				T.show(getContext(), msg);
				closeWaitDialog();
			}
		});
	}

	private void register() {
		startActivityForResult(new Intent(getContext(), VerifyActivity.class)
				.putExtra("reg_find", "reg"), REQUEST_CODE_VERIFY_REGISTER);
	}

	private void findpwd() {
		startActivityForResult(new Intent(getContext(), VerifyActivity.class)
				.putExtra("reg_find", "find"), REQUEST_CODE_VERIFY_FINDPWD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_VERIFY_REGISTER:
			// RESULT_FIRST_USER, with a "phone" extra, signals that verification passed.
			if (resultCode == RESULT_FIRST_USER) {
				phone = data.getStringExtra("phone");
				startActivityForResult(new Intent(getContext(),
						RegisterActivity.class).putExtra("phone", phone),
						REQUEST_CODE_REGISTER);
			}
			break;
		case REQUEST_CODE_VERIFY_FINDPWD:
			if (resultCode == RESULT_FIRST_USER) {
				phone = data.getStringExtra("phone");
				startActivityForResult(new Intent(getContext(),
						FindPwdActivity.class).putExtra("phone", phone),
						REQUEST_CODE_FINDPWD);
			}
			break;
		case REQUEST_CODE_REGISTER:
		case REQUEST_CODE_FINDPWD:
			// Both follow-up screens end the same way: the form is filled with the verified phone
			// and the placeholder.
			if (resultCode == RESULT_OK) {
				login_username_et.setText(phone);
				login_password_et.setText(AppConstant.showPwd);
				// Reloads the stored hash, which FindPwdActivity updates on success, so a
				// placeholder login sends the current value.
				savePwd= PreferencesUtil.getString(getContext(), "password");
				PreferencesUtil.putString(getContext(), "phone", phone);
			}
			break;

		default:
			break;
		}
	}
}
