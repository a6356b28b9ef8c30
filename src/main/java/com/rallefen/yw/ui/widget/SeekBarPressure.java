/*
 * A two-thumb range slider drawn on a canvas. Each thumb's position is kept as a pixel offset and
 * converted to and from a value between mMin and mMax across the width left after two thumb
 * widths. The first onMeasure fixes the widths, checks the low, high, max and gap values read from
 * XML attributes, and turns the starting values into offsets; after that, the progress setters
 * move the thumbs directly. A touch picks a thumb or an area from the down position, drags or
 * jumps the offsets while keeping a minimum gap, and redraws. Each redraw reports both values to
 * the change listener, and a release reports them to the up listener.
 */
package com.rallefen.yw.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.rallefen.yw.R;

import java.math.BigDecimal;

/**
 * 双向SeekBar
 */
public class SeekBarPressure extends View {
	private final static int CLICK_ON_LOW = 1;
	private final static int CLICK_ON_HIGH = 2;
	private final static int CLICK_IN_LOW_AREA = 3;
	private final static int CLICK_IN_HIGH_AREA = 4;
	private final static int CLICK_IN_CENTER_AREA = 5;
	private final static int CLICK_INVAILD = 0;
	/**
	 * Slack in pixels added on both sides of each thumb when deciding what a down event hits.
	 */
	private final static int EXTRA_AREA_LENGTH = 30;

