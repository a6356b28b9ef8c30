package com.rallefen.yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.authentication.BaseLoginProcessor;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.common.api.YWStrategy;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.server.YWServer;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.ui.fragment.RecommendFragment;
import com.rallefen.yw.util.TimeTaskUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests. The stand-in backend runs in-process for each test class; each test is
 * a fresh start of the app pointed at it. The helpers drive the app's own screens (start, log in,
 * follow the screens it starts, tap, wait for what it shows) by running the main looper, and act as
 * another member's phone over plain HTTP.
 */
public abstract class AppTestBase {
	protected static YWServer sServer;

	/** The main screen that startMain opened, to bring it back to the front. */
	protected ActivityController<MainActivity> mMain;

	/**
	 * What a new process starts without, as "class#field": the app's singletons that keep the
	 * context, database, session, place or screen of an earlier start, the stand-ins' test data,
	 * and the flags the app keeps in statics ("=value": the field's first value). A database is
	 * closed first, a list or map emptied.
	 */
	private static final String[] PROCESS_STATE = {
			// the databases, the users, the session, the shop being posted, the upload queue
			"com.rallefen.yw.util.DBUtil#DATA_MANAGER", "com.rallefen.framework.business.util.DBUtil#DATA_MANAGER",
			"com.rallefen.yw.business.database.dao.CityDao#INSTANCE", "com.rallefen.yw.business.database.dao.UserDao#INSTANCE",
			"com.rallefen.yw.business.request.UserReq#INSTANCE", "com.rallefen.yw.business.request.UserReq#USER",
			"com.rallefen.yw.business.request.DishReq#INSTANCE", "com.rallefen.yw.business.manager.LoginMgr#INSTANCE",
			"com.rallefen.yw.business.manager.SharedManager#mStaticShopListModel",
			"com.rallefen.yw.business.manager.AdvertisementManager#INSTANCE",
			"com.rallefen.yw.business.manager.AdvertisementManager#CONTEXT",
			"com.rallefen.yw.ui.push.PushNetManager#INSTANCE", "com.rallefen.yw.ui.activity.MainActivity#mUploadList",
			// the screens: taps held back (doActionAgain), a tab to open after a login, the open chat
			"com.rallefen.yw.ui.activity.ActivityBase#ACTION_LIST", "com.rallefen.yw.ui.activity.MainActivity#mTempJumpToIndex=-1",
			"com.rallefen.yw.ui.activity.MainActivity#mAction=-1", "com.rallefen.yw.ui.activity.chat.ChatActivity#activityInstance",
			"com.rallefen.yw.ui.fragment.ConcernFragment#IsUpLoad=false",
			// the place, the city, the version check, the log agent
			"com.rallefen.framework.business.service.LocationService#INSTANCE",
			"com.rallefen.framework.location.PDWLocate#INSTANCE",
			"com.rallefen.framework.location.strategy.BaiduLocateStrategy#INSTANCE",
			"com.rallefen.framework.location.strategy.GaoDeLocateStrategy#INSTANCE",
			"com.rallefen.framework.app.PDWApplicationBase#APPCOORDERLATITUDE=0",
			"com.rallefen.framework.app.PDWApplicationBase#APPCOORDERLONGITUDE=0",
			"com.rallefen.framework.business.service.BaseDataService#INSTANCE",
			"com.rallefen.framework.business.service.CheckCurrentCityService#INSTANCE",
			"com.rallefen.framework.business.ui.CheckNewVersionService#IS_CHECK_FROM_USER=false",
			"com.rallefen.framework.log.MobclickAgent#INSTANCE", "com.rallefen.framework.log.ReportPolicy#CURRENT_REPORT_POLICY=0",
			"com.rallefen.framework.util.CrashHandler#INSTANCE",
			// the stand-ins' test data: the fix, the sign-in users, the shares, the camera, the update, the analytics log
			"com.baidu.location.LocationClient#sTestLocation", "cn.sharesdk.framework.Platform#TEST_USERS",
			"cn.sharesdk.framework.Platform#TEST_CLIENTS", "cn.sharesdk.framework.Platform#sTestShareError",
			"cn.sharesdk.framework.Platform#sLastShare", "cn.sharesdk.framework.Platform#sLastSharePlatform",
			"com.sina.weibo.sdk.auth.WeiboAuth#sTestUser", "com.rallefen.framework.camera.MediaRecorderNative#sTestClip",
			"com.rallefen.framework.camera.MediaRecorderNative#sTestPicture",
			"com.umeng.update.UmengUpdateAgent#sTestUpdate", "com.umeng.analytics.MobclickAgent#LOG" };

