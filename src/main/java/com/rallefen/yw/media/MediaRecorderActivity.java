/*
 * Runs a camera screen with two modes: photos cropped to a square, and video that records while
 * the start button is held. onCreate stores the screen size and binds views, and onResume posts
 * HANDLE_INIT. That message makes setCurrentLayout create the native recorder on first use, or
 * re-prepare it later, and then lay the screen out for mCurrentMediaModel. In video mode, touches
 * start and stop parts of one MediaObject, the handler redraws progress and stops at
 * RECORD_TIME_MAX, and the encode callbacks save the object and open MediaPreviewActivity. Photos
 * are rotated, scaled to 640 wide, cropped, saved as WebP and sent to GalleryActivity; gallery
 * imports go through CropUtils or, for video, through a path lookup. onPause stops any recording
 * and releases the recorder once, guarded by mReleased.
 */
package com.rallefen.yw.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.camera.MediaRecorderBase;
import com.rallefen.framework.camera.MediaRecorderNative;
import com.rallefen.framework.camera.VCamera;
import com.rallefen.framework.camera.log.Logger;
import com.rallefen.framework.camera.model.MediaObject;
import com.rallefen.framework.camera.ui.record.views.ProgressView;
import com.rallefen.framework.camera.util.DeviceUtils;
import com.rallefen.framework.camera.util.FileUtils;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.ui.activity.AnalysisMediaActivity;
import com.rallefen.yw.ui.activity.dish.GalleryActivity;
import com.rallefen.yw.util.NetworkUtils;
import com.rallefen.yw.util.copper.CropConfig;
import com.rallefen.yw.util.copper.CropInterface;
import com.rallefen.yw.util.copper.CropUtils;
import com.umeng.analytics.MobclickAgent;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @ClassName: MediaRecorderActivity
 * @Description: 录制拍摄
 */
