/*
 * Splash screen that decides what comes before the main screen. onCreate starts a background
 * thread that asks AdvertisementManager for the current advertisement and posts it to mHandler. On
 * the main thread the handler shows the cached image for ADVERTISEMENT_SHOW_TIME, or moves on at
 * once when there is none. jumpToMain opens MainActivity, asks for the guide when the stored
 * guided version differs from the running one, and finishes the splash.
 */
package com.rallefen.yw.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.rallefen.framework.app.imageloader.FileCache;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.AdvertisementManager;
import com.rallefen.yw.model.viewmodel.AdvertisementModel;

import java.io.File;

/**
 * 启动页: 有当前的广告时先展示广告, 然后进入主页面; 本版本第一次启动时主页面显示新手引导
 */
public class SplashActivity extends ActivityBase {
	private static final String TAG = "SplashActivity";

	/** 广告展示时长 **/
	private static final int ADVERTISEMENT_SHOW_TIME = 3000;

	private ImageView mIVSplash;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The background thread may post after the user has left the splash, and this check
			// keeps a finishing activity from starting MainActivity.
			if (isFinishing()) {
				return;
			}
			if (msg.what == AdvertisementManager.HANDLER_SHOW_ADVERTISEMENT) {
				if (showAdvertisement((AdvertisementModel) msg.obj)) {
					// This postDelayed is the Handler's own method, so the jump runs on the main
					// thread 3000 ms after the image is set.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked again because the user may leave during the 3000 ms wait.
							if (isFinishing()) {
								return;
							}
							jumpToMain();
						}
					}, ADVERTISEMENT_SHOW_TIME);
				} else {
					jumpToMain();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mIVSplash = (ImageView) findViewById(R.id.splash_bg_view);
		// 广告列表读自本地缓存
		new Thread() {
			public void run() {
				// Runs off the main thread. A null result means no advertisement and leads
				// straight to jumpToMain through showAdvertisement returning false.
				AdvertisementModel model = AdvertisementManager.getInstance().checkAdvertisementList();
				mHandler.obtainMessage(AdvertisementManager.HANDLER_SHOW_ADVERTISEMENT, model).sendToTarget();
			}
		}.start();
	}

	/**
	 * 显示已缓存的广告图片
	 * @return 是否显示了广告
	 */
	private boolean showAdvertisement(AdvertisementModel model) {
		if (model == null) {
			return false;
		}
		// The cached file is looked up by end time and URL, so only an image already stored under
		// that pair can be shown. Nothing is downloaded here.
		File file = new FileCache(this).getFile(model.getEnd_time(), model.getUrl());
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// decodeFile gives null for a missing or unreadable file, and the splash then skips the
		// advertisement instead of showing an empty image.
		if (bitmap == null) {
			return false;
		}
		mIVSplash.setImageBitmap(bitmap);
		return true;
	}

	private void jumpToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		if (isFirstStartOfVersion()) {
			intent.putExtra("JUMP_FROM_SPLASH_NEED_GUIDING", true);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 新手引导关闭时记录当前版本号, 不同则为本版本第一次启动
	 */
	private boolean isFirstStartOfVersion() {
		// Any mismatch between the stored value and the running version name counts as a first
		// start of this version.
		String guidedVersion = SharedPreferenceUtil.getStringValueByKey(this, "System_item", "KEY_APP_VERSION_NAME");
		try {
			return !PackageUtil.getVersionName().equals(guidedVersion);
		} catch (PackageManager.NameNotFoundException e) {
			EvtLog.w(TAG, e);
		}
		// When the version name cannot be read, the guide is not requested.
		return false;
	}
}