	/** The intent each screen that open built was started with, and the request code of each start. */
	private static final Map<Activity, Intent> STARTED_WITH = new WeakHashMap<Activity, Intent>();
	private static final Map<Intent, Integer> REQUEST_CODES = new WeakHashMap<Intent, Integer>();

	/** The packages of the app's code and of the stand-ins it calls. */
	private static final Pattern APP_CODE = Pattern.compile("(com\\.rallefen|com\\.yw|com\\.baidu|com\\.umeng|com\\.easemob"
			+ "|com\\.sina|com\\.amap|cn\\.sharesdk)\\..*");

	/** The app's own worker loopers, which a new process has not started yet. */
	private static final List<String> WORKER_LOOPERS = Arrays.asList("pushMessage", "MobclickAgent");

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = YWServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** The test's own phone: the app pointed at the stand-in, a card in, a finger on the screen. */
	@Before
	public void freshStart() {
		pointAppAt(sServer);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// in touch mode lists select no row and so keep their headers in view
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** Requests still on their way land in this test, not in the next one. */
	@After
	public void endProcess() throws Exception {
		settle();
	}

	/**
	 * Each test is a new process: Robolectric gives it a new Application but keeps the classes'
	 * static state and the threads of the earlier tests. The test's Application
	 * (FreshProcessApplication) runs this first, so that each test starts the app as a phone does.
	 */
	public static void newProcess() throws Exception {
		for (String entry : PROCESS_STATE) {
			String[] at = entry.split("[#=]");
			Field field = Class.forName(at[0]).getDeclaredField(at[1]);
			field.setAccessible(true);
			Object value = field.get(null);
			if (value instanceof DataManager) {
				((DataManager) value).lastClose();
			}
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else if (at.length == 3) {
				field.set(null, field.getType() == int.class ? Integer.valueOf(at[2]) : field.getType() == double.class
						? (Object) Double.valueOf(at[2]) : Boolean.valueOf(at[2]));
			} else {
				field.set(null, null);
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && WORKER_LOOPERS.contains(thread.getName())) {
				((HandlerThread) thread).quit();
			}
		}
		// the login state, not known yet, with no action waiting for a login
		for (String name : new String[] { "mPendingAction", "mIsLogin" }) {
			Field field = BaseLoginProcessor.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(LoginProcessor.getInstance(), null);
		}
		// the handler of uncaught exceptions is one for the JVM, which runs Robolectric's sandboxes
		// one after another: each sandbox's CrashHandler would pass crashes on to the others' in a circle
		Thread.setDefaultUncaughtExceptionHandler(null);
		HttpClientUtil.setCookieStore("http://127.0.0.1/", null);
		TimeTaskUtil.stopTimeTask();
		EMChatManager.getInstance().logout(null);
		// the image loader keeps the first Application it was set up with
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Points every URL of the active strategy at the stand-in; called before any request. */
	public static void pointAppAt(YWServer server) {
		YWStrategy strategy = (YWStrategy) PDWApplicationBase.getInstance().getApiScheme().getApiSchemeStrategy();
		strategy.setApiUrl(server.getApiUrl());
		strategy.setUserCenterUrl(server.getBaseUrl());
		strategy.setPmhApiUrl(server.getBaseUrl());
		strategy.setUpFileUrl(server.getUpFileUrl());
		strategy.setWebAppUrl(server.getWebAppUrl());
		strategy.setPointHelpUrl(server.getPointHelpUrl());
		strategy.setLogUrl(server.getBaseUrl());
	}

	// ---- waiting for the app

	/** Gives the phone that active network (null: none) and returns the one it had. */
	public static NetworkInfo setNetwork(NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo had = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(network);
		return had;
	}

	/** Runs the main looper (and its clock) until the condition holds, or fails after 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	public static void waitForText(final View screen, final String text) throws Exception {
		try {
			waitFor("\"" + text + "\"", new Callable<Boolean>() {
				public Boolean call() {
					return texts(screen).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + texts(screen));
		}
	}

	public static void waitForText(Activity activity, String text) throws Exception {
		waitForText(screen(activity), text);
	}

	public static void waitForToast(final String text) throws Exception {
		try {
			waitFor("the toast \"" + text + "\"", new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", the last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	public static void waitForFinish(final Activity activity) throws Exception {
		waitFor(activity.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Runs what the main thread has to do now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper with its clock for that long. */
	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Runs the main looper until no thread is running the app's code any more (its requests have
	 * landed), at most 10 s: also for what must not happen.
	 */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		Thread busy = null;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			idle(Duration.ofMillis(50));
			Thread.sleep(20);
			busy = busyThread();
			quiet = busy == null ? quiet + 1 : 0;
		}
		if (busy != null) {
			System.err.println("settle: still busy after 10 s: " + busy + " " + Arrays.toString(busy.getStackTrace()));
		}
		idle();
	}

	/** A thread other than the test's that runs (or waits for a lock in) the app's or a stand-in's code. */
	private static Thread busyThread() {
		for (Map.Entry<Thread, StackTraceElement[]> each : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = each.getKey().getState();
			if (each.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) {
				continue;
			}
			for (StackTraceElement frame : each.getValue()) {
				String name = frame.getClassName();
				if (APP_CODE.matcher(name).matches() && !name.startsWith("com.rallefen.yw.server.")) {
					return each.getKey();
				}
			}
		}
		return null;
	}

	// ---- the app's screens

	/** Starts the activity that the manifest's MAIN/LAUNCHER filter names. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("a launcher activity", intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Launcher -> main screen past the first-start guide, once the recommended feed has come for the
	 * city that the first start chooses (the located one, else the whole country). Choosing it loads
	 * the feed again, even while the first load is still on its way; the answer that comes last
	 * fills the list, so the start has ended only when both have landed.
	 */
	protected MainActivity startMain() throws Exception {
		launch();
		mMain = open(MainActivity.class);
		View skip = mMain.get().findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		waitFor("the recommended feed of the chosen city", new Callable<Boolean>() {
			public Boolean call() {
				if (mMain.get().findViewById(R.id.directionalViewPagerId) != null
						|| CityDao.instance().getSelectedCity() == null) {
					return false;
				}
				// the topic chips come with the feed's answer
				RecommendFragment feed = fragment(mMain.get(), RecommendFragment.class);
				return !feed.isLoadingData() && feed.getView().findViewById(R.id.rl_topic_1).isShown();
			}
		});
		settle();
		return mMain.get();
	}

	/** My centre, logged out, opens the login screen. */
	protected LoginActivity openLogin() throws Exception {
		mMain.get().findViewById(R.id.rl_home_my_center_layout).performClick();
		return follow(LoginActivity.class);
	}

	/** Logs in on the app's login screen and waits until it closes. */
	public static LoginActivity logIn(LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.et_user_account, mobile);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login);
		waitForFinish(login);
		return login;
	}

	/** From the start to My centre, logged in through the login screen it asks for; waits for the name. */
	protected MainActivity startLoggedIn(String mobile, String password, String name) throws Exception {
		MainActivity main = startMain();
		logIn(openLogin(), mobile, password);
		waitForText(main, name);
		return main;
	}

	/** The next screen the app has started (its intent), null when none. */
	public static Intent started() throws Exception {
		Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
		next.setAccessible(true);
		IntentForResult start = (IntentForResult) next.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
		if (start == null) {
			return null;
		}
		REQUEST_CODES.put(start.intent, start.requestCode);
		return start.intent;
	}

	/** Waits for the next screen the app starts; it must be of the type (null: any). */
	public static Intent nextIntent(Class<? extends Activity> type) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor((type == null ? "a screen" : type.getSimpleName()) + " to start", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				next[0] = started();
				return next[0] != null;
			}
		});
		if (type != null) {
			assertEquals(type.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	/**
	 * Builds the next screen the app starts from a copy of its intent (a screen may change its own),
	 * as a phone shows it: its window is shown before it resumes, so the first layout comes before
	 * any reply to what its resume asks (a phone does both in one step; Robolectric resumes first
	 * and lays out later), and what it posted to itself has run.
	 */
	public static <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
		Intent intent = nextIntent(type);
		ActivityController<T> screen = show(type, new Intent(intent));
		STARTED_WITH.put(screen.get(), intent);
		return screen;
	}

	/** Builds the screen with the intent as open does. */
	public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible()
				.resume().postResume();
		idle();
		return screen;
	}

	/** The next screen the app starts, built and shown. */
	public static <T extends Activity> T follow(Class<T> type) throws Exception {
		return open(type).get();
	}

	/** The screen under `top` comes back once `top` has finished, as the system brings it forward. */
	public static void back(Activity top, ActivityController<?> under) throws Exception {
		waitForFinish(top);
		under.pause().stop().restart().start().resume();
	}

	/** Hands the caller the result of the screen it started for one, once that screen has closed. */
	public static void returnResult(Activity caller, Activity closed) throws Exception {
		waitForFinish(closed);
		returnResult(caller, STARTED_WITH.get(closed), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Hands the caller a result for the screen it asked one of (such as another app's). */
	public static void returnResult(Activity caller, Intent request, int resultCode, Intent data) {
		Integer requestCode = REQUEST_CODES.get(request);
		assertTrue(request + " asked for a result", requestCode != null && requestCode >= 0);
		shadowOf(caller).callOnActivityResult(requestCode, resultCode, data);
	}

	/** A tap, once the taps the screens hold back for a while (ActivityBase.doActionAgain) are free again. */
	public static void click(Activity activity, int id) throws Exception {
		Field held = ActivityBase.class.getDeclaredField("ACTION_LIST");
		held.setAccessible(true);
		final List<?> list = (List<?>) held.get(null);
		waitFor("held taps to cool down", new Callable<Boolean>() {
			public Boolean call() {
				return list.isEmpty();
			}
		});
		activity.findViewById(id).performClick();
	}

	/** Taps the shown text: the first view from it up that takes a tap, or the list row that holds it. */
	public static void clickText(Activity activity, String text) {
		View view = viewWithText(screen(activity), text);
		if (view == null) {
			throw new AssertionError("\"" + text + "\" is not shown: " + texts(screen(activity)));
		}
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.isClickable()) {
				view.performClick();
				return;
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("\"" + text + "\" takes no tap");
	}

	/** Picks an entry of the app's select dialog (DialogUtil) by its text. */
	public static void choose(String entry) throws Exception {
		idle();
		clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), entry);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The texts the activity shows. */
	public static List<String> shown(Activity activity) {
		return texts(screen(activity));
	}

	/** The texts of the shown text views under a view, in drawing order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first shown text view under `root` whose text is `text`, or null. */
	public static TextView viewWithText(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The fragment of that type shown in the activity (or nested in one of its fragments). */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		T found = find(activity.getSupportFragmentManager().getFragments(), type);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return found;
	}

	private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
		for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			T nested = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager().getFragments(), type);
			if (nested != null) {
				return nested;
			}
		}
		return null;
	}

	/** The list of the recommended feed on the home tab. */
	public static ListView feed(MainActivity main) {
		return ((PullToRefreshListView) fragment(main, RecommendFragment.class).getView().findViewById(R.id.pl_listview))
				.getRefreshableView();
	}

	/** The view of the list row that shows the text. */
	public static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text + ": " + texts(list));
	}

	/** Waits until a row of the list shows the text, then taps it (a row that handles its own taps takes the tap). */
	public static void clickRow(final AbsListView list, final String text) throws Exception {
		waitFor("a row " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					if (viewWithText(list.getChildAt(i), text) != null) {
						return true;
					}
				}
				return false;
			}
		});
		View row = row(list, text);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	/** The data rows of a list or grid, headers and footers aside. */
	public static int rows(AbsListView list) {
		if (list instanceof ListView) {
			return list.getCount() - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount();
		}
		return list.getCount();
	}

	/** A finger drags a pull-to-refresh list (or the list in it) down from its top and lets go. */
	public static void pullDown(View list) {
		PullToRefreshAdapterViewBase<?> view = pullable(list);
		view.getRefreshableView().setSelection(0);
		idle();
		drag(view, 10, 250);
	}

	/** The list is scrolled to its last row, then a finger drags it further up and lets go. */
	public static void pullUp(View list) {
		PullToRefreshAdapterViewBase<?> view = pullable(list);
		view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
		idle();
		drag(view, 250, 10);
	}

	private static PullToRefreshAdapterViewBase<?> pullable(View view) {
		return view instanceof PullToRefreshAdapterViewBase ? (PullToRefreshAdapterViewBase<?>) view
				: pullable((View) view.getParent());
	}

	private static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		int step = fromY < toY ? 20 : -20;
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - fromY), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	// ---- another member's phone, over plain HTTP to the stand-in

	/** Registers a member on the stand-in and returns "memberId;cookie". */
	public static String registerMember(String mobile, String name, String password) throws Exception {
		String base = sServer.getBaseUrl();
		http(base + "user/getVerifyCode.do?mobile=" + mobile + "&type=1&terminalSign=test", null, null, null);
		String[] reply = new String[1];
		String cookie = http(base + "user/register.do", "mobile=" + mobile + "&userPwd=" + md5(password) + "&sex=1&memberName="
				+ enc(b64(name)) + "&platformType=2&terminalSign=test&verifyCode=" + sServer.getLastVerifyCode(mobile), null, reply);
		JsonObject data = new JsonParser().parse(reply[0]).getAsJsonObject().getAsJsonObject("data");
		return data.get("member_id").getAsString() + ";" + cookie;
	}

	/**
	 * The member posts a share with a photo at a seed shop ("1".."8"), with more parameters in
	 * pairs (as "_tag_list", "1;name#2;name" or "_shop_name", "a shop"); returns the share id.
	 */
	public static String postShare(String member, String desc, String shopId, String dishName, String... more)
			throws Exception {
		String[] pairs = { "_member_id", id(member), "_shop_id", shopId, "_dish_name", dishName, "_desc", b64(desc),
				"_main_photo_url", sServer.getBaseUrl() + "img/share.jpg" };
		List<String> all = new ArrayList<String>(Arrays.asList(pairs));
		all.addAll(Arrays.asList(more));
		return call(member, "app_share_add_new", all.toArray(new String[0])).getAsJsonObject("result").get("share_id")
				.getAsString();
	}

	/** The member's phone calls a procedure with parameters in pairs; returns the reply's data. */
	public static JsonObject call(String member, String procedure, String... pairs) throws Exception {
		JsonObject p = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			p.addProperty(pairs[i], pairs[i + 1]);
		}
		String[] reply = new String[1];
		http(sServer.getApiUrl(), "procedureName=" + procedure + "&memberId=" + id(member) + "&parameters="
				+ enc(p.toString()), member.split(";")[1], reply);
		JsonObject answer = new JsonParser().parse(reply[0]).getAsJsonObject();
		assertEquals(procedure + ": " + answer, "1", answer.get("status").getAsString());
		return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
	}

	/** A phone (the member's, or none logged in: null) asks a user-centre path, posting the form if one is given; the reply. */
	public static JsonObject userCenter(String member, String path, String form) throws Exception {
		String[] reply = new String[1];
		http(sServer.getBaseUrl() + path, form, member == null ? null : member.split(";")[1], reply);
		return new JsonParser().parse(reply[0]).getAsJsonObject();
	}

	/** Another phone logs in with the mobile and password. */
	public static boolean canLogIn(String mobile, String password) throws Exception {
		return "1".equals(userCenter(null, "user/login.do", "mobile=" + mobile + "&userPwd=" + md5(password)).get("status")
				.getAsString());
	}

	public static void like(String member, String shareId) throws Exception {
		call(member, "app_share_award", "_member_id", id(member), "_share_id", shareId, "_active", "1");
	}

	public static void comment(String member, String shareId, String text) throws Exception {
		call(member, "app_share_comment_new", "_member_id", id(member), "_share_id", shareId, "_comment_base64", b64(text));
	}

	/** The member follows the other. */
	public static void follows(String member, String other) throws Exception {
		call(member, "app_member_subscribe", "_member_id", id(member), "_member_id_sub", id(other), "_active", "1");
	}

	/** The member id of registerMember's "memberId;cookie". */
	public static String id(String member) {
		return member.split(";")[0];
	}

	/** The stand-in's record of a member (user info and page counts), by mobile or as registerMember returned it. */
	public static JsonObject member(String mobileOrMember) {
		boolean byId = mobileOrMember.contains(";");
		for (JsonObject m : sServer.getMembers()) {
			if (byId ? id(mobileOrMember).equals(m.get("member_id").getAsString())
					: mobileOrMember.equals(m.get("mobile").getAsString())) {
				return m;
			}
		}
		throw new AssertionError("no member " + mobileOrMember);
	}

	/** The stand-in's record of a share, or null once it is gone. */
	public static JsonObject share(String shareId) {
		for (JsonObject s : sServer.getShares()) {
			if (shareId.equals(s.get("member_share_id").getAsString())) {
				return s;
			}
		}
		return null;
	}

	/** What the stand-in serves at the URL (a page, an image, a video), as a browser gets it. */
	public static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String http(String url, String form, String cookie, String[] reply) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		in.close();
		if (reply != null) {
			reply[0] = body.toString("UTF-8");
		}
		String set = c.getHeaderField("Set-Cookie");
		return set == null ? cookie : set.split(";")[0];
	}

	public static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private static String enc(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}
}
