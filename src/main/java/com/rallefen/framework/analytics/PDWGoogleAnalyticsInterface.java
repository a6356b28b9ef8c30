package com.rallefen.framework.analytics;

import android.content.Context;

/**
 * 统计的接口 <P> 根据每个国家的慕不同可以做相应的实现
 * 
 */
public interface PDWGoogleAnalyticsInterface {
	/**
	 * 页面可见
	 * <P>
	 * 
	 * @param context
	 *            上下文
	 */
	void onResume(Context context);

	/**
	 * 页面不可见
	 * <P>
	 * 
	 * @param context
	 *            上下文
	 */
	void onPause(Context context);

	/**
	 * 提交事件经过默认渠道
	 * <P>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 */
	void onEvent(Context context, String eventId);

	/**
	 * 提交事件经过默认渠道,记录事件发生次数
	 * <P>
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
	 * <P>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 * @param label
	 *            GOOGLE用于事件标签
	 */
	void onEvent(Context context, String eventId, String label);

	/**
	 * 提交事件经过默认渠道
	 * <P>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件ID
	 * @param label
	 *            GOOGLE用于事件标签
	 * @param value
	 *            GOOGLE用于事件发生次数
	 */
	void onEvent(Context context, String eventId, String label, int value);

	/**
	 * 是否采用调试模式(采用GOOGLE统计)
	 * <P>
	 * 
	 * @param isDebug
	 *            是否采用调试模式
	 */
	void setDeBugModel(boolean isDebug);

	/**
	 * 设置view统计的名称->可重载
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param viewName
	 *            view的名称
	 */
	void sendView(Context context, String viewName);

	/**
	 * 以默认名称进行view统计->可重载
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 */
	void sendView(Context context);

	/**
	 * 设置出错信息统计的名称->可重载
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param isFatal
	 *            是不是表示程序已经崩溃的标志
	 */
	void sendException(Context context, boolean isFatal);

	/**
	 * 设置取信息的名称->可重载
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param exceptionName
	 *            异常的名称
	 * @param isFatal
	 *            是不是表示程序已经崩溃的标志
	 */

	void sendException(Context context, String exceptionName, boolean isFatal);
}
