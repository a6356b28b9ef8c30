/*
 * Shows child activities inside one container of an ActivityGroup-based main screen. Subclasses
 * supply the activity classes, the layout and the container. setData maps each class to its array
 * index. setCurrentTabById looks up that index, points mTargetIntent at the class, starts it
 * through the local activity manager and puts its window's decor view into the container. A
 * receiver registered in onCreate passes each broadcast to processBroadReceiver. Key and back
 * events go to the current child. The selected index and a file name live in static fields that
 * are written to and read from the saved instance state.
 */
package com.rallefen.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallefen.framework.R;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.StringUtil;

import java.io.Serializable;

/**
 * 使用ActivityGroup扩展主界面
 */
public abstract class BottomTab extends PdwActivityGroupBase {
	/**
	 * 记录切换你到那个页面的参数key
	 */
	private final static String SELECT_INDEX_KEY = "SELECT_INDEX";
	/**
	 * 记录电话重新本地的文件名的key
	 */
	private final static String TEMP_PHONE_FILENAME_KEY = "TEMP_PHONE_FILENAME";
	private static final String TAG = "BottomTab";
	public static final String DEFAULT_ERROR_MSG = "error";
	protected final static int THE_HOME_PAGE_ID = 0;// 主页的ID

	/**
	 * Reused for every switch. Because launchActivity adds its flag to this same object, the flag
	 * stays set on later launches.
	 */
	protected Intent mTargetIntent = new Intent();// 存在启动的intent

	// 保存当前的应用状态
	public static int SELECT_INDEX = 0;
	public static String TEMP_PHONE_FILENAME = "";

	/**
	 * Set on each onCreate, so the static toast methods always use the most recently created
	 * instance.
	 */
	private static BottomTab INSTANCE;// 本类的一个实例

	/**
	 * 主页标签的图标
	 */
	private ImageView mTabHomepage;
	/**
	 * 存放当前的Activity的布局的holder，是一个容器
	 */
	private LinearLayout mContainer;
	private Context mContext;

	/**
	 * 保存class的数组
	 */
	private SparseArray<Class<? extends Activity>> mClasses = new SparseArray<Class<? extends Activity>>();
	private int mTabHomepageBkResId;
	private int mTabHomepageSelectedBkResId;

