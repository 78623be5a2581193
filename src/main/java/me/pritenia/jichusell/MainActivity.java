/*
 * Hosts the main screen, which has two tabs and a sliding left menu showing the logged-in user's
 * profile and links. On creation it fills the menu from the user stored in AppState and asks the
 * server whether a newer app version exists. onStart refreshes the user from the server when
 * isNeedUpdate is set or 30 minutes have passed since the last successful refresh. After a refresh
 * it saves the data, redraws the menu and tells both tab fragments. Opening the menu forces the
 * same refresh, and SplashActivity sets isNeedUpdate before it starts this screen.
 */
package me.pritenia.jichusell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import me.pritenia.jichusell.activity.fragment.BaseFragment;
import me.pritenia.jichusell.activity.user.AboutActivity;
import me.pritenia.jichusell.activity.user.AreaServerPhoneActivity;
import me.pritenia.jichusell.activity.user.LoginActivity;
import me.pritenia.jichusell.activity.user.ServerPhoneActivity;
import me.pritenia.jichusell.activity.user.TakeMoneyActivity;
import me.pritenia.jichusell.activity.user.UserUpdateActivity;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.bean.jsonbean.VersionJson;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.UserEngine;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.PreferencesUtil;

public class MainActivity extends SlidingFragmentActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TabHost tabhost;
	private BaseFragment home_fragment;
	private BaseFragment indent_fragment;
	/**
	 * Static so other screens can force a refresh on the next onStart; onStart clears it as soon
	 * as it starts a request.
	 */
	public static boolean isNeedUpdate = false;
	/**
	 * Wall-clock time in milliseconds of the last successful refresh. It starts at 0, so the first
	 * onStart is always stale; it is not updated on error, so the next onStart tries again.
	 */
	private long updataTime;
	private ImageView home_user_head_img;
	private TextView home_user_username_tv, home_user_balance_tv, user_phone_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.fragment_user);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setMode(SlidingMenu.LEFT);
		sm.setFadeDegree(0.35f);
		// Opening the menu sets the flag and runs onStart's refresh logic, so the balance and name
		// shown in the menu are reloaded each time it opens.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				isNeedUpdate = true;
				onStart();
			}
		});
		initView();
	}

	private void initView() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Both fragments are declared in the layout, not added in code, and are the content views
		// of the two tabs below; they must exist for the refresh callback to notify them.
		home_fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.HomeFragment);
		indent_fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.IndentFragment);

		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		tabhost.setup();
		TabWidget widget = (TabWidget) findViewById(android.R.id.tabs);

		View homeTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_item, null);
		View indentTab = LayoutInflater.from(this).inflate(R.layout.layout_home_tab_item, null);

		ImageView homeImg = (ImageView) homeTab.findViewById(R.id.tab_item_image);
		homeImg.setBackgroundResource(R.drawable.tab_item_ic_home_selector);
		ImageView indentImg = (ImageView) indentTab.findViewById(R.id.tab_item_image);
		indentImg.setBackgroundResource(R.drawable.tab_item_ic_indent_selector);
		TextView textView = (TextView) homeTab.findViewById(R.id.tab_item_name);
		textView.setText("商品");
		textView = (TextView) indentTab.findViewById(R.id.tab_item_name);
		textView.setText("订单");

		tabhost.addTab(tabhost.newTabSpec("homeTab").setIndicator(homeTab).setContent(R.id.HomeFragment));
		tabhost.addTab(tabhost.newTabSpec("userTab").setIndicator(indentTab).setContent(R.id.IndentFragment));

		// A pending push selects the second (orders) tab and clears the push fields so it is acted
		// on only once.
		if (!TextUtils.isEmpty(PushReceiver.PUSH_ID)) {
			tabhost.setCurrentTab(1);
			PushReceiver.PUSH_ID = null;
			PushReceiver.PUSH_NAME = null;
		}
		home_user_head_img = (ImageView) findViewById(R.id.home_user_head_img);
		home_user_username_tv = (TextView) findViewById(R.id.home_user_username_tv);
		home_user_balance_tv = (TextView) findViewById(R.id.home_user_balance_tv);
		user_phone_tv = (TextView) findViewById(R.id.user_phone_tv);
		setData();
		examineVerson();
	}

	/**
	 * Sends the installed versionCode to the server; a non-null reply shows an upgrade dialog. If
	 * the package lookup fails, no check is made.
	 */
	private void examineVerson() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		UserEngine.findNewVersion(info.versionCode, new CallBack<VersionJson>() {

			@Override
			public void onSuccess(final VersionJson t) {
				if (t != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("版本升级");
					builder.setMessage(t.getMsg());
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Opens the URL in the reply's data field with a VIEW intent, which
							// hands it to whatever app handles that link.
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(t.getData());
							intent.setData(content_url);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * Bound to a view in the layout; opens the menu if it is closed and closes it if it is open.
	 */
	public void openmenu(View v) {
		toggle();
	}

	/**
	 * Reads the user's fields directly, so it expects a non-null user in AppState. The balance
	 * goes through the shared number format before the currency suffix is added.
	 */
	private void setData() {
		imageLoader.displayImage(MyURL.getImgUrl(AppState.getInstance().user.getUserface()), home_user_head_img, AppConstant.options);
		home_user_username_tv.setText(AppState.getInstance().user.getUsername());
		home_user_balance_tv.setText(AppConstant.nformat.format(AppState.getInstance().user.getMoney()) + "元");
		user_phone_tv.setText("账户:" + AppState.getInstance().user.getPhone());
	}

	/**
	 * The uptime of the last two back presses, oldest first.
	 */
	long[] backPresses = new long[2];

	@Override
	public void onBackPressed() {

		// Shifts the older press out and records the new one. With presses at 10000 and 12000 ms
		// the gap is 2000 ms, which is under 3000, so the activity finishes; a single press only
		// shows the toast.
		System.arraycopy(backPresses, 1, backPresses, 0, backPresses.length - 1);
		backPresses[backPresses.length - 1] = SystemClock.uptimeMillis();
		if (backPresses[backPresses.length - 1] - backPresses[0] < 3000) {
			finish();
		} else {
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles clicks on the menu rows, which are bound in the layout.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_phone_ll:
			startActivity(new Intent(this, UserUpdateActivity.class));
			break;
		case R.id.user_accounts_ll:
			startActivity(new Intent(this, TakeMoneyActivity.class));
			break;
		case R.id.user_server_ll:
			startActivity(new Intent(this, ServerPhoneActivity.class));
			break;
		case R.id.user_child_phone_ll:
			startActivity(new Intent(this, AreaServerPhoneActivity.class));
			break;
		case R.id.user_about_btn:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.user_logout_btn:
			// Logout clears the user, saves that state and blanks the stored password before going
			// to the login screen.
			AppState.getInstance().user = null;
			AppState.saveAppState();
			PreferencesUtil.putString(this, "password", "");
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		long time = new Date().getTime();
		// 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
		if (time - updataTime > 30 * 60 * 1000) {
			isNeedUpdate = true;
		}
		if (isNeedUpdate) {
			isNeedUpdate = false;
			UserEngine.findUserInfo(new CallBack<User>() {

				@Override
				public void onSuccess(User t) {
					// The AppState user is checked again because it may have been cleared, for
					// example by logout, while the request was in flight. Only name, face and
					// money are copied across.
					if (t != null && AppState.getInstance().user != null) {
						AppState.getInstance().user.setUsername(t.getUsername());
						AppState.getInstance().user.setUserface(t.getUserface());
						AppState.getInstance().user.setMoney(t.getMoney());
						AppState.saveAppState();
						setData();
						home_fragment.onUserDataChang();
						indent_fragment.onUserDataChang();
					}
					updataTime = new Date().getTime();
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
	}

}
