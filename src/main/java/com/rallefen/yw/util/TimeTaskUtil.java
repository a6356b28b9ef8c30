/*
 * Runs one shared 60-step countdown on a java.util.Timer, ticking once a second from the moment it
 * starts, and on each tick shows the value on the UI thread, either through a change listener or
 * as button text. All state is static, so there is only one countdown at a time. Calling a start
 * method while a countdown runs only swaps the activity and targets and keeps the current count.
 * At zero, the button is re-enabled or the change listener is told, the finish listener fires, and
 * stopTimeTask cancels the task and clears every field.
 */
package com.rallefen.yw.util;

import android.app.Activity;
import android.widget.Button;

import com.rallefen.yw.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTaskUtil {

	/**
	 * Current tick task; null whenever no countdown runs.
	 */
	private static TimerTask TIMER_TASK;
	private static final int DELAY_TIME = 1000;

	/**
	 * Start value; the count shown on screen runs 60, 59 … 1.
	 */
	private static final int COUNT_DOWN_MAX_NUM = 60;
	static int COUNT_DOWN_TIME;

	/**
	 * True when idle; the private startTimeTask schedules a task only while this is true.
	 */
	private static boolean HAS_FINISH = true;

	static Activity ACTIVITY;

	static Button CONTROL_BTN;
	
	static OnCountDownFinishListener ON_COUNT_DOWN_FINISH_LISTENER;

	/**
	 * Binds the button and finish listener and drops any change listener, so ticks are shown as
	 * button text.
	 */
	public static void startTimeTask(Activity activity, Button controlBtn,
			OnCountDownFinishListener onCountDownFinishLinstener) {
		ACTIVITY = activity;
		CONTROL_BTN = controlBtn;
		ON_COUNTDOWN_CHANGE_LISTENER = null;
		ON_COUNT_DOWN_FINISH_LISTENER = onCountDownFinishLinstener;
		startTimeTask();
	}

	/**
	 * Also reached from inside the tick task, on the UI thread after finishing or on the timer
	 * thread when the activity is gone.
	 */
	public static void stopTimeTask() {
		if (TIMER_TASK != null)
			TIMER_TASK.cancel();
		clearVariables();
	}

	private static void clearVariables() {
		ACTIVITY = null;
		CONTROL_BTN = null;
		ON_COUNTDOWN_CHANGE_LISTENER = null;
		ON_COUNT_DOWN_FINISH_LISTENER = null;
		TIMER_TASK = null;
		HAS_FINISH = true;
	}

	public static boolean isTimeTaskRunning() {
		return !HAS_FINISH;
	}

	/**
	 * Rebinds the running countdown to another button, showing the current count at once and
	 * disabling it; ACTIVITY must already be set by a start call.
	 */
	public static void setButton(Button btn) {
		CONTROL_BTN = btn;
		CONTROL_BTN.setText(COUNT_DOWN_TIME
				+ ACTIVITY.getString(R.string.huo_qu_yanzhengma_jishi));
		if (CONTROL_BTN.isEnabled())
			CONTROL_BTN.setEnabled(false);
	}

	public static void setOnCountDownFinishListener(
			OnCountDownFinishListener onFinishLitener) {
		ON_COUNT_DOWN_FINISH_LISTENER = onFinishLitener;
	}

	private static void startTimeTask() {
		// A second start while running falls through here, so the count is not reset.
		if (HAS_FINISH) {
			COUNT_DOWN_TIME = COUNT_DOWN_MAX_NUM;
			HAS_FINISH = false;
			Timer timer = new Timer();
			TIMER_TASK = new TimerTask() {
				@Override
				public void run() {
					// Read once into a local so a concurrent stopTimeTask cannot null it between
					// the check and the use.
					final Activity activity = ACTIVITY;
					if (activity == null)
						stopTimeTask();
					else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Trace: the first tick runs at delay 0 and shows 60, then each
								// tick decrements; after 1 is shown the count is 0, so the 61st
								// tick, about 60 s in, finishes.
								if (COUNT_DOWN_TIME <= 0) {
									if (ON_COUNTDOWN_CHANGE_LISTENER != null)
										ON_COUNTDOWN_CHANGE_LISTENER
												.onCountDownFinishListener();
									else if (CONTROL_BTN != null) {
										CONTROL_BTN.setEnabled(true);
										CONTROL_BTN
												.setText(ACTIVITY
														.getString(R.string.login_btn_get_verfity_code));
									}
									// Fires in addition to the change listener or button handling
									// above, not instead of it.
									if (ON_COUNT_DOWN_FINISH_LISTENER != null)
										ON_COUNT_DOWN_FINISH_LISTENER
												.onCountDownFinishListener();
									stopTimeTask();
								} else {
									if (ON_COUNTDOWN_CHANGE_LISTENER != null)
										ON_COUNTDOWN_CHANGE_LISTENER
												.onCountDownChangeListener(COUNT_DOWN_TIME);
									else if (CONTROL_BTN != null) {
										if (CONTROL_BTN.isEnabled())
											CONTROL_BTN.setEnabled(false);
										CONTROL_BTN.setText(COUNT_DOWN_TIME
												+ ACTIVITY
														.getString(R.string.huo_qu_yanzhengma_jishi));
									}
									COUNT_DOWN_TIME--;
								}
							}
						});
					}
				}
			};
			// Delay 0 makes the first value appear immediately, then every DELAY_TIME ms.
			timer.schedule(TIMER_TASK, 0, DELAY_TIME);
		}
	}

	public interface OnCountDownChangeListener {
		void onCountDownChangeListener(int countDownTime);

		void onCountDownFinishListener();
	}

	static OnCountDownChangeListener ON_COUNTDOWN_CHANGE_LISTENER;

	/**
	 * 
	 * @param activity
	 *            上下文类将在3个地方使用使用：1是获取string，2是执行runOnUIThread
	 *            ，3是在动画结束后如果没有CountDownChangeListener ，则控制CONTROL_BTN
	 * @param countDownChangeListener
	 *            倒计时变化及结束时的回调
	 */
	public static void startTimeTask(Activity activity,
			OnCountDownChangeListener countDownChangeListener) {
		// Clears the button and finish listener so only the change listener receives ticks and the
		// finish.
		ACTIVITY = activity;
		ON_COUNTDOWN_CHANGE_LISTENER = countDownChangeListener;
		CONTROL_BTN = null;
		ON_COUNT_DOWN_FINISH_LISTENER = null;
		startTimeTask();
	}

	public interface OnCountDownFinishListener {
		void onCountDownFinishListener();
	}

	/**
	 * Returns the count as text; after a finish it stays 0 until the next start.
	 */
	public static String getCurrentTime() {
		return COUNT_DOWN_TIME + "";

	}
}
