package com.rallefen.yw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.ui.fragment.RecommendFragment;
import com.rallefen.yw.util.YWBase64;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the feed and share tests share: the app started from its launcher to the main screen with
 * the activity's controller kept (so a screen opened over it pauses and resumes it), and the app's
 * own login driven through LoginActivity.
 */
public abstract class ShareJobsBase extends AppTestBase {
	protected ActivityController<MainActivity> mMain;

	/** static state of the app that holds the Application, its database, its session or its place */
	private static final String[][] PROCESS_STATE = { { "com.rallefen.yw.util.DBUtil", "DATA_MANAGER" },
			{ "com.rallefen.framework.business.util.DBUtil", "DATA_MANAGER" },
			{ "com.rallefen.yw.business.database.dao.CityDao", "INSTANCE" },
			{ "com.rallefen.yw.business.database.dao.UserDao", "INSTANCE" },
			{ "com.rallefen.yw.business.request.UserReq", "INSTANCE" },
			{ "com.rallefen.yw.business.request.UserReq", "USER" },
			{ "com.rallefen.yw.business.request.DishReq", "INSTANCE" },
			{ "com.rallefen.framework.business.service.LocationService", "INSTANCE" },
			{ "com.rallefen.framework.location.PDWLocate", "INSTANCE" },
			{ "com.rallefen.framework.location.strategy.BaiduLocateStrategy", "INSTANCE" } };

	/**
	 * Each test is a new process: Robolectric gives it a new Application but keeps the classes'
	 * static state, so the app's singletons that kept an earlier test's context, database, session
	 * or place start over, as do the stand-in's session cookie, the login flag and the phone's
	 * location. Before the class's first Application is made, before each test, and after each test
	 * once the requests still on their way have landed.
	 */
	@BeforeClass
	public static void newProcess() throws Exception {
		for (String[] field : PROCESS_STATE) {
			Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		HttpClientUtil.setCookieStore(sServer.getBaseUrl(), null);
		LoginProcessor.getInstance().setLoginStatus(false);
		LocationClient.clearTestLocation();
	}

	@Before
	public void startProcess() throws Exception {
		newProcess();
	}

	@After
	public void endProcess() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		newProcess();
	}

	/** launcher -> main screen past the guide, with the recommended feed loaded */
	protected MainActivity startMain() throws Exception {
		// a phone held by a finger: lists place their headers at the top
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		Activity splash = launch();
		mMain = open(splash, MainActivity.class);
		View skip = mMain.get().findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		final View screen = screen(mMain.get());
		waitFor("the recommended feed", new Callable<Boolean>() {
			public Boolean call() {
				if (screen.findViewById(R.id.directionalViewPagerId) != null) {
					return false;
				}
				// the topic chips come with the feed's first answer
				RecommendFragment feed = fragment(mMain.get(), RecommendFragment.class);
				return !feed.isLoadingData() && feed.getView().findViewById(R.id.rl_topic_1).isShown();
			}
		});
		return mMain.get();
	}

