/*
 * Shows an image passed in by Uri under a fixed square crop frame, lets the user drag, pinch-zoom
 * and rotate it, then hands the cropped square on. setImage decodes a downsampled,
 * orientation-corrected bitmap, and minZoom with setImageCenter builds the starting matrix.
 * Touches edit matrix from the snapshot in savedMatrix; after each release a delayed task clamps
 * the scale, re-centres and commits the result back to savedMatrix. mPaddingX and mPaddingY, set
 * by the fit-window checkbox and swapped on rotation, set how much margin the image may leave
 * inside the frame. On choice the crop is cut from a screenshot of the window, saved as WEBP under
 * DCIM, and either returned as the result or forwarded to GalleryActivity.
 */
package com.rallefen.yw.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.camera.util.DeviceUtils;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.FileUtil;
import com.rallefen.yw.util.ImageUtil;
import com.rallefen.framework.widget.ClipView;
import com.rallefen.yw.R;
import com.rallefen.yw.ui.activity.AnalysisMediaActivity;
import com.rallefen.yw.ui.activity.dish.GalleryActivity;
import com.rallefen.yw.ui.widget.ClipImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity: 图片预览界面
 */
public class MediaImagePreviewActivity extends AnalysisMediaActivity implements View.OnClickListener,
        View.OnTouchListener {

    private static final String TAG = "MediaPreviewActivity";

    /**
     * Folder under the external storage root where getCutBitmap writes cropped images;
     * FileUtil.prepareFile is called on it before each write.
     */
    private static final String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/DCIM/";

    /**
     * When DeviceUtils.hasGingerbread() holds, the platform is asked directly; otherwise a storage
     * state equal to MEDIA_REMOVED is taken as removable.
     */
    public static boolean isExternalStorageRemovable() {
        if (DeviceUtils.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }
    /** 剪切输出宽度 */
    private int mOutputX = 640;
    /** 剪切输出高度 */
    private int mOutputY = 640;
    /** 帧宽度 */
    private static final int FRAME_WIDTH = 640;
    /** 帧高度 */
    private static final int FRAME_HIGTN = 640;
    /** 退出 */
    private TextView mtvCancel;
    /** 选择 */
    private TextView mtvChoice;
    /** 标题 */
    private TextView mtvTitle;
    /** 自定义View */
    private ClipImageView mivImagePreview;
    /** 裁剪框 */
    private ClipView mClipview;
    /** 图片旋转 */
    private ImageView mivImageRotate;
    /** 解析图片 */
    Bitmap mBitmap;
    /** 可拖动 */
    static final int DRAG = 1;
    /** 无动作 */
    static final int NONE = 0;
    /** 缩放 */
    static final int ZOOM = 2;
    /** 旋转压缩缩放复原标记 */
    private static final int RESET_TRANSLATE = 1;
    /** 默认矩阵状态 */
    Matrix matrix = new Matrix();
    /** 保存当前矩阵状态 */
    Matrix savedMatrix = new Matrix();
    /** 处理复原平移消息 */
    private Handler mHandler = new Handler() {
        // For RESET_TRANSLATE, computes the distance from the bitmap's top-left to the crop
        // frame's top-left, offset by padding, and writes a step point into the message's PointF.
        // The same message is re-queued every 26 ms for as long as that point differs from the
        // bitmap's left and top.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TRANSLATE:
                    RectF clipRectF = getClipRectF();
                    RectF bitmapRectFA = getBitmapRectF();
                    float distX = bitmapRectFA.left - clipRectF.left + mPaddingX;
                    float distY = bitmapRectFA.top - clipRectF.top + mPaddingY;
                    float fX = Math.abs(distX);
                    float fY = Math.abs(distY);
                    PointF pointF = (PointF) msg.obj;
                    if (fX != 0) {
                        // fDivide :[0,∞]
                        float fDivide = fY / fX;
                        // Negative x steps are held to no less than bitmap left minus 10, and y
                        // keeps the vertical-to-horizontal ratio. Example: distX -30 and distY 15
                        // give fDivide 0.5, so x -20 gives y -10.
                        if (pointF.x < 0) {
                            pointF.x = (bitmapRectFA.left - 10) <= pointF.x ? pointF.x : bitmapRectFA.left - 10;
                        }
                        pointF.y = fDivide * pointF.x;
                    } else {
                        // With no horizontal distance there is no ratio to keep, so x is pinned to
                        // 0 and y is chosen from the top-edge test.
                        pointF.x = 0;
                        pointF.y = (bitmapRectFA.top - 10 - mPaddingY) <= 0 ? mPaddingY : bitmapRectFA.left - 10;
                    }
                    if (bitmapRectFA.left != pointF.x || bitmapRectFA.top != pointF.y) {
                        // Re-sending the same Message object re-queues it, so this branch repeats
                        // until the condition fails.
                        this.sendMessageDelayed(msg, 26);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /** 保存按下时的点位置 */
    PointF mPrev = new PointF();
    /** 保存两个触点的中心位置 */
    PointF mid = new PointF();
    /** 最小缩放比例 */
    float mCurrentMinScaleR;
    /** 可拖动模式下：最小缩放值 */
    float mMode1MinScaleR;
    /** 可缩放模式下：最小缩放值 */
    float mMode2MinScaleR;
    /** 最大缩放值 */
    private float mMaxScale;
    /** 当前操作模式 */
    int mMode = NONE;
    /** 横向空白区域 */
    private float mPaddingX;
    /** 纵向空白区域 */
    private float mPaddingY;
    /** 窗口高度 */
    private int mWindowHeight;
    /** 窗口宽度 */
    private int mWindowWidth;
    /** 两触点按下时的距离 */
    float dist = 1;
    /** 旋转角度 */
    private int mCurrentDegree;
    /** 主题名称 */
    private String mTopicName;
    /** 活动ID */
    private String mActivityId;
    /** 主题ID */
    private String mTopicId;
    /** 是否从帐户设置进来 */
    private boolean mIsJumpFromAccountSetting;
    /** 显示最大的时候，手指按下时候的中点位置，主要用于复原时候的位置判断 */
    private PointF mMaxScaleMinPointF;
    /** 裁剪按钮 */
    private CheckBox mCbImageCut;
    /** 状态栏高度 */
    private int mStatusBarHeight;
    /** 标题栏高度 */
    private int mTitleBarHeight;
    /** 全局屏幕变量（全局使用） */
    DisplayMetrics dm;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        // The framework requires requestWindowFeature before setContentView; the bitmap itself is
        // loaded later, in onStart.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);
        bindViews();

    }

    /**
     * 初始化Intent参数
     */
    private void initVariable() {
        // When KEY_JUMP_FROM_ACCOUNT_SETTING is true, the topic and activity fields stay null,
        // because onClick then returns the result instead of starting GalleryActivity.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsJumpFromAccountSetting = bundle.getBoolean("KEY_JUMP_FROM_ACCOUNT_SETTING", false);
            if (!mIsJumpFromAccountSetting) {
                mTopicName = bundle.getString("topicName");
                mTopicId = bundle.getString("_topic_id");
                // 活动ID通过Intent的Extra传递
                mActivityId = getIntent().getStringExtra("_activity_id");
            }
        }
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
        // get phone window wight hight
        mWindowWidth = DeviceUtils.getScreenWidth(this);
        mWindowHeight = DeviceUtils.getScreenHeight(this);
        // The output square takes the screen width on both sides. On a 1080-wide screen the crop
        // is 1080x1080.
        mOutputX = mOutputY = mWindowWidth;
        mClipview = (ClipView) findViewById(R.id.clipview);
        mClipview.setmOutputX(mOutputX);
        mClipview.setmOutputY(mOutputY);
        mtvTitle = (TextView) findViewById(R.id.title_text);
        mtvCancel = (TextView) findViewById(R.id.tv_media_image_cut_cancel);
        mtvChoice = (TextView) findViewById(R.id.tv_media_image_cut_choice);
        mCbImageCut = (CheckBox) findViewById(R.id.cb_media_image_cut);
        mivImageRotate = (ImageView) findViewById(R.id.iv_media_image_cut_rotate);
        mivImagePreview = (ClipImageView) findViewById(R.id.iv_media_image_preview);
        RelativeLayout.LayoutParams linerParams = (RelativeLayout.LayoutParams) mtvTitle.getLayoutParams();
        // Places the title above the square frame: half the vertical space the square leaves, less
        // 80 px. With a 1920x1080 screen that is 840 / 2 - 80 = 340.
        linerParams.topMargin = (mWindowHeight - mWindowWidth) / 2 - 80;
        mtvTitle.setLayoutParams(linerParams);
        mtvCancel.setOnClickListener(this);
        mtvChoice.setOnClickListener(this);
        mCbImageCut.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fits the whole image inside the frame with padding; unchecking returns
                // to the fill-the-frame scale.
                if (isChecked) {
                    cutImageFitWindow();
                } else {
                    resetToNormal();
                }
            }
        });
        mivImageRotate.setOnClickListener(this);
        mivImagePreview.setOnTouchListener(this);
    }

    /**
     * 恢复普通状态
     */
    private void resetToNormal() {
        // Skipped during a pinch. Otherwise it drops rotation and padding, restores the fill scale
        // from minZoom and centres with isMove false, so an overflowing axis is centred too. It
        // commits to savedMatrix so the next touch starts from this state.
        if (mMode != ZOOM) {
            mCurrentDegree = 0;
            mCurrentMinScaleR = mMode1MinScaleR;
            mPaddingY = 0;
            mPaddingX = 0;
            matrix.setScale(mCurrentMinScaleR, mCurrentMinScaleR);
            setImageCenter(true, true, false);
            savedMatrix.set(matrix);
            mivImagePreview.setImageMatrix(matrix);
            mivImagePreview.setBoundPadding(mPaddingX, mPaddingY);
        }
    }

    /**
     * 裁剪图片适应窗口模式
     */
    private void cutImageFitWindow() {
        // Acts only when the current bitmap bounds exceed the output square on some side. The
        // longer bitmap side is scaled to the frame side and the shorter side is padded. Example:
        // a 400x800 bitmap and a 1080 frame give scale 1.35, width 540, mPaddingX (1080 - 540) / 2
        // = 270. The padding on the other axis keeps its previous value.
        if (mMode != ZOOM) {
            RectF bitmapRectF = getBitmapRectF();
            if (bitmapRectF.height() > mOutputY || bitmapRectF.width() > mOutputX) {
                float scaleValue;
                if (mBitmap.getHeight() > mBitmap.getWidth()) {
                    float sX = mOutputY;
                    scaleValue = sX / mBitmap.getHeight();
                    mPaddingX = (mOutputX - mBitmap.getWidth() * scaleValue) / 2;
                } else {
                    float sX = mOutputX;
                    scaleValue = sX / mBitmap.getWidth();
                    mPaddingY = (mOutputY - mBitmap.getHeight() * scaleValue) / 2;
                }
                mivImagePreview.setBoundPadding(mPaddingX, mPaddingY);
                mCurrentMinScaleR = scaleValue;
                matrix.setScale(scaleValue, scaleValue);
                mivImagePreview.setDrawBg(Color.WHITE);
                setImageCenter();
                savedMatrix.set(matrix);
                mivImagePreview.setImageMatrix(matrix);
                // setScale already cleared any rotation from the matrix, so the stored degree is
                // reset to match.
                mCurrentDegree = 0;
            }
        }
    }

    /**
     * 读取透传过来的图片进行压缩后显示
     */
    private void setImage() {
        Uri url = getIntent().getData(); // 获取跳转过来url
        // With no data Uri there is nothing to show; onStart then sees a null bitmap and finishes
        // as well.
        if (null == url) {
            finish();
        } else {
            BitmapFactory.Options factory = new BitmapFactory.Options();
            // true只解析边界不为其申请内存
            factory.inJustDecodeBounds = true;
            try {
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and the call
                // returns null, so mBitmap is null until the real decode below.
                mBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(url), null, factory); // 获取一个流，实例化解析对象
                // 根据预期边界判断图片的最大比例
                int hRatio = (int) Math.ceil(factory.outWidth / (float) mOutputX);
                int wRatio = (int) Math.ceil(factory.outHeight / (float) mOutputY);
                if (hRatio > 1 || wRatio > 1) {
                    // 预期为其申请内存
                    if (hRatio > wRatio) {
                        factory.inSampleSize = hRatio;
                    } else {
                        factory.inSampleSize = wRatio;
                    }
                }
                // false表示为其申请内存
                factory.inJustDecodeBounds = false;
                // A second stream is opened because the first was read by the bounds pass.
                Bitmap tempBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(url), null, factory);
                // When ImageUtil reports a non-zero rotation, a rotated copy replaces the decoded
                // bitmap and the unrotated one is recycled.
                int degree = ImageUtil.getImagePicDegree(this, url);
                if (degree == 0) {
                    mBitmap = tempBitmap;
                } else {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    mBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, true);
                    tempBitmap.recycle();
                }
                mivImagePreview.setImageBitmap(mBitmap);
            } catch (FileNotFoundException e) {
                // On either exception mBitmap may stay null, and onStart then finishes the
                // activity.
                EvtLog.e("MediaPreviewActivity", e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果有需要回收
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // dm is refreshed on each start; getClipRectF uses its heightPixels as a fallback frame
        // height.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取图片预览控件的高度
        getImagePreviewHeight();
        // On later starts the loaded bitmap and current matrix are kept, so returning to the
        // screen does not reset the user's edits.
        if (mBitmap != null) {
            return;
        }
        setImage(); // set image
        if (mBitmap == null) {
            finish();
            return;
        }
        // Order matters: minZoom sets the scale in matrix, setImageCenter translates that scaled
        // image, and only then is the state snapshotted.
        minZoom(); // 计算出最小缩放值
        setImageCenter(true, true, false); // 设置为中心位置
        savedMatrix.set(matrix); // 初始化原始矩阵值
        mivImagePreview.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index bits so second-finger down and up events match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Each gesture restarts from the committed state, so moves are measured from the
                // touch-down point rather than added up.
                matrix.set(savedMatrix);
                mPrev.set(event.getX(), event.getY());
                mMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Finger spacing at the moment of the second touch is the baseline for the zoom
                // ratio in ACTION_MOVE.
                dist = spacing(event);
                // 当两个触摸点的距离大于10时，认为要进行缩放模式
                if (dist > 10f) {
                    matrix.set(savedMatrix);
                    midPoint(mid, event);
                    mMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 裁剪模式下单击图片时切换背景颜色
                if (mCbImageCut.isChecked() && !isDragable(event, mPrev)) {
                    if (mivImagePreview.getDrawBg() == Color.WHITE) {
                        mivImagePreview.setDrawBg(Color.BLACK);
                    } else {
                        mivImagePreview.setDrawBg(Color.WHITE);
                    }
                    mivImagePreview.postInvalidate();
                }
            case MotionEvent.ACTION_POINTER_UP:
                // 触点松开后，判断图片是否有空白区，如有移动到中心位置
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        checkScaleViewBounds();
                        setImageCenter();
                        mivImagePreview.setImageMatrix(matrix);
                        savedMatrix.set(matrix);
                        mMode = NONE; // 变为无操作模式
                    }
                }, 100);

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves under 10 px from the touch-down point are ignored, so taps do not nudge
                // the image.
                if (isDragable(event, mPrev)) {
                    if (mMode == DRAG) {
                        matrix.set(savedMatrix);
                        float transX = event.getX() - mPrev.x;
                        float transY = event.getY() - mPrev.y;
                        RectF rf = getBitmapRectF();
                        RectF rf2 = getClipRectF();
                        // Dragging is allowed only when image plus padding is larger than the
                        // frame on some axis. The first axis that fits is locked: with width
                        // fitting and height overflowing, transX becomes 0 and only vertical drags
                        // move it.
                        if ((rf.width() + mPaddingX * 2 > rf2.width()) || (rf.height() + mPaddingY * 2 > rf2.height())) {
                            if (rf.width() + mPaddingX * 2 <= rf2.width()) {
                                transX = 0;
                            } else if (rf.height() + mPaddingY * 2 <= rf2.height()) {
                                transY = 0;
                            }
                            matrix.postTranslate(transX, transY);
                        } else {
                            // Leaves the switch without redrawing, so the image stays put when it
                            // fits on both axes.
                            break;
                        }
                    } else if (mMode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Scale is relative to the spacing at second touch: fingers starting
                            // 200 px apart and now 300 px apart give 1.5, applied about the
                            // midpoint.
                            float tScale = newDist / dist;
                            // 缩放
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                    }
                    mivImagePreview.setImageMatrix(matrix);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 判断触点是否可拖动操作 <br>
     * @param event 事件
     * @param currentPoint 当前点
     * @return true:移动操作; false:单击操作
     */
    private boolean isDragable(MotionEvent event, PointF currentPoint) {
        // Compares the event position with mPrev and returns true once either axis has moved 10 px
        // or more.
        float transX = event.getX() - mPrev.x;
        float transY = event.getY() - mPrev.y;
        return !(Math.abs(transX) < 10 && Math.abs(transY) < 10);
    }

    /**
     * 检查是否超过缩放范围, 进行缩放复原
     */
    private void checkScaleViewBounds() {
        // Only a pinch is clamped. Reference matrices are built with the same rotation at the
        // minimum and maximum scale. For a rotated image the factor sits in the MSKEW entries (at
        // -90 degrees MSCALE_X is about 0), so skew is compared as well.
        if (mMode == ZOOM) {
            float[] p = new float[9];
            matrix.getValues(p);
            float[] values_ = new float[9];
            Matrix bound = new Matrix(matrix);
            setMatrixToScale(bound, mCurrentMinScaleR);
            bound.getValues(values_);
            if (Math.abs(p[Matrix.MSCALE_X]) < Math.abs(values_[Matrix.MSCALE_X])
                    || (mCurrentDegree != 0 && Math.abs(p[Matrix.MSKEW_X]) < Math.abs(values_[Matrix.MSKEW_X]))) {
                // Below the minimum, scale and rotation are rebuilt from scratch; the translation
                // this drops is restored by the setImageCenter call that follows.
                setMatrixToScale(matrix, mCurrentMinScaleR);
            } else {
                Matrix bound1 = new Matrix(matrix);
                setMatrixToScale(bound1, mMaxScale);
                bound1.getValues(values_);
                if (Math.abs(p[Matrix.MSCALE_X]) > Math.abs(values_[Matrix.MSCALE_X])
                        || (mCurrentDegree != 0 && Math.abs(p[Matrix.MSKEW_X]) > Math.abs(values_[Matrix.MSKEW_X]))) { // 超过最大缩放
                    if (mMaxScaleMinPointF != null) {
                        // Above the maximum, and with a pinch midpoint recorded, the image is
                        // shrunk about that point by the ratio of the max-scale bounds to the
                        // current bounds, measured on the max rect's shorter side. Example:
                        // current width 2400 and max width 2160 give 0.9.
                        RectF maxBitmapRectF = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                        bound1.mapRect(maxBitmapRectF);
                        float scale;
                        if (maxBitmapRectF.width() < maxBitmapRectF.height()) {
                            scale = (maxBitmapRectF.width() / getBitmapRectF().width());
                        } else {
                            scale = (maxBitmapRectF.height() / getBitmapRectF().height());
                        }
                        matrix.postScale(scale, scale, mMaxScaleMinPointF.x, mMaxScaleMinPointF.y);
                    } else {
                        setMatrixToScale(matrix, mMaxScale);
                    }
                }
            }
        }

    }

    /**
     * 设置匹配缩放
     * @param matrix 操作矩阵
     * @param scale 缩放比例
     */
    private void setMatrixToScale(Matrix matrix, float scale) {
        // Replaces the whole matrix, so any translation is lost; the rotation pivots on the centre
        // of the measured preview view.
        matrix.setScale(scale, scale);
        matrix.postRotate(mCurrentDegree, mivImagePreview.getMeasuredWidth() / 2, mivImagePreview.getMeasuredHeight() / 2);
    }

    /**
     * 计算最小缩放倍数<br>
     */
    private void minZoom() {
        // Fill scale: the bitmap's shorter side is scaled to the frame side, so the frame is
        // covered. Example: 1000x750 with 1080 gives 1080 / 750 = 1.44, and the maximum is twice
        // that, 2.88.
        float fWidth = mBitmap.getWidth();
        float fHeight = mBitmap.getHeight();
        if (fWidth < fHeight) {
            // 缩放至宽
            mMode1MinScaleR = (mOutputX) / (float) fWidth;

        } else { // 缩放至更高
            mMode1MinScaleR = (mOutputY) / (float) fHeight;
        }
        mCurrentMinScaleR = mMode1MinScaleR;
        mMaxScale = mMode1MinScaleR * 2;
        matrix.setScale(mCurrentMinScaleR, mCurrentMinScaleR);
    }

    /**
     * 使图片达到裁剪框内的水平、垂直居中位置
     */
    private void setImageCenter() {
        setImageCenter(true, true, true);
    }

    /**
     * 获取当前缩放矩阵作用后bitmap的RectF <br>
     * @return RectF
     */
    private RectF getBitmapRectF() {
        // Maps the bitmap bounds through the current matrix. The result is axis-aligned, so after
        // a 90 degree turn its width and height swap.
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        m.mapRect(rect);
        return rect;
    }

    /**
     * 获得裁减框的RectF，裁减框尺寸为0时使用默认区域 <br>
     * @return
     */
    private RectF getClipRectF() {
        // When ClipView reports an empty rectangle, a frame of output width by full display height
        // at the origin is used instead.
        RectF clipRectF = mClipview.getBitmapRectF();
        if (clipRectF.height() == 0 && clipRectF.width() == 0) {
            clipRectF.set(0, 0, mOutputX, dm.heightPixels);
        }
        return clipRectF;
    }

    /**
     * 使图片中心移动到裁剪框中心的参数修饰方法
     * @param horizontal 是否水平调整
     * @param vertical 是否垂直调整
     * @param isMove false时对超出裁剪框的方向额外居中
     */
    protected void setImageCenter(boolean horizontal, boolean vertical, boolean isMove) {
        // On each axis: if image plus twice the padding fits, it is centred; otherwise a gap
        // beyond the padding at the top or left is closed first, then one at the bottom or right.
        RectF bmpRectF = getBitmapRectF();
        RectF clipRectF = getClipRectF();
        float detaX = 0;
        float detaY = 0;
        int bitmapHeightMid = (int) (bmpRectF.height());
        int bitmapWidthMid = (int) (bmpRectF.width());
        int selectRectHeight = (int) clipRectF.height();
        int selectRectWidth = (int) clipRectF.width();

        if (vertical) {
            if (bitmapHeightMid + mPaddingY * 2 <= selectRectHeight) {
                // Integer division halves the leftover. Example: frame height 1080 and image
                // height 540 give 270 plus the offset between the two tops.
                detaY = clipRectF.top - bmpRectF.top + (selectRectHeight - bitmapHeightMid) / 2;
            } else if (bmpRectF.top > clipRectF.top + mPaddingY) { // 图片上面超出裁剪框区域
                detaY = clipRectF.top - bmpRectF.top + mPaddingY;
            } else if (bmpRectF.bottom < clipRectF.bottom - mPaddingY) { // 图片下面超出裁剪框区域
                detaY = clipRectF.bottom - (bmpRectF.bottom + mPaddingY);
            }

        }
        if (horizontal) {
            if (bitmapWidthMid + mPaddingX * 2 <= selectRectWidth) {
                detaX = clipRectF.left - bmpRectF.left + (selectRectWidth - bitmapWidthMid) / 2;
            } else if (bmpRectF.left > clipRectF.left + mPaddingX) {
                detaX = clipRectF.left - bmpRectF.left + mPaddingX;
            } else if (bmpRectF.right < selectRectWidth - mPaddingX) {
                detaX = clipRectF.right - (bmpRectF.right + mPaddingX);
            }
        }
        // With isMove false, an overflowing axis is centred as well, the vertical axis first;
        // horizontal centring happens only when the height fits.
        if (!isMove) {
            if (bitmapHeightMid + mPaddingY * 2 > selectRectHeight) {
                detaY = clipRectF.top - bmpRectF.top + (selectRectHeight - bitmapHeightMid) / 2;
            } else if (bitmapWidthMid + mPaddingX * 2 > selectRectWidth) {
                detaX = clipRectF.left - bmpRectF.left + (selectRectWidth - bitmapWidthMid) / 2;
            }
        }
        matrix.postTranslate(detaX, detaY);
    }

    /**
     * 获取第一个点和第二个点之间的距离，可以用来做缩放算法中的缩放比率 <br>
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        // Any pointer count other than two gives 0, which fails the 10 px checks, so three-finger
        // touches neither start nor update a zoom.
        if (event.getPointerCount() == 2) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 获取第一个点和第二个点的中心点 <br>
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
        // The same PointF object is kept as the max-scale pivot; checkScaleViewBounds receives
        // mid, so later midpoints show through this field.
        mMaxScaleMinPointF = point;
    }

    /**
     * 方法目的，返回一张剪切的位图资源 <br>
     * @return Uri
     */
    private Uri getCutBitmap() {
        // get phone eadge height
        getBarHeight();
        // The crop is cut from a screenshot of the whole window, so it holds exactly what is
        // drawn, including the padding background. One retry is made if the drawing cache returns
        // null.
        Bitmap screenShoot = takeScreenShot();
        if (screenShoot == null) {
            EvtLog.d("MediaPreviewActivity", "获取缓存图片失败，再次调用方法获取图片");
            screenShoot = takeScreenShot();
        }
        if (screenShoot == null) {
            return null;
        }
        mClipview = (ClipView) findViewById(R.id.clipview);
        mClipview.setmOutputX(mOutputX);
        mClipview.setmOutputY(mOutputY);

        int mWight = mClipview.getWidth();
        int mHight = mClipview.getHeight();
        Bitmap finalBitmap;
        try {
            // The frame is centred in ClipView, shifted down by the bar heights; the +1 and -1
            // trim a one-pixel border. Example: ClipView 1080x1776 with 1080 output gives x 1, y
            // 349 plus bars, size 1079x1079.
            finalBitmap = Bitmap.createBitmap(screenShoot, (mWight - mOutputX) / 2 + 1, (mHight - mOutputY) / 2
                    + mTitleBarHeight + mStatusBarHeight + 1, mOutputX - 1, mOutputY - 1);
            if (com.rallefen.yw.util.ImageUtil.hasSdcard()) {
                // create folder
                FileUtil.prepareFile(PHOTO_PATH);
                String fileName = com.rallefen.yw.util.ImageUtil.getPhotoFileName();
                File file = new File(PHOTO_PATH, fileName);
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 is the highest setting for this format; the returned file Uri is
                // what onClick passes on.
                finalBitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            finish();
        }
        return null;
    }

    /**
     * 获取状态栏以及标题栏高度 <br>
     */
    private void getBarHeight() {
        // 获取状态栏高度
        Rect frame = new Rect();
        // The status bar height is the top of the visible display frame, and the title bar is the
        // gap from there to the content view's top.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mStatusBarHeight = frame.top;
        // 获取标题栏的高度
        int contenttop = getWindow().findViewById(android.R.id.content).getTop();
        mTitleBarHeight = contenttop - mStatusBarHeight;
    }

    /**
     * 方法目的，返回屏幕截图 <br>
     * @return bitmap对象
     */
    private Bitmap takeScreenShot() {
        View v = getWindow().getDecorView();
        Bitmap bitmap = null;
        // View是你需要截图的View,这里截取的是Window，即当前Activity的窗口视图。可以通过在当前视图中findViewById()来获取某个特定的View
        if (null != v) {
            // The decor view's drawing cache is reused as the screenshot; getDrawingCache can
            // return null, which the caller handles.
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            bitmap = v.getDrawingCache();
        }
        return bitmap;
    }

    /**
     * 获取ImagePreview的长高 <br>
     */
    private void getImagePreviewHeight() {
        // An UNSPECIFIED measure fills getMeasuredWidth and getMeasuredHeight, which serve as
        // rotation pivots before layout has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mivImagePreview.measure(w, h);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Each rotate tap turns the image 90 degrees counter-clockwise, since positive Matrix degrees
     * turn clockwise on screen.
     */
    private static final int ROTATE_DEGREE = -90;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_media_image_cut_cancel:
                finish();
                break;
            case R.id.iv_media_image_cut_rotate:
                rotateCurrentImageView(ROTATE_DEGREE);

                break;
            case R.id.tv_media_image_cut_choice:
                // Works only after the settle task has set NONE. finish runs even when no Uri was
                // produced.
                if (mMode == NONE) {
                    Uri uri = getCutBitmap();
                    if (uri != null) {
                        Intent intent = new Intent();
                        if (mIsJumpFromAccountSetting) {
                            intent.setData(uri);
                            setResult(RESULT_OK, intent);
                        } else {
                            intent.setClass(this, GalleryActivity.class);
                            intent.putExtra("_activity_id", mActivityId);
                            intent.setData(uri);
                            intent.putExtra("topicName", mTopicName);
                            intent.putExtra("_topic_id", mTopicId);
                            startActivity(intent);
                        }
                    }
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 旋转当前图片
     * @param degree 角度
     */
    private void rotateCurrentImageView(int degree) {
        if (mivImagePreview != null && null != matrix) {
            // 交换边距
            float tempPadding = mPaddingX;
            mPaddingX = mPaddingY;
            mPaddingY = tempPadding;
            mivImagePreview.setBoundPadding(mPaddingX, mPaddingY);
            // The modulo keeps the stored angle in the cycle -90, -180, -270, 0, which
            // setMatrixToScale replays.
            mCurrentDegree = (mCurrentDegree + degree) % 360;
            // The rotation is applied to the committed matrix about the view centre, then
            // re-centred and committed again so the next touch starts from it.
            matrix.set(savedMatrix);
            matrix.postRotate(degree, mivImagePreview.getMeasuredWidth() / 2, mivImagePreview.getMeasuredHeight() / 2);
            setImageCenter();
            mivImagePreview.setImageMatrix(matrix);
            savedMatrix.set(matrix); // 刷新当前矩阵至上一矩阵数值
        }
    }

    @Override
    protected String statisticsName() {
        // Gives the base class a name for this screen, read from a string resource.
        return getString(R.string.cut_image_activty);
    }
}
