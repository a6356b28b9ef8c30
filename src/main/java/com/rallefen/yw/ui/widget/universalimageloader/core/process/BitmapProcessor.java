package com.rallefen.yw.ui.widget.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Bitmap处理接口
 *
 */
public interface BitmapProcessor {
	/**
	 * 处理Bitmap
	 * @param bitmap 需要图像处理的Bitmap
	 * @return 处理后的Bitmap
	 */
	public Bitmap process(Bitmap bitmap);
}
