package com.rallefen.yw.ui.activity.dish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.rallefen.framework.camera.MediaRecorderNative;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.yw.AppTestBase;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.SharedManager;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.media.MediaRecorderActivity;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.shop.SharedSelectShopActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.util.uploadservice.UploadService;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the posting tests share: a member logged in through the app's own login page, the screens
 * the app starts followed one by one (Robolectric starts none itself), the upload service run for
 * each upload the app starts, and the camera's picture handed to the recorder's stand-in.
 */
public abstract class PostingTestBase extends AppTestBase {
	protected static final String PASSWORD = "123456";

	/** The texts of the first row of the shop list when a listed shop was chosen. */
	protected List<String> mListedFirst;

	/** The logged-in member as registerMember gave it ("memberId;cookie"), to post from another phone. */
	protected String mMember;

	/** The main screen, kept to hand it the intents the app sends it (it is singleTask). */
	protected ActivityController<MainActivity> mMain;

	/** The app's singletons that keep the first test's context, database or login: a new process forgets them. */
	private static final String[] SINGLETONS = { "com.rallefen.yw.business.database.dao.UserDao#INSTANCE",
			"com.rallefen.yw.business.database.dao.CityDao#INSTANCE", "com.rallefen.yw.business.database.dao.DishDao#INSTANCE",
			"com.rallefen.yw.business.database.dao.SharedDao#INSTANCE", "com.rallefen.yw.business.request.UserReq#INSTANCE",
			"com.rallefen.yw.business.request.UserReq#USER",
			"com.rallefen.yw.util.DBUtil#DATA_MANAGER", "com.rallefen.framework.business.util.DBUtil#DATA_MANAGER",
			"com.rallefen.framework.business.service.LocationService#INSTANCE" };

	/**
	 * Each test is a fresh install in a new process: the tests of a run share one JVM, so the app's
	 * static state (singletons, the upload queue) and the device stand-ins' are reset.
	 */
	@Before
	public void freshProcess() throws Exception {
		for (String singleton : SINGLETONS) {
			Field field = Class.forName(singleton.split("#")[0]).getDeclaredField(singleton.split("#")[1]);
			field.setAccessible(true);
			if (field.get(null) instanceof DataManager) {
				((DataManager) field.get(null)).lastClose();
			}
			field.set(null, null);
		}
		// the taps that ActivityBase.doActionAgain holds back for three seconds
		Field cooling = ActivityBase.class.getDeclaredField("ACTION_LIST");
		cooling.setAccessible(true);
		((List<?>) cooling.get(null)).clear();
		LoginProcessor.getInstance().setLoginStatus(false);
		SharedManager.getInstance().setSharedShopListModel(null);
		MainActivity.mUploadList.clear();
		MediaRecorderNative.setTestPicture(null);
		MediaRecorderNative.setTestClip(null);
		LocationClient.clearTestLocation();
		Platform.setTestClientValid(SinaWeibo.NAME, false);
		Platform.setTestClientValid(WechatMoments.NAME, false);
		// a phone with its memory card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Registers the member (another phone), starts the app and logs in on the login page that the
	 * My tab opens; returns the main screen, back on top.
	 */
	protected MainActivity startLoggedIn(String mobile, String name) throws Exception {
		mMember = registerMember(mobile, name, PASSWORD);
		launch();
		mMain = next(MainActivity.class);
		MainActivity main = mMain.get();
		View skip = main.getWindow().getDecorView().findViewById(0);
		if (skip != null) {
			skip.performClick();
		}
		main.findViewById(R.id.rl_home_my_center_layout).performClick();
		final LoginActivity login = next(LoginActivity.class).get();
		((EditText) login.findViewById(R.id.et_user_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		idle(Duration.ofSeconds(1));
		return main;
	}

	/** The next screen the app started, created and shown from a copy of its intent. */
	protected static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, new Intent(nextIntent(type))).setup();
	}

	/** The intent of the next screen the app started; it must be of the given type (null: any). */
	protected static Intent nextIntent(Class<? extends Activity> type) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		waitFor((type == null ? "a screen" : type.getSimpleName()) + " to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		if (type != null) {
			assertEquals(type.getName(), next[0].getComponent().getClassName());
		}
		return next[0];
	}

	/** The request of the next screen the caller started for a result; it must be of the given type (null: any). */
	protected static IntentForResult nextForResult(Activity caller, Class<? extends Activity> type) throws Exception {
		Intent intent = nextIntent(type);
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertTrue(intent.filterEquals(request.intent));
		return request;
	}

	/** Hands a result to the screen that asked for it, as Android does. */
	protected static void returnResult(Activity caller, IntentForResult request, int resultCode, Intent data) {
		shadowOf(caller).callOnActivityResult(request.requestCode, resultCode, data);
	}

