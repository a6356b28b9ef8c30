/*
 * Shows one picture so the user can tint it with a colour-matrix filter before moving on to the
 * share editor. The picture comes from the intent data, from a "file_name" path, or from the album
 * picker, and is decoded so its longest side is about MAX_SIZE at most. Tapping a filter label
 * sets mFilterIndex and applies the matrix to the preview ImageView only, so the pixels of mBitmap
 * never change. On Next, filter 0 passes the source Uri on unchanged. Any other filter draws
 * mBitmap again through the same matrix into a JPEG in the cache directory and passes that file's
 * Uri to SharedDishActivity, along with the topic and activity extras.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.R;
import com.rallefen.yw.ui.activity.ActivityBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 滤镜：为拍摄或选取的图片选一个滤镜，再进入分享编辑页面。
 * The filters are plain colour matrices; the GPU filters of the framework need native code.
 */
public class GalleryActivity extends ActivityBase implements View.OnClickListener {

	private static final String TAG = "GalleryActivity";
	/** 从相册选取图片*/
	private static final int REQUEST_PICK_IMAGE = 1;
	/** 预览和输出图片的最长边*/
	private static final int MAX_SIZE = 1280;
	/** 每个滤镜：饱和度，红、绿、蓝的倍数，亮度偏移；第一项为原图*/
	private static final float[][] FILTERS = {
		{ 1f, 1f, 1f, 1f, 0f },
		{ 0f, 1f, 0.85f, 0.62f, 10f },
		{ 0.85f, 1.1f, 1f, 0.85f, 5f },
		{ 0.7f, 1f, 1f, 1f, 25f },
		{ 1.2f, 0.9f, 0.9f, 1f, -20f },
		{ 1.6f, 1f, 1f, 1f, 0f },
		{ 1f, 1.2f, 1f, 0.75f, 0f },
		{ 0.9f, 1f, 1.05f, 1.15f, 15f } };
	private static final int[] FILTER_NAMES = { R.string.record_preview_theme_original,
		R.string.camera_filter_huaijiu, R.string.camera_filter_wuhou, R.string.camera_filter_chunjing,
		R.string.camera_filter_shensui, R.string.camera_filter_xiangnong, R.string.camera_filter_zhuguang,
		R.string.camera_filter_chenguang };

