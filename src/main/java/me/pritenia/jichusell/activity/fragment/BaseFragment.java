package me.pritenia.jichusell.activity.fragment;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.pritenia.jichusell.MyApplication;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.net.HttpConn;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.view.dialog.WaitDialog;

/**
 * Base for fragments, with a wait dialog and helpers for background and UI-thread work.
 */
public abstract class BaseFragment extends Fragment {

	private WaitDialog dialog;
	/**
	 * Bound to the thread that creates the fragment, so doInForeground runs code there.
	 */
	protected Handler handler = new Handler();
	/** 图片加载器 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 显示等待框
	 * 
	 * @param msg
	 *            需要显示的字符串
	 */
	protected void showWaitDialog(String msg) {
		// Each call closes the dialog still open and makes a new one, so closeWaitDialog closes the
		// latest.
		closeWaitDialog();
		dialog = new WaitDialog(getActivity());
		dialog.setContent(msg);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 关闭等待框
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
	 * 快捷从服务器上获取数据
	 * 
	 * @param namespace
	 *            方法所在类的命名空间
	 * @param method
	 *            方法名
	 * @param params
	 *            其他参数
	 * @param clazz
	 *            返回类型
	 * @param callBack
	 *            回调
	 */
	protected <T> void getDataFromService(
			final String namespace, final String method,
			final Map<String, Object> params, final Class<T> clazz,
			final CallBack<T> callBack) {
		// The callback runs on a pool thread, so it must hand work to the UI thread before
		// touching views.
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				T data;
				try {
					String result = HttpConn.connPost(
							MyURL.getWholeUrl(namespace, method), params);
					data = JSON.parseObject(result, clazz);
				} catch (Exception e) {
					e.printStackTrace();
					// Every network or parse failure reports code 3 along with the exception's
					// text.
					callBack.onError(3, e.toString());
					return;
				}
				callBack.onSuccess(data);
			}
		});
	}

	/**
	 * 在后台运行线程
	 * 
	 * @param runnable
	 */
	protected void doInBackgroud(Runnable runnable) {
		try {
			MyApplication.executorService.execute(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在UI线程运行
	 * 
	 * @param runnable
	 */
	protected void doInForeground(Runnable runnable) {
		try {
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 延时执行
	 * 
	 * @param time
	 *            延时的事件
	 * @param run
	 *            执行语句
	 */
	protected void delayedExecute(final int time, final Runnable run) {
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				// The wait holds a pool thread for the whole delay.
				SystemClock.sleep(time);
				doInForeground(run);
			}
		});
	}

	/**
	 * 当用户数据改变时调用
	 */
	public abstract void onUserDataChang();
}
