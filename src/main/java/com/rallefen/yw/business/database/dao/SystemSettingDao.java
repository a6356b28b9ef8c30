/*
 * Clears data on user request: the dish table in the app database, and the cache folders for
 * images, downloads and JSON on device storage.
 */
package com.rallefen.yw.business.database.dao;

import android.content.Context;

import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.DefaultPDWHttpClient;
import com.rallefen.framework.util.FileUtil;
import com.rallefen.yw.business.manager.SystemSettingMgr;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.yw.util.DBUtil;

/**
 * 对系统设置的一些Database相关的操作类
 */
public class SystemSettingDao {

	public static void deleteSystemItemData() {

	}

	public static void deleteDatabaseData() {
		DataManager dataManager = DBUtil.getDataManager();
		// Opens the data manager for this one delete and closes it afterwards.
		dataManager.open();
		// Null clauses delete every DishListModel row.
		dataManager.delete(DishListModel.class, null, null);
		SystemSettingDao.deleteSystemItemData();
		dataManager.close();
	}

	/**
	 * Sdcard相关文件清理
	 */
	public static void deleteFiles(Context context) {
		// Clears the internal cache folder, the image loader's disk cache, the image cache on
		// external storage, the download cache and the cached JSON files.
		FileUtil.deleteDirRecursive(SystemSettingMgr.getNoSdcardFile(context)); // 非sdcard上的缓存
		ImageLoader.getInstance().clearDiskCache();
		FileUtil.deleteDirRecursive(SystemSettingMgr.getSdcardImageCacheFile(context)); //应用内的图片也要删除
		FileUtil.deleteDirRecursive(SystemSettingMgr.getSdcardDownloadCacheFile());
		DefaultPDWHttpClient.clearJsonFileCache();

	}
}
