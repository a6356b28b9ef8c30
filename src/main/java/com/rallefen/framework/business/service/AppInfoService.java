/*
 * Talks to the server's Sys endpoints for feedback, the app list, one app's details and the
 * version check, and keeps an ORM table of AppInfo rows to fall back on when a request fails. The
 * singleton needs init() before any request, because checkInit throws MessageException while the
 * mobile type or app sign is still null. getAppList replaces the whole cached table with a fresh
 * server list, or reads the table when no list arrives. getAppInfo updates the row matching
 * app_sign, and it falls back to a cached row only if that row has its details and size filled in.
 * Each cache helper opens a DataManager for one operation and closes it afterward.
 */
package com.rallefen.framework.business.service;

import android.util.Pair;

import com.rallefen.framework.app.BottomTab;
import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.framework.business.model.VersionInfo;
import com.rallefen.framework.business.util.DBUtil;
import com.rallefen.framework.business.util.ServerAPIConstant;
import com.rallefen.framework.orm.DataAccessException;
import com.rallefen.framework.orm.DataManager;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.MessageException;
import com.rallefen.framework.util.NetworkException;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class AppInfoService {

	private static final String TAG = "AppInfoService";
	
	/**
	 * Created on the first instance() call; the values set by init() live on this one object, so
	 * every caller shares them.
	 */
	private static AppInfoService INSTANCE;
	private String mMobileType;
	private String mAppSign;
	
	private AppInfoService(){}
	
	public static AppInfoService instance(){
		if(INSTANCE==null) INSTANCE=new AppInfoService();
		return INSTANCE;
	}
	
	/**
	 * 务必要在使用其他方法之前先调用这个方法，否则其他方法会抛出异常
	 * @param mobileType
	 * @param appSign
	 */
	public void init(String mobileType,String appSign){
		mMobileType = mobileType;
		mAppSign = appSign;
	}
	
	private void checkInit() throws MessageException{
		if(mMobileType==null)
			throw new MessageException("please invoke init() to set mobiletype first.");
		
		if(mAppSign==null)
			throw new MessageException("please invoke init() to set appsign first.");
	}
	
	/**
	 * @param terminalSign
	 * @param content
	 * @param contact
	 * @return
	 * @throws MessageException :if mobiletype is null
	 */
	public JsonResult feedback(String terminalSign,String content,String contact)
		throws MessageException{
		
		// Passes a null url, which makes the four-argument overload use the default
		// Sys/RecordFeedback endpoint.
		return feedback(null, terminalSign, content, contact);
	}
	
	/**
	 * @param terminalSign
	 * @param content
	 * @return
	 * @throws MessageException :if mobiletype is null
	 */
	public JsonResult feedback(String terminalSign,String content)
			throws MessageException{
		return feedback(terminalSign,content,null);
	}

	public JsonResult feedback(String url, String terminalSign, String content,
			String contactInfo) throws MessageException {
		//TerminalSign, MobileType, ContactInfo, Content, AppSign 
		checkInit();
		
		JsonResult jResult = null;
		
		// A null or empty url falls back to the default endpoint; any other value is used as
		// given.
		if(url==null || url.length()<1){
			url = ServerAPIConstant.getAPIUrl("Sys/RecordFeedback");
		}
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("TerminalSign",terminalSign));
		postParams.add(new BasicNameValuePair("MobileType",mMobileType));
	
		// ContactInfo is sent only when it is non-empty, so the server never receives a blank
		// contact field.
		if(contactInfo!=null && !"".equals(contactInfo)){ 
			postParams.add(new BasicNameValuePair("ContactInfo",contactInfo));
		}
		postParams.add(new BasicNameValuePair("Content",content));
		postParams.add(new BasicNameValuePair("AppSign",mAppSign));
		// Every request failure is logged and swallowed, so callers get null rather than an
		// exception; only checkInit can throw from this method.
		try {
			jResult = HttpClientUtil.post(url, null, postParams);
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
		return jResult;
	}
	
	/**
	 * 从服务器获取应用列表，获取失败时返回本地缓存的列表
	 * @return List<AppInfo>
	 * @throws MessageException:if mobiletype is null
	 */
	public List<AppInfo> getAppList() throws MessageException{
		checkInit();
		
		List<AppInfo> appList=null;
		String url=ServerAPIConstant.getAPIUrl("Sys/GetAppList");
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("MobileType",mMobileType));
			postParams.add(new BasicNameValuePair("AppSign",mAppSign));
			JsonResult jsonResult = HttpClientUtil.get(url, null, postParams);
            if(jsonResult != null && jsonResult.isOK()){
                // The TypeToken lets Gson build a typed List<AppInfo> from the AppList field of
                // the reply.
                appList = (List<AppInfo>) jsonResult.getData("AppList", new TypeToken<List<AppInfo>>() {}.getType());
            }
		} catch (MessageException e) {
			EvtLog.e(TAG, e);
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
		
		// On success the table is cleared before the new rows are saved. For example, a server
		// reply with an empty list is not null, so it wipes the cache and saves nothing, and the
		// next offline call returns an empty list.
		if(appList==null){
			appList=getAppListHistory();
		}else{
			deleteCouponShowDataListHistory();
			saveAppListForHistory(appList);
		}
        return appList;
	}
	
	/**
	 * 保存数据库历史数据
	 * @param list 
	 */
	private void saveAppListForHistory(List<AppInfo> list) {
		if(list==null||list.size()==0){
			EvtLog.e(TAG, "保存一个非完整appinfo list到本地时，list为空，返回", false);
			return;
		}
		// Each entry goes through saveAppInfoToLocal, which opens and closes its own DataManager.
		for(int i=0;i<list.size();i++){
			saveAppInfoToLocal(list.get(i));
		}
	}

	/**
	 * 保存历史数据
	 */
	private void saveAppInfoToLocal(AppInfo appinfo) {
		if(appinfo==null){
			EvtLog.e(TAG, "保存一个非完整appinfo到本地时，appinfo为空，返回", false);
			return;
		}
		DataManager dataManager = DBUtil.getDataManager();
		dataManager.open();
		try {
			dataManager.save(appinfo);
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dataManager.close();
		}
	}

	/**
	 * 清除本地缓存的应用列表
	 */
	private void deleteCouponShowDataListHistory() {
		DataManager dataManager = DBUtil.getDataManager();
		dataManager.open();
		// 清空历史列表数据
		dataManager.delete(AppInfo.class, null, null);
		dataManager.close();
	}
	
	/**
	 * 获取本地缓存的应用列表 <可能为空表，需处理好> << returnNull >>
	 * 
	 * @return
	 */
	private List<AppInfo> getAppListHistory() {
		DataManager dataManager = DBUtil.getDataManager();
		dataManager.open();
		// Stays null if the query throws, so getAppList can return null when both the server and
		// the cache fail.
		List<AppInfo> result = null;
		try {
			result = dataManager.getList(AppInfo.class, null, null);
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		} finally {
			dataManager.close();
		}
		return result;
	}

	public AppInfo getAppInfo(String appSign){
		AppInfo appItem = null;
		try {
			// checkInit runs inside the try block, so an uninitialized service shows its message
			// as a toast and then falls back to the cache instead of throwing.
			checkInit();
			String url=ServerAPIConstant.getAPIUrl("Sys/GetAppInfo");
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("MobileType",mMobileType));
			// Sends the appSign argument rather than the one from init(), so the caller can look
			// up any app.
			postParams.add(new BasicNameValuePair("AppSign",appSign));
			JsonResult jsonResult = HttpClientUtil.get(url, null, postParams);
			if(jsonResult != null && jsonResult.isOK()){
				appItem = jsonResult.getData("AppInfo",AppInfo.class);
			}
		} catch (MessageException e) {
			BottomTab.toast(e.getMessage());
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		// Called before the null check; saveAppInfo returns at once when the request gave nothing.
		saveAppInfo(appItem);
		if(appItem == null){//拿不到数据，就去缓存拿
			appItem = getAppInfoHistory(appSign);
		}
		return appItem;
	}
	
	/**
	 * 保存历史数据
	 */
	private void saveAppInfo(AppInfo appinfo) {
		if(appinfo==null){
			EvtLog.e(TAG, "保存完整appinfo时，appinfo为空返回", false);
			return;
		}
		DataManager dataManager = DBUtil.getDataManager();
		dataManager.open();
		try {
			// Updates the rows whose app_sign matches the fetched record, so the full details
			// overwrite the cached entry for that app.
			dataManager.updateByClause(AppInfo.class, appinfo, "app_sign=? ", new String[] {appinfo.AppSign });
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dataManager.close();
		}
	}
	
	/**
	 * 获取本地缓存的应用信息，未缓存完整信息时返回null
	 * 
	 * @return
	 */
	private AppInfo getAppInfoHistory(String appSign) {
		DataManager dataManager = DBUtil.getDataManager();
		dataManager.open();
		AppInfo appinfo = null;
		try {
			appinfo = dataManager.get(AppInfo.class, "app_sign=?", new String[] {appSign});
		} catch (DataAccessException e) {
			EvtLog.e(TAG, e);
		} finally {
			dataManager.close();
		}
		// A row with an empty or null AppDetails or AppSize counts as not cached. For example, a
		// row whose AppDetails is "" makes this method return null.
		if(appinfo == null || isAppDetailNull(appinfo.AppDetails) || isAppDetailNull(appinfo.AppSize)){
			EvtLog.e(TAG, "未缓存当前应用"+(appinfo != null ? appinfo.AppDetails+"   :"+appinfo.AppSize : ""), false);
			appinfo = null;
		}
		return appinfo;
	}
	
	/**
	 * Takes Object so it can check any field; both null and the empty string count as missing.
	 */
	private boolean isAppDetailNull(Object value)
	{
		return (value == null || "".equals(value));
	}

	/**
	 *from server
	 */
	public Pair<VersionInfo, Boolean> getNewVersionFromServer(String  currentVerName) 
			throws JSONException,IOException,NetworkException,MessageException,ClientProtocolException{
		
		// A null serverUrl makes the two-argument overload use the default Sys/CheckVersion
		// endpoint.
		return getNewVersionFromServer(null,currentVerName);
	}
	
	public Pair<VersionInfo,Boolean> getNewVersionFromServer(String serverUrl,String currentVerName) throws JSONException,IOException,NetworkException,MessageException,ClientProtocolException{
		 String url = StringUtil.isNullOrEmpty(serverUrl) ? ServerAPIConstant.getAPIUrl("Sys/CheckVersion"):serverUrl;
		
		checkInit();
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("VersionNo", currentVerName));
		postParams.add(new BasicNameValuePair("MobileType", mMobileType));
	    postParams.add(new BasicNameValuePair("AppSign", mAppSign));
	    
	    // Unlike the other requests, exceptions from this call are not caught and reach the
	    // caller.
	    JsonResult jsonResult = HttpClientUtil.get(url, null, postParams);
	    
	    Pair pair ;
	    // The Boolean is true only when the server answered OK; a failed check returns (null,
	    // false).
	    if(jsonResult != null && jsonResult.isOK())
        {
	    	VersionInfo version = jsonResult.getData("VersionInfo", VersionInfo.class);
	    	pair = new Pair<VersionInfo, Boolean>(version,true);
        }
	    else
	    	pair = new Pair<VersionInfo, Boolean>(null,false);
	    return pair;
	}
}
