/*
 * Base activity that wires shared behaviour into each screen built on it. It registers an upload
 * receiver in onCreate and removes it in onDestroy, and reports page and session events to Umeng
 * analytics in onResume and onPause. When the use-broadcast flag is set, it also listens for
 * in-app broadcasts. The send helpers stamp each broadcast with the package name and a per-process
 * random token; the receiver drops default-action broadcasts without a matching token and passes
 * the inner action and its data to processBroadReceiver. Subclasses plug in through empty hooks
 * for filters, broadcasts, refresh, exit and uploads, and doActionAgain guards against repeated
 * actions with a cooling time.
 */
package com.rallefen.yw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.common.authentication.ActionResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.yw.util.PushUtil;
import com.rallefen.yw.util.uploadservice.AbstractUploadServiceReceiver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 基础根类
 * 
 */
public class ActivityBase extends FragmentActivity {
	public static final String TAG = "ActivityBase";
	private static final String DEFAULT_NULL_MSG = "[]";

	private static final String DEFAULT_ERROR_MSG = "error";
	private static final int DEFAUTL_COOLING_TIME = 3000;

	/**
	 * Static and overwritten by each onCreate, so it points at the last created activity. The send
	 * helpers read its package name, so at least one activity must have been created first.
	 */
	public static Context CONTEXT;
	private Toast mToast;

	public static final String ACTION_RESET_APP = "ACTION_RESET_APP";

	public static final String KEY_WORD_APP = "KEY_WORD_APP";
	private static final String KEY_APP_TOKEN = "KEY_APP_TOKEN";
	/**
	 * Created once when the class loads, so every activity in the process shares it; a broadcast
	 * carrying another token is not treated as in-app.
	 */
	private static final String APP_TOKEN = UUID.randomUUID().toString();
	// 是否使用了广播
	private boolean mIsUseBroadcase = false;
	private boolean mIsRefreshData = false;
	public static final String ACTION_EXIT_APP = "EXIT_APP";

	/**
	 * Subclasses add actions through addIntentFilter; the filter is registered once in onCreate.
	 */
	protected final IntentFilter mIntentFilter = new IntentFilter();

	@Override
	protected void onRestart() {
		super.onRestart();
		EvtLog.d(TAG, "onRestart");
		// The refresh flag is checked only on restart, so setting it makes the screen reload when
		// the user comes back to it from another activity.
		if (isRefreshData()) {
			refreshData();
		}
	}

	/**
	 * The base version only clears the flag; overrides should call super so the next restart does
	 * not refresh again.
	 */
	protected void refreshData() {
		setmIsRefreshData(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first and unregistered in onDestroy, so upload events reach the hooks for the
		// whole life of the activity.
		uploadReceiver.register(this);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		initPush();

		// Turns off automatic per-activity duration tracking; pages are recorded instead by the
		// onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);

		// The flag is read here, so a subclass must set it before calling super.onCreate. It must
		// not change afterwards: onDestroy unregisters only while it is true, and unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if (ismIsUseBroadcase()) {
			addGlobalBroadcast();
		}
		CONTEXT = this;
	}

	private void initPush() {
		// 点击推送服务
		PushUtil.getInstance().sendOnClickToPushService(getIntent());
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isOpenStatistics()) {
			MobclickAgent.onPageStart(statisticsName());
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isOpenStatistics()) {
			MobclickAgent.onPageEnd(statisticsName());
		}
		MobclickAgent.onPause(this);
		// Frees the image loader's memory cache each time the activity leaves the foreground.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * 注册全局广播
	 */
	private void addGlobalBroadcast() {

		// The default custom action carries all in-app messages; connectivity changes are also
		// passed on to processBroadReceiver.
		mIntentFilter.addAction(ACTION_DEFAULT_BROAD);
		mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// 执行子类设置Filter
		addIntentFilter(mIntentFilter);
		registerReceiver(mGlobalReceiver, mIntentFilter);
	}

	/**
	 * 设置要侦听的广播
	 */
	protected void addIntentFilter(IntentFilter intentFilter) {

	}

