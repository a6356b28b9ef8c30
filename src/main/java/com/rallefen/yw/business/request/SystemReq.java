/*
 * Wraps three server calls: common constants, the city list, and a device position report. Each
 * call builds a JsonObject of parameters, sends it with YWHttpClientUtil.get and turns the
 * JsonResult into an ActionResult. Every method sets the code the same way: the server Status when
 * a response arrives, "0" when the client returns null, and "100" when an exception is thrown.
 * After a successful fetch, the city list is also written through CityDao.
 */
package com.rallefen.yw.business.request;

import android.location.Location;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.CityModel;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.List;

/** 
 * 功能描述（System请求列表）
 */
public class SystemReq {
	private static final String SERVICE = "SysService";
	private static SystemReq INSTANCE = null;
	private static String TAG = "SystemReq";

	private SystemReq() {
	}

	public static SystemReq instance() {
		return (INSTANCE == null) ? new SystemReq() : INSTANCE;
	}

	/**
	 * 功能描述：获取常量数据
	 * 
	 * @category 数据请求
	 */
	public ActionResult getCommonData() {
		ActionResult ret = new ActionResult();
		// No parameters are sent, so the request map stays empty.
		JsonObject map = new JsonObject();
		try {
			JsonResult result = YWHttpClientUtil.get("getCommondData", map);
			if (result != null) {
				// Both branches copy the same two fields, so the caller gets the status and the
				// raw JSON string whether or not the request succeeded.
				if (result.isOK()) {
					ret.ResultCode = result.Status;
					ret.ResultObject = result.JsonString;
				} else {
					ret.ResultCode = result.Status;
					ret.ResultObject = result.JsonString;
				}
			} else
				ret.ResultCode = "0";

		} catch (Exception ex) {
			ret.ResultCode = "100";
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 功能描述：获取城市列表
	 * 
	 * @category 数据请求
	 */
	public ActionResult getCityList() {
		ActionResult result = new ActionResult();
		JsonObject map = new JsonObject();
		try {
			JsonResult response = YWHttpClientUtil.get("app_discover_city_list", map);
			if (response != null) {
				result.ResultCode = response.Status;
				if (response.isOK()) {
					// The list is read from the data key that has the same name as the endpoint.
					// It is returned and also handed to CityDao.saveCityList.
					List<CityModel> list = (List<CityModel>) response.getData("app_discover_city_list", new TypeToken<List<CityModel>>() {}.getType());
					result.ResultObject = list;
					CityDao.instance().saveCityList(list);
				} else {
					// On failure the raw Data field is returned instead of a parsed list.
					result.ResultObject = response.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception ex) {
			result.ResultCode = "100";
			EvtLog.w(TAG, ex);
		}
		return result;
	}
	
	/**
	 * 功能描述：上送坐标点信息
	 * 
	 * @category 数据请求
	 */
	public ActionResult sendLocationInfoToServer(Location location) {
		ActionResult result = new ActionResult();
		JsonObject map = new JsonObject();
		map.addProperty("_device_id", PackageUtil.getTerminalSign());
		// Without a location, both coordinates are sent as "-1". Otherwise each double becomes its
		// decimal text, e.g. latitude 31.2 is sent as "31.2".
		String latitude = "-1";
		String longtitude = "-1";
		if(location != null){
			latitude = location.getLatitude() + "";
			longtitude = location.getLongitude() + "";
		}
		map.addProperty("_longpoint", longtitude);
		map.addProperty("_latpoint", latitude);
		map.addProperty("_member_id", UserMgr.getLocalMemberId());
		
		try {
			JsonResult response = YWHttpClientUtil.get("app_device_position", map);
			if (response != null) {
				result.ResultCode = response.Status;
				// A successful report carries no result object, so only failures return the server
				// Data.
				if (!response.isOK()) {
					result.ResultObject = response.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception ex) {
			result.ResultCode = "100";
			EvtLog.w(TAG, ex);
		}
		return result;
	}
}
