package com.rallefen.yw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.yw.common.api.YWApiSchemeStrategy;
import com.rallefen.yw.server.YWServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stand-in backend runs in-process for each test class, the app is
 * pointed at it before each test, and the helpers wait for the app's worker threads by running
 * the main looper.
 */
public abstract class AppTestBase {
	protected static YWServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = YWServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	@Before
	public void pointAppAtServer() {
		pointAppAt(sServer);
	}

	/** Points every URL of the active strategy at the stand-in; called before any request. */
	public static void pointAppAt(YWServer server) {
		YWApiSchemeStrategy strategy = (YWApiSchemeStrategy) PDWApplicationBase.getInstance()
				.getApiScheme().getApiSchemeStrategy();
		strategy.setApiUrl(server.getApiUrl());
		strategy.setUserCenterUrl(server.getBaseUrl());
		strategy.setPmhApiUrl(server.getBaseUrl());
		strategy.setUpFileUrl(server.getUpFileUrl());
		strategy.setWebAppUrl(server.getWebAppUrl());
		strategy.setPointHelpUrl(server.getPointHelpUrl());
	}

	/** Runs the main looper (and its clock) until the condition holds, or fails after 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER filter names. */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("a launcher activity", intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the activity starts the expected one, then creates and shows it. */
	public static <T extends Activity> T follow(final Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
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

	/**
	 * Another member's phone: registers a member on the stand-in over plain HTTP (not through the
	 * app) and returns "memberId;cookie".
	 */
	public static String registerMember(String mobile, String name, String password) throws Exception {
		String base = sServer.getBaseUrl();
		http(base + "user/getVerifyCode.do?mobile=" + mobile + "&type=1&terminalSign=test", null, null, null);
		String[] reply = new String[1];
		String cookie = http(base + "user/register.do", "mobile=" + mobile + "&userPwd=" + md5(password) + "&sex=1&memberName="
				+ enc(b64(name)) + "&platformType=2&terminalSign=test&verifyCode=" + sServer.getLastVerifyCode(mobile), null, reply);
		JsonObject data = new JsonParser().parse(reply[0]).getAsJsonObject().getAsJsonObject("data");
		return data.get("member_id").getAsString() + ";" + cookie;
	}

	/** Posts a share with a photo at a seed shop as the member that registerMember returned. */
	public static String postShare(String member, String desc, String shopId, String dishName) throws Exception {
		String id = member.split(";")[0], cookie = member.split(";")[1];
		JsonObject p = new JsonObject();
		p.addProperty("_member_id", id);
		p.addProperty("_shop_id", shopId);
		p.addProperty("_dish_name", dishName);
		p.addProperty("_desc", b64(desc));
		p.addProperty("_main_photo_url", sServer.getBaseUrl() + "img/share.jpg");
		String[] reply = new String[1];
		http(sServer.getApiUrl(), "procedureName=app_share_add_new&memberId=" + id + "&parameters=" + enc(p.toString()), cookie, reply);
		return new JsonParser().parse(reply[0]).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("result")
				.get("share_id").getAsString();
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
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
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

	private static String enc(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}
}