	private static final int[] STATE_NORMAL = {};
	/**
	 * State applied to a thumb while it is pressed or dragged.
	 */
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_window_focused, };

	private final static String TAG = "SeekBarPressure";

	private Drawable mThumbLow;
	private Drawable mThumbHigh;
	/**
	 * -1 means not yet computed. mOffsetLow is the low thumb's right edge, and mOffsetHigh is the
	 * high thumb's left edge.
	 */
	private int mOffsetLow = -1;
	private int mOffsetHigh = -1;
	/**
	 * Track length in pixels, the view width minus two thumb widths; it stays 0 until the first
	 * measure.
	 */
	private int mDistance = 0;
	private int mUsefullWidth = 0;
	private int mScollBarWidth;
	private int mScollBarHeight;
	private int mThumbWidth;
	private int mThumbHeight;
	private int mMin = 0;
	private int mMax = 0;
	private int mLimit = 0;
	/**
	 * Minimum thumb gap in pixels, derived from mLimit in onMeasure.
	 */
	private int mLimitInPX = 0;
	private int mLowProgress;
	private int mHighProgress;
	/**
	 * Offset of the high value last set through setHighProgress; taps and drags never move the
	 * high thumb past it.
	 */
	private int mMaxInPX = 0;
	/**
	 * Area code of the last down event; it decides what move events do.
	 */
	private int mFlag = 0;

	private OnSeekBarChangeListener mBarChangeListener;
	private OnSeekBarUpListener mBarUpListener;

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		// mMin is not read from attributes and stays 0 unless setMin is called.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPressure, defStyle, 0);
		// 属性下标依次为：低进度、高进度、最大值、最小间隔
		mLowProgress = a.getInt(0, mLowProgress);
		mHighProgress = a.getInt(1, mHighProgress);
		mMax = a.getInt(2, mMax);
		mLimit = a.getInt(3, mLimit);
		a.recycle();
	}

	public static double formatDouble(double pDouble) {
		// Rounds to three decimals, half up: 12.34567 becomes 12.346.
		BigDecimal bd1 = new BigDecimal(pDouble).setScale(3, BigDecimal.ROUND_HALF_UP);
		pDouble = bd1.doubleValue();
		return pDouble;
	}

	public void init(Context context) {
		Resources res = getResources();
		mThumbLow = res.getDrawable(R.drawable.seek_button_left);
		mThumbHigh = res.getDrawable(R.drawable.seek_button_right);
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);
		// Both thumbs are drawn and hit-tested with the low thumb drawable's size.
		mThumbWidth = mThumbLow.getIntrinsicWidth();
		mThumbHeight = mThumbLow.getIntrinsicHeight();
		Log.d(TAG, "init-->mThumbWidth: " + mThumbWidth + "  mThumbHeight: " + mThumbHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		mScollBarWidth = width;
		mScollBarHeight = height;
		// The spec size is used whatever the mode. Example: 500 wide with 50-pixel thumbs gives
		// mDistance 400.
		mDistance = mScollBarWidth - mThumbWidth * 2;
		// These checks run on every measure, so out-of-range values passed to the setters also
		// throw here.
		if (mLowProgress < 0)
			throw new RuntimeException(": You must supply a lowProgress attribute.");
		if (mHighProgress < 1)
			throw new RuntimeException(": You must supply a highProgress attribute.");
		if (mLowProgress > mHighProgress)
			throw new RuntimeException(": The mLowProgress attribute must be smaller"
					+ " than the mHighProgress attribute.");
		// mDistance is 0 before the first measure and the setters skip conversion while it is 0,
		// so the offsets are first computed here.
		if (mOffsetLow == -1)
			setLowProgress(mLowProgress);
		if (mOffsetHigh == -1)
			setHighProgress(mHighProgress);
		// Example: a limit of 10 over a 0–100 range with mDistance 400 gives 40 px; integer
		// division truncates.
		mLimitInPX = mLimit * mDistance / (mMax - mMin);
		mUsefullWidth = width - mThumbWidth * 2;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.d(TAG, "changed: " + changed + "l:" + l + "t:" + t + "r:" + r + "b:" + b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint gray = new Paint();
		gray.setColor(Color.BLACK);
		gray.setAlpha(204);
		// Darkens the track left of the low thumb's centre and right of the high thumb's centre,
		// in black at alpha 204 of 255.
		canvas.drawRect(0, 0, mOffsetLow - mThumbWidth / 2, getHeight(), gray);
		canvas.drawRect(mOffsetHigh + mThumbWidth / 2, 0, getWidth(), getHeight(), gray);
		// The low thumb fills the thumbWidth pixels ending at mOffsetLow, and the high thumb fills
		// those starting at mOffsetHigh, both at full height.
		mThumbLow.setBounds(mOffsetLow - mThumbWidth, 0, mOffsetLow, getHeight());
		mThumbLow.draw(canvas);
		mThumbHigh.setBounds(mOffsetHigh, 0, mOffsetHigh + mThumbWidth, getHeight());
		mThumbHigh.draw(canvas);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.rgb(77, 154, 215));
		mPaint.setStrokeWidth(3);
		canvas.drawLine(mOffsetLow - mThumbWidth / 2, 0, mOffsetHigh, 0, mPaint);
		canvas.drawLine(mOffsetLow - mThumbWidth / 2, getHeight(), mOffsetHigh, getHeight(), mPaint);

		// ///////获取左右滑杆所在刻度值/////////////////////////////////
		double progressLow = getProgressLow();
		double progressHigh = getProgressHigh();
		// This fires on every redraw, including redraws where neither value changed.
		if (mBarChangeListener != null) {
			mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int event = e.getAction();
		double progressLow, progressHigh;
		float x = e.getX();

		if (event == MotionEvent.ACTION_DOWN) {
			mFlag = getAreaFlag(e);
			Log.d("TwoDirectionSeekBar", String.format("Position result_flag = %d", mFlag));
			// Returning false on a down between the thumbs means this view gets no further events
			// from that gesture.
			if (mFlag == CLICK_IN_CENTER_AREA) {
				return false;
			} else if (mFlag == CLICK_ON_LOW) {
				mThumbLow.setState(STATE_PRESSED);
			} else if (mFlag == CLICK_ON_HIGH) {
				mThumbHigh.setState(STATE_PRESSED);
			} else if (mFlag == CLICK_IN_LOW_AREA) {
				// A tap left of the low thumb jumps its edge to x, but never below thumbWidth. It
				// is not dragged afterwards, because move events act only on CLICK_ON_LOW and
				// CLICK_ON_HIGH.
				mThumbLow.setState(STATE_PRESSED);
				if (x <= mThumbWidth) {
					mOffsetLow = mThumbWidth;
				} else {
					mOffsetLow = (int) x;
				}
			} else if (mFlag == CLICK_IN_HIGH_AREA) {
				// A tap right of the high thumb jumps it to x, capped at mMaxInPX.
				if (x > mMaxInPX) {
					mOffsetHigh = mMaxInPX;
				} else {
					mOffsetHigh = (int) x;
				}
			}
		} else if (event == MotionEvent.ACTION_MOVE) {
			int offset = (int) x;
			if (mFlag == CLICK_IN_CENTER_AREA) {
				return false;
			} else if (mFlag == CLICK_ON_LOW) {
				// Below thumbWidth the low thumb pins to the left edge. Otherwise it follows x
				// only while the gap to the high thumb stays at least mLimitInPX; a move that
				// would shrink the gap further leaves it in place.
				if (x <= mThumbWidth) {
					mOffsetLow = mThumbWidth;
				} else if (mOffsetHigh - offset >= mLimitInPX) {
					mOffsetLow = offset;
				}
			} else if (mFlag == CLICK_ON_HIGH) {
				if (x > mMaxInPX) {
					mOffsetHigh = mMaxInPX;
				} else if (offset - mOffsetLow >= mLimitInPX) {
					mOffsetHigh = offset;
				}
			}
		} else if (event == MotionEvent.ACTION_UP) {
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
		}

		// ///////获取左右滑杆所在刻度值/////////////////////////////////
		progressLow = getProgressLow();
		progressHigh = getProgressHigh();

		// The up listener gets the values after this event's changes, once per release.
		if (event == MotionEvent.ACTION_UP) {
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			if (mBarUpListener != null) {
				mBarUpListener.onProgressUp(this, progressLow, progressHigh); // 传给控件所在的容器，做相应处理
			}
		}
		// Every handled event redraws, and each redraw calls the change listener.
		invalidate();
		return true;
	}

	public int getAreaFlag(MotionEvent e) {
		int result;
		float x = e.getX();
		// Zones are tested in order, so where the two thumb zones overlap the low thumb wins.
		// Example: offsets 150 and 300 with 50-pixel thumbs give a low zone of 70–180 and a high
		// zone of 270–380; x below 70 is the low area, 180 to 270 is the centre, and above 380 is
		// the high area.
		if (x >= (mOffsetLow - EXTRA_AREA_LENGTH - mThumbWidth) && x <= (mOffsetLow + EXTRA_AREA_LENGTH))
			result = CLICK_ON_LOW;
		else if (x >= (mOffsetHigh - EXTRA_AREA_LENGTH) && x <= (mOffsetHigh + mThumbWidth + EXTRA_AREA_LENGTH))
			result = CLICK_ON_HIGH;
		else if (x < (mOffsetLow - EXTRA_AREA_LENGTH - mThumbWidth))
			result = CLICK_IN_LOW_AREA;
		else if (x > (mOffsetLow + EXTRA_AREA_LENGTH) && x < (mOffsetHigh - EXTRA_AREA_LENGTH))
			result = CLICK_IN_CENTER_AREA;
		else if (x > (mOffsetHigh + mThumbWidth + EXTRA_AREA_LENGTH))
			result = CLICK_IN_HIGH_AREA;
		else
			result = CLICK_INVAILD;
		Log.d("TwoDirectionSeekBar",
				String.format("Position mOffsetLow = %d, mOffsetHigh = %d,  result=%d, x=%f ",
						mOffsetLow, mOffsetHigh, result, x));
		return result;
	}

	public int getUsefullWidth() {
		return mUsefullWidth;
	}

	public void setMax(int max) {
		// setMax and setMin move no thumb and do not update mLimitInPX; call them before the
		// progress setters, which convert using the current range.
		mMax = max;
	}

	public double getMax() {
		return mMax;
	}

	public void setMin(int min) {
		mMin = min;
	}

	public double getMin() {
		return mMin;
	}

	public void setLowProgress(int lowProgress) {
		mLowProgress = lowProgress;
		if (mDistance > 0) {
			// Example: width 500, 50-pixel thumbs, range 0–100: mDistance is 400, and a low value
			// of 25 gives 400×25/100+50 = 150.
			mOffsetLow = mDistance * (lowProgress - mMin) / (mMax - mMin) + mThumbWidth;
		}
		Log.d("TwoDirectionSeekBar",
				String.format("Position lowProgress = %d, mMax = %d,  mOffsetLow=%d,  mDistance=%d",
						lowProgress, mMax, mOffsetLow, mDistance));
		invalidate();
	}

	public void setHighProgress(int highProgress) {
		mHighProgress = highProgress;
		if (mDistance > 0) {
			// The high value set here also becomes the drag cap.
			mMaxInPX = mDistance * (highProgress - mMin) / (mMax - mMin) + mThumbWidth;
			mOffsetHigh = mMaxInPX;
		}

		Log.d("TwoDirectionSeekBar",
				String.format("Position highProgress = %d, mMax = %d,  mOffsetHigh=%d,  mDistance=%d",
						highProgress, mMax, mOffsetHigh, mDistance));
		invalidate();
	}

	/**
	 * Reverses the setters' conversion in floating point: (150−50)×100/400+0 gives 25.0 for the
	 * example above, then the result is rounded to three decimals.
	 */
	public double getProgressLow() {
		// onDraw and the touch handler read the thumbs' values through these two getters.
		return formatDouble(1.0f * (mOffsetLow - mThumbWidth) * (mMax - mMin) / mDistance + mMin);
	}

	public double getProgressHigh() {
		return formatDouble(1.0f * (mOffsetHigh - mThumbWidth) * (mMax - mMin) / mDistance + mMin);
	}

	public void setOnSeekBarUpListener(OnSeekBarUpListener mListener) {
		mBarUpListener = mListener;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		mBarChangeListener = mListener;
	}

	/**
	 * A callback that notifies clients on every redraw with the current
	 * low and high progress values.
	 */
	public interface OnSeekBarChangeListener {

		/**
		 * Notification of the current progress values.
		 * 
		 * @param seekBar
		 *            The SeekBar whose progress has changed
		 * @param progressLow
		 *            The progress of the low thumb
		 * @param progressHigh
		 *            The progress of the high thumb
		 */
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

	}

	/**
	 * A callback that notifies clients when the touch is released.
	 */
	public interface OnSeekBarUpListener {

		/**
		 * Notification that the ACTION_UP has been initiated.
		 * 
		 * @param seekBar
		 *            The SeekBar whose progress has changed
		 * @param progressLow
		 *            The progress of the low thumb
		 * @param progressHigh
		 *            The progress of the high thumb
		 */
		void onProgressUp(SeekBarPressure seekBar, double progressLow, double progressHigh);

	}
}
