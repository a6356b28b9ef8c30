/*
 * Locates the app's cache directories and reports or clears their content. The locations are the
 * image cache from StorageUtils, a download folder on external storage when it is mounted, and the
 * internal cache directory. getCacheFileSize sums the three and formats the total. deleteFiles
 * leaves removal of files and database data to SystemSettingDao.
 */
package com.rallefen.yw.business.manager;

import android.content.Context;
import android.os.Environment;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.FileUtil;
import com.rallefen.yw.business.database.dao.SystemSettingDao;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 系统设置Manager  */
public class SystemSettingMgr {
	private final static String TAG = "SystemSettingDb";
	
	/**
	 * 获取图片缓存路径
	 * @param context
	 * @return
	 */
	public static File getSdcardImageCacheFile(Context context) {
		File mcacheDir = StorageUtils.getCacheDirectory(context);
		return mcacheDir;
	}
	
	/**
	 * 获取下载文件缓存路径
	 * @return
	 */
	public static File getSdcardDownloadCacheFile() {
		File mCacheDir = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Returns null when external storage is not mounted; the folder lies under the storage
			// root, not in the app's own directories.
			mCacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "paidui/downloads/download");
			EvtLog.d(TAG, "download mcacheDir: " + mCacheDir.getAbsolutePath());
		}
		return mCacheDir;
	}

	/**
	 * 获取普通缓存文件路径
	 * @param context
	 * @return
	 */
	public static File getNoSdcardFile(Context context) {
		File mcacheDir = context.getCacheDir();
		EvtLog.d(TAG, "no sdcard mcacheDir: " + mcacheDir.getAbsolutePath());
		return mcacheDir;
	}
	
	/**
	 * 获取缓存文件的总大小
	 * @param context
	 * @return
	 */
	public static String getCacheFileSize(Context context) {
		// The three sizes are added as raw byte counts before formatting; the download folder is
		// null when no storage is mounted, and that null is passed to FileUtil.getFileSize.
		long filesize = FileUtil.getFileSize(getSdcardImageCacheFile(context)) + FileUtil.getFileSize(getNoSdcardFile(context)) + FileUtil.getFileSize(getSdcardDownloadCacheFile());
		EvtLog.d(TAG, "file size: " + filesize);
		String formatFileSize = FileUtil.formatFileSize(filesize);
		return formatFileSize;
	}
	
	/**
	 * 清除缓存文件
	 * @param context
	 */
	public static void deleteFiles(Context context) {
		// A null context does nothing; otherwise files are deleted before the database data.
		if(context != null){
			SystemSettingDao.deleteFiles(context);
			SystemSettingDao.deleteDatabaseData();
		}
	}
}