	/** waits until `from` starts the expected activity, builds and shows it; `from` is paused */
	protected static <T extends Activity> ActivityController<T> open(final Activity from, Class<T> expected)
			throws Exception {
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

	/** the screen under `top` comes back once `top` finished (as the system would bring it forward) */
	protected static void back(final Activity top, ActivityController<?> under) throws Exception {
		waitFor(top.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return top.isFinishing();
			}
		});
		under.pause().stop().restart().start().resume();
	}

	/** logs in through LoginActivity as the main screen's concern page opens it when logged out */
	protected void login(String mobile, String password) throws Exception {
		MainActivity main = mMain.get();
		main.findViewById(R.id.rl_concern).performClick();
		final View loginButton = main.findViewById(R.id.tv_login);
		waitFor("the concern page to ask for a login", new Callable<Boolean>() {
			public Boolean call() {
				return loginButton.isShown();
			}
		});
		loginButton.performClick();
		LoginActivity login = open(main, LoginActivity.class).get();
		((EditText) login.findViewById(R.id.et_user_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		back(login, mMain);
		main.findViewById(R.id.rl_tuijian).performClick();
	}

	/**
	 * Another member's phone (as registerMember returned it) calls a procedure of the stand-in over
	 * plain HTTP; returns the reply's text.
	 */
	protected static String call(String member, String procedure, JsonObject parameters) throws Exception {
		String id = member.split(";")[0];
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getApiUrl()).openConnection();
		c.setRequestProperty("Cookie", member.split(";")[1]);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("procedureName=" + procedure + "&memberId=" + id + "&parameters="
				+ URLEncoder.encode(parameters.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		out.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.hasNext() ? in.next() : "";
		in.close();
		return reply;
	}

	/** another member posts a share with tags ("a@b"), at a seed shop or, without one, at a shop name */
	protected static String postShare(String member, String desc, String shopId, String shopName, String dishName,
			String tags) throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("_member_id", member.split(";")[0]);
		p.addProperty("_shop_id", shopId);
		p.addProperty("_shop_name", shopName);
		p.addProperty("_dish_name", dishName);
		p.addProperty("_desc", b64(desc));
		p.addProperty("_tag_list", tags);
		p.addProperty("_main_photo_url", sServer.getBaseUrl() + "img/share.jpg");
		return new JsonParser().parse(call(member, "app_share_add_new", p)).getAsJsonObject().getAsJsonObject("data")
				.getAsJsonObject("result").get("share_id").getAsString();
	}

	/** taps the clickable part of a text view (a tag) that reads `text` */
	protected static void clickSpan(TextView view, String text) {
		Spanned shown = (Spanned) view.getText();
		for (ClickableSpan span : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
			if (shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString().trim().equals(text)) {
				span.onClick(view);
				return;
			}
		}
		throw new AssertionError("no link " + text + " in " + shown);
	}

	/** another member comments on a share */
	protected static void comment(String member, String shareId, String text) throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("_member_id", member.split(";")[0]);
		p.addProperty("_share_id", shareId);
		p.addProperty("_comment", text);
		p.addProperty("_comment_base64", b64(text));
		call(member, "app_share_comment_new", p);
	}

	/** another member's phone asks the stand-in's user centre for a path (with its query) */
	protected static String userCenter(String member, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getBaseUrl() + path).openConnection();
		c.setRequestProperty("Cookie", member.split(";")[1]);
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.hasNext() ? in.next() : "";
		in.close();
		return reply;
	}

	/** another member likes a share */
	protected static void like(String member, String shareId) throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("_member_id", member.split(";")[0]);
		p.addProperty("_share_id", shareId);
		p.addProperty("_active", "1");
		call(member, "app_share_award", p);
	}

	/**
	 * A finger taps the middle of `target`; the touch goes to `receiver`, a view that tells its
	 * parts apart by the touch's screen position (as MeasureHorizontalLayout does).
	 */
	protected static void tap(View receiver, View target) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		receiver.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		receiver.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** a finger holds the row of a list that shows the text until the list reports a long press */
	protected static void longPress(AbsListView list, String text) {
		View row = row(list, text);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** the stand-in's record of the member with that mobile */
	protected static JsonObject member(String mobile) {
		for (JsonObject m : sServer.getMembers()) {
			if (mobile.equals(m.get("mobile").getAsString())) {
				return m;
			}
		}
		throw new AssertionError("no member " + mobile);
	}

	/** the stand-in's record of a share, or null once it is gone */
	protected static JsonObject share(String shareId) {
		for (JsonObject s : sServer.getShares()) {
			if (shareId.equals(s.get("member_share_id").getAsString())) {
				return s;
			}
		}
		return null;
	}

	/** the fragment of that type shown in the activity (or nested in one of its fragments) */
	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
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

	/** scrolls a list of shares to the share with that description and returns its row */
	protected static View shareRow(ListView list, String desc) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof SharedModel && desc.equals(YWBase64.decodeToString(((SharedModel) item).getShare_desc()))) {
				list.setSelection(i);
				idle();
				return row(list, desc);
			}
		}
		throw new AssertionError("no share " + desc);
	}

	/** taps the row of a list that shows the text */
	protected static void clickRow(AbsListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** picks an entry of the app's select dialog (DialogUtil) by its text */
	protected static void choose(String entry) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		clickRow((ListView) dialog.findViewById(R.id.list), entry);
	}

	/** the credit hint and points of the latest CreditsView toast, as "hint num" */
	protected static String latestCredits() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.tv_hinttext)).getText() + " "
				+ ((TextView) view.findViewById(R.id.tv_num)).getText();
	}

	/** the view of the list row that shows the text */
	protected static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text + ": " + texts(list));
	}

	/** the data rows of a list or grid, headers and footers aside */
	protected static int rows(AbsListView list) {
		if (list instanceof ListView) {
			return list.getCount() - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount();
		}
		return list.getCount();
	}

	/** runs what the main thread has to do now */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** the first shown view under `root` whose text is `text`, or null */
	protected static View viewWithText(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** a finger drags a pull-to-refresh list down from its top and lets go */
	protected static void pullDown(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
		view.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(view, 10, 250);
	}

	/** the list is scrolled to its last row, then a finger drags it further up and lets go */
	protected static void pullUp(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(view, 250, 10);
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
}
