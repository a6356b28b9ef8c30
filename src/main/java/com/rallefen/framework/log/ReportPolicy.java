/*
 * Stores and reads the report policy and last config time in the setting preferences. The three
 * policies are the constants 0 to 2, and each save rejects values outside that range with a logged
 * error instead of storing them. MessageTransmitter writes both values when the server reports a
 * config update; the getters fall back to REALTIME and an empty string when nothing has been
 * saved.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.framework.util.EvtLog;

public class ReportPolicy {

	/**
	 * 实时上报，即产生log事件后就实时上报
	 */
	public static final int REALTIME = 0;

	/**
	 * 启动时批量上报
	 */
	public static final int BATCH_AT_LAUNCH = 1;

	/**
	 * 每天上报一次
	 */
	public static final int DAILY = 2;

	/**
	 * 是否仅限Wi-Fi环境下上报，true代表只在Wi-Fi环境下才上报，否则不上报
	 */
	public static final boolean WIFIONLY = false;

	/**
	 * 上报日志策略数据
	 */
	public static int CURRENT_REPORT_POLICY = REALTIME;

	private static final String TAG = "ReportPolicy";

	/**
	 * The range check is repeated in saveReportPolicy, so the value is validated on both paths.
	 */
	public static void setDefaultReportPolicy(Context context, int policy) {
		if (policy < REALTIME || policy > DAILY) {
			EvtLog.e(TAG, "策略不正确", false);
			return;
		}
		saveReportPolicy(context, policy);
	}

	public static void saveReportPolicy(Context context, int policy) {
		if (policy < REALTIME || policy > DAILY) {
			EvtLog.e(TAG, "策略不正确", false);
			return;
		}

		SharedPreferences sp = LogUtil
				.getSettingSharedPreferences(context);
		// Reads through getReportPolicy only; the static CURRENT_REPORT_POLICY field is not
		// changed here.
		sp.edit().putInt("ReportPolicy", policy).commit();
	}
	
	public static void saveConfigTime(Context context,String configTime){
		SharedPreferences sp = LogUtil
				.getSettingSharedPreferences(context);
		sp.edit().putString("LastConfigTime", configTime).commit();
	}

	public static int getReportPolicy(Context context) {
		return LogUtil.getSettingSharedPreferences(
				context).getInt("ReportPolicy", REALTIME);
	}
	
	/**
	 * Returns the time string exactly as the server sent it, or an empty string before the first
	 * update.
	 */
	public static String getConfigTime(Context context) {
		return LogUtil.getSettingSharedPreferences(
				context).getString("LastConfigTime", "");
	}
}