	protected static void returnResult(Activity caller, IntentForResult request, Activity started) {
		returnResult(caller, request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Waits for the upload the app starts and runs the upload service for it, as the system would. */
	protected static void runUpload() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] upload = new Intent[1];
		waitFor("an upload", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent intent; upload[0] == null && (intent = shadowOf(app).getNextStartedService()) != null;) {
					if (isUpload(intent)) {
						upload[0] = intent;
					}
				}
				return upload[0] != null;
			}
		});
		Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
	}

	private static boolean isUpload(Intent service) {
		return service.getComponent() != null && service.getComponent().getClassName().equals(UploadService.class.getName());
	}

	/** Whether the app has an upload waiting for the service. */
	protected static boolean uploadStarted() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (isUpload(intent)) {
				return true;
			}
		}
		return false;
	}

	/** The member's newest share on the stand-in, once there is one and the app has marked its uploads shared. */
	protected static JsonObject sharedBy(final String memberName) throws Exception {
		final JsonObject[] share = new JsonObject[1];
		waitFor("a share by " + memberName, new Callable<Boolean>() {
			public Boolean call() {
				share[0] = newestShareBy(memberName);
				for (UploadShareModel upload : MainActivity.mUploadList) {
					if (upload.getStatus() != 1) {
						return false;
					}
				}
				return share[0] != null;
			}
		});
		return share[0];
	}

	/** The member's newest share on the stand-in, null when there is none. */
	protected static JsonObject newestShareBy(String memberName) {
		for (JsonObject share : sServer.getShares()) {
			if (decode(share.get("member_name").getAsString()).equals(memberName)) {
				return share;
			}
		}
		return null;
	}

	protected static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 * Tab 4 and the shutter: the recorder's camera stand-in hands over a 1280x720 JPEG of the
	 * colour; the filter page follows. Returns the filter page.
	 */
	protected GalleryActivity takePicture(MainActivity main, int color) throws Exception {
		MediaRecorderNative.setTestPicture(jpeg(1280, 720, color));
		main.findViewById(R.id.rl_home_camera_layout).performClick();
		MediaRecorderActivity recorder = next(MediaRecorderActivity.class).get();
		idle(Duration.ZERO);
		recorder.findViewById(R.id.iv_start).performClick();
		return next(GalleryActivity.class).get();
	}

	/** The filter page's next button: the share page. */
	protected static ActivityController<SharedDishActivity> toSharePage(GalleryActivity gallery) throws Exception {
		gallery.findViewById(R.id.ll_title_with_back_title_btn_right).performClick();
		return next(SharedDishActivity.class);
	}

	/**
	 * The shop row of the share page: picks a listed shop and one of its dishes, or adds the shop
	 * and the dish typed (newShop); the choice comes back to the share page.
	 */
	protected void chooseShop(ActivityController<SharedDishActivity> share, String shop, boolean newShop, String dish)
			throws Exception {
		share.get().findViewById(R.id.rl_shop_select).performClick();
		SharedSelectShopActivity select = next(SharedSelectShopActivity.class).get();
		if (newShop) {
			((EditText) select.findViewById(R.id.et_search)).setText(shop);
			select.findViewById(R.id.tv_create_new_shop).performClick();
			idle(Duration.ofSeconds(1));
			((EditText) select.findViewById(R.id.et_dish_name)).setText(dish);
		} else {
			ListView shops = (ListView) select.findViewById(R.id.lv_shared_history);
			waitForText(select, shop);
			mListedFirst = texts(shops.getChildAt(0));
			clickRow(shops, shop);
		}
		clickRow((ListView) select.findViewById(R.id.lv_dish_list), dish);
		share.newIntent(nextIntent(SharedDishActivity.class));
	}

	/** The share page's send button. */
	protected static void send(ActivityController<SharedDishActivity> share) {
		share.get().findViewById(R.id.ll_title_with_back_title_btn_right).performClick();
	}

	/** The main screen brought back to the front by the intent the app sent it. */
	protected void backToMain() throws Exception {
		mMain.newIntent(nextIntent(MainActivity.class));
	}

	/** Taps the shown text view with the text. */
	protected static void clickText(Activity activity, String text) {
		for (View view : activity.getWindow().getDecorView().getTouchables()) {
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text + " to tap in " + texts(activity.getWindow().getDecorView()));
	}

	/** Waits until a row of the list shows the text, then taps that row. */
	protected static void clickRow(final ListView list, final String text) throws Exception {
		final View[] row = new View[1];
		waitFor("a row " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
					if (texts(list.getChildAt(i)).contains(text)) {
						row[0] = list.getChildAt(i);
					}
				}
				return row[0] != null;
			}
		});
		// a row that handles its own taps takes the tap, as on a screen
		if (row[0].hasOnClickListeners()) {
			row[0].performClick();
		} else {
			int position = list.getPositionForView(row[0]);
			list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
		}
	}

	/** Waits until the screen shows the text. */
	protected static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** A finger pulling the list down from its top: its refresh. */
	protected static void pullDown(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	protected static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	protected static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	protected static void assertShows(Activity activity, String text) {
		assertTrue(text + " in " + texts(activity.getWindow().getDecorView()),
				texts(activity.getWindow().getDecorView()).contains(text));
	}
}
