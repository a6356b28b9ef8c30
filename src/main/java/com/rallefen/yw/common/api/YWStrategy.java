/*
 * Implements the strategy by delegating every getter and setter to one YWApiConfigModel passed in
 * at construction. The reference is kept, not copied, so setters change the caller's model, and in
 * the subclasses that model is static and shared by all their instances. Getters read it on each
 * call, so such changes show at once.
 */
package com.rallefen.yw.common.api;

/**
 * 接入策略, 各地址从配置模型中读取
 */
public class YWStrategy implements YWApiSchemeStrategy {

	/**
	 * Must not be null: each method calls through it and would throw NullPointerException.
	 */
	private YWApiConfigModel mApiConfigodel;

	public YWStrategy(YWApiConfigModel model) {
		mApiConfigodel = model;
	}

	@Override
	public String getApiUrl() {
		return mApiConfigodel.getApi_url();
	}

	@Override
	public void setApiUrl(String url) {
		mApiConfigodel.setApi_url(url);
	}

	@Override
	public void setPmhApiUrl(String url) {
		mApiConfigodel.setPmh_api_url(url);
	}

	@Override
	public String getLogUrl() {
		return mApiConfigodel.getLog_url();
	}

	public void setLogUrl(String url) {
		mApiConfigodel.setLog_url(url);
	}

	/**
	 * This and getDebugLogIsEnable read the model's is-prefixed boolean getters; production sets
	 * both false, the backup and test strategies true, and OtherYWStrategy true until changed.
	 */
	@Override
	public boolean getIsDeveloping() {
		return mApiConfigodel.isIs_developing();
	}

	@Override
	public boolean getDebugLogIsEnable() {
		return mApiConfigodel.isDebug_log_is_enable();
	}

	@Override
	public String getStrategyId() {
		return mApiConfigodel.getId();
	}

	@Override
	public boolean getApiUrlAddVersionName() {
		return mApiConfigodel.isApi_url_add_version_name();
	}

	@Override
	public int getStatusOkValue() {
		return mApiConfigodel.getStatus_ok_value();
	}

	@Override
	public String getGoogle_tracking_Id() {
		return mApiConfigodel.getGoogle_tracking_Id();
	}

	@Override
	public boolean isEmail_log_enable() {
		return mApiConfigodel.isEmail_log_enable();
	}

	@Override
	public boolean isError_log_enable() {
		return mApiConfigodel.isError_log_enable();
	}
	
	@Override
	public String getPmhApiUrl() {
		return mApiConfigodel.getPmh_api_url();
	}
	
	@Override
	public String getUpFileUrl() {
		return mApiConfigodel.getUp_file_url();
	}
	
	
	@Override
	public void setUpFileUrl(String upFile) {
		mApiConfigodel.setUp_file_url(upFile);
	}
	
	
	
	@Override
	public void setWebAppUrl(String url) {
		mApiConfigodel.setWeb_app_url(url);
	}
	
	@Override
	public String getWebAppUrl() {
		return mApiConfigodel.getWeb_app_url();
	}
	
	@Override
	public String getPointHelpUrl() {
		return mApiConfigodel.getPoint_help_url();
	}
	
	@Override
	public void setPointHelpUrl(String url) {
		mApiConfigodel.setPoint_help_url(url);
	}

	@Override
	public void setUserCenterUrl(String url) {
		mApiConfigodel.setUser_center_url(url);
	}
	
	@Override
	public String getUserCenterUrl() {
		return mApiConfigodel.getUser_center_url();
	}
}
