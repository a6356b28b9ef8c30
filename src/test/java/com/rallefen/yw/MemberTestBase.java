package com.rallefen.yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * What the member jobs' tests share: the app started and logged in through its own login page,
 * views found by their text, and procedures called from another member's phone.
 */
public abstract class MemberTestBase extends AppTestBase {
	/** Launcher to the main screen, past the first-start guide. */
	protected static MainActivity startApp() throws Exception {
		MainActivity main = follow(launch(), MainActivity.class);
		View skip = main.getWindow().getDecorView().findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		return main;
	}

	/**
	 * Starts the app and logs in as it asks when tab 3 (我的) is tapped logged out; returns the
	 * main screen once it shows the member's own centre.
	 */
	protected static MainActivity startLoggedIn(String mobile, String password, final String name) throws Exception {
		final MainActivity main = startApp();
		main.findViewById(R.id.rl_home_my_center_layout).performClick();
		final LoginActivity login = follow(main, LoginActivity.class);
		logIn(login, mobile, password);
		waitFor("my centre of " + name, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && texts(screen(main)).contains(name);
			}
		});
		return main;
	}

	/** Logs in on the app's login page with mobile and password. */
	protected static void logIn(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.et_user_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * As follow, for a screen that hosts a member page (MyCenterFragment): its window is shown
	 * before it resumes. A phone does both in one step, so the page's first reply waits behind the
	 * first layout, which adds the page's pager fragments; the page drops a reply that comes before
	 * them. Robolectric resumes first and lays out later, so a quick reply would come between.
	 */
	protected static <T extends Activity> T openPage(final Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return buildPage(expected, next[0]);
	}

	/** The page screen built as openPage builds it. */
	protected static <T extends Activity> T buildPage(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible().resume().postResume()
				.get();
	}

	/** Closes the screen on top and brings the main screen back to the front (it pauses and resumes). */
	protected static void backTo(Activity top, MainActivity main) {
		top.finish();
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Waits until the activity shows the text. */
	protected static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return texts(screen(activity)).contains(text);
			}
		});
	}

	/** The shown text view with this text, or null. */
	protected static TextView findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view that shows the text: the text view itself, else its clickable parent, else its list row. */
	protected static void tap(Activity activity, String text) {
		TextView found = findText(screen(activity), text);
		assertNotNull("\"" + text + "\" on screen", found);
		View view = found;
		while (!view.isClickable() && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			view = parent;
		}
		view.performClick();
	}

	/** The view with this id in the list row that shows the text. */
	protected static View inRow(Activity activity, String text, int id) {
		TextView found = findText(screen(activity), text);
		assertNotNull("\"" + text + "\" on screen", found);
		View row = found;
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}

	/** A procedure called from the other member's phone ("memberId;cookie" from registerMember); returns its data. */
	protected static JsonObject callAs(String member, String procedure, JsonObject parameters) throws Exception {
		String id = member.split(";")[0];
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getApiUrl()).openConnection();
		c.setRequestProperty("Cookie", member.split(";")[1]);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(("procedureName=" + procedure + "&memberId=" + id + "&parameters="
				+ URLEncoder.encode(parameters.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		out.close();
		JsonObject reply = new JsonParser().parse(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		if (!"1".equals(reply.get("status").getAsString())) {
			throw new AssertionError(procedure + ": " + reply);
		}
		return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
	}

	/** The member (registerMember's "memberId;cookie") follows another from their own phone. */
	protected static void follows(String member, String other) throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("_member_id", member.split(";")[0]);
		p.addProperty("_member_id_sub", other.split(";")[0]);
		p.addProperty("_active", "1");
		callAs(member, "app_member_subscribe", p);
	}

	/** The member sets an avatar from their own phone: a picture the stand-in serves. */
	protected static void setIcon(String member, String picture) throws Exception {
		InputStream in = new URL(sServer.getBaseUrl() + "img/" + picture).openStream();
		byte[] image = readAll(in);
		String boundary = "----yw" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getBaseUrl() + "user/updateUserIco.do?memberID="
				+ member.split(";")[0]).openConnection();
		c.setRequestProperty("Cookie", member.split(";")[1]);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + picture
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(image);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		readAll(c.getInputStream());
	}

	protected static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toByteArray();
	}

	/** The stand-in's record of a member: user info and page counts. */
	protected static JsonObject memberOnServer(String member) {
		String id = member.split(";")[0];
		for (JsonObject m : sServer.getMembers()) {
			if (id.equals(m.get("member_id").getAsString())) {
				return m;
			}
		}
		throw new AssertionError("no member " + id);
	}
}