public class MediaRecorderActivity extends AnalysisMediaActivity implements
		MediaRecorderBase.OnErrorListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		MediaRecorderBase.OnPreparedListener, CropInterface,MediaRecorderBase.OnEncodeListener {
	
	private static final String TAG = "MediaRecorderActivity";

	/** 录制最小时间 3秒 */
	public static final int RECORD_TIME_MIN = 3000;

	/** 录制最大时间 10秒 */
	public static final int RECORD_TIME_MAX = 10000;

	/**
	 * Request code for the video chooser started by leftClickEvent; onActivityResult checks for it
	 * before passing everything else to CropUtils.
	 */
	public static final int REQUEST_IMPORT_VIDEO = 313;

	public static final int REQUEST_CODE_IMPORT_VIDEO = 998;

	public static final int REQUEST_CODE_IMPORT_IMAGE = 999;

	public static final int REQUEST_CODE_IMPORT_VIDEO_EDIT = 997;

	/** 拍照 */
	public static final int MEDIA_PICTURE = 1;

	/** 录像 */
	public static final int MEDIA_VIDEO = 2;

	/**
	 * Holds MEDIA_PICTURE or MEDIA_VIDEO and starts in picture mode; only the two tab clicks
	 * change it, and layout, animation, button handlers and onPrepared all branch on it.
	 */
	private int mCurrentMediaModel = MEDIA_PICTURE;

	/** 定时显示控件 */
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;

	/** 录制结束 */
	private static final int HANDLE_STOP_RECORD = 1;

	/** 显示或隐藏提示界面 */
	private static final int HANDLE_SHOW_TIPS = 2;

	/** 初始化 */
	private static final int HANDLE_INIT = 3;

	/** 屏幕宽 */
	public static int mWindowWidth;

	/** 屏幕高 */
	public static int mWindowHeight;

	/** 录制部分的容器 */
	private RelativeLayout mVedioLayout;

	/** 外层控制容器 */
	private RelativeLayout mVedioArea;

	/** 拍照和录像按键的容器 */
	private LinearLayout mflSwitchModel;

	/** 拍照和录像 */
	private TextView mtvTakePicture, mtvTakeVedio;

	/** 分格线checkBox */
	private CheckBox mbtnCell;

	/** 闪光灯checkBox */
	private CheckBox mbtnFlash;

	/** 前后摄像头checkBox */
	private CheckBox mbtnSwitchModel;

	/** 底部控制按键容器 */
	private LinearLayout mLlControlPanel;

	/** 控制左右按键 */
	private ImageButton mbtnLeft, mbtnRight;

	/** 开始拍照或者视频 录制按键 */
	private ImageView mIvStart;

	/** 拍摄进度显示控件 */
	private ProgressView mProgressView;

	/** 截景时可以的预览区域 */
	private CameraPreviewView mSurfaceViewCover;

	/** 下一步按键 */
	private TextView mTitleNext;

	/** 录制视频时，为了用户容易知道两个操作，的一个提示 */
	private TextView mTvHint;

	/** 是否开始了拍摄 */
	private boolean mIsTakingPicture;

	/**
	 * Topic values come from the launching intent's extras and the activity id from
	 * "_activity_id"; all three are passed unchanged to the next screens and stay null when the
	 * extras are absent.
	 */
	private String mTopicName, mTopicId, mActivityId;

	/**
	 * Grid overlay setting, loaded from preferences in bindViews, updated and saved by
	 * cellClickEvent, and reapplied whenever picture mode is laid out.
	 */
	private boolean mShowCell;

	/**
	 * Loaded from preferences only to set the flash checkbox's starting state; later flash changes
	 * read the checkbox itself.
	 */
	private boolean mOpenFlash;

	/** 录制类 */
	private MediaRecorderNative mMediaRecorder;

	/**
	 * Created by setOutputDirectory in initMediaRecorder and null before that, hence the null
	 * checks; it holds the recorded parts and their total duration in milliseconds, which the time
	 * limits compare against.
	 */
	private MediaObject mMediaObject;

	/** 是否按下状态 */
	private volatile boolean mPressedStatus;

	/** 是否已经释放 */
	private volatile boolean mReleased;

	/** 是否已经开始编码后台线程 */
	private volatile boolean mStartEncoding;

	/**
	 * True until the first switchMediaModel call, which places the mode switcher directly instead
	 * of animating it.
	 */
	private boolean mIsInit = true;;

	/**
	 * Camera chosen by the switch checkbox, reapplied whenever picture mode is laid out; video
	 * mode always uses the back camera instead.
	 */
	private int mCameraId = 0;

	/**
	 * Handed to CropUtils through getCropConfig for the photo pick and crop flow.
	 */
	private CropConfig mCropParams = new CropConfig();

	/**
	 * 处理界面刷新及录制控制消息
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 设置当前布局
				case HANDLE_INIT:
					// Runs after each onResume: it creates the recorder the first time and
					// re-prepares it afterwards, then applies the current mode's layout.
					setCurrentLayout();
					break;
				case HANDLE_INVALIDATE_PROGRESS:
					// Progress loop: while the button is held it reposts itself every 30 ms.
					// Clearing mPressedStatus in stopRecord ends it after one more pass, and each
					// pass lets checkStatus show or hide Next.
					if (mMediaObject != null && !isFinishing()) {
						if (mProgressView != null) {

							mProgressView.invalidate();
						}

						if (mPressedStatus) {
							sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
						}

						checkStatus();
					}
					break;

				// Posted by startRecord with a delay equal to the time left. When it fires, the
				// part is stopped and encoding starts at once, without waiting for the finger to
				// lift.
				case HANDLE_STOP_RECORD:
					stopRecord();
					startEncoding();
					break;

				case HANDLE_SHOW_TIPS:// 视频录制结束时 显示或隐藏按钮的控制事件
					if (mMediaRecorder == null || isFinishing()) {
						return;
					}

					// Polls while recording: every 200 ms below RECORD_TIME_MAX, every 500 ms once
					// the limit is reached, and stops when the button is released.
					int duration = checkStatus();

					if (mPressedStatus) {
						if (duration < RECORD_TIME_MAX) {

							sendEmptyMessageDelayed(HANDLE_SHOW_TIPS, 200);
						} else {

							sendEmptyMessageDelayed(HANDLE_SHOW_TIPS, 500);
						}
					}
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取传入参数
		initVariable();
		// Fullscreen hides the status bar, and keep-screen-on stops the display sleeping during a
		// long recording.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The screen size must be stored before bindViews, which sizes the preview square and the
		// control panel from mWindowWidth.
		mWindowWidth = DeviceUtils.getScreenWidth(this);
		mWindowHeight = DeviceUtils.getScreenHeight(this);
		setContentView(R.layout.activity_media_recorder);
		// 获取ID
		mActivityId = getIntent().getStringExtra("_activity_id");

		// 初始化View
		bindViews();
	}

	/**
	 * Extras are optional; if the bundle is null both topic fields stay null.
	 */
	private void initVariable() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			mTopicName = bundle.getString("topicName");
			mTopicId = bundle.getString("_topic_id");
		}
	}

	/** 初始化 */
	private void bindViews() {

		mVedioLayout = (RelativeLayout) findViewById(R.id.rl_media_video);// 录制部分容器
		mbtnCell = (CheckBox) findViewById(R.id.btn_cell);// 分格线checkBox
		mbtnSwitchModel = (CheckBox) findViewById(R.id.btn_camera_switch);// 相机切换checkBox
		mbtnFlash = (CheckBox) findViewById(R.id.btn_flash);// 闪光灯checkBox
		mbtnCell.setOnCheckedChangeListener(this);
		mbtnSwitchModel.setOnCheckedChangeListener(this);
		mbtnFlash.setOnCheckedChangeListener(this);

		mIvStart = (ImageView) findViewById(R.id.iv_start);// 拍照或者视频按键

		mbtnLeft = (ImageButton) findViewById(R.id.btn_left);// 左侧按键（相册）
		mbtnRight = (ImageButton) findViewById(R.id.btn_right);// 右侧按键
																// （视频删除，放到分格线位置）

		mLlControlPanel = (LinearLayout) findViewById(R.id.ll_control_panel);// 最下层控制部分

		mflSwitchModel = (LinearLayout) findViewById(R.id.fl_switch_model);// 拍照录像切换控件
		mVedioArea = (RelativeLayout) findViewById(R.id.rl_media_container);// 视频录制显示容器

		mSurfaceViewCover = (CameraPreviewView) findViewById(R.id.record_preview);// 预览控件
		mProgressView = (ProgressView) findViewById(R.id.record_progress);// 视频录制
																			// 下方的
																			// 进度显示控件
		mTitleNext = (TextView) findViewById(R.id.title_right);// 下一步按键
		mTvHint = (TextView) findViewById(R.id.tv_hint);// 提示
		mtvTakePicture = (TextView) findViewById(R.id.tv_take_picture);// 拍照按键
		mtvTakeVedio = (TextView) findViewById(R.id.tv_take_video);// 录制按键

		// 计算布局的位置
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mLlControlPanel.getLayoutParams();
		// The control panel starts one screen width from the top, directly under the square area
		// sized below. On a 1080 px wide screen the area is 1080 px tall and the panel starts at y
		// = 1080.
		marginLayoutParams.setMargins(0, mWindowWidth, 0, 0);

		ViewGroup.LayoutParams layoutParams = mVedioArea.getLayoutParams();
		layoutParams.height = mWindowWidth;
		mVedioArea.setLayoutParams(layoutParams);

		findViewById(R.id.title_left).setOnClickListener(this);
		mTitleNext.setOnClickListener(this);
		mbtnRight.setOnClickListener(this);
		mtvTakePicture.setOnClickListener(this);
		mtvTakeVedio.setOnClickListener(this);
		// 右侧按键事件
		mbtnRight.setOnClickListener(this);
		// 左侧按键事件
		mbtnLeft.setOnClickListener(this);

		// The progress bar's full length equals the 10 s recording limit.
		mProgressView.setMaxDuration(RECORD_TIME_MAX);// 设置拍摄时间

		// 读取保存的设置，设置界面元素初始状态
		mShowCell = SharedPreferenceUtil.getBooleanValueByKey(getContext(),
				"constantset", "KEY_MEDIA_SHOW_CELL");
		mOpenFlash = SharedPreferenceUtil.getBooleanValueByKey(getContext(),
				"constantset", "KEY_MEDIA_FLASH");
		// The change listeners are already attached, so setChecked fires cellClickEvent or
		// flashClickEvent only when the saved value differs from the unchecked default. The
		// recorder does not exist yet, so flashClickEvent does nothing at this point.
		mbtnCell.setChecked(mShowCell); // 恢复上次的状态（分隔线显示状态）
		mbtnFlash.setChecked(mOpenFlash); // 恢复上次的状态（闪光灯状态）
		// 设置并切换拍照录制界面
		switchMediaModel();

	}

	/**
	 * 切换拍照录制界面
	 */
	private void switchMediaModel() {

		// Fixed pixel sizes: a 30 px gap and two 90 px wide tabs in the mode switcher.
		final int width = 30;
		final int position1Width = 90;
		final int position2Width = 90;

		// 计算拍照录制按键的位置
		final int firstLeft = mWindowWidth / 2 - position1Width / 2;
		// Margin that centres the second tab. Example on a 1080 px screen: firstLeft = 540 - 45 =
		// 495, and secondLeft = 540 - 45 - 30 - 90 = 375, so the second tab starts at 375 + 90 +
		// 30 = 495.
		final int secondLeft = mWindowWidth / 2 - position2Width / 2 - width
				- position1Width;

		// 在界面刷新之前首先将其停止
		mflSwitchModel.clearAnimation();
		int left = 0;
		// The first call comes from bindViews; it sets the picture-mode margin directly and
		// returns, so no animation plays on startup.
		if (mIsInit) {
			mIsInit = false;
			// 如果是首次初始化
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mflSwitchModel
					.getLayoutParams();
			left = firstLeft;
			// 设置上下左右的边距
			lp.setMargins(left, 0, 0, 0);
			// 重新设置控件参数
			mflSwitchModel.setLayoutParams(lp);
			return;
		}

		TranslateAnimation anim_in = null;

		// 按照当前选中模式，设置左侧的距离，有一个动画效果需要
		switch (mCurrentMediaModel) {
			case MEDIA_PICTURE:
				// A TranslateAnimation moves only the drawing, not the layout; from the video
				// position it slides right by firstLeft - secondLeft (120 px in the example
				// above). The real margin is committed in onAnimationEnd.
				anim_in = new TranslateAnimation(0, firstLeft - secondLeft, 0, 0);
				break;
			case MEDIA_VIDEO:
				anim_in = new TranslateAnimation(0, secondLeft - firstLeft, 0, 0);
				break;
		}

		anim_in.setInterpolator(new AccelerateInterpolator());
		anim_in.setDuration(200);
		anim_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// Reads the mode at the end of the animation, then sets the final margin so the
				// switcher stays in place once the animation's transform is gone.
				final int left;
				// 按照当前选中模式，设置左侧的距离
				switch (mCurrentMediaModel)
				{
					case MEDIA_PICTURE:
						left = firstLeft;
						break;

					case MEDIA_VIDEO:
						left = secondLeft;
						break;

					default:
						left = 0;
						break;
				}

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mflSwitchModel
						.getLayoutParams();
				// 设置上下左右的边距
				lp.setMargins(left, 0, 0, 0);
				// 重新设置控件参数
				mflSwitchModel.setLayoutParams(lp);
			}
		});

		mflSwitchModel.setAnimation(anim_in);
		anim_in.startNow();
	}

	/**
	 * 设置当前布局
	 */
	private void setCurrentLayout() {
		// 首次创建录制管理器，之后按当前模式重新预处理
		if (mMediaRecorder == null)
		{
			// Initialisation ends with prepare(); later calls, after a resume or a mode change,
			// re-prepare the existing recorder with the current mode.
			initMediaRecorder();
		}
		else
		{
			mMediaRecorder.prepare(mCurrentMediaModel);
		}


		switch (mCurrentMediaModel) {
			case MEDIA_PICTURE: {// 选择拍照

				ViewGroup.LayoutParams params = mVedioLayout.getLayoutParams();

				mVedioLayout.setLayoutParams(params);

				// 复位布局参数
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVedioLayout
						.getLayoutParams();
				// Photo mode lets the recording container fill the whole screen with no offset.
				layoutParams.width = mWindowWidth;
				layoutParams.height = mWindowHeight;
				layoutParams.setMargins(0, 0, 0, 0);
				mVedioLayout.setLayoutParams(layoutParams);

				// 设置子类控件的状态
				mbtnCell.setVisibility(View.VISIBLE);
				mbtnSwitchModel.setVisibility(View.VISIBLE);
				mbtnFlash.setVisibility(View.VISIBLE);

				mProgressView.setVisibility(View.INVISIBLE);
				mTitleNext.setVisibility(View.INVISIBLE);
				mbtnRight.setVisibility(View.INVISIBLE);
				mIvStart.setImageResource(R.drawable.btn_media_picture_start);
				mbtnRight.setBackgroundResource(R.drawable.btn_media_video_switch);
				mTvHint.setText(getResources().getString(R.string.media_picture_hint));

				mtvTakePicture.setTextColor(getResources().getColor(R.color.red));
				mtvTakeVedio.setTextColor(getResources().getColor(R.color.white));

				// The start button works by click in photo mode and by touch in video mode; each
				// layout sets one listener and clears the other so both never fire.
				mIvStart.setOnClickListener(this);
				mIvStart.setOnTouchListener(null);
				mSurfaceViewCover.setCanTouch(true);
				mSurfaceViewCover.setShowCell(mShowCell);
				// Restores the camera last chosen with the switch checkbox, because video mode
				// forces the back camera.
				mMediaRecorder.switchCamera(mCameraId);

				// Flash follows the checkbox state rather than mOpenFlash, so changes made earlier
				// in this session are kept.
				String flashMode = mbtnFlash.isChecked() ? Camera.Parameters.FLASH_MODE_ON
						: Camera.Parameters.FLASH_MODE_OFF;

				mMediaRecorder.toggleFlashMode(flashMode);
			}
			break;

			case MEDIA_VIDEO: {// 选择录像
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVedioLayout
						.getLayoutParams();

				// 调整容器大小
				layoutParams.width = mWindowWidth;
				// Portrait 4:3 container: 1080 px wide gives 1080 * 640 / 480 = 1440 px high,
				// offset down by getTitleHeight().
				layoutParams.height = mWindowWidth * 640 / 480;
				layoutParams.setMargins(0, getTitleHeight(), 0, 0);
				mVedioLayout.setLayoutParams(layoutParams);

				// 隐藏按钮
				mbtnCell.setVisibility(View.INVISIBLE);
				mbtnSwitchModel.setVisibility(View.INVISIBLE);
				mbtnFlash.setVisibility(View.INVISIBLE);

				mVedioLayout.setVisibility(View.VISIBLE);
				mSurfaceViewCover.setVisibility(View.VISIBLE);
				mProgressView.setVisibility(View.VISIBLE);
				mbtnRight.setVisibility(View.VISIBLE);

				mIvStart.setImageResource(R.drawable.btn_media_video_start);
				mbtnRight.setBackgroundResource(R.drawable.btn_media_video_delete);
				mTvHint.setText(R.string.media_video_hint);

				mtvTakePicture.setTextColor(getResources().getColor(R.color.white));
				mtvTakeVedio.setTextColor(getResources().getColor(R.color.red));

				mIvStart.setOnClickListener(null);
				mIvStart.setOnTouchListener(mOnViewTouchListener);

				mProgressView.invalidate();
				mSurfaceViewCover.setCanTouch(false);
				mSurfaceViewCover.setShowCell(false);

				// Shows Next at once if the clips recorded before a mode switch already reach
				// RECORD_TIME_MIN.
				checkStatus();

				mMediaRecorder.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
				break;
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Ends any part still being recorded so it is closed before the recorder is released
		// below.
		if (mPressedStatus)
		{
			stopRecord();
		}
		// Clears pending messages so no handler callback runs against the released recorder after
		// the pause.
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
		mHandler.removeMessages(HANDLE_SHOW_TIPS);
		// mReleased lets the recorder be released only once per pause; onResume clears it again.
		if (mMediaRecorder != null && !mReleased)
		{
			mMediaRecorder.release();
			mReleased = true;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resets the native filter parser on each resume, before HANDLE_INIT re-prepares the
		// recorder.
		UtilityAdapter.freeFilterParser();
		UtilityAdapter.initFilterParser();
		// Drops any earlier pending init so only one runs; posting it makes setCurrentLayout run
		// after onResume returns.
		mHandler.removeMessages(HANDLE_INIT);
		mReleased = false;
		mHandler.sendEmptyMessage(HANDLE_INIT);

	}


	@Override
	public void onBackPressed()
	{
		// With more than 1 ms recorded, a non-cancelable dialog asks first. Its negative button,
		// labelled yes, deletes the clips and finishes; otherwise any empty media object is
		// deleted and back proceeds normally.
		if (mMediaObject != null && mMediaObject.getDuration() > 1)
		{
			new AlertDialog.Builder(this).setTitle(R.string.hint)
					.setMessage(R.string.record_camera_exit_dialog_message)
					.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mMediaObject.delete();
							finish();
						}
					}).setPositiveButton(R.string.dialog_no, null).setCancelable(false).show();

		}
		else
		{
			if (mMediaObject != null)
			{
				mMediaObject.delete();
			}

			super.onBackPressed();
		}
	}

	/** 初始化录像部分 */
	private void initMediaRecorder()
	{

		mMediaRecorder = new MediaRecorderNative();
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setOnEncodeListener(this);
		mMediaRecorder.setOnPreparedListener(this);

		// 录制质量
		mMediaRecorder
				.setVideoBitRate(NetworkUtils.isWifiAvailable(this) ? 2048 : 1024);

		// The cache directory is created when checkFile fails for it, before output is written
		// there.
		File f = new File(VCamera.getVideoCachePath());

		if (!FileUtils.checkFile(f))
		{
			f.mkdirs();
		}

		// Current time in milliseconds names both the media object key and its subdirectory in the
		// video cache; this runs once per recorder, so one object collects all parts.
		String key = String.valueOf(System.currentTimeMillis());

		mMediaObject = mMediaRecorder.setOutputDirectory(key,
				VCamera.getVideoCachePath() + key);

		mMediaRecorder.setSurfaceHolder(mSurfaceViewCover.getHolder());

		// Tap to focus: the overlay reports a rectangle, and it is sent as a single focus area
		// with weight 1000, the highest a Camera.Area weight may be.
		mSurfaceViewCover.setOnFocusListener(new CameraPreviewView.OnFocusListener()
		{
			@Override
			public void onFocus(View view, Rect rect)
			{
				ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(new Camera.Area(rect, 1000));
				mMediaRecorder.manualFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera)
					{

						// The overlay's focus mark is updated 1 s after the autofocus callback
						// arrives.
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								mSurfaceViewCover.setFocusSuccess();
							}
						}, 1000);
					}
				}, areas);
			}
		});

		mMediaRecorder.prepare();


	}

	/**
	 * 开始录制
	 */
	private void startRecord()
	{

		// Setting the flag before starting lets the touch-up handler know a part is in progress.
		mPressedStatus = true;

		// The delete button is disabled so a part cannot be removed while it is still recording.
		mbtnRight.setEnabled(false);
		if (mMediaRecorder != null)
		{

			MediaObject.MediaPart part = mMediaRecorder.startRecord();
			// If no part could be started, the method returns before the progress loop and the
			// auto-stop are scheduled.
			if (part == null)
			{
				return;
			}

			mProgressView.setData(mMediaObject);
		}

		mPressedStatus = true;

		if (mHandler != null)
		{
			mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
			mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);

			mHandler.removeMessages(HANDLE_STOP_RECORD);
			// Auto-stop after the time left: with 4000 ms already recorded, the HANDLE_STOP_RECORD
			// message fires after 10000 - 4000 = 6000 ms.
			mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, RECORD_TIME_MAX - mMediaObject.getDuration());
		}

	}

	private void stopRecord() {
		// Clearing the flag also ends the 30 ms progress loop on its next pass.
		mPressedStatus = false;

		if (mMediaRecorder != null) {
			mMediaRecorder.stopRecord();
		}

		// Cancels the pending auto-stop, since this part ended before the limit.
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		checkStatus();
		mbtnRight.setEnabled(true);
	}

	/**
	 * Undoes a pending delete: if the last part is marked for removal, the mark is cleared and
	 * true is returned, so that press does not start recording.
	 */
	private boolean cancelDelete() {
		if (mMediaObject != null) {
			MediaObject.MediaPart part = mMediaObject.getCurrentPart();
			if (part != null && part.remove) {
				part.remove = false;
				if (mProgressView != null) {
					mProgressView.invalidate();
				}
				return true;
			}
		}
		return false;
	}

	private void startEncoding() {
		// This activity is registered as the encode listener in initMediaRecorder, so the onEncode
		// callbacks below report progress and the result.
		mMediaRecorder.startEncoding();
	}

	/**
	 * Returns the recorded total in ms, or 0 when finishing or before the media object exists.
	 * Next is hidden below 3000 ms and shown from 3000 ms: 2999 hides it, 3000 shows it; the
	 * visibility checks avoid setting the same state again.
	 */
	private int checkStatus() {
		int duration = 0;

		if (!isFinishing() && mMediaObject != null) {
			duration = mMediaObject.getDuration();

			if (duration < RECORD_TIME_MIN) {

				if (mTitleNext.getVisibility() != View.INVISIBLE) {
					mTitleNext.setVisibility(View.INVISIBLE);
				}

			} else if (mTitleNext.getVisibility() != View.VISIBLE) {
				mTitleNext.setVisibility(View.VISIBLE);
				mTitleNext.setText(R.string.record_camera_next);
			}

		}

		return duration;
	}

	@Override
	public void onVideoError(int what, int extra) {
		// Video errors are only logged; the user sees nothing.
		EvtLog.e(TAG, "[MediaRecorderActvity]onVideoError: what" + what + " extra:"
				+ extra);

	}

	@Override
	public void onAudioError(final int what, String message)
	{
		EvtLog.e(TAG, "[MediaRecorderActvity]onAudioError: what" + what + " message:"
				+ message);

		// The toast is posted to the UI thread so it can be shown whatever thread reports the
		// audio error.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				Toast.makeText(MediaRecorderActivity.this, R.string.record_camera_open_audio_faild,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 长按视频录制控制事件 */
	private View.OnTouchListener mOnViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returns false until the recorder and media object exist, letting the event pass
			// through unhandled.
			if (mMediaRecorder == null || mMediaObject == null) {
				return false;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					// A press first clears any pending delete mark; only if there was none, and
					// the limit is not yet reached, does it start a new part.
					if (!cancelDelete()) {

						if (mMediaObject.getDuration() < RECORD_TIME_MAX) { // 时间判断
																			// 开始按下录制
							startRecord();
						}
					}
					break;

				case MotionEvent.ACTION_UP:// 抬起
					// Acts only if a part is recording; if the auto-stop already ran,
					// mPressedStatus is false and lifting the finger does nothing.
					if (mPressedStatus) {
						stopRecord();// 松开停止录制

						// If the limit was reached before the auto-stop message ran, clicking Next
						// starts encoding from here.
						if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
							mTitleNext.performClick();
						}
					}

					break;
			}

			// Consuming the down event makes sure the matching up event is delivered to this
			// listener.
			return true;
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left:// 左上角返回
				// Closes the screen without the clip deletion that onBackPressed performs.
				finish();
				break;
			case R.id.title_right:// 右侧的下一步按钮 也就是视频录制时的结束按钮
				// Next is only visible once checkStatus sees at least RECORD_TIME_MIN, and it
				// encodes the parts recorded so far.
				startEncoding();
				break;

			case R.id.tv_take_picture://按键拍照 组件
				if (mCurrentMediaModel != MEDIA_PICTURE) {
					mCurrentMediaModel = MEDIA_PICTURE;
					// The mode must change before setCurrentLayout and switchMediaModel, which
					// both read it, the latter to choose the slide direction.
					setCurrentLayout();

					// 设置并切换拍照录制界面
					switchMediaModel();
				}
				break;

			case R.id.tv_take_video://按键录制
				if (mCurrentMediaModel != MEDIA_VIDEO) {
					mCurrentMediaModel = MEDIA_VIDEO;
					// Logs an analytics event only when switching into video mode.
					MobclickAgent.onEvent(this, getString(R.string.media_recorder_record));
					setCurrentLayout();

					// 设置并切换拍照录制界面
					switchMediaModel();
				}
				break;

			case R.id.btn_left:
				leftClickEvent();
				break;

			case R.id.iv_start:
				startClickEvent();
				break;

			case R.id.btn_right:
				rightClickEvent();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton group, boolean checked) {

		switch (group.getId()) {
			case R.id.btn_cell:
				cellClickEvent(checked);
				break;


			case R.id.btn_camera_switch:
				swithCamera();
				break;

			case R.id.btn_flash:
				flashClickEvent(checked);
				break;
		}

	}

	/** 分格线开关（只在拍照界面有效） */
	private void cellClickEvent(boolean checked) {

		// Acts only in picture mode; in video mode toggling the grid is neither applied nor saved.
		if (mCurrentMediaModel == MEDIA_PICTURE) {
			mShowCell = checked;
			mSurfaceViewCover.setShowCell(checked);
			mSurfaceViewCover.invalidate();
			// 存入文件
			SharedPreferenceUtil.saveValue(getContext(), "constantset", "KEY_MEDIA_SHOW_CELL", checked);

		}

	}

	private void swithCamera() {
		if (mMediaRecorder != null) {
			// Toggles the camera, then stores the new id so picture mode can restore it.
			mMediaRecorder.switchCamera();
		}

		mCameraId = mMediaRecorder.getCameraId();

		// 判断摄像头，确定闪光灯的显示
		if (mMediaRecorder.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT || mCurrentMediaModel == MEDIA_VIDEO) {

			// The grid and flash are hidden for the front camera and in video mode, and any shown
			// grid is turned off.
			mbtnCell.setVisibility(View.GONE);
			mbtnFlash.setVisibility(View.GONE);

			if (mSurfaceViewCover.isShowCell()) {
				mSurfaceViewCover.setShowCell(false);
			}
		} else {
			mbtnCell.setVisibility(View.VISIBLE);
			mbtnFlash.setVisibility(View.VISIBLE);
		}
		// The camera switch itself is hidden in video mode, which always uses the back camera.
		if (mCurrentMediaModel == MEDIA_VIDEO) {
			mbtnSwitchModel.setVisibility(View.GONE);
		} else {
			mbtnSwitchModel.setVisibility(View.VISIBLE);
		}

	}

	/** 闪光灯开关调节 */
	private void flashClickEvent(boolean checked) {
		// Without a recorder nothing is applied or saved, which is the case when bindViews
		// restores the checkbox.
		if (mMediaRecorder != null) {
			String flashMode = mbtnFlash.isChecked() ? Camera.Parameters.FLASH_MODE_ON
					: Camera.Parameters.FLASH_MODE_OFF;

			mMediaRecorder.toggleFlashMode(flashMode);

			// 存入文件
			SharedPreferenceUtil.saveValue(getContext(), "constantset", "KEY_MEDIA_FLASH", checked);
		}

	}
	/** 左侧按键事件（打开相册） */
	private void leftClickEvent() {

		Intent intent_gallery = null;
		switch (mCurrentMediaModel) {
			case MEDIA_PICTURE:
				// Picture mode uses CropUtils' pick intent; request code 312 comes back through
				// onActivityResult to CropUtils.handleResult.
				intent_gallery = CropUtils.buildActionPickIntent();
				intent_gallery.putExtra("_activity_id", mActivityId);
				startActivityForResult(intent_gallery, 312);// 跳出图片选择框
				break;

			case MEDIA_VIDEO:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra("_activity_id", mActivityId);
				// Video mode opens a chooser for openable video content; its result is resolved to
				// a file path in onActivityResult.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("video/*");
				// 相册打开
				startActivityForResult(
						Intent.createChooser(intent,
								getString(R.string.record_camera_import_video_choose)),
						REQUEST_IMPORT_VIDEO);
				break;
		}

	}

	/** 底部开始事件（开始拍照或开始录制） */
	private void startClickEvent() {
		// Blocks repeat shots until the picture callback's finally block clears the flag.
		if (mIsTakingPicture) {
			return;
		}
		mIsTakingPicture = true;
		MobclickAgent.onEvent(this, getString(R.string.media_recorder_take_photo));
		switch (mCurrentMediaModel) {
			case MEDIA_PICTURE:

				// The JPEG arrives in mPictureCallback, which processes it and resets
				// mIsTakingPicture.
				mMediaRecorder.takePicture(mPictureCallback);
				break;

			default:// 按键拍摄
				break;
		}
	}

	/** 右侧按键（视频录制界面显示时是删除按键） */
	private void rightClickEvent() {
		switch (mCurrentMediaModel) {
			// Two-step delete: the first press marks the last part (remove = true), the second
			// press removes it and logs an analytics event; a record-button press in between
			// cancels the mark through cancelDelete.
			case MEDIA_VIDEO: {// 视频录制时作为删除按键使用
				if (mMediaObject != null) {

					MediaObject.MediaPart part = mMediaObject.getCurrentPart();
					if (part != null) {
						if (part.remove) {
							part.remove = false;
							MobclickAgent.onEvent(this, getString(R.string.media_recorder_delete));
							mMediaObject.removePart(part, true);
						} else {
							part.remove = true;
						}
					}

					if (mProgressView != null) {
						mProgressView.invalidate();
					}

					// Re-checks the total so Next is hidden if the removal drops it below
					// RECORD_TIME_MIN.
					checkStatus();
				}
				break;
			}
		}
	}


	private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] bytes, Camera camera)
		{

			// Title bar height in the 640-wide picture scale, used as the top of the square crop.
			int start = getTitleHeight();

			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap mPictureBitmap = BitmapFactory
						.decodeByteArray(bytes, 0, bytes.length, options);

				Matrix matrix = new Matrix();

				// Rotates 90 degrees for the back camera and 270 for the front, turning the
				// landscape frame to portrait.
				int angle = 90;

				if (mMediaRecorder.isFrontCamera()) {
					angle = 270;
				}

				matrix.postRotate(angle);

				int tmpHeight = mPictureBitmap.getHeight();

				// 原图的高度即旋转后的宽度，按此缩放到640宽
				float width = 640.0f / tmpHeight;

				// 这里设置图片的缩放比率
				matrix.postScale(width, width);

				EvtLog.d(TAG, "缩放之前的宽度为 ：　" + mPictureBitmap.getHeight()
						+ "    缩放之前的高度为：　" + mPictureBitmap.getWidth());

				// Rotation and scaling are applied in one pass. Example: a 1920x1080 JPEG scaled
				// by 640 / 1080 and rotated becomes about 640x1138.
				Bitmap img = Bitmap.createBitmap(mPictureBitmap, 0, 0,
						mPictureBitmap.getWidth(), mPictureBitmap.getHeight(),
						matrix, true);

				EvtLog.d(TAG, "缩放之后的宽度为 ：　" + img.getWidth()
						+ "    缩放之后的高度为：　" + img.getHeight());
				// The decoded original is recycled once the scaled copy exists, to free its memory
				// early.
				mPictureBitmap.recycle();

				// 从标题栏高度处裁剪出640x640的正方形区域
				mPictureBitmap = Bitmap.createBitmap(img, 0, start,
						640, 640, null, true);

				EvtLog.d(TAG, "裁剪之后的宽度为 ：　" + mPictureBitmap.getWidth()
						+ "    裁剪之后的高度为：　" + mPictureBitmap.getHeight());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Written as WebP at quality 100, then saved by saveToSDCard.
				mPictureBitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);

				File f = saveToSDCard(baos.toByteArray());

				mPictureBitmap.recycle();
				img.recycle();

				// The saved file's URI and the topic and activity extras are passed to
				// GalleryActivity.
				Uri localUri = Uri.fromFile(f);
				Intent galleryIntent = new Intent(MediaRecorderActivity.this,
						GalleryActivity.class);
				galleryIntent.setData(localUri);
				galleryIntent.putExtra("topicName", mTopicName);
				galleryIntent.putExtra("_topic_id", mTopicId);
				galleryIntent.putExtra("_activity_id", mActivityId);
				startActivity(galleryIntent);
			} catch (IOException e)
			{

				// If saving fails, the recorder is released and setCurrentLayout re-prepares it
				// after the filter parser is reset.
				e.printStackTrace();

				if (mMediaRecorder != null)
				{
					mMediaRecorder.release();
				}

				UtilityAdapter.freeFilterParser();
				UtilityAdapter.initFilterParser();

				setCurrentLayout();

				return;
			} finally
			{
				// Runs on success and on failure, so the start button works again either way.
				mIsTakingPicture = false;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		EvtLog.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		// 相册选的视频交给预览页截取
		if (requestCode == REQUEST_IMPORT_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The path may be null if the URI could not be resolved or copied; it is passed on as
			// is.
			Intent intent = new Intent(this, MediaPreviewActivity.class);
			intent.putExtra("path", getVideoPathByUri(data.getData()));
			intent.putExtra("_activity_id", mActivityId);
			intent.putExtra("topicName", mTopicName);
			intent.putExtra("_topic_id", mTopicId);
			startActivity(intent);
			return;
		}
		// Every other request, including the 312 picture pick, goes to CropUtils, which calls back
		// onImageCropped, onImageCanceled or onImageFailed.
		CropUtils.handleResult(this, requestCode, resultCode, data);

	}

	/** 视频的文件路径：file地址直接取，content地址从MediaStore查，查不到时复制到视频缓存目录 */
	private String getVideoPathByUri(Uri uri) {
		// file: URIs already carry a filesystem path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			// Only the first row's DATA column is read; providers without that column throw
			// IllegalArgumentException, caught below.
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				}
				cursor.close();
			}
		} catch (IllegalArgumentException e) {
			// a document provider without the data column
			EvtLog.w(TAG, e);
		}
		// Fallback: the stream is copied into the video cache under a millisecond-stamped .mp4
		// name; if the copy fails, null is returned.
		if (path == null) {
			File copy = new File(VCamera.getVideoCachePath(), System.currentTimeMillis() + ".mp4");
			try {
				CropUtils.copy(this, uri, Uri.fromFile(copy));
				path = copy.getPath();
			} catch (IOException e) {
				EvtLog.w(TAG, e);
			}
		}
		return path;
	}

	@Override
	public CropConfig getCropConfig() {
		return mCropParams;
	}

	@Override
	public void onImageCropped(Uri dstPath) {
		// After a successful crop, the image preview opens with the cropped URI and the forwarded
		// extras.
		Intent intent = new Intent(this, MediaImagePreviewActivity.class);
		intent.setData(dstPath);
		intent.putExtra("_activity_id", mActivityId);

		intent.putExtra("topicName", mTopicName);
		intent.putExtra("_topic_id", mTopicId);
		startActivity(intent);
	}

	/**
	 * Cancel does nothing, so the user stays on the camera screen.
	 */
	@Override
	public void onImageCanceled() {
	}

	/**
	 * Failure is ignored too; the message is dropped.
	 */
	@Override
	public void onImageFailed(String message) {
	}

	@Override
	public Activity getContext() {

		// Also serves as the Context for the SharedPreferenceUtil calls in this class.
		return this;
	}



	@Override
	public void onPrepared()
	{
		if (mMediaRecorder != null)
		{

			// Only picture mode resizes the preview; video mode keeps the container set in
			// setCurrentLayout.
			if (mCurrentMediaModel != MEDIA_PICTURE)
			{
				return;
			}

			final Camera.Size previewSize = MediaRecorderNative.PREVIEW_SIZE_BACK;
			ViewGroup.LayoutParams layoutParams = mSurfaceViewCover.getLayoutParams();
			// Preview sizes are landscape, so width and height are swapped for portrait: a 1080 px
			// screen with a 1280x720 preview gives 1080 * 1280 / 720 = 1920 px.
			layoutParams.height = mWindowWidth * previewSize.width / previewSize.height;
			mSurfaceViewCover.setLayoutParams(layoutParams);
			mSurfaceViewCover.setOffsetY(getTitleHeight());

		}

	}

	public static File saveToSDCard(byte[] data) throws IOException {

		Date date = new Date();

		// Timestamp to the second names the file, so two saves within one second use the same name
		// and the later overwrites the earlier.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

		String filename = format.format(date) + ".webp";

		// A fixed folder at the root of external storage; mkdir creates only that one level.
		File fileFolder = new File(Environment.getExternalStorageDirectory()
				+ "/因味");

		if (!fileFolder.exists()) {

			fileFolder.mkdir();

		}

		File jpgFile = new File(fileFolder, filename);

		// Writes the compressed bytes as they are and returns the file for the gallery intent.
		FileOutputStream outputStream = new FileOutputStream(jpgFile);

		outputStream.write(data);

		outputStream.close();



		return jpgFile;

	}
	@Override
	public void onEncodeStart()
	{
		// A progress dialog stays up until onEncodeComplete or onEncodeError hides it.
		showProgress("", getString(R.string.record_camera_progress_message));
	}

	@Override
	public void onEncodeProgress(int progress)
	{
		// Progress is only logged; the dialog does not show a percentage.
		Logger.e("[MediaRecorderActivity]onEncodeProgress..." + progress);
	}

	@Override
	public void onEncodeComplete()
	{
		hideProgress();

		// saveMediaObject persists the clip description; only if it succeeds does the preview
		// open.
		if (saveMediaObject(mMediaObject))
		{
			// Reuses the launching intent so its original extras, such as topicName and _topic_id,
			// go along to MediaPreviewActivity.
			Intent intent = getIntent();
			if (intent != null)
			{
				intent.setClass(this, MediaPreviewActivity.class);

			} else
			{
				intent = new Intent(this, MediaPreviewActivity.class);
			}

			// The preview loads the clips through the saved object's file path.
			intent.putExtra("obj", mMediaObject.getObjectFilePath());
			intent.putExtra("_activity_id", mActivityId);
			startActivity(intent);

		} else
		{
			Toast.makeText(this, R.string.record_camera_save_faild, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEncodeError()
	{
		// The dialog is hidden before the failure toast, and the recorded parts are kept.
		hideProgress();
		Toast.makeText(this, R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected String statisticsName() {
		return getString(R.string.camera_activty);
	}

	private int getTitleHeight() {
		// Converts the title bar's pixel height to the 640-wide picture scale, plus 1. Example:
		// 144 px on a 1080 px screen gives 144 * 640 / 1080 = 85 in integer division, then 86.
		// Before layout the height is 0, so the result is 1.
		int titleHeight = findViewById(R.id.ll_title).getHeight() * 640 / mWindowWidth + 1;
		return titleHeight;
	}
}
