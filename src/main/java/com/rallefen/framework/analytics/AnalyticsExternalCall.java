package com.rallefen.framework.analytics;

import android.content.Context;

import com.rallefen.framework.log.MobclickAgent;

import org.json.JSONObject;

/**
 * 外部调用方法
 * <p>
 * 
 */
public class AnalyticsExternalCall {

	/**
	 * 自动更新参数
	 * <p>
	 * 
	 * @param context
	 */
	public void updateOnlineConfig(Context context) {
		// Every method here only forwards to the shared MobclickAgent instance. This class keeps
		// no state, so any number of instances behave the same.
		MobclickAgent.instance().updateOnlineConfig(context);
	}

	/**
	 * 上传策略设置
	 * <p>
	 * 
	 * @param context
	 * @param reportPolicy
	 */
	public void setDefaultReportPolicy(Context context, int reportPolicy) {
		MobclickAgent.instance().setDefaultReportPolicy(context, reportPolicy);
	}

	/**
	 * LOG策略设置
	 * <p>
	 * 
	 * @param context
	 * @param logPolicy
	 */
	public void setDefaultLogPolicy(Context context, int logPolicy) {
		MobclickAgent.instance().setDefaultLogPolicy(context, logPolicy);
	}

	/**
	 * 持续时间设置
	 * <p>
	 * 
	 * @param continueMillis
	 */
	public void setSessionContinueMillis(long continueMillis) {
		// The value is passed straight through in milliseconds. For example, 30000 means a 30
		// second continuation window.
		MobclickAgent.instance().setSessionContinueMillis(continueMillis);
	}

	/**
	 * 界面在显示状态
	 * <p>
	 * 
	 * @param context
	 */
	public void analyticsOnResume(Context context) {
		// Calls to analyticsOnResume and analyticsOnPause are expected in pairs, one pair for each
		// visible period of a screen.
		MobclickAgent.instance().onResume(context);
	}

	/**
	 * 界面在后台状态
	 * <p>
	 * 
	 * @param context
	 */
	public void analyticsOnPause(Context context) {
		MobclickAgent.instance().onPause(context);
	}

	/**
	 * 
	 * 包装的带有参数的提交
	 * <p>
	 * 
	 * @param context
	 * @param pdwEventId
	 * @param eventDetailsJson
	 */
	public void analyticsOnEvent(Context context, String pdwEventId,
			JSONObject eventDetailsJson) {
		MobclickAgent.instance().onEvent(context, pdwEventId, eventDetailsJson);
	}
}
