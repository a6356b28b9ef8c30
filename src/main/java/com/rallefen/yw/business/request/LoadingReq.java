/*
 * Handles start-up requests: binding the device for push, fetching the messages pushed to it, a
 * keep-alive check handed to DishReq, and pre-downloading advertisements. The device id from
 * DeviceInfo identifies the device in both binding and message fetch, and the member id comes from
 * UserMgr. Request failures are reported as ResultCode "100" and logged through EvtLog, while
 * downloadAdvertiseData returns nothing and only prints errors. A static helper strips the outer
 * level from a JSON string.
 */
package com.rallefen.yw.business.request;

import android.content.Context;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.imageloader.ImageLoader;
import com.rallefen.framework.log.DeviceInfo;
import com.rallefen.framework.util.DefaultPDWHttpClient;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.MessageException;
import com.rallefen.framework.util.NetworkException;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.manager.AdvertisementManager;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIAction;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.AdvertisementModel;
import com.rallefen.yw.model.viewmodel.PushMessageJsonModel;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class LoadingReq {
	private LoadingReq() {
	}

	private static LoadingReq INSTANCE;
	private static final String TAG = LoadingReq.class.getSimpleName();

	public static LoadingReq instance() {
		if (INSTANCE == null)
			INSTANCE = new LoadingReq();
		return INSTANCE;
	}

	/**
	 * 
	 * @param context
	 * @return
	 */
	public ActionResult bindPushDevice(Context context) {
		// Sends the device id as both _device_key and _client_token, with _device_type "2". The
		// reply is copied whatever its status, with Code going into ResultStateCode; only a
		// missing reply or an exception sets "100".
		ActionResult s = new ActionResult();
		try {
			String imei = DeviceInfo.getDeviceId(context);
			JsonObject jsonObj = new JsonObject();
			// Concatenating with "" turns a null id into the text "null" rather than a null
			// property.
			jsonObj.addProperty("_device_key", imei + "");
			jsonObj.addProperty("_client_token", imei + "");
			jsonObj.addProperty("_device_type", "2");
			JsonResult jsonResult = YWHttpClientUtil.get("app_bind_device", jsonObj);
			if (jsonResult != null) {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
					s.ResultStateCode = jsonResult.Code;
			} else {
				s.ResultCode = "100";
			}
		} catch (Exception e) {
			s.ResultCode = "100";
			EvtLog.w(TAG, e);
		}
		return s;
	}

	/**
	 * 取推送给本设备（绑定时的设备号）的消息
	 * 
	 * @param context
	 * @return 成功时ResultObject为List&lt;PushMessageJsonModel&gt;
	 */
	public ActionResult getPushMessage(Context context) {
		ActionResult s = new ActionResult();
		try {
			String url = ServerAPIConstant.getUserCenterUrl(ServerAPIAction.PUSH_MESSAGE);
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("deviceKey", DeviceInfo.getDeviceId(context) + ""));
			getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
			JsonResult jsonResult = HttpClientUtil.get(url, getParams);
			if (jsonResult != null) {
				s.ResultCode = jsonResult.Status;
				if (jsonResult.isOK()) {
					s.ResultObject = jsonResult.getData(new TypeToken<List<PushMessageJsonModel>>() {
					}.getType());
				} else {
					s.ResultObject = jsonResult.Data;
				}
			} else {
				s.ResultCode = "100";
			}
		} catch (Exception e) {
			s.ResultCode = "100";
			EvtLog.w(TAG, e);
		}
		return s;
	}

	/**
	 * 检查新消息数（app_index_num），保持与服务器的联系
	 */
	public ActionResult checkNewMessage(Context context) {
		return DishReq.instance().getAppIndexNum(context);
	}

	/**
	 * 有判断条件的去掉json串中的第一自串后返回
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String cutFirstLevelJsonStr(String jsonString) {
		String firstLevelString = jsonString;
		// 判断字符串
		if (!StringUtil.isNullOrEmpty(jsonString)) {
			String firstLevelLeftString = ":";
			String firstLevelRightString = "}";
			// Keeps what lies after the first ':' up to, but not including, the last '}', so
			// {"a":{"b":1}} becomes {"b":1}. Null or empty input is returned unchanged.
			int firstLeft = jsonString.indexOf(firstLevelLeftString);
			firstLevelString = jsonString.substring(firstLeft + 1,
					jsonString.lastIndexOf(firstLevelRightString));
		}
		return firstLevelString;
	}
	public void downloadAdvertiseData(){
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("_device_type", "2");
		// The requested image size comes from AdvertisementManager and is part of the parameters,
		// and therefore part of the cache key built below.
		String size = AdvertisementManager.getInstance().getAdvertiseImageSize();
		jsonObj.addProperty("_size",size);
		try {
			JsonResult jsonResult = YWHttpClientUtil.get("app_advertisement_detail", jsonObj);
			if(jsonResult != null&&jsonResult.isOK()){
				// 缓存到本地
				List<AdvertisementModel> temp = jsonResult.getData("advertisement_name", new TypeToken<List<AdvertisementModel>>(){}.getType());
				if(temp != null){
					// The URL is rebuilt from the same query name and parameters, so the cached
					// file is keyed like the original request.
					String requestUrl = YWHttpClientUtil.buildUrl("app_advertisement_detail", jsonObj);
					// Stores the raw reply JSON under that URL, so a later lookup by the same URL
					// can read it.
					DefaultPDWHttpClient.cacheDataToFile(requestUrl, null, jsonResult.JsonString, true);
					for(AdvertisementModel am :temp){
						// Preloads each advertisement image, passing its end time to the loader.
						ImageLoader.instance(PDWApplicationBase.CONTEXT).displayBigImage(0, null,am.getEnd_time(), am.getUrl(), 0, "", null);
					}
				}
			}
		} catch (NetworkException e) {
			// Network, message and JSON parse failures are only printed, and nothing is reported
			// to the caller.
			e.printStackTrace();
		} catch (MessageException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