	protected final IntentFilter mIntentFilter = new IntentFilter();
	protected BroadcastReceiver mGlobalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			Serializable data;
			// For the custom action, the real action name comes from the "action" extra. For any
			// other action, the intent's own action is used. Either way, data is null when there
			// is no "data" extra.
			if ((intent.getAction()).equals("TestCustomBroadCast")) {
				action = intent.getStringExtra("action");
				data = intent.getSerializableExtra("data");
			} else {
				action = intent.getAction();
				data = intent.getSerializableExtra("data");
			}
			processBroadReceiver(action, data);
		}
	};

	/**
	 * Does nothing by default. Subclasses override it to react to the actions added to
	 * mIntentFilter.
	 */
	protected void processBroadReceiver(String action, Object data) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		mContext = BottomTab.this;
		EvtLog.d(TAG, "mContext1:"+mContext+"  mContext2："+getBaseContext());
		setContentView(getLayoutResourceId());
		setData();
		// The action is added before registerReceiver, because the filter is handed over at
		// registration.
		mIntentFilter.addAction("TestCustomBroadCast");
		// From Android 13, the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGlobalReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGlobalReceiver, mIntentFilter);
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds the index-to-class map on every resume, before super.onResume, so any change in
		// getClasses is picked up.
		setData();
		super.onResume();
	}

	protected void setData() {
		// Clearing first drops indices left over from a longer earlier array.
		mClasses.clear();
		Class<? extends Activity>[] itemClass = getClasses();
		for (int i = 0; i < itemClass.length; i++) {
			mClasses.put(i, itemClass[i]);
		}
	}

	protected abstract Class<? extends Activity>[] getClasses();

	protected abstract int getLayoutResourceId();

	protected abstract LinearLayout getContainer();

	protected void launchActivity(Intent intent) {
		if (mContainer == null) {
			mContainer = getContainer();
		}
		// Only one child view is ever shown, because the previous one is removed first.
		mContainer.removeAllViews();
		// The short class name is the id, so each class has one local activity. With
		// FLAG_ACTIVITY_SINGLE_TOP, an activity already running under that id is reused.
		Window window = getLocalActivityManager().startActivity(
				intent.getComponent().getShortClassName(),
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		View view = window.getDecorView();

		mContainer.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	protected void setTargetIntent(int id) {
		// An unmapped id leaves the intent's previous class in place, so that activity is launched
		// again.
		if (mClasses.get(id) != null) {
			mTargetIntent.setClass(this, mClasses.get(id));
		}
	}

	protected void setCurrentTabById(int id) {
		// An id of -1 changes nothing. For example, id 0 gives the home icon its selected
		// background; id 2 gives it the normal background, launches the class at index 2 and sets
		// SELECT_INDEX to 2.
		if (id != -1) {
			if (mTabHomepage != null) {
				if (id == THE_HOME_PAGE_ID) {
					mTabHomepage
							.setBackgroundResource(mTabHomepageSelectedBkResId);
				} else {
					mTabHomepage.setBackgroundResource(mTabHomepageBkResId);
				}
			}
			setTargetIntent(id);
			launchActivity(mTargetIntent);
			SELECT_INDEX = id;
		}
	}

	/**
	 * 
	 * 设置Action，开始接收广播
	 * <p>
	 * 
	 * @param actions
	 */
	@Override
	protected void addAction(String... actions) {
		for (int i = 0; i < actions.length; i++) {
			String action = actions[i];
			mIntentFilter.addAction(action);
		}
	}

	/**
	 * 处理按键事件,因为Activity的布局显示在ActivityGroup中，需要交给当前的Activity处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false when there is no child, so the key is reported as unhandled.
		if (getCurrentActivity() == null)
			return false;
		return getCurrentActivity().onKeyDown(keyCode, event);
	}

	/**
	 * 处理返回事件,因为Activity的布局显示在ActivityGroup中，需要交给当前的Activity处理
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the group itself. Back does nothing while no
		// child exists.
		if (getCurrentActivity() != null) {
			getCurrentActivity().onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Setting the field to null means a second onDestroy call skips unregistering.
		if (mGlobalReceiver != null) {
			unregisterReceiver(mGlobalReceiver);
			mGlobalReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置主页标签及其普通和选中时的背景资源
	 * <p>
	 * 
	 * @param tabHome
	 * @param res
	 * @param selectedRes
	 */
	protected void setHomePageButtonBackground(ImageView tabHome, int res,
			int selectedRes) {
		mTabHomepageBkResId = res;
		mTabHomepageSelectedBkResId = selectedRes;
		mTabHomepage = tabHome;
		// Starts with the selected background because the home page, id 0, matches the initial
		// SELECT_INDEX.
		if (mTabHomepage != null) {
			mTabHomepage.setBackgroundResource(mTabHomepageSelectedBkResId);
		}
	}

	// *****************拓展的部分**********************

	/**
	 * 仅当APP在前台时提示信息
	 * <p>
	 * 
	 * @param msg
	 */
	public static void toast(final String msg) {
		// The message is dropped when no instance exists or the app is not in front. Empty
		// messages and DEFAULT_ERROR_MSG are filtered out on the UI thread.
		if (INSTANCE != null && PackageUtil.isTopApplication(INSTANCE)) {
			INSTANCE.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!StringUtil.isNullOrEmpty(msg)
							&& !DEFAULT_ERROR_MSG.equals(msg)) {
						// 如果是默认的错误信息，不提示
						Toast.makeText(INSTANCE, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

	/**
	 * 异常处理，针对默认错误信息，无论APP是否在后台，都会提示信息
	 * <p>
	 * 
	 * @param e
	 */
	public static void toast(final Throwable e) {
		// Shows a fixed failure text whether or not the app is in front.
		if (INSTANCE != null) {
			INSTANCE.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							INSTANCE,
							INSTANCE.getResources().getString(
									R.string.msg_operate_fail_try_again),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		EvtLog.i(TAG, "onSaveInstanceState   ");
		super.onSaveInstanceState(outState);
		outState.putInt(SELECT_INDEX_KEY, SELECT_INDEX);
		outState.putString(TEMP_PHONE_FILENAME_KEY, TEMP_PHONE_FILENAME);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		EvtLog.i(TAG, "onRestoreInstanceState   ");
		super.onRestoreInstanceState(state);
		// A missing key gives index 0 and a null file name.
		SELECT_INDEX = state.getInt(SELECT_INDEX_KEY);
		TEMP_PHONE_FILENAME = state.getString(TEMP_PHONE_FILENAME_KEY);
	}

}
