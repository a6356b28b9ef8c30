/*
 * Decides which downloaded advertisement to show at startup and which image size to use.
 * checkAdvertisementList walks the ads stored by AdvertisementDao and picks the first whose start
 * and end times enclose the current moment. It returns that ad only if its image is already in the
 * file cache. getAdvertiseImageSize picks a size code from screen density, and
 * updateLocalAdvertisement asks LoadingReq to refresh the stored list.
 */
package com.rallefen.yw.business.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.imageloader.FileCache;
import com.rallefen.yw.business.database.dao.AdvertisementDao;
import com.rallefen.yw.business.request.LoadingReq;
import com.rallefen.yw.model.viewmodel.AdvertisementModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 啟動頁面展示管理
 */
@SuppressLint("SimpleDateFormat")
public class AdvertisementManager {
	private static AdvertisementManager INSTANCE = null;

	private static Context CONTEXT;

	/**
	 * Besides creating the instance, fills CONTEXT from the application on first use; FileCache in
	 * checkAdvertisementList relies on it.
	 */
	public static AdvertisementManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AdvertisementManager();
		}
		if (CONTEXT == null) {
			CONTEXT = PDWApplicationBase.CONTEXT;
		}

		return INSTANCE;
	}

	private AdvertisementManager() {
	}

	/**
	 * description:判断是否有廣告需要展示
	 * 
	 * @return ：null-无广告需要展示，Model-对应需要展示的广告
	 */
	public AdvertisementModel checkAdvertisementList() {
		AdvertisementModel resultModel = null;
		List<AdvertisementModel> advertisementModels = AdvertisementDao.getInstance().getAdvertisementModels();
		if (advertisementModels != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date advertiseStartDate;
			Date advertiseEndDate;
			// Ads are checked in stored order, and the loop stops at the first one inside its
			// window even when its image is missing, so later ads are not tried.
			for (AdvertisementModel advertisementModel : advertisementModels) {
				Date date = new Date();
				try {
					advertiseStartDate = simpleDateFormat.parse(advertisementModel.getStart_time());
					advertiseEndDate = simpleDateFormat.parse(advertisementModel.getEnd_time());
					// Both bounds are exclusive: a current time equal to the start or end time
					// does not match.
					if (date.after(advertiseStartDate)&& date.before(advertiseEndDate)) {
						resultModel = advertisementModel;
						FileCache fileCache = new FileCache(CONTEXT); 
						// The cached image is looked up by the ad's end time together with its
						// URL.
						File file = fileCache.getFile(advertisementModel.getEnd_time(), resultModel.getUrl()); 
						if (!file.exists()){
							resultModel = null;
						}
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return resultModel;
	}

	/**
	 * description:根据手机屏幕，选择下载或展示的图片
	 * 
	 * @return 当前屏幕对应图片分辨率
	 */
	public String getAdvertiseImageSize() {

		// 获取屏幕像素
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) PDWApplicationBase.CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metric);

		// Screens at 240 dpi and above get size code "2" and lower ones get "1"; for example a 320
		// dpi screen returns "2" and a 160 dpi screen returns "1".
		if (metric.densityDpi >= HIGH_DPI_SIZE) {
			return ADVERTISEMENT_IMAGE_SIZE_BIG;
		}

		return ADVERTISEMENT_IMAGE_SIZE_SMALL;
	}

	private static final String ADVERTISEMENT_IMAGE_SIZE_BIG = "2";
	private static final String ADVERTISEMENT_IMAGE_SIZE_SMALL = "1";

	private static final int HIGH_DPI_SIZE = 240;

	/**
	 * description:通过网络下载最新的广告列表
	 */
	public void updateLocalAdvertisement() {
		LoadingReq.instance().downloadAdvertiseData();
	}

	// 开始展示广告
	public static final int HANDLER_SHOW_ADVERTISEMENT = 16;
}
