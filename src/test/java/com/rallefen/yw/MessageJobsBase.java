package com.rallefen.yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.ui.activity.chat.ChatActivity;
import com.rallefen.yw.ui.push.PushNetManager;
import com.rallefen.yw.util.DBUtil;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.ui.fragment.HomeMsgFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the message jobs' tests: the app's own login from the messages tab, the screens
 * of that tab, and procedures another member's phone calls on the stand-in.
 */
public abstract class MessageJobsBase extends AppTestBase {

	/**
	 * Each test is a new start of the app: the singletons that keep the first application's
	 * context, the login state, the session cookie, the chat login and screen, the push loop go.
	 */
	@Before
	public void freshProcess() throws Exception {
		forget(DBUtil.class, "DATA_MANAGER");
		forget(CityDao.class, "INSTANCE");
		forget(UserDao.class, "INSTANCE");
		forget(UserReq.class, "INSTANCE");
		forget(UserReq.class, "USER");
		forget(DishReq.class, "INSTANCE");
		forget(PushNetManager.class, "INSTANCE");
		LoginProcessor.getInstance().setLoginStatus(false);
		HttpClientUtil.setCookieStore(sServer.getBaseUrl(), null);
		EMChatManager.getInstance().logout(null);
		ChatActivity.activityInstance = null;
	}

	private static void forget(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The main screen loginFromMessageTab opened. */
	protected static ActivityController<MainActivity> sMain;

	/** Starts the app, opens the messages tab and logs in on the login screen it asks for. */
	public static MainActivity loginFromMessageTab(String mobile, String password) throws Exception {
		Activity splash = launch();
		sMain = followOpen(splash, MainActivity.class);
		final MainActivity main = sMain.get();
		View skip = main.getWindow().getDecorView().findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		main.findViewById(R.id.rl_home_message_layout).performClick();
		final LoginActivity login = follow(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.et_user_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the messages tab", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && main.getCurrentTabIndex() == MainActivity.TabHomeIndex.HOME_MESSAGE;
			}
		});
		return main;
	}

	/** As follow, keeping the screen's controller so that the test can close it. */
	public static <T extends Activity> ActivityController<T> followOpen(final Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	/** Waits until the screen shows that text. */
	public static void waitForText(final View screen, final String text) throws Exception {
		waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return texts(screen).contains(text);
			}
		});
	}

	public static HomeMsgFragment messageFragment(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeMsgFragment) {
				return (HomeMsgFragment) f;
			}
		}
		throw new AssertionError("no messages tab");
	}

	public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The shown row of a message list at that position. */
	public static View row(Fragment list, int position) {
		ListView lv = ((PullToRefreshListView) list.getView().findViewById(R.id.pl_listview)).getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View item = lv.getChildAt(i).findViewById(R.id.item);
			if (item != null && Integer.valueOf(position).equals(item.getTag(R.id.position))) {
				return item;
			}
		}
		throw new AssertionError("no row " + position);
	}

	public static String id(String member) {
		return member.split(";")[0];
	}

	/** A procedure as the member's phone calls it (registerMember's "id;cookie"); returns the reply. */
	public static String call(String member, String procedure, String... pairs) throws Exception {
		JsonObject p = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			p.addProperty(pairs[i], pairs[i + 1]);
		}
		return post(member, sServer.getApiUrl(), "procedureName=" + procedure + "&memberId=" + id(member)
				+ "&parameters=" + URLEncoder.encode(p.toString(), "UTF-8"));
	}

	/** A user-centre path (such as "user/recommendShare.do") as the member's phone asks it. */
	public static String userCenter(String member, String path, String form) throws Exception {
		return post(member, sServer.getBaseUrl() + path, form);
	}

	private static String post(String member, String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", member.split(";")[1]);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		String reply = body.toString("UTF-8");
		assertTrue(reply, reply.contains("\"status\":\"1\""));
		return reply;
	}

	/** Another member likes the share. */
	public static void like(String member, String shareId) throws Exception {
		call(member, "app_share_award", "_member_id", id(member), "_share_id", shareId, "_active", "1");
	}

	/** Another member comments on the share. */
	public static void comment(String member, String shareId, String text) throws Exception {
		call(member, "app_share_comment_new", "_member_id", id(member), "_share_id", shareId, "_comment_base64", b64(text));
	}

	/** Another member follows the member. */
	public static void follow(String member, String followed) throws Exception {
		call(member, "app_member_subscribe", "_member_id", id(member), "_member_id_sub", id(followed), "_active", "1");
	}
}
