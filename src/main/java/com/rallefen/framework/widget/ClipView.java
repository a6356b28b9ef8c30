/*
 * Draws a crop frame: an outlined mOutputX by mOutputY rectangle centred in the view, with the
 * four bands around it shaded in a mask colour. The frame rectangle is recomputed on every draw
 * and handed out through getBitmapRectF.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述：自定义截取Bitmap控件，即带有截取框的预览图<br>
 * 
 **/
public class ClipView extends View {
	
	private static final int COLOR = 0x8A000000;//阴影遮罩色
	private static final int SIX = 6;
	private static final int THREE = 3;
	
	/** 输出图像的宽度,设置默认值 */
	private int mOutputX = 640;
	/** 输出图像的高度 */
	private int mOutputY = 640;
	/** 设置截取的Bitmap的范围 */
	private RectF mRect = new RectF();
	
	Paint mPaint = new Paint();
	Paint mRectPaint = new Paint();
	
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 设置X轴范围
	 * @param outputX X轴范围
	 * */
	public void setmOutputX(int outputX) {
		// Neither setter redraws; the new size applies at the next onDraw.
		this.mOutputX = outputX;
	}
	
	/**
	 * 设置Y轴范围
	 * @param outputY Y轴范围
	 * */
	public void setmOutputY(int outputY) {
		this.mOutputY = outputY;
	}
	
	/**
	 * 获取矩形范围
	 * @return mRect RectF矩形
	 * */
	public RectF getBitmapRectF() {
		// Returns the same RectF object, which holds the bounds from the last draw and changes
		// with each draw.
		return mRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeMiter(SIX);
		// Integer centring: a 1080 × 1920 view with a 640 × 640 frame gives (220, 640, 860, 1280).
		mRect.set((width - mOutputX) / 2, (height - mOutputY) / 2, (mOutputX + width) / 2, (mOutputY + height) / 2);
		canvas.drawRect(mRect, mPaint);
		mRectPaint.setColor(COLOR);
		//得到裁剪框之外的区域
		canvas.drawRect(0, 0, width, (height - mOutputY) / 2, mRectPaint);
		// The top and bottom bands span the full width, while the side bands cover only the
		// frame's height, so the mask pieces do not overlap.
		canvas.drawRect(0, (height - mOutputY) / 2, (width - mOutputX) / 2, (mOutputY + height) / 2, mRectPaint);
		canvas.drawRect((mOutputX + width) / 2, (height - mOutputY) / 2, width, (mOutputY + height) / 2, mRectPaint);
		canvas.drawRect(0, (mOutputY + height) / 2, width, height, mRectPaint);
	}
}
