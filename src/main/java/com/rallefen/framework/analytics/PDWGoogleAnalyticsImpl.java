package com.rallefen.framework.analytics;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.rallefen.framework.R;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.api.ApiScheme;

import java.util.Date;
import java.util.HashMap;

/**
 * 通过GOOGLE统计的进行封装的类.
 * <p>
 * 
 * 
 */
public class PDWGoogleAnalyticsImpl implements PDWGoogleAnalyticsInterface {
	private final static String TAG = "PDWGoogleAnalyticsImpl";// 日志的tag
	private final static int TAG_SEND_VEIW = 1;// send View 的标志
	private final static int TAG_SEND_EVENT = 2;// send Event 的标志
	private final static int TAG_SEND_VIEW_DURATION = 3;// send view durations
														// 的标志
	private static final double SAMPLE_RATE = 100.0;// 样品率
	/**
	 * The default exception and view names are sent as-is whenever the callers give no name.
	 */
	private static final String DEFAULT_EXCEPTION_NAME = "默认exception名称";// Exception
																			// Name
																			// 默认的命名
	private static final String DEFAULT_VIEW_NAME = "默认view名称";// view 默认名称
	private static final int DEFAULT_EVENT_VALUES = 1;// 提交事件默认的次数

	private PackageManager mPm;// 用于获得ActivityInfo
	/**
	 * Keys are fully qualified activity class names. run() uses this map to filter every threaded
	 * send, so an activity missing from it is never reported.
	 */
	private HashMap<String, String> mActivityName = new HashMap<>();// 用于存储应用中的ActivityName
																	// //其中key值为class
																	// Name,
																	// value值为label
	private static PDWGoogleAnalyticsImpl PDWANALYTICSIMPL;// PDWFGoogleAnalyticsImpl变量
	private Context mContext;// context
	private Date mDate;// 记录Date
	private GoogleAnalytics mGaInstance;// google统计对象
	private Tracker mTracker;// 追踪器

	/**
	 * 构造方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文变量
	 */
	private PDWGoogleAnalyticsImpl(Context context) {
		this.mContext = context;
		initVarivals();
	}

	/**
	 * 获取本类的实例.
	 * <p>
	 * 
	 * @param context
	 *            上下文 用于初始化GoogleAnalytics
	 * 
	 * @return 实例.
	 */
	public static PDWGoogleAnalyticsImpl getInstance(Context context) {
		// The instance is created once, without locking. The context from the first call is kept
		// for its lifetime, and later contexts are ignored.
		if (PDWANALYTICSIMPL == null) {
			PDWANALYTICSIMPL = new PDWGoogleAnalyticsImpl(context);
		}
		return PDWANALYTICSIMPL;
	}

