/*
 * Stores three app flags as SystemItem rows through SystemItemService, each under its own key with
 * a string value: YES or NO, or IMAGE or TEXT. Each getter compares the stored string with one
 * constant, so a missing row or any other value reads as false. The one exception is show mode:
 * when no row exists at all, it reads as image mode.
 */
package com.rallefen.framework.business.service;

import com.rallefen.framework.business.model.SystemItem;

public class AppSettingService {
	private static final String AUTO_DOWNLOAD_YES = "AUTO_DOWNLOAD_YES";
	private static final String AUTO_DOWNLOAD_NO = "AUTO_DOWNLOAD_NO";
	private static final String SHOW_MODE_IMAGE = "SHOW_MODE_IMAGE";
	private static final String SHOW_MODE_TEXT = "SHOW_MODE_TEXT";

	private static final String AUTO_CLEAN_OVER_DATE_YES = "AUTO_CLEAN_OVER_DATE_YES";
	private static final String AUTO_CLEAN_OVER_DATE_NO = "AUTO_CLEAN_OVER_DATE_NO";

	private static AppSettingService INSTANCE;

	private AppSettingService() {
	}

	public static AppSettingService instance() {
		if (INSTANCE == null) {
			INSTANCE = new AppSettingService();
		}
		return INSTANCE;
	}

	/**
	 * Returns true only when the row exists and holds AUTO_DOWNLOAD_YES, so it defaults to false.
	 */
	public boolean isAutoDownload() {
		SystemItem item = SystemItemService.instance().getSystemItem(
				"KEY_AUTO_DOWNLOAD");
		if (item != null && item.ItemValue != null) {
			return item.ItemValue.equals(AUTO_DOWNLOAD_YES);
		}
		return false;
	}

	public void saveAutoDownload(boolean isAutoDownload) {
		SystemItem item = new SystemItem();
		item.ItemKey = "KEY_AUTO_DOWNLOAD";
		if (isAutoDownload)
			item.ItemValue = AUTO_DOWNLOAD_YES;
		else
			item.ItemValue = AUTO_DOWNLOAD_NO;

		// The row is keyed by KEY_AUTO_DOWNLOAD, which is the same key isAutoDownload reads.
		SystemItemService.instance().saveSystemItem(item);
	}

	public boolean isShowImageMode() {
		SystemItem item = SystemItemService.instance().getSystemItem(
				"KEY_SHOW_MODE");
		// A missing row means image mode. A row that exists but has a null value means text mode.
		if (item == null
				|| (item.ItemValue != null && item.ItemValue
						.equals(SHOW_MODE_IMAGE))) {
			return true;
		} else {
			return false;
		}
	}

	public void saveShowMode(boolean isShowImageMode) {
		SystemItem item = new SystemItem();
		item.ItemKey = "KEY_SHOW_MODE";
		if (isShowImageMode)
			item.ItemValue = SHOW_MODE_IMAGE;
		else
			item.ItemValue = SHOW_MODE_TEXT;

		SystemItemService.instance().saveSystemItem(item);
	}
	
	
	/**
	 * 设置自动清除优惠信息
	 * @param isAutoClean
	 */
	public void saveAutoCleanCoupon(boolean isAutoClean) {
		SystemItem item = new SystemItem();
		item.ItemKey = "KEY_AUTO_CLEAN_OVER_DATE";
		if(isAutoClean){
			item.ItemValue = AUTO_CLEAN_OVER_DATE_YES;
		}else{
			item.ItemValue = AUTO_CLEAN_OVER_DATE_NO;
		}
		
		// Uses the KEY_AUTO_CLEAN_OVER_DATE key that isAutoCleanCoupon reads, with YES or NO
		// string values.
		SystemItemService.instance().saveSystemItem(item);
	}
	
	/**
	 * 返回优惠信息自动清除设置
	 * @return
	 */
	public boolean isAutoCleanCoupon(){
		SystemItem item = SystemItemService.instance().getSystemItem("KEY_AUTO_CLEAN_OVER_DATE");
		// Reads as false until a YES value has been saved.
		if(item!= null && item.ItemValue!=null){
			return  item.ItemValue.equals(AUTO_CLEAN_OVER_DATE_YES);
		}
		return false;
	}
}
