/*
 * A SurfaceView for the camera preview that draws, on top of the preview, an optional
 * three-by-three grid and a short-lived focus square around the last tap. Each constructor calls
 * setWillNotDraw(false) so that onDraw runs for this surface. An ACTION_UP while touch is enabled
 * stores a 160-pixel square centred on the tap, reports it to the focus listener and draws it
 * white; setFocusSuccess redraws it blue with inward tick marks. Each time the square is drawn,
 * its flag is cleared and a redraw is posted four seconds later, which leaves the square out.
 */
package com.rallefen.yw.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.rallefen.framework.util.EvtLog;

public class CameraPreviewView extends SurfaceView {

	private Rect mRect;
	private boolean mShowCell;
	private boolean mCanTouch;
	private boolean mDrawRect;
	private int mWhiteColor = Color.parseColor("#FFFFFFFF");
	private int mBlueColor = Color.BLUE;
	private int mCurrentColor = mWhiteColor;
	
	private static final int HIDDEN = 1;
	/**
	 * Vertical shift applied only to the two horizontal grid lines.
	 */
	private int mOffsetY = 0;
	
	public CameraPreviewView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public CameraPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public boolean isShowCell() {
		return mShowCell;
	}

	public void setShowCell(boolean showCell) {
		mShowCell = showCell;
		invalidate();
	}

	public boolean isCanTouch() {
		return mCanTouch;
	}

	public void setCanTouch(boolean canTouch) {
		mCanTouch = canTouch;
	}

	/**
	 * Reuses the last tapped mRect; if no tap has happened yet, mRect is null and only the hide
	 * redraw is scheduled.
	 */
	public void setFocusSuccess() {
		mDrawRect = true;
		mCurrentColor = mBlueColor;
		invalidate();
	}

	public interface OnFocusListener{
		public void onFocus(View v, Rect rect);
	}
	
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDDEN:
				invalidate();
				break;

			default:
				break;
			}
		}
    	
    };
	private OnFocusListener mOnFocusListener;
    
	public OnFocusListener getOnFocusListener() {
		return mOnFocusListener;
	}

	public void setOnFocusListener(OnFocusListener listener) {
		mOnFocusListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		EvtLog.d("CameraPreviewView", "onDraw");
		int startX1 = 0;
		int endX1 = this.getWidth();
		int startX2 = 0;
		int endX2= this.getWidth();
		// Horizontal lines sit at thirds of the width, not the height; on a 1080-wide view they
		// fall at y=360 and 720 before the offset.
		int startY1 = this.getWidth() / 3;
		int endY1 = startY1;
		int startY2 = this.getWidth() * 2 / 3;
		int endY2 = startY2;
		//修改上下偏移量
		startY1 = startY1 + getOffsetY();
		endY1 = endY1 + getOffsetY();
		startY2 = startY2 + getOffsetY();
		endY2 = endY2 + getOffsetY();
		
		int startY3 = 0;
		int endY3 = this.getHeight();
		int startY4 = 0;
		int endY4= this.getHeight();
		int startX3 = this.getWidth() / 3;
		int endX3 = startX3;
		int startX4 = this.getWidth() * 2 / 3;
		int endX4 = startX4;
		
		Paint paint = new Paint();
		paint.setColor(mWhiteColor);
		paint.setStrokeWidth(1);
		if (isShowCell()) {
			canvas.drawLine(startX1, startY1, endX1, endY1, paint);
			canvas.drawLine(startX2, startY2, endX2, endY2, paint);
			canvas.drawLine(startX3, startY3, endX3, endY3, paint);
			canvas.drawLine(startX4, startY4, endX4, endY4, paint);
		}
		if (mDrawRect) {
			// Cleared at once, so the square appears only in this frame and any later redraw,
			// including the delayed HIDDEN one, omits it.
			mDrawRect = false;
			paint.setAntiAlias(true);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(mCurrentColor);
			if (mRect != null) {
				canvas.drawRect(mRect, paint);
				if (mCurrentColor == mBlueColor) {

					// Tick length in pixels, drawn inward from the midpoint of each side.
					int l = 20;
					// top
					canvas.drawLine(mRect.centerX(), mRect.top, mRect.centerX(), mRect.top + l, paint);
					// bottom
					canvas.drawLine(mRect.centerX(), mRect.bottom, mRect.centerX(), mRect.bottom - l, paint);
					// left
					canvas.drawLine(mRect.left, mRect.centerY(), mRect.left + l, mRect.centerY(), paint);
					// right
					canvas.drawLine(mRect.right, mRect.centerY(), mRect.right - l, mRect.centerY(), paint);
				}
			}
			Message message = new Message();
			message.what = HIDDEN;
			mHandler.sendMessageDelayed(message, 4000);
		}
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		EvtLog.d("CameraPreviewView", "onTouchEvent");
		if (mCanTouch) {
			if (MotionEvent.ACTION_UP== event.getAction()) {
				mDrawRect = true;
				mCurrentColor = mWhiteColor;
				float x = event.getX();
				float y = event.getY();
				float touchMajor = 160;
				float touchMinor = 160;
				// For example, a tap at (500, 300) gives Rect(420, 220, 580, 380); near an edge
				// the square can extend past the view.
				Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));
				mRect = touchRect;
				// The listener is called without a null check, so it must be set before touch is
				// enabled.
				mOnFocusListener.onFocus(this, touchRect);
				invalidate();
			}
		}
		// Returns true for every event, even with touch disabled, so this view always consumes the
		// touch events it receives.
		return true;
	}

	public int getOffsetY() {
		return mOffsetY;
	}

	public void setOffsetY(int mOffset) {
		this.mOffsetY = mOffset;
	    invalidate();
	}
}
