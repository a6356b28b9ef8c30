package com.rallefen.yw.ui.activity.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.yw.AppTestBase;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.util.TimeTaskUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the account tests share: each test starts as a fresh process would (logged out, no
 * cookies, no countdown: these live in statics that the test runner keeps between tests), and
 * the steps a member takes on the screens.
 */
public abstract class AccountTestBase extends AppTestBase {

	@Before
	public void freshProcess() throws Exception {
		// the user store and its requests keep the first test's context, whose preferences are stale
		forget(UserDao.class, "INSTANCE");
		forget(UserReq.class, "INSTANCE");
		forget(UserReq.class, "USER");
		LoginProcessor.getInstance().setLoginStatus(false);
		HttpClientUtil.setCookieStore(sServer.getBaseUrl(), null);
		TimeTaskUtil.stopTimeTask();
	}

	private static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The main screen's controller, to bring it back to the front. */
	static ActivityController<MainActivity> sMain;

	/** The launcher to the main screen, past the first-start guide. */
	static MainActivity startMain() throws Exception {
		final Activity splash = launch();
		final Intent[] next = new Intent[1];
		waitFor("the main screen to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = Shadows.shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		sMain = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		MainActivity main = sMain.get();
		View skip = main.findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		return main;
	}

	/** My centre while logged out opens the login screen. */
	static LoginActivity openLogin(MainActivity main) throws Exception {
		main.findViewById(R.id.rl_home_my_center_layout).performClick();
		return follow(main, LoginActivity.class);
	}

	/** Logs in on the login screen and waits until it closes. */
	static void logIn(final LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.et_user_account, mobile);
		type(login, R.id.et_login_password, password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** From the start to My centre, logged in as the member; waits until it shows the name. */
	static MainActivity startLoggedIn(String mobile, String password, String name) throws Exception {
		MainActivity main = startMain();
		logIn(openLogin(main), mobile, password);
		waitForText(main, name);
		return main;
	}

	/** Hands the caller the result of the screen it started for one, once that screen has closed. */
	static void returnResult(Activity caller, Activity closed) throws Exception {
		waitForFinish(closed);
		org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(closed);
		org.robolectric.Shadows.shadowOf(caller).receiveResult(closed.getIntent(), shadow.getResultCode(),
				shadow.getResultIntent());
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** A tap, once the taps the screens hold back for a while (doActionAgain) are free again. */
	static void click(Activity activity, int id) throws Exception {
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

	/** Taps the shown text, or the row around it that takes the tap. */
	static void clickText(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("\"" + text + "\" is not shown");
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	static void waitForToast(final String text) throws Exception {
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

	static void waitForFinish(final Activity activity) throws Exception {
		waitFor(activity.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/** The stand-in's member with that mobile. */
	static JsonObject member(String mobile) {
		for (JsonObject m : sServer.getMembers()) {
			if (mobile.equals(m.get("mobile").getAsString())) {
				return m;
			}
		}
		throw new AssertionError("no member with mobile " + mobile);
	}

	/** Another phone: a form posted to the user centre; the reply's status. */
	static String post(String path, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(sServer.getBaseUrl() + path)
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.hasNext() ? in.next() : "";
		in.close();
		return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("status").getAsString();
	}

	/** Another phone logs in with the mobile and password. */
	static boolean canLogIn(String mobile, String password) throws Exception {
		return "1".equals(post("user/login.do", "mobile=" + mobile + "&userPwd=" + md5(password)));
	}

	static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