	// 发送广播
	public static final String ACTION_DEFAULT_BROAD = "TestCustomBroadCast";

	/**
	 * Wraps the real action and a string payload inside a default-action broadcast, adds the
	 * package name and token, and limits delivery to this package.
	 */
	public void sendBroadCastV(String action, String msg) {
		Intent intent = new Intent(ACTION_DEFAULT_BROAD);
		intent.putExtra("action", action);
		intent.putExtra("data", msg);
		intent.putExtra(KEY_WORD_APP, CONTEXT.getPackageName());
		intent.putExtra(KEY_APP_TOKEN, APP_TOKEN);
		intent.setPackage(PDWApplicationBase.CONTEXT.getPackageName());
		PDWApplicationBase.CONTEXT.sendBroadcast(intent);
	}

	/**
	 * Works like sendBroadCastV but with a Parcelable payload. The receiver reads it back as
	 * Parcelable only for the three inner actions it lists, and as Serializable for any other.
	 */
	public void sendBroadCastP(String action, Parcelable data) {
		Intent intent = new Intent(ACTION_DEFAULT_BROAD);
		intent.putExtra("action", action);
		intent.putExtra("data", data);
		intent.putExtra(KEY_WORD_APP, CONTEXT.getPackageName());
		intent.putExtra(KEY_APP_TOKEN, APP_TOKEN);
		intent.setPackage(PDWApplicationBase.CONTEXT.getPackageName());
		PDWApplicationBase.CONTEXT.sendBroadcast(intent);
	}

	/**
	 * The HashMap is stored as a Serializable extra, which matches the receiver's default reading
	 * path.
	 */
	public void sendBroadCastMap(String action, HashMap<String, Object> data) {
		Intent intent = new Intent(ACTION_DEFAULT_BROAD);
		intent.putExtra("action", action);
		intent.putExtra("data", data);
		intent.putExtra(KEY_WORD_APP, getPackageName());
		intent.putExtra(KEY_APP_TOKEN, APP_TOKEN);
		intent.setPackage(PDWApplicationBase.CONTEXT.getPackageName());
		PDWApplicationBase.CONTEXT.sendBroadcast(intent);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		if (intent != null) {
			intent.putExtra(KEY_WORD_APP, CONTEXT.getPackageName());
			if (intent.getComponent() == null && intent.getPackage() == null) {
				intent.setPackage(PDWApplicationBase.CONTEXT.getPackageName());
			}
			if (CONTEXT.getPackageName().equals(intent.getPackage())) {
				intent.putExtra(KEY_APP_TOKEN, APP_TOKEN);
			}
			PDWApplicationBase.CONTEXT.sendBroadcast(intent);
		}
	}

	/**
	 * 收到广播
	 */
	protected BroadcastReceiver mGlobalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String appIndentify = intent.getStringExtra(KEY_WORD_APP);
			// isFromApp needs all three: a non-empty package extra, equal to the receiving
			// package, and the token of this process.
			boolean isFromApp = !StringUtil.isNullOrEmpty(appIndentify)
					&& context.getPackageName().equals(appIndentify)
					&& APP_TOKEN.equals(intent.getStringExtra(KEY_APP_TOKEN));
			// Default-action broadcasts from outside stop here. Other registered actions, such as
			// connectivity changes, go on with isFromApp false and their own action name.
			if (ACTION_DEFAULT_BROAD.equals(action) && !isFromApp) {
				return;
			}
			Object obj = null;
			// Only these three inner actions carry Parcelable data; every other payload is read as
			// Serializable, so a sender must use the matching type.
			if (action.equals(ACTION_DEFAULT_BROAD)&&    
					(intent.getStringExtra("action").equals("com.rallefen.yw.upload_shared")
							|| intent.getStringExtra("action").equals("refresh_main_list_item")
							|| intent.getStringExtra("action").equals("com.rallefen.yw.broacst_refresh_topic_tag_detail"))) {
				obj = intent.getParcelableExtra("data");
			} else {
				obj = intent.getSerializableExtra("data");
			}

