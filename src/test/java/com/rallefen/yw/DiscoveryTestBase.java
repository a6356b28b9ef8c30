package com.rallefen.yw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.rallefen.framework.business.service.LocationService;
import com.rallefen.framework.location.PDWLocate;
import com.rallefen.framework.location.strategy.BaiduLocateStrategy;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.util.DBUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * What the discovery tests share: the app started from its launcher to the main screen past the
 * guide, a tab clicked, a member logged in through the app's own login screen.
 */
public abstract class DiscoveryTestBase extends AppTestBase {

	/**
	 * Each test is a fresh start of the app, but Robolectric keeps the classes' static state: the
	 * singletons that hold the last test's context, database, location queue or session are let go.
	 */
	@Before
	public void freshProcess() throws Exception {
		forget(DBUtil.class, "DATA_MANAGER");
		forget(CityDao.class, "INSTANCE");
		forget(UserDao.class, "INSTANCE");
		forget(UserReq.class, "INSTANCE");
		forget(UserReq.class, "USER");
		forget(DishReq.class, "INSTANCE");
		forget(LocationService.class, "INSTANCE");
		forget(PDWLocate.class, "INSTANCE");
		forget(BaiduLocateStrategy.class, "INSTANCE");
		LoginProcessor.getInstance().setLoginStatus(false);
		HttpClientUtil.setCookieStore(sServer.getBaseUrl(), null);
		// a phone's screen is in touch mode once a finger is on it: lists select no row and so
		// keep their headers in view
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	private static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Lets requests still on their way land in this test, not in the next one. */
	@After
	public void finishRequests() throws Exception {
		settle();
		LocationClient.clearTestLocation();
	}

	/**
	 * Another member's phone posts a share over plain HTTP, as registerMember's member, with more
	 * parameters in pairs (as "_tag_list", "1;name#2;name" or "_activity_id", "1"); returns the
	 * share id.
	 */
	public static String postShareWith(String member, String desc, String shopId, String dishName, String... more)
			throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("_member_id", member.split(";")[0]);
		p.addProperty("_shop_id", shopId);
		p.addProperty("_dish_name", dishName);
		p.addProperty("_desc", b64(desc));
		p.addProperty("_main_photo_url", sServer.getBaseUrl() + "img/share.jpg");
		for (int i = 0; i < more.length; i += 2) {
			p.addProperty(more[i], more[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getApiUrl()).openConnection();
		c.setRequestProperty("Cookie", member.split(";")[1]);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("procedureName=app_share_add_new&memberId=" + member.split(";")[0] + "&parameters="
				+ URLEncoder.encode(p.toString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("result")
				.get("share_id").getAsString();
	}

	/** The launcher followed to the main screen, the first-start guide skipped. */
	public static MainActivity startMain() throws Exception {
		Activity splash = launch();
		MainActivity main = follow(splash, MainActivity.class);
		View skip = main.getWindow().getDecorView().findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		return main;
	}

	/** Clicks the discover tab and waits for its page. */
	public static void openDiscover(final MainActivity main) throws Exception {
		click(main, R.id.rl_home_discover_layout);
		waitFor("the discover page", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.tv_discover_search) != null;
			}
		});
	}

	/** Clicks a view of the main screen's bottom tab bar or of the shown tab. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Logs in through the app: the "my" tab asks for a login, the login screen takes the mobile
	 * and password of a member registered on the stand-in.
	 */
	public static void login(MainActivity main, String mobile, String password) throws Exception {
		click(main, R.id.rl_home_my_center_layout);
		final LoginActivity login = follow(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_user_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && UserMgr.isLogin();
			}
		});
	}

	/** Waits until the activity starts another and returns the intent it started it with. */
	public static Intent started(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity started from " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** A page of the stand-in, as a browser would get it. */
	public static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** The texts shown by an activity. */
	public static java.util.List<String> shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Lets the app's threads and main looper run for a second, for what must not happen. */
	public static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The shown text view that holds the text, or null. */
	public static TextView find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view of the type under a view, or null. */
	public static <T extends View> T findView(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findView(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the activity shows the text. */
	public static void waitForText(final Activity activity, final String text) throws Exception {
		try {
			waitFor("\"" + text + "\"", new Callable<Boolean>() {
				public Boolean call() {
					return find(activity.getWindow().getDecorView(), text) != null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ": " + shown(activity));
		}
	}

	/** Clicks the shown text, or the list row that holds it. */
	public static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("\"" + text + "\" is not shown: " + shown(activity));
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("\"" + text + "\" takes no click");
	}
}
