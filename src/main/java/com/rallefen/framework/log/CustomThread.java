/*
 * Runs one logging job on its own thread. The constructor chosen fills some of the fields, and
 * run() dispatches on mTag to the matching MessageHandler save method with those fields. Every
 * instance takes the same static LOCK for its whole job, so jobs from all instances run one at a
 * time.
 */
package com.rallefen.framework.log;

import android.content.Context;

import com.rallefen.framework.util.EvtLog;

import org.json.JSONObject;

/**
 * 使用MessageHandler来处理线程的消息，保存相关信息。
 * 
 *         各线程之间的基本操作是互斥的，所以用同一个LOCK来控制全局互斥
 */
public class CustomThread extends Thread {

	private static final String TAG = "CustomThread";

	/**
	 * Static, so one monitor covers every instance; holding it through the whole switch keeps
	 * handler work from different threads from interleaving.
	 */
	private static final Object LOCK = new Object();

	private Context mContext; // 上下文
	private JSONObject mContent; // 事件内容。key-value

	private Throwable mException; // 异常内容
	private String mCode; // 事件Key
	private int mLevel; // 记录的日志级别

	/**
	 * Expected to be one of LogConstants PAUSE_TAG through LOG_TAG_TWO (0 to 4); any other value
	 * matches no case, and run() ends after the debug log.
	 */
	private int mTag; // 标记消息。
	private MessageHandler mHandler = new MessageHandler();
	private ISendCallBack mCallBack;

	/** 构造函数 */
	public CustomThread(Context context, String code, JSONObject content, int tag) {
		mContext = context;
		mTag = tag;
		mCode = code;
		mContent = content;
	}

	/** 构造函数 */
	public CustomThread(Context context, int tag) {
		mContext = context;
		mTag = tag;
	}

	/**
	 * 
	 * @param context
	 * @param t
	 *            事件的异常
	 * @param level
	 *            事件的级别
	 * @param tag
	 */
	public CustomThread(Context context, Throwable t, int level, int tag) {
		mContext = context;
		mException = t;
		mLevel = level;
		mTag = tag;
	}

	/**
	 * 
	 * @param context
	 * @param content
	 *            日志内容
	 * @param tag
	 */
	public CustomThread(Context context, JSONObject content, int tag) {
		mContext = context;
		mContent = content;
		mTag = tag;
	}

	/**
	 * Only constructor that sets mCallBack; with LOG_TAG_TWO and non-null content, run() takes the
	 * callback overload.
	 */
	public CustomThread(Context context, JSONObject content, int tag, ISendCallBack callBack) {
		mContext = context;
		mContent = content;
		mTag = tag;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		/*
		 * 全局互斥，避免文件操作出现不同步问题
		 */
		synchronized (LOCK) {
			try {
				// Checked inside the lock, so a null context still waits for other jobs before
				// returning.
				if (mContext == null) {
					EvtLog.e("MobclickAgent", "上下文为空", false);
					return;
				}

				EvtLog.d(TAG, "CustomThread开始运行,mTag:" + mTag + " ,线程ID为:" + Thread.currentThread().getId());

				switch (mTag) {
				case LogConstants.PAUSE_TAG:
					mHandler.savePauseInfo(mContext);
					break;
				case LogConstants.RESUME_TAG:
					mHandler.saveResumeInfo(mContext);
					break;
				case LogConstants.EVENT_TAG:
					mHandler.saveEventsInfo(mContext, mCode, mContent);
					break;
				case LogConstants.LOG_TAG_ONE:
					mHandler.saveLogsInfo(mContext, mException, mLevel);
					break;
				case LogConstants.LOG_TAG_TWO:
					// The overload follows what was supplied: callback and content, content only,
					// or neither. For example, the (context, tag) constructor leaves both null and
					// reaches the last branch.
					if (mCallBack != null && mContent != null) {
						mHandler.saveLogsInfo(mContext, mContent, mCallBack);
					} else if (mContent != null) {
						mHandler.saveLogsInfo(mContext, mContent);
					} else {
						mHandler.saveLogsInfo(mContext);
					}
					break;
				}
			} catch (Exception e) {
				EvtLog.e(TAG, "线程运行出错", false);
			}
		}
	}
}
