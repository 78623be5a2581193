/*
 * A Button that, once startCountDown is called, disables itself and shows start + remaining
 * seconds + end each second, then restores its original text and enables itself again. A
 * java.util.Timer ticks on its own thread and only posts message 1 (update) or 0 (reset) to the
 * Handler. The Handler changes the view on the thread that created the button. Clicking does not
 * start the countdown: the caller starts it.
 */
package me.pritenia.jichusell.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带计时器的Button
 * 
 */
public class CountDownButton extends Button implements View.OnClickListener {

	/** 点击事件监听接口 **/
	private OnClickListener l;
	// 开始计时的文字（countDownStart+time+countDownEnd）
	private String start = "";
	// 计时数字后面的文字
	private String end = "秒后重试";
	// 计时时间
	private int time = 60;
	// 当前时间
	private int currentTime = time;
	// 计时器没有启动
	private boolean isStart = false;
	private Timer timer;
	private TimerTask task;
	/**
	 * The Handler is bound to the looper of the thread that constructs the button. All text and
	 * enabled changes therefore happen there, never on the timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 0为重置，当计时结束的时候 给为指定的 默认值
				CountDownButton.this.setText(btnText);
				CountDownButton.this.setEnabled(true);
				break;

			case 1:
				CountDownButton.this.setText(start + currentTime + end);
				if (isEnabled()) {
					CountDownButton.this.setEnabled(false);
				}
				break;
			}
		};
	};
	private String btnText;

	public CountDownButton(Context context, AttributeSet set) {
		super(context, set);
		// The button registers itself as its own click listener. The override below stores outside
		// listeners in l instead of replacing this one, and onClick forwards to l.
		super.setOnClickListener(this);
		// The text from the layout is captured once and is what every reset restores.
		btnText = getText().toString();
	}

	/** 点击监听事件 **/
	@Override
	public void onClick(View v) {
		if (l != null) {
			l.onClick(v);
		}
	}

	/**
	 * 启动定时器，必须调用
	 */
	public void startCountDown() {
		// Any running timer is cancelled first, so calling this again restarts the countdown
		// rather than running two at once.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				currentTime--;
				if (currentTime <= 0) {
					// 为防止重复点击计算
					task.cancel();
					timer.cancel();
					task = null;
					timer = null;
					handler.sendEmptyMessage(0);
					currentTime = time;

				} else {
					handler.sendEmptyMessage(1);
				}

			}

		};
		// With no delay and a 1000 ms period, the first tick runs at once. With time 60, it shows
		// 59 right away, reaches 1 after 58 seconds and resets on the following tick.
		timer.schedule(task, 0, 1000);

	}

	/**
	 * 设置计时中断
	 */
	public void setCountDownOver() {
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		task = null;
		timer = null;
		this.setText(btnText);
		this.setEnabled(true);
		currentTime = time;
	}

	/**
	 * 设置倒计时文本
	 * 
	 * @param start
	 *            开始计时的文字（countDownStart+time+countDownEnd）
	 * @param end
	 *            计时数字后面的文字（countDownStart+time+countDownEnd）
	 * @param time
	 *            计时时间
	 */
	public void setCountDownString(String start, String end, int time) {
		this.start = start;
		this.end = end;
		this.time = time;
		// The remaining time is reset too, so a new duration takes effect on the next
		// startCountDown.
		this.currentTime = time;
	};

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.l = l;
	}

	/** 离开窗口时停止计时器 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here keeps ticks from posting text updates after the view has left the window.
		setCountDownOver();
	}

}
