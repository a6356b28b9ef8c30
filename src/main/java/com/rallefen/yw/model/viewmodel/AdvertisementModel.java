package com.rallefen.yw.model.viewmodel;

/**
 * Start advertisement; start_time and end_time are "yyyy-MM-dd HH:mm:ss", and end_time
 * also keys the cached image of url.
 */
public class AdvertisementModel {
	private String start_time;
	/**
	 * SplashActivity passes this, with url, to FileCache.getFile, so a changed end_time no longer
	 * finds the cached image.
	 */
	private String end_time;
	private String url;

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
