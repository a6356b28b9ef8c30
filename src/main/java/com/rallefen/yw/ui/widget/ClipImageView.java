/*
 * An ImageView that paints a solid background rectangle around the displayed bitmap before drawing
 * the image. It remembers the last matrix and bitmap passed to setImageMatrix and setImageBitmap.
 * onDraw maps the bitmap bounds through that matrix to find the image's on-screen rectangle, grows
 * it by the padding and fills it with mBgColor. Nothing extra is drawn until a matrix, a bitmap
 * and a non-zero padding are all set.
 */
package com.rallefen.yw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageView extends ImageView {
	private float mPaddingX;
	private float mPaddingY;
	private Matrix mMatrix;
	private Bitmap mBitmap;
	
	private Paint mBgPaint;
	
	//默认背景颜色设置为白色
	private int mBgColor = Color.WHITE;
	
	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The new colour is used on the next draw; no redraw is requested here.
	 */
	public void setDrawBg(int bgColor){
		this.mBgColor = bgColor;
	}
	
	public int getDrawBg(){
		return mBgColor;
	}

	
	public void setImageMatrix(Matrix matrix){
		mMatrix = matrix;
		super.setImageMatrix(matrix);
	}
	
	public void setImageBitmap(Bitmap bm){
		mBitmap = bm;
		super.setImageBitmap(bm);
	}
	

	/**
	 * 充满控件的边距
	 * @param xPaddings 左右边距
	 * @param yPaddings 上下边距
	 */
	public void setBoundPadding(float xPaddings, float yPaddings){
		mPaddingX = xPaddings;
		mPaddingY = yPaddings;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mMatrix != null && mBitmap != null && (mPaddingX != 0.0f || mPaddingY != 0.0f)){
			RectF currentRectF = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		    // Example: a 100x50 bitmap under scale 2 and translate (10,20) maps to
		    // (10,20)-(210,120); a padding of 5,5 then fills (5,15)-(215,125).
		    mMatrix.mapRect(currentRectF);
			Matrix matrix = new Matrix();
			int sr = canvas.save();
			// The identity matrix draws the rectangle in view coordinates; save and restoreToCount
			// put the canvas back before super draws the image on top.
			canvas.setMatrix(matrix);
			if(mBgPaint == null){
				mBgPaint = new Paint();
				mBgPaint.setStyle(Paint.Style.FILL);
			}
			mBgPaint.setColor(mBgColor);
			canvas.drawRect(currentRectF.left-mPaddingX, currentRectF.top-mPaddingY, currentRectF.right+mPaddingX, currentRectF.bottom+mPaddingY, mBgPaint);
			canvas.restoreToCount(sr);
		}
		super.onDraw(canvas);
	}
}
