package com.rallefen.framework.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public final class ImageUtil {
	private static final String TAG = "ImageUtil";

	private ImageUtil() {
	}

	/**
	 * 图片EXIF信息记录的旋转角度(0/90/180/270), 读不到时为0
	 */
	public static int getImagePicDegree(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			ExifInterface exif = new ExifInterface(in);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			EvtLog.w(TAG, e);
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					EvtLog.w(TAG, e);
				}
			}
		}
	}
}
