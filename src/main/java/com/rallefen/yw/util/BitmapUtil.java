/*
 * Writes a Bitmap as a full-quality WEBP file into a PM/Video folder under the public DCIM
 * directory, creating the folder first. It returns the saved file's full path, or null when
 * opening the file or compressing fails.
 */
package com.rallefen.yw.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
	public static String saveBitmap2file(Bitmap bmp, String filename) {
		int quality = 100;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.WEBP;
		OutputStream stream = null;
		String fileAbsoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath() + "/PM/Video/";
		String retVal = null;
		try {
			makeRootDirectory(fileAbsoPath);
			File file = new File(fileAbsoPath + filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			stream = new FileOutputStream(file);
		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
			return retVal;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return retVal;
		}
		// Compression runs only once the stream is open; even if it fails, the stream is still
		// closed and null is returned.
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return saved ? fileAbsoPath + filename : retVal;
	}

	/**
	 * Creates every missing parent folder; exceptions are printed, not thrown.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
