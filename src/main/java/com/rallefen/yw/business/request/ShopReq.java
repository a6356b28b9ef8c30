/*
 * Issues shop-related requests (shop detail, hot shops of a share, favourite toggling and name
 * search) and converts each JsonResult into an ActionResult. Each method builds a JsonObject of
 * parameters and calls YWHttpClientUtil. An OK status stores typed data, another status stores the
 * raw Data, and a null response stores the code "0". getSearchShopByKey also reads the selected
 * city from CityDao to scope the search. Depending on the method, exceptions are printed, logged
 * or dropped, and the result is returned in every case.
 */
package com.rallefen.yw.business.request;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.EvtLog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.CityModel;
import com.rallefen.yw.model.viewmodel.ShopDetailModel;
import com.rallefen.yw.model.viewmodel.ShopListModel;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.List;

public class ShopReq {

	private static final String TAG = "ShopReq";
	private static final String SERVICE = "ShopService";
	private static ShopReq INSTANCE = null;

	private ShopReq() {
	}

	/**
	 * Lazily creates the shared instance on the first call; the private constructor makes this the
	 * only entry point.
	 */
	public static ShopReq instance() {
		if (INSTANCE == null) {
			INSTANCE = new ShopReq();
		}
		return INSTANCE;
	}

	/**
	 * 获取商铺信息
	 * 
	 * @param shopId
	 * @param start
	 * @param end
	 * @return
	 */
	public ActionResult getShopInfo(String shopId, int start, int end) {
		// The response data, requested with the given start/end range, is parsed into one
		// ShopDetailModel rather than a list.
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			// shopId + "" sends the text "null" if shopId is null.
			jsonObject.addProperty("_shop_id", shopId + "");
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("app_share_shop_detail", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(new TypeToken<ShopDetailModel>() {
							}.getType());
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends no member id; only the share id and the range identify the request. The list is read
	 * from the app_share_hot_shop field.
	 */
	public ActionResult getShareHotShopList(String shareId, int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_share_id", shareId);
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("app_share_hot_shop", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(
									"app_share_hot_shop",
									new TypeToken<List<ShopListModel>>() {
									}.getType());
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			
		}
		// An exception in this method is discarded without logging, so the caller sees only the
		// fields set before it occurred.
		return result;
	}

	/**
	 * 收藏
	 * 
	 * @param shopId
	 * @param active
	 * @return
	 */
	public ActionResult doCollect(String shopId, String active) {
		// active is forwarded as given. On success ResultObject holds the is_fav_shop string from
		// the response.
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_shop_id", shopId + "");
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId()
					+ "");
			jsonObject.addProperty("_active", active + "");

			JsonResult jsonResult = YWHttpClientUtil.get("addFavorite", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getDataString("is_fav_shop");
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	public ActionResult getShareShopSearchList(String lat, String lon,
			String name) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_latpoint", lat + "");
			jsonObject.addProperty("_longpoint", lon + "");
			jsonObject.addProperty("_shop_name", name + "");
			// The range is fixed at _start "0" and _end "30" whatever the caller wants, so only
			// that first slice of results is ever requested.
			jsonObject.addProperty("_start", "0");
			jsonObject.addProperty("_end", "30");

			JsonResult jsonResult = YWHttpClientUtil.get("app_search_shop", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData("shop_list",
									new TypeToken<List<ShopListModel>>() {
									}.getType());
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * 搜索商铺
	 * @param lat
	 * @param lon
	 * @param key
	 * @return
	 */
	public ActionResult getSearchShopByKey(String lat, String lon, String key){
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_latpoint", lat + "");
			jsonObject.addProperty("_longpoint", lon + "");
			jsonObject.addProperty("_shop_name", key + "");
			
			// When no city is selected, the search still sends _city_id, set to "0".
			CityModel city = CityDao.instance().getSelectedCity();
			if(city!=null){
				jsonObject.addProperty("_city_id", city.getCityId());
			}else{
				jsonObject.addProperty("_city_id", "0");
			}

			// Sent with post, whereas getShareShopSearchList uses get on the same endpoint; both
			// read the list from the shop_list field.
			JsonResult jsonResult = YWHttpClientUtil.post("app_search_shop", null, jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"shop_list", new TypeToken<List<ShopListModel>>() {
							}.getType());
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {

		}
		return result;
	}
}