			EvtLog.d(TAG, "onReceive action: " + intent.getAction()
					+ " appIndentify: " + appIndentify + " packageName: "
					+ CONTEXT.getPackageName() + " intentPackage:"
					+ intent.getPackage());

			if (isFromApp) {

				// Swaps in the inner action, so subclasses see the name given to the send helper
				// rather than the wrapper action.
				if (action.equals(ACTION_DEFAULT_BROAD)) {
					action = intent.getStringExtra("action");
				}

				// Exit is handled here and never reaches processBroadReceiver; onFinish runs
				// before finish so subclasses can release their state.
				if (ACTION_EXIT_APP.equals(action) && !isFinishing()) {
					onFinish();
					finish();
					return;
				}
			}

			processBroadReceiver(action, obj);
		}
	};
	

	/** 显示正在加载提示 **/
	protected boolean showLoadingUpView(LoadingUpView loadingUpview) {
		if (loadingUpview != null) {
			loadingUpview.showPopup();
			return true;
		}
		return false;
	}

	/** 取消显示正在加载提示 **/
	protected boolean dismissLoadingUpView(LoadingUpView loadingUpview) {
		if (loadingUpview != null) {
			loadingUpview.dismiss();
			return true;
		}
		return false;
	}

	protected void showErrorMsg(ActionResult actionResult) {
		String currentNetError = getResources().getString(
				R.string.network_is_not_available);
		showErrorToast(actionResult, currentNetError, false);
	}

	protected void showErrorMsg(ActionResult actionResult, boolean isShowToast) {
		String currentNetError = getResources().getString(
				R.string.network_is_not_available);
		showErrorToast(actionResult, currentNetError, isShowToast);
	}

	/**
	 * 错误Toast
	 * 
	 * @param actionResult 返回结果
	 * @param currentNetError 当前网络错误信息
	 */
	protected void showErrorMsg(ActionResult actionResult, String currentNetError) {
		showErrorToast(actionResult, currentNetError, false);
	}

	/**
	 * A result code of "100", or a result object whose text is "100", shows the network error
	 * text. Any other result object shows its own text. With no result object, the no-data message
	 * appears only when isShowToast is true, and a null result shows nothing.
	 */
	private void showErrorToast(ActionResult actionResult,
			String currentNetError, boolean isShowToast) {
		if (actionResult != null) {
			String text = currentNetError;

			if ("100".equals(actionResult.ResultCode)) {
				toast(text);
			} else if (actionResult.ResultObject != null) {
				if ("100".equals(actionResult.ResultObject.toString())) {
					toast(text);
				} else {
					toast(actionResult.ResultObject.toString());
				}
			} else if (isShowToast) {
				toast(getResources().getString(R.string.no_return_data));
			}
		}
	}

	public void toast(final String msg) {

		// Messages are shown only while PackageUtil.isTopApplication returns true for this
		// activity.
		if (this != null && PackageUtil.isTopApplication(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Null or empty messages and the placeholder texts "error" and "[]" are
					// dropped.
					if (!StringUtil.isNullOrEmpty(msg)
							&& !DEFAULT_ERROR_MSG.equals(msg)
							&& !DEFAULT_NULL_MSG.equals(msg)) {
						// One Toast per activity is created on first use and then reused through
						// setText, so repeated calls update a single Toast instead of creating new
						// ones.
						if (mToast == null) {
							mToast = Toast.makeText(getBaseContext(), msg,
									Toast.LENGTH_SHORT);
						}
						mToast.setText(msg);
						TextView tv = (TextView) mToast.getView().findViewById(
								android.R.id.message);
						if (tv != null)
							tv.setGravity(Gravity.CENTER);
						mToast.show();
					}
				}
			});
		}
	}

	private static final Object mSync = new Object();
	/**
	 * Ids still in their cooling period. The list is static, so the guard covers all activities,
	 * and every access holds mSync.
	 */
	private static final List<String> ACTION_LIST = new ArrayList<String>();

	/**
	 * 限制要触发的操作，要实现不触发可设置延迟时间DEFAUTL_COOLING_TIME
	 * 
	 * @param id 给定的唯一ID，即此要触发的操作
	 * @param action 触发的操作
	 */
	public void doActionAgain(final String id, PdwActivityBase.ActionListener action) {

		// Example: with id "save", a call at 0 ms runs the action and a second call at 1000 ms
		// returns without running it. After 3000 ms the timer removes "save", so the next call
		// runs again.
		if (StringUtil.isNullOrEmpty(id) || action == null) {
			throw new NullPointerException();
		}

		synchronized (mSync) {
			if (ACTION_LIST.contains(id)) {
				return;
			}

			ACTION_LIST.add(id);
			// Each accepted call starts its own Timer thread to clear the id.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					removeAction(id);
				}
			}, DEFAUTL_COOLING_TIME);
		}

		// The action runs outside the lock on the calling thread, so a slow action does not hold
		// up other callers.
		action.doAction();
	}

	/**
	 * 限制要触发的操作
	 * 
	 * @param id 给定的唯一ID，即此要触发的操作
	 * @param coolingTime 延迟时间
	 * @param action 触发的操作
	 */
	protected void doActionAgain(final String id, final int coolingTime,
			PdwActivityBase.ActionListener action) {

		// Same guard as the public overload, but the caller supplies the cooling time in
		// milliseconds.
		synchronized (mSync) {
			if (ACTION_LIST.contains(id)) {
				return;
			}

			ACTION_LIST.add(id);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					removeAction(id);
				}
			}, coolingTime);
		}

		action.doAction();
	}

	/**
	 * Called from the timer thread, hence the lock.
	 */
	private void removeAction(final String id) {
		synchronized (mSync) {
			ACTION_LIST.remove(id);
		}
	}

	/**
	 * 处理广播,供子类实现
	 */
	protected void processBroadReceiver(String action, Object obj) {

	}

	public boolean ismIsUseBroadcase() {
		return mIsUseBroadcase;
	}

	public void setmIsUseBroadcase(boolean mIsUseBroadcase) {
		this.mIsUseBroadcase = mIsUseBroadcase;
	}

	public boolean isRefreshData() {
		return mIsRefreshData;
	}

	public void setmIsRefreshData(boolean mIsRefreshData) {
		this.mIsRefreshData = mIsRefreshData;
	}

	/**
	 * 供子类实现，收到退出应用广播时执行
	 */
	protected void onFinish() {

	}

	/**
	 * Logs each upload event and forwards it to the matching fileUpload hook, which does nothing
	 * unless a subclass overrides it.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver =  new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(String uploadId, int percent) {
			EvtLog.i(TAG, "The progress of the upload with ID " + uploadId + " is: " + percent);
			fileUploadOnProgress(uploadId, percent);
		}

		@Override
		public void onError(String uploadId, Exception exc) {
			final String msg = "Error in upload with ID: " + uploadId + ". " + exc.getLocalizedMessage();
			EvtLog.e(TAG, exc);
			fileUploadOnError(uploadId, exc);
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
			final String msg = "Upload with ID " + uploadId + " is completed: " + serverResponseCode + ", " + serverResponseMessage;
			EvtLog.i(TAG, msg);
			fileUploadOnCompleted(uploadId, serverResponseCode, serverResponseMessage);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		uploadReceiver.unregister(this);

		// Mirrors the registration check in onCreate.
		if (ismIsUseBroadcase()) {
			unregisterReceiver(mGlobalReceiver);
		}
	}

	/**
	 * 设置是否开启友盟统计
	 */
	public boolean isOpenStatistics() {
		// Returning false skips only the page start and end calls; MobclickAgent.onResume and
		// onPause still run.
		return true;
	}

	/**
	 * 设置友盟统计页面名称
	 */
	public String statisticsName() {
		// Used for both onPageStart and onPageEnd, so an override must return the same name each
		// time.
		return this.getClass().getSimpleName();
	}

	protected void fileUploadOnProgress(String uploadId, int percent) {

	}

	protected void fileUploadOnError(String uploadId, Exception exc) {

	}

	protected void fileUploadOnCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {

	}
}
