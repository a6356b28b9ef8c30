package com.rallefen.framework.analytics;

import android.content.Context;

/**
 * 统计的接口
 * <P>
 * 根据每个国家的慕不同可以做相应的实现
 * 
 */
public interface PDWAnalyticsInterface {
	/**
	 * 页面可见
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 */
	void onResume(Context context);

	/**
	 * 页面不可见
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 */
	void onPause(Context context);

	/**
	 * 提交事件经过默认渠道
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 */
	void onEvent(Context context, String eventId);

	/**
	 * 提交事件经过默认渠道,记录事件发生次数
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 * @param accumulation
	 *            事件累计发生次数
	 */
	void onEvent(Context context, String eventId, int accumulation);

	/**
	 * 提交事件经过默认渠道
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 * @param label
	 *            事件标签
	 */
	void onEvent(Context context, String eventId, String label);

	/**
	 * 提交事件经过默认渠道
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 * @param label
	 *            事件标签
	 * @param value
	 *            事件发生次数
	 */
	void onEvent(Context context, String eventId, String label, int value);

	/**
	 * 是否采用调试模式
	 * <p>
	 * 
	 * @param value
	 *            true：采用调试模式 false：不采用调试模式
	 */
	void setDeBugModel(boolean value);
}