	/**
	 * Source of the picture; it is also what gets passed on when filter 0 is chosen.
	 */
	private Uri mImageUri;
	/**
	 * Stays null until a decode succeeds, and Next is ignored while it is null; it is recycled in
	 * onDestroy.
	 */
	private Bitmap mBitmap;
	/**
	 * Index into both FILTERS and FILTER_NAMES; only selectFilter changes it.
	 */
	private int mFilterIndex;
	private ImageView mIVImage;
	private LinearLayout mLLFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		initViews();
		// The picture comes as the intent data, or as a file path from the camera screen; with
		// neither, one is picked from the album.
		mImageUri = getIntent().getData();
		String fileName = getIntent().getStringExtra("file_name");
		if (mImageUri == null && fileName != null) {
			mImageUri = Uri.fromFile(new File(fileName));
		}
		if (mImageUri == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
		} else {
			showImage();
		}
	}

	private void initViews() {
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);
		findViewById(R.id.ll_title_with_back_title_btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_with_back_title_btn_mid)).setText(R.string.camera_filter);
		((TextView) findViewById(R.id.tv_title_with_right)).setText(R.string.record_camera_preview_next);
		mIVImage = (ImageView) findViewById(R.id.iv_share_img);
		mLLFilter = (LinearLayout) findViewById(R.id.ll_filter);
		// Labels are appended in filter order and tagged with their index, so child i of mLLFilter
		// is filter i; selectFilter relies on this when it highlights a label.
		for (int i = 0; i < FILTER_NAMES.length; i++) {
			TextView tvFilter = new TextView(this);
			tvFilter.setText(FILTER_NAMES[i]);
			tvFilter.setGravity(Gravity.CENTER);
			tvFilter.setPadding(24, 0, 24, 0);
			tvFilter.setTag(i);
			tvFilter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFilter((Integer) v.getTag());
				}
			});
			mLLFilter.addView(tvFilter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the album pick is handled here. A cancel, or a result without a Uri, closes the
		// screen because there is nothing to filter.
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				mImageUri = data.getData();
				showImage();
			} else {
				finish();
			}
		}
	}

	private void showImage() {
		mBitmap = decodeBitmap(mImageUri);
		// An unreadable picture ends the screen with a toast instead of showing an empty preview.
		if (mBitmap == null) {
			toast(getString(R.string.no_return_data));
			finish();
			return;
		}
		mIVImage.setImageBitmap(mBitmap);
		// Starting at index 0 shows the original picture and highlights its label.
		selectFilter(0);
	}

	/**
	 * Decodes the picture with its longest side at most MAX_SIZE.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels. That stream is
			// used up, so a second stream is opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// The factor doubles until the longest side fits. Example: for 4000x3000, 4000 > 1280
			// and 2000 > 1280, but 1000 ≤ 1280, so inSampleSize becomes 4 and the bitmap is about
			// 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			EvtLog.e(TAG, "decode " + uri + ": " + e.getMessage());
			return null;
		}
	}

	private void selectFilter(int index) {
		mFilterIndex = index;
		// Index 0 clears the filter rather than building an identity matrix.
		mIVImage.setColorFilter(index == 0 ? null : new ColorMatrixColorFilter(buildMatrix(FILTERS[index])));
		for (int i = 0; i < mLLFilter.getChildCount(); i++) {
			((TextView) mLLFilter.getChildAt(i)).setTextColor(i == index ? 0xFFE8541E : 0xFFFFFFFF);
		}
	}

	/**
	 * Saturation first, then the red, green and blue factors and the brightness offset.
	 */
	private static ColorMatrix buildMatrix(float[] filter) {
		ColorMatrix matrix = new ColorMatrix();
		// The saturation step comes first and the channel matrix is concatenated after it, so the
		// factors act on the desaturated colour. Example with row {0, 1, 0.85, 0.62, 10}: a pixel
		// turns grey, say (100,100,100), and then becomes red 100×1+10=110, green 100×0.85+10=95,
		// blue 100×0.62+10=72, with alpha unchanged.
		matrix.setSaturation(filter[0]);
		matrix.postConcat(new ColorMatrix(new float[] {
			filter[1], 0, 0, 0, filter[4],
			0, filter[2], 0, 0, filter[4],
			0, 0, filter[3], 0, filter[4],
			0, 0, 0, 1, 0 }));
		return matrix;
	}

	/**
	 * Draws the picture through the chosen filter into a new file.
	 */
	private Uri saveFilteredImage() {
		try {
			// The output bitmap is the size of the decoded, already downsampled picture. Because
			// the preview filter never touched mBitmap, the matrix is applied here a second time
			// through the Paint.
			Bitmap out = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(buildMatrix(FILTERS[mFilterIndex])));
			new Canvas(out).drawBitmap(mBitmap, 0, 0, paint);
			// The external cache is used when one exists, otherwise the internal cache. The file
			// name is the current time in milliseconds.
			File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			// Only the file is needed after compressing, so the drawn bitmap is released. A
			// failure returns null, which keeps the user on this page with a toast.
			out.recycle();
			return Uri.fromFile(file);
		} catch (Exception e) {
			EvtLog.e(TAG, "save filtered image: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 进入分享编辑页面，带上话题和活动
	 */
	private void jumpToSharedDishActivity() {
		// Filter 0 needs no new file; the picture as picked is sent on.
		Uri uri = mFilterIndex == 0 ? mImageUri : saveFilteredImage();
		if (uri == null) {
			toast(getString(R.string.no_return_data));
			return;
		}
		Intent intent = new Intent(this, SharedDishActivity.class);
		intent.setData(uri);
		intent.putExtra("Data_Type", 1);
		intent.putExtra("_activity_id", getIntent().getStringExtra("_activity_id"));
		intent.putExtra("_topic_id", getIntent().getStringExtra("_topic_id"));
		intent.putExtra("topicName", getIntent().getStringExtra("topicName"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			// Next does nothing until a picture has been decoded.
			if (mBitmap != null) {
				jumpToSharedDishActivity();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
}
