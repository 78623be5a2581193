/*
 * Base class for portrait activities. It provides title-bar helpers, a single wait dialog at a
 * time and thread helpers. Work goes to the shared executor in MyApplication, while doInForeground
 * posts to a Handler created with the activity on the main thread. getDataFromService and
 * delayedExecute are built from these two helpers.
 */
package me.pritenia.jichusell.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.pritenia.jichusell.MyApplication;
import me.pritenia.jichusell.R;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.net.HttpConn;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.view.dialog.WaitDialog;

public class BaseActivity extends Activity {

	protected Handler handler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private WaitDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Bound in layouts to a back button in the title bar.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Does nothing here; subclasses override it to handle the title bar's right-hand button.
	 */
	public void onActionOperateClick(View view) {

	}

	protected Context getContext() {
		return this;
	}

	/** 设置Activity标题 */
	protected void setMyTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title_bar_tv);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/** 设置右边操作按钮的文字 */
	protected void setMyRightBtn(String title) {
		TextView titleView = (TextView) findViewById(R.id.title_bar_right_text);
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	protected void showWaitDialog(String msg) {

		// Each call closes the dialog still open and replaces the reference, so closeWaitDialog
		// cancels the most recent dialog.
		closeWaitDialog();
		dialog = new WaitDialog(this);
		dialog.setContent(msg);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Exceptions from cancel are logged and swallowed, so calling this when no dialog is showing
	 * has no effect.
	 */
	protected void closeWaitDialog() {
		if (dialog != null) {
			try {
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts params to namespace/method and parses the reply into clazz on a pool thread. The
	 * callback also runs on that thread. A network or parse exception is reported as onError
	 * code 3 with the exception text.
	 */
	protected <T> void getDataFromService(final String namespace, final String method, final Map<String, Object> params, final Class<T> clazz,
			final CallBack<T> callBack) {
		doInBackgroud(new Runnable() {

			@Override
			public void run() {

				String result;
				T t;
				try {
					result = HttpConn.connPost(MyURL.getWholeUrl(namespace, method), params);
					t = JSON.parseObject(result, clazz);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onError(3, e.toString());
					return;
				}
				callBack.onSuccess(t);
			}
		});
	}

	/**
	 * A failure to submit the task is only logged, so the runnable silently never runs.
	 */
	protected void doInBackgroud(Runnable runnable) {
		try {
			MyApplication.executorService.execute(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doInForeground(Runnable runnable) {
		try {
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sleeps for time milliseconds on a pool thread and then posts run to the main thread, so the
	 * delay never blocks the UI.
	 */
	protected void delayedExecute(final int time, final Runnable run) {
		doInBackgroud(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(time);
				doInForeground(run);
			}
		});
	}

}