	/**
	 * 初始化各个参数.
	 * <p>
	 * 
	 */
	private void initVarivals() {
		mGaInstance = GoogleAnalytics.getInstance(mContext);

		// 获得Google统计的tracking id
		// 将配置文件里面的字符串转换成统计ID
		// 并且得到统计器
		String trackingId = "";
		// With no ApiScheme, the tracker is requested with an empty tracking id.
		ApiScheme mApiSchem = PDWApplicationBase.getInstance().getApiScheme();
		if (mApiSchem != null) {
			trackingId = PDWApplicationBase.getInstance().getApiScheme().getGoogle_tracking_Id();
		}
		mTracker = mGaInstance.getTracker(trackingId);

		// 设置采样率
		mTracker.setSampleRate(SAMPLE_RATE);

		// 得到应用中所有的activity
		mPm = mContext.getPackageManager();

		// Only the app's own activities are collected. A context of any other class never gets a
		// label, so its threaded sends are dropped.
		final String packageName = mContext.getPackageName();
		try {
			ActivityInfo[] activitys = mPm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;

			int size = activitys.length;
			for (int i = 0; i < size; i++) {
				ActivityInfo activity = activitys[i];
				if (activity != null) {
					String lable = activity.loadLabel(mPm).toString();

					String activityName = activity.name;

					// Activities with an empty label are skipped. They are then treated the same
					// as unknown activities.
					if (!StringUtil.isNullOrEmpty(lable) && !StringUtil.isNullOrEmpty(activityName)) {
						mActivityName.put(activityName, lable);
					}
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			EvtLog.w(TAG, e);
		}
	}

	/**
	 * activity可见时候统计的方法.
	 * <P>
	 * 
	 */
	@Override
	public void onResume(Context context) {
		// Marks the start of the visible period. onPause measures from this value, so it must run
		// before onPause.
		mDate = new Date();
	}

	/**
	 * activity不可见时候统计的方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文.
	 */
	@Override
	public void onPause(Context context) {
		// 获得时间
		Date currentDate = new Date();
		// Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds. Hours are not wrapped, so
		// 90000000 ms reads as 25 hours.
		long duration = currentDate.getTime() - mDate.getTime();// 阅读时间的总和
		int durationHour = (int) (duration / 3600000);// 阅读时间-小时表示
		int durationMin = (int) (duration / 60000 % 60);// 阅读时间-分钟表示
		int durationSec = (int) (duration / 1000 % 60);// 阅读时间-秒表示

		String durtionTime = new StringBuilder(String.valueOf(durationHour)).append(mContext.getString(R.string.hours))
				.append(durationMin).append(mContext.getString(R.string.minutes)).append(durationSec)
				.append(mContext.getString(R.string.seconds)).toString();

		String viewDuration = "view_duration";
		sendViewDuration(context, viewDuration, duration, "duration_time", durtionTime);
	}

	/**
	 * google统计事件的方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件id
	 */
	@Override
	public void onEvent(Context context, String eventId) {
		// The event id is reused as the label, and the count defaults to 1.
		onEvent(context, eventId, eventId, DEFAULT_EVENT_VALUES);
	}

	/**
	 * 统计事件次数的方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param eventId
	 *            事件id
	 * @param accumulation
	 *            事件累计发生次数
	 */
	@Override
	public void onEvent(Context context, String eventId, int accumulation) {
		onEvent(context, eventId, eventId, accumulation);
	}

	/**
	 * The count defaults to DEFAULT_EVENT_VALUES, which is 1.
	 */
	@Override
	public void onEvent(Context context, String eventId, String label) {
		onEvent(context, eventId, label, DEFAULT_EVENT_VALUES);
	}

	/**
	 * GOOGLE统计的方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param category
	 *            事件id
	 * @param label
	 *            标签
	 * @param value
	 *            事件发生的次数
	 */
	@Override
	public void onEvent(Context context, String category, String label,
			int value) {
		// 开启线程进行数据的统计
		new OperationThread(context, TAG_SEND_EVENT, category, label, value).start();
	}

	/**
	 * 设置是否采用debug模式.
	 * <p>
	 * 
	 * @param isDebug
	 *            是否采用debug模式
	 */
	@Override
	public void setDeBugModel(boolean isDebug) {
		mGaInstance.setDebug(isDebug);
	}

	/**
	 * 通过GOOGLE进行View的统计.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param viewName
	 *            View 的名称,用于在GOOGLEANALYTICS上进行展示
	 */
	@Override
	public void sendView(Context context, String viewName) {
		new OperationThread(context, TAG_SEND_VEIW, viewName).start();
	}

	/**
	 * 以默认名称发送view的统计.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 */
	@Override
	public void sendView(Context context) {
		this.sendView(context, DEFAULT_VIEW_NAME);
	}

	/**
	 * 发送程序崩溃时候的统计.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param isFatal
	 *            程序是否崩溃
	 */
	@Override
	public void sendException(Context context, boolean isFatal) {
		this.sendException(context, DEFAULT_EXCEPTION_NAME, isFatal);
	}

	/**
	 * 统计exception的方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param exceptionName
	 *            exception的名称
	 * @param isFatal
	 *            程序是否崩溃
	 */
	@Override
	public void sendException(Context context, String exceptionName,
			boolean isFatal) {
		// Unlike views and events, this runs on the caller's thread and skips the activity-label
		// filter.
		mTracker.sendException(exceptionName, isFatal);
	}

	/**
	 * 统计页面停留时间的方法.
	 * <p>
	 * 
	 * @param context
	 *            上下文
	 * @param category
	 *            类别
	 * @param duration
	 *            停留的时间（单位：毫秒）
	 * @param lable
	 *            标签
	 * @param formatTime
	 *            时分秒显示的方式
	 */
	public void sendViewDuration(Context context, String category,
			long duration, String lable, String formatTime) {
		// Each call starts a new thread. Sends from separate calls therefore have no guaranteed
		// order.
		new OperationThread(context, TAG_SEND_VIEW_DURATION, category,
				duration, lable, formatTime).start();
	}

	class OperationThread extends Thread {
		private Context context;
		private int mTag;// Tag的标志
		private String mViewName;// 用于保存view的名称
		private String mEventId;// 用于保存EventId的值
		private String mLable;// 用于保存label的值
		private long mAcc;// 用于保存累加的值
		private String mCategory;// 用于保存category
		private long mDuration;// 在页面中停留时间
		private String mDurationFormatTime;// 用于计算格式化时间

		/**
		 * 用于处理统计TAG_SEND_VEIW的情况
		 * <p>
		 * 
		 * @param context
		 *            上下文
		 * @param tag
		 *            发送方式的表示
		 * @param viewName
		 *            用于保存view的名称
		 */
		public OperationThread(Context context, int tag, String viewName) {
			this.context = context;
			this.mTag = tag;
			this.mViewName = viewName;
		}

		/**
		 * 用于处理统计TAG_SEND_EVENT的情况
		 * <p>
		 * 
		 * @param context
		 *            上下文
		 * @param tag
		 *            发送方式的表示
		 * @param eventId
		 *            eventId的值
		 * @param label
		 *            label的值
		 * @param acc
		 *            事件累加的次数
		 */
		public OperationThread(Context context, int tag, String eventId,
				String label, long acc) {
			this.context = context;
			this.mTag = tag;
			this.mEventId = eventId;
			this.mLable = label;
			// The int count is widened to long, as sendEvent expects.
			this.mAcc = acc;
		}

		/**
		 * 用于处理统计TAG_SEND_VIEW_DURATION的情况
		 * <p>
		 * 
		 * @param context
		 *            上下文
		 * @param tag
		 *            发送方式的表示
		 * @param category
		 *            用于保存category
		 * @param duration
		 *            在页面中停留时间
		 * @param lable
		 *            label 的值
		 * @param formatTime
		 *            用于计算格式化时间
		 */
		public OperationThread(Context context, int tag, String category,
				long duration, String lable, String formatTime) {
			this.context = context;
			this.mTag = tag;
			this.mCategory = category;
			this.mDuration = duration;
			this.mLable = lable;
			this.mDurationFormatTime = formatTime;
		}

		/**
		 * 线程的重写方法，根据不同的TAG进行不同的方法统计.
		 * <p>
		 * 
		 */
		@Override
		public void run() {
			// 获取当前的上下文，得到相应的Activitiy
			String activityLable = mActivityName.get(context.getClass()
					.getName());
			// A context whose class is not in mActivityName sends nothing, for every tag.
			if (StringUtil.isNullOrEmpty(activityLable))
				return;

			// 根据TAG进行相应的处理
			switch (mTag) {
			case TAG_SEND_VEIW:// 用于发送veiw
				mTracker.sendView(mViewName);
				break;
			case TAG_SEND_EVENT:// 用于发送Event
				// Google统计需要有相应的category,action,label
				mTracker.sendEvent(activityLable, mEventId, mLable, mAcc);
				break;
			case TAG_SEND_VIEW_DURATION:// 用于计算在view中停留的时间
				// 发送停留时间的统计
				// Google统计需要有相应的category,停留时间的毫秒表示，停留时间的分钟表示
				mTracker.sendEvent(activityLable, mCategory, mDurationFormatTime, mDuration);

				// 发送时间的统计
				// Google统计需要有相应的category,毫秒表示,用于显示category,以及duration_time
				mTracker.sendTiming(activityLable, mDuration, mCategory, mLable);
				break;
			}
		}
	}
}
