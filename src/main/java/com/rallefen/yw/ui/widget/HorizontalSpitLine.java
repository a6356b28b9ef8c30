/*
 * A view that draws a grey dashed horizontal line along its top edge. The line spans the screen
 * width read at construction, not the view's own width. The Paint, Path and dash effect are built
 * anew on every draw.
 */
package com.rallefen.yw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalSpitLine extends View {
	/**
	 * Each dash is 8 px long, followed by a 4 px gap.
	 */
	private static final int LINE_LENGTH = 8;//绘制多长的直线
	private static final int LINE_SPACE = 4;//直线之间的距离
	private static final int SPIT_LENGTH = 1; // 斑马线的宽
	private int mScreenWidth;
	private final Context mContext;
	
	public HorizontalSpitLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initValues();
	}
	public HorizontalSpitLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initValues();
	}

	/**
	 * The screen width is read only here; a later change in display width is picked up only by
	 * calling this again.
	 */
	public void initValues(){
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		invalidate();
	}

	@SuppressLint("DrawAllocation") 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		// No stroke width is set, so the default of 0 draws a one-pixel hairline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		// (int)(1 * 0.5) is 0, so the path lies on y = 0.
		int x = (int) (SPIT_LENGTH * 0.5);
		Path path = new Path();
		path.moveTo(0, 0+x);
		path.lineTo(mScreenWidth, 0+x);
		// A phase of 1 shifts the pattern so the line starts one pixel into the first dash.
		PathEffect effects = new DashPathEffect(new float[]{LINE_LENGTH, LINE_SPACE}, 1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}


}
