/*
 * Singleton front end for the log module: each report, event and lifecycle call starts a new
 * CustomThread with a numeric code and the given data, so callers never block on the network.
 * Construction also starts a HandlerThread whose Handler is exposed to other code. It forwards
 * policy and timing settings to ReportPolicy, LogPolicy and the static LogConstants fields, and
 * resolves the log root URL that MessageTransmitter posts to.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.api.ApiScheme;

import org.json.JSONObject;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	/**
	 * Created lazily on the first instance call, which also starts the handler thread.
	 */
	private static MobclickAgent INSTANCE;
	private final Handler mHandler;

	private String mAppRootUrl;
	
	private MobclickAgent() {	
		HandlerThread thread = new HandlerThread("MobclickAgent");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}
	
	public static MobclickAgent instance() {
		if (INSTANCE == null) INSTANCE = new MobclickAgent();
		return INSTANCE;
	}

	
	public void onResume(Context ctx) {
		EvtLog.d(TAG, "onResume");
		new CustomThread(ctx, 1).start();
	}

	public void onPause(Context ctx) {
		EvtLog.d(TAG, "onPause");
		new CustomThread(ctx, 0).start();
	}

	public void reportLog(Context ctx) {
		new CustomThread(ctx, 4).start();
	}

	public void reportLog(Context ctx, Throwable ex, int level) {
		new CustomThread(ctx, ex, level, 3).start();
	}

	public void reportLog(Context ctx, JSONObject eventData) {
		new CustomThread(ctx, eventData, 4).start();
	}

	public void reportLog(Context ctx, JSONObject eventData, ISendCallBack sendCallBack) {
		new CustomThread(ctx, eventData, 4, sendCallBack).start();
	}
	
	public void reportLog(Context ctx, Throwable ex) {
		// Uses level 4 when the caller gives none.
		reportLog(ctx, ex, 4);
	}

	public void onEvent(Context ctx, String eventId, JSONObject params) {
		new CustomThread(ctx, eventId, params, 2).start();
	}

	public void updateOnlineConfig(Context ctx) {
		try {
			if (ctx == null) {
				EvtLog.e(TAG, "unexpected null context in updateOnlineConfig", false);
			} else {
				MessageHandler msger = new MessageHandler();
				msger.saveOnlingConfig(ctx);
			}
		} catch (Exception e) {
			EvtLog.e(TAG, "exception in updateOnlineConfig", false);
		}
	}

	public void setDefaultReportPolicy(Context context, int policy) {
		ReportPolicy.setDefaultReportPolicy(context, policy);
	}

	public void setDefaultLogPolicy(Context context, int policy) {
		LogPolicy.setDefaultLogPolicy(context, policy);
	}

	public void setSessionContinueMillis(long millis) {
		// A static field, so the change applies to every user of LogConstants in the process.
		LogConstants.CONTINUE_SESSION_MILLIS = millis;
	}
	
	public void setMinSendMillis(long millis) {
		LogConstants.MIN_SEND_MILLIS = millis;
	}

	public Handler getmHandler() {
		return mHandler;
	}
	
	/**
	 * 获取Log发送地址
	 */
	public String getLogRootUrl(Context context){
		ApiScheme mApiScheme = PDWApplicationBase.getInstance().getApiScheme();
		if(mApiScheme != null){
			mAppRootUrl = mApiScheme.getLogUrl();
		}
		return mAppRootUrl;
	}
}
