/*
 * Previews a captured or imported video in a square frame as wide as the screen, lets the user
 * pick a time range and an optional background track, then transcodes and opens the sharing
 * screen. initMediaRecorder picks the mode from the launching intent: an "obj" extra restores an
 * existing media object (capture mode); otherwise a native recorder creates a fresh output
 * directory and the "path" extra names the file to import (import mode). In import mode, onStart
 * extracts thumbnails on a worker thread and posts them through mHandler to bindVideoCutView,
 * whose seek bar keeps mLowFrame and mHighFrame updated. The title-right click hands those bounds
 * to startEncoding, whose background task imports, transcodes and then calls startShareAcitivty.
 */
package com.rallefen.yw.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.camera.FFMpegUtils;
import com.rallefen.framework.camera.MediaRecorderBase;
import com.rallefen.framework.camera.MediaRecorderNative;
import com.rallefen.framework.camera.VCamera;
import com.rallefen.framework.camera.log.Logger;
import com.rallefen.framework.camera.model.MediaObject;
import com.rallefen.framework.camera.model.MediaThemeObject;
import com.rallefen.framework.camera.util.DeviceUtils;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.ui.activity.AnalysisMediaActivity;
import com.rallefen.yw.ui.activity.dish.SharedDishActivity;
import com.rallefen.yw.ui.adapter.VideoPreviewAdapter;
import com.rallefen.yw.ui.widget.HorizontalListViewSimple;
import com.rallefen.yw.ui.widget.SeekBarPressure;
import com.rallefen.yw.ui.widget.VideoView;
import com.rallefen.yw.util.MusicUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/*******************
 * @ClassName: MediaPreviewActivity
 * @Description: 视频预览/编辑界面
 *
 *******************/
