/*
 * Shows a camera preview, takes a JPEG photo to external storage, then opens GalleryActivity with
 * the saved path. onCreate first builds the save path and an Options object. initViews then sizes
 * and configures the camera view and fills in the options, and setListener wraps the view and
 * those same options in a Shutter. The order matters: Shutter is created with mCameraView, which
 * stays null until initViews runs.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.rallefen.yw.R;
import com.rallefen.yw.common.camera.AfterShutterListener;
import com.rallefen.yw.common.camera.BeforeShutterListener;
import com.rallefen.yw.common.camera.CameraFailedListener;
import com.rallefen.yw.common.camera.CameraView;
import com.rallefen.yw.common.camera.Options;
import com.rallefen.yw.common.camera.PictureSize;
import com.rallefen.yw.common.camera.PictureType;
import com.rallefen.yw.common.camera.Shutter;
import com.rallefen.yw.common.camera.ShutterFailedListener;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.util.ViewUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 照相页面
 */
@Deprecated
public class CameraActivity extends ActivityBase {
	private CameraView mCameraView;
	private Options mOptions;
	private Shutter mShutter;

	/** 保存图片路径 */
	private String mSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);

		/* 保存图片路径 */
		mSavePath = createSavePath();
		mOptions = new Options();

		// 初始化View
		initViews();
		// 设置监听器
		setListener();
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		mShutter = new Shutter(mCameraView, this, mOptions);
		// The before-shutter hook does nothing.
		mShutter.setBeforeShutterListener(new BeforeShutterListener() {

			@Override
			public void beforeShutter() {
			}

		});
		mShutter.setAfterShutterListener(new AfterShutterListener() {

			@Override
			public void afterShutter() {
				// Runs after the shutter completes, passing the save path to the gallery as
				// file_name.
				Intent intent = new Intent(CameraActivity.this, GalleryActivity.class);
				intent.putExtra("file_name", mSavePath);
				CameraActivity.this.startActivity(intent);
			}

		});
		mShutter.setShutterFailedListener(new ShutterFailedListener() {

			@Override
			public void onFailed(String errorMessage) {
				Toast.makeText(mCameraView.getContext(), errorMessage + "", Toast.LENGTH_LONG).show();

			}
		});
		// Each press saves to the same mSavePath.
		findViewById(R.id.cameraViewShotBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShutter.exec(mSavePath);
			}
		});
		findViewById(R.id.ib_gallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery button opens GalleryActivity without a file_name extra.
				Intent intent = new Intent(CameraActivity.this, GalleryActivity.class);
				CameraActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		mCameraView = (CameraView) findViewById(R.id.cameraView);
		// 高度=3/4宽度
		ViewUtil.setViewHeighWithScreenWidthByRate(mCameraView, 3, 4);
		/* 设置 焦点模式 */
		mCameraView.setCameraPreviewFocus("auto");
		mCameraView.setCameraFailedListener(new CameraFailedListener() {

			@Override
			public void onFailed(String errorMessage) {
				Toast.makeText(mCameraView.getContext(), errorMessage, Toast.LENGTH_LONG).show();

			}
		});
		// Requests 800 by 600 JPEG pictures at quality 100, with no autofocus at shutter time and
		// no preview restart afterwards.
		mOptions.setCalculateScale(4);
		mOptions.setPictureSize(new PictureSize(800, 600));
		mOptions.setPictureType(PictureType.JPEG);
		mOptions.setQuality(100);
		mOptions.setExecAutoFocusWhenShutter(false);
		mOptions.setRestartPreviewAfterShutter(false);
	}

	/** 生成图片文件路径 */
	public String createSavePath() {
		// The name is the current local time as fourteen digits, year through second, plus ".jpg",
		// placed directly in the external storage root. Two instances created within the same
		// second get the same path.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator + str + ".jpg";
		return path;
	}
}