public class MediaPreviewActivity extends  AnalysisMediaActivity
													implements View.OnClickListener, MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener, VideoView.OnPlayStateListener, MediaPlayer.OnPreparedListener {
	private final static String TAG = "MediaPreviewActivity";

	private VideoView mVideoView;
	/**
	 * Source used for playback, thumbnail extraction and import; it stays null when a restored
	 * media object cannot be read.
	 */
	private String mVideoPath = null;
	/**
	 * Screen width in pixels, used as the side of the square preview and as the size passed to the
	 * import and transcoding calls.
	 */
	private int mWindowWidth;
	private int mVideoWidth;
	private int mVideoHeight;
	private PopupWindow mPopupWindow;
	private MediaRecorderNative mMediaRecorder;
	private MediaObject mMediaObject;
	private MediaObject.MediaPart mMediaPart;

	/**
	 * Set in onPause only when the video was playing; onResume checks it to restart playback.
	 */
	private boolean mNeedResume;
	/**
	 * Range bounds in milliseconds. bindVideoCutView starts them at 0 and the full duration,
	 * seek-bar drags update them, and startEncoding caps the span at 10000 ms.
	 */
	private int mHighFrame;
	private int mLowFrame;
	private FrameLayout flMediaCut;
	private View mRecordPlay;
	private TextView mbtnRight;

	private ScrollView mScrollView;
	/**
	 * VIDEO_CATCH when an existing object is restored, VIDEO_IMPORT when a file is converted. It
	 * decides whether thumbnails load, what the title-right click does and whether encoding runs
	 * the import step.
	 */
	private int mCurrentModel = VIDEO_CATCH;
	private static final int VIDEO_CATCH = 0x01;
	private static final int VIDEO_IMPORT = 0x02;
	private static final int VIDEO_IMPORT_HANDLER = 101;
	/**
	 * Set by bindVideoCutView so later onStart calls, which run each time the activity returns to
	 * the foreground, do not extract the thumbnails again.
	 */
	private boolean mHasInit = false;

	private ImageView mIvAddMusic;
	private MediaPlayer mAudioPlayer;
	/**
	 * Id of the chosen track, sent to the music picker as the "musicId" extra and replaced by the
	 * picker's result.
	 */
	private String mMusicId = "";
	/**
	 * Used both as the request code for the music picker and as the result code onActivityResult
	 * expects back from it.
	 */
	public static final int VIDEO_APPEND_MUSIC = 998; // 返回添加音乐
	public static final int VIDEO_UPLOADED = 999;

	@Override
	protected String statisticsName() {
		return getString(R.string.select_video_activty);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_preview);
		// Full screen, and the screen stays on while the preview plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mWindowWidth = DeviceUtils.getScreenWidth(MediaPreviewActivity.this);
		initMediaRecorder();
		// initMediaRecorder has already called finish() in this case, but finish() does not stop
		// this method, so the return keeps bindViews from running without a media object.
		if (mMediaObject == null) {
			return;
		}
		bindViews();
	}

	/**
	 * 初始化媒体对象
	 */
	private void initMediaRecorder() {
		// 传入已有媒体对象时直接恢复
		String outputPath = this.getIntent().getStringExtra("obj");
		// Restores the media object saved earlier and plays its temporary output; the title-right
		// button is shown at once because there is no range to wait for.
		if (outputPath != null) {
			mMediaObject = restoneMediaObject(outputPath);
			// If restoring fails, the path stays null and the check at the end of this method
			// finishes the activity.
			mVideoPath = mMediaObject != null ? mMediaObject.getOutputTempVideoPath() : null;
			mCurrentModel = VIDEO_CATCH;
			findViewById(R.id.title_right).setVisibility(View.VISIBLE);
		} else {
			// convert the video file
			mMediaRecorder = new MediaRecorderNative();
			// Recorder errors and encode events come back to the callbacks at the end of this
			// class.
			mMediaRecorder.setOnErrorListener(MediaPreviewActivity.this);
			mMediaRecorder.setOnEncodeListener(MediaPreviewActivity.this);
			// 根据不同网络情况设置码率
			mMediaRecorder.setVideoBitRate(NetUtil.isWifiAvailable() ? 1536 : 1024);
			// 初始化MediaObject
			String key = String.valueOf(System.currentTimeMillis());
			mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
			mVideoPath = this.getIntent().getStringExtra("path");
			Log.w(TAG, "MediaPreviewActivity mVideoPath" + mVideoPath);
			mCurrentModel = VIDEO_IMPORT;
		}

		if (mMediaObject == null) {
			Toast.makeText(MediaPreviewActivity.this, R.string.record_read_object_faild, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 绑定控件和事件
	 */
	private void bindViews() {
		mRecordPlay = findViewById(R.id.record_play);

		mVideoView = (VideoView) findViewById(R.id.record_preview);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);

		mbtnRight = (TextView) findViewById(R.id.title_right);
		mbtnRight.setOnClickListener(this);

		mIvAddMusic = (ImageView) findViewById(R.id.iv_add_back_music);
		mIvAddMusic.setOnClickListener(this);

		findViewById(R.id.title_left).setOnClickListener(this);

		// The placeholder, the record layout and the scroll view all get a height equal to the
		// screen width, which makes the visible viewport square.
		findViewById(R.id.record_layout_placeholder).getLayoutParams().height = mWindowWidth;
		findViewById(R.id.record_layout).getLayoutParams().height = mWindowWidth;

		mScrollView = (ScrollView) findViewById(R.id.sv_video);
		mScrollView.getLayoutParams().height = mWindowWidth;
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.getLayoutParams().height = mWindowWidth;
		mVideoView.setOnViewPreparedListener(new VideoView.OnViewPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mVideoWidth = mVideoView.getVideoWidth();
				mVideoHeight = mVideoView.getVideoHeight();

				ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
				layoutParams.width = mWindowWidth;
				// Keeps the aspect ratio at full screen width. For a 720x1280 video on a 1080 px
				// screen, newHeight is 1280 * 1080 / 720 = 1920 and scrollY is (1920 - 720) / 2 =
				// 600.
				int newHeight = mVideoHeight * mWindowWidth / mVideoWidth;
				layoutParams.height = newHeight;
				mVideoView.setLayoutParams(layoutParams);

				final int scrollY = (newHeight - mVideoWidth) / 2;
				// Posted so the scroll runs after the layout pass that applies the new height;
				// ScrollView clamps scrollTo to its child's size, so an earlier scroll would use
				// the old height. startEncoding reads this offset back as the crop position.
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.scrollTo(0, scrollY);
					}
				});
			}
		});

		// Import mode keeps the hint, divider and cut strip; capture mode hides all three.
		if(mCurrentModel == MediaPreviewActivity.VIDEO_IMPORT) {
		}else if (mCurrentModel == MediaPreviewActivity.VIDEO_CATCH) {
			TextView tvHint = (TextView)findViewById(R.id.tv_hint);
			tvHint.setVisibility(View.GONE);
			View vLine = findViewById(R.id.v_line);
			vLine.setVisibility(View.GONE);
			flMediaCut = (FrameLayout) findViewById(R.id.fl_media_cut);
			flMediaCut.setVisibility(View.GONE);
		}
	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and bindVideoCutView can touch views; msg.obj carries the list built by getVideoBitmaps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case VIDEO_IMPORT_HANDLER:
					@SuppressWarnings("unchecked")
					List<Bitmap> bmpList = (List<Bitmap>) msg.obj;
					bindVideoCutView(bmpList);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs on the worker thread started in onStart. The duration metadata is in milliseconds and
	 * integer division makes it whole seconds, so a 4500 ms clip gives frames at 1, 2, 3 and 4 s.
	 */
	private final List<Bitmap> getVideoBitmaps() {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(mVideoPath);
		String s = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		int intS = Integer.valueOf(s);
		int intPs = intS / 1000;// 单位是秒

		List<Bitmap> list = new ArrayList<Bitmap>();
		Bitmap bitmap = null;
		Bitmap newBitmap = null;
		for (int i = 1; i <= intPs; i++) {// 每秒显示一帧
			// getFrameAtTime takes microseconds, hence i * 1000 * 1000; each result is the sync
			// frame closest to that time.
			bitmap = media.getFrameAtTime(i * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			// Each frame is scaled to 50x50; a null frame adds a null entry, because CutPicture
			// returns null for it.
			newBitmap = CutPicture(bitmap, 50, 50);
			list.add(newBitmap);
			if (bitmap != null) {
				bitmap.recycle(); // 回收原始帧
			}
		}
		return list;
	}

	/**
	 * Runs on the main thread via mHandler and reads the duration again to size the range
	 * controls.
	 */
	private void bindVideoCutView(List<Bitmap> bmpList) {
		mHasInit = true;
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(mVideoPath);
		String s = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		int intS = Integer.valueOf(s);
		int intPs = intS / 1000;// 单位是秒

		// The title-right button, which starts encoding, only shows for clips of at least 3 whole
		// seconds.
		if (intPs >= 3) {
			mbtnRight.setVisibility(View.VISIBLE);
		}else {
			mbtnRight.setVisibility(View.INVISIBLE);
		}
		final HorizontalListViewSimple hListView = (HorizontalListViewSimple) findViewById(R.id.lv_picture);
		final VideoPreviewAdapter adapter = new VideoPreviewAdapter(
				getApplicationContext(), bmpList, mWindowWidth);
		hListView.setAdapter(adapter);

		final SeekBarPressure barPressure = (SeekBarPressure) findViewById(R.id.seek);
		Log.d(TAG, "bindVideoCutView barPressure.highProgress=" + barPressure.getProgressHigh());

		// Ten progress units per second, capped at 110: an 8 s clip gives 80 and a 20 s clip gives
		// 110.
		final int highProgress = intPs * 10 > 110 ? 110 : intPs * 10;
		barPressure.setLowProgress(0);
		barPressure.setHighProgress(highProgress);
		mLowFrame = 0;
		// Until the bar is dragged, the range covers the whole clip; startEncoding later trims it
		// to 10 s.
		mHighFrame = intS;
		Log.d(TAG, "bindVideoCutView highProgress=" + highProgress);
		barPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
				int barPressureWidth = barPressure.getWidth();
				int currentX = hListView.getCurrentX();
				int maxWidth = hListView.getWidth();

				int imgW = adapter.getImageItemWidth(); // 图片宽度
				int itemCount = adapter.getItemCountPerPage(); // 每页ITEM个数
				// Milliseconds per pixel of the thumbnail strip, where each page item stands for
				// one second. For example, 10 items across 1080 px gives 10000 / 1080 = 9.26 ms.
				double msPx = (itemCount * 1000.0) / maxWidth; // 多少毫秒一个像素

				// The progress fraction of the bar maps onto the strip width, offset by how far
				// the strip has scrolled. For example, if getMax() returned 100, progress 50,
				// width 1080 and currentX 540 give x = 1080, and at 9.26 ms per pixel mLowFrame =
				// 10000.
				int itemLowX = (int) (currentX + maxWidth * progressLow / barPressure.getMax());
				int itemHighX = (int) (currentX + maxWidth * progressHigh / barPressure.getMax());

				// 毫秒
				mLowFrame = (int) (itemLowX * msPx);
				mHighFrame = (int) (itemHighX * msPx);
			}
		});

		// On release the preview pauses, seeks to the low bound and plays from there. The scale is
		// recomputed here because the strip may have scrolled since the last drag.
		barPressure.setOnSeekBarUpListener(new SeekBarPressure.OnSeekBarUpListener() {
			@Override
			public void onProgressUp(SeekBarPressure seekBar,
									 double progressLow, double progressHigh) {
				if (mVideoView != null) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}

					int currentX = hListView.getCurrentX();
					int maxWidth = hListView.getWidth();
					int itemCount = adapter.getItemCountPerPage();
					double msPx = (itemCount * 1000.0) / maxWidth;
					int seekX = (int) (currentX + maxWidth * progressLow / barPressure.getMax());
					mVideoView.seekTo((int) (seekX * msPx));
					mVideoView.start();
				}
			}
		});
	}

	/**
	 * 按指定宽高缩放图片
	 * @param bitmap 图片
	 * @param w 宽度
	 * @param h 高度
	 * @return 缩放后的图片，bitmap为null时返回null
	 */
	public Bitmap CutPicture(Bitmap bitmap, int w, int h) {
		Bitmap scaled = null;
		if (bitmap != null) {
			float scaleWidth = ((float) w / bitmap.getWidth());
			float scaleHeight = ((float) h / bitmap.getHeight());
			Matrix m = new Matrix();
			m.postScale(scaleWidth, scaleHeight);
			scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}
		return scaled;
	}

	/**
	 * 压缩图片
	 */
	public static Bitmap compressImage(Bitmap image) {
		if(image!=null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 1, baos);
			int options = 1;
			while (baos.toByteArray().length / 1024 > 0.1 && options > 0) {
				options--;
				baos.reset();
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			return BitmapFactory.decodeStream(isBm, null, null);
		}else{
			return null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only import mode needs thumbnails, and only until they are bound. Frame extraction stays
		// off the main thread, and the result goes back through mHandler.
		if (!mHasInit && mCurrentModel == VIDEO_IMPORT) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = mHandler.obtainMessage();
					message.what = VIDEO_IMPORT_HANDLER;
					message.obj = getVideoBitmaps();
					mHandler.sendMessage(message);
				}
			}).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mVideoView != null && mNeedResume) {
			mVideoView.start();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a video that was playing gets marked to resume; the music player is paused on its
		// own.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
			mNeedResume = true;
		}
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			mAudioPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each resource is released and the field nulled, so the other callbacks that null-check
		// them skip the released objects.
		if (mVideoView != null) {
			mVideoView.release();
			mVideoView = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first-open flag defaults to true. On the first focus gain it shows a hint popup
		// above the add-music button, stores false so the hint appears once, and dismisses the
		// popup after 3000 ms.
		boolean isFirst = SharedPreferenceUtil.getBooleanValueByKey(this,
				"SHAREDPEREFRENCE_FILE_NAME_SYSTEM",
				"KEY_MEDIA_IS_FIRST_OPEN", true);
		if (isFirst) {
			if (hasFocus) {
				LinearLayout ll = new LinearLayout(this);
				LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setPadding(20, 10, 20, 10);
				ll.setLayoutParams(lllp);
				ll.setBackgroundColor(Color.WHITE);
				ll.setBackgroundResource(R.drawable.media_music_add_hint);
				TextView tvShowHelpTips = new TextView(this);
				tvShowHelpTips.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tvShowHelpTips.setText("可以加背景音乐哦");
				tvShowHelpTips.setTextColor(Color.BLACK);
				ll.addView(tvShowHelpTips);
				mPopupWindow = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setOutsideTouchable(true);
				int[] location = new int[2];
				mIvAddMusic.getLocationOnScreen(location);
				mPopupWindow.showAtLocation(mIvAddMusic, Gravity.TOP, 5, location[1] - mIvAddMusic.getHeight() - 40);
				SharedPreferenceUtil.saveValue(this, "SHAREDPEREFRENCE_FILE_NAME_SYSTEM",
						"KEY_MEDIA_IS_FIRST_OPEN", false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPopupWindow.dismiss();
					}
				}, 3000);
			}
		}
	}

	/**
	 * 跳转结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code, so the music picker must return
		// VIDEO_APPEND_MUSIC and downstream screens VIDEO_UPLOADED.
		switch (resultCode) {
			case VIDEO_APPEND_MUSIC:
				// The previous player is stopped and released only while it is playing, then
				// replaced below.
				if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
					mAudioPlayer.stop();
					mAudioPlayer.release();
				}
				String musicPath = data.getStringExtra("musicPath");
				mMusicId = data.getStringExtra("musicId");
				// A chosen track loops from the start, and its cache path is stored as the theme,
				// so the title-right click encodes even in capture mode. An empty path clears the
				// theme.
				if (!StringUtil.isNullOrEmpty(musicPath)) {
					mAudioPlayer = MusicUtil.createMediaplayerFromAssets(this, musicPath);
					mAudioPlayer.seekTo(0);
					mAudioPlayer.setLooping(true);
					mAudioPlayer.start();
					MediaThemeObject themeObject = new MediaThemeObject();
					themeObject.mMusicThemeName = new StringBuilder().append(VCamera.getVideoCachePath()).append(musicPath).toString();
					mMediaObject.mThemeObject = themeObject;
				}else {
					mMediaObject.mThemeObject = null;
				}
				break;
			// A downstream screen reported an upload: playback and recorder resources are freed
			// and the result is passed on to this activity's caller.
			case VIDEO_UPLOADED:
				if (mVideoView != null) {
					mVideoView.release();
					mVideoView = null;
				}
				if (mMediaRecorder != null) {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
				setResult(VIDEO_UPLOADED);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back also reports VIDEO_UPLOADED to the caller.
		setResult(VIDEO_UPLOADED);
		super.onBackPressed();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Skips starting playback when preparation finishes after the activity began closing.
		if (isFinishing())
			return;
		mVideoView.start();
		mVideoView.setLooping(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				// Import mode or a chosen track needs encoding first; capture mode without music
				// shares the existing output directly.
				if (mCurrentModel == VIDEO_IMPORT || mMediaObject.mThemeObject!=null) {
					startEncoding();
				} else if (mCurrentModel == VIDEO_CATCH) {
					startShareAcitivty();
				}
				break;
			case R.id.record_preview:
				// A tap toggles video and background music together so they stay in step.
				if (mVideoView != null) {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
							mAudioPlayer.pause();
						}
					} else {
						mVideoView.start();
						if (mAudioPlayer != null &&!mAudioPlayer.isPlaying()) {
							mAudioPlayer.start();
						}
					}
				}
				break;
			case R.id.iv_add_back_music:
				// Reuses the launching intent with its extras, retargets it to the music picker
				// and adds the current music id.
				Intent intent = getIntent();
				if (intent == null) {
					intent = new Intent(this, AppendMusicActivity.class);
				} else {
					intent.setClass(this, AppendMusicActivity.class);
				}
				intent.putExtra("musicId", mMusicId);
				startActivityForResult(intent, VIDEO_APPEND_MUSIC);
				break;
			default:
				break;
		}
	}

	// 启动转码
	private void startEncoding() {
		// Guards against starting after the activity is closing or without a media object.
		if (isFinishing())
			return;
		if (mMediaObject == null)
			return;
		final AsyncTask<Void, Void, Boolean> encodingTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				MediaPreviewActivity.this.showProgress("",
						getString(R.string.record_camera_progress_message));
			}

			@Override
			protected Boolean doInBackground(Void... v) {
				if (mCurrentModel == VIDEO_IMPORT) {
					// 计算剩余可录制的视频长度
					int restTime = mMediaObject.getMaxDuration()
							- mMediaObject.getDuration();
					mMediaPart = mMediaObject.buildMediaPart(mVideoPath,
							restTime, 1);
					mMediaPart.startTime = mLowFrame;
					// Caps the span at 10000 ms: a range of 3000 to 17000 becomes 3000 to 13000.
					if (mHighFrame - mLowFrame > 10000){
						mHighFrame = mLowFrame + 10000;
					}
					mMediaPart.endTime = mHighFrame;

					// The preview's scroll offset tells the import where to crop the square; both
					// sides use mWindowWidth.
					int y = mScrollView.getScrollY();

					FFMpegUtils.importVideo(mMediaPart, mWindowWidth, mWindowWidth, mWindowWidth, 0, y, true);
				}
				// 转码视频
				return FFMpegUtils.videoTranscoding(mMediaObject,
						mMediaObject.getOutputTempVideoPathWithMusic(),
						mWindowWidth,
						true, mCurrentModel == VIDEO_IMPORT ? true : false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				MediaPreviewActivity.this.hideProgress();
				if (result) {
					startShareAcitivty();
				} else {
					// 转码失败
					Toast.makeText(MediaPreviewActivity.this,
							R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
				}
			}
		};
		encodingTask.execute();
	}

	/**
	 * Reuses the launching intent, retargeted to the sharing screen, with type 2 and the
	 * with-music output path as its data URI.
	 */
	private void startShareAcitivty() {
		Intent intent = this.getIntent();
		if (intent == null) {
			intent = new Intent(this, SharedDishActivity.class);
		} else {
			intent.setClass(this, SharedDishActivity.class);
		}

		intent.putExtra("Data_Type", 2);
		intent.setData(Uri.parse(mMediaObject.getOutputTempVideoPathWithMusic()));
		startActivity(intent);
	}

	@Override
	public void onStateChanged(boolean isPlaying) {
		if (isPlaying)
			mRecordPlay.setVisibility(View.GONE);
		else
			mRecordPlay.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		if (DeviceUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
	}

	@Override
	public void onVideoError(int what, int extra) {
		EvtLog.e(TAG, "[MediaRecorderActvity]onVideoError: what" + what + " extra:" + extra);
	}

	@Override
	public void onAudioError(int what, String message) {
		EvtLog.e(TAG, "[MediaRecorderActvity]onAudioError: what" + what + " message:" + message);
		// Posted through runOnUiThread so the toast is shown on the main thread whichever thread
		// reports the error.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MediaPreviewActivity.this, R.string.record_camera_open_audio_faild, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onEncodeStart() {
		showProgress("", getString(R.string.record_camera_progress_message));
	}

	@Override
	public void onEncodeProgress(int progress) {
		Logger.e("[MediaRecorderActivity]onEncodeProgress..." + progress);
	}

	@Override
	public void onEncodeComplete() {
		hideProgress();
		startShareAcitivty();
	}

	@Override
	public void onEncodeError() {
		hideProgress();
		Toast.makeText(this, R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
	}

}
