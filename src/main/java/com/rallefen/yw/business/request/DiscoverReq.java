/*
 * Runs the discover-page queries through YWHttpClientUtil, passing a named query plus a JsonObject
 * of parameters, and turns each reply into an ActionResult. Every method follows the same pattern:
 * on an OK reply, ResultCode takes the server status and ResultObject the data parsed to the
 * listed model type; otherwise ResultObject holds the raw Data. Paging uses _start and _end sent
 * as strings, and member-specific queries add the member id from UserMgr. A missing reply yields
 * "0" in most methods and "100" in getMemberRanking.
 */
package com.rallefen.yw.business.request;

import com.rallefen.framework.app.JsonResult;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.CityModel;
import com.rallefen.yw.model.viewmodel.DiscoverInfoModel;
import com.rallefen.yw.model.viewmodel.MasterMemberModel;
import com.rallefen.yw.model.viewmodel.NearByInfoModel;
import com.rallefen.yw.model.viewmodel.SearchResultModel;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.List;

/**
 * 发现请求处理类
 */
public class DiscoverReq {
	private DiscoverReq() {
	}

	private static DiscoverReq INSTANCE;
	private static final String SERVICE = "ExpolreService";
	private static final String TAG = DiscoverReq.class.getSimpleName();

	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static DiscoverReq instance() {
		if (INSTANCE == null)
			INSTANCE = new DiscoverReq();
		return INSTANCE;
	}

	public ActionResult getExpolreIndexInfo() {
		ActionResult s = new ActionResult();
		try {
			JsonObject jsonObj = new JsonObject();
			CityModel cityModel = CityDao.instance().getSelectedCity();
			if(cityModel != null){
				jsonObj.addProperty("_city_id", cityModel.getCityId());
			}else{
				// Without a selected city, the id sent is "-1", unlike the "0" that ActivityReq
				// sends.
				jsonObj.addProperty("_city_id", "-1");
			}
			JsonResult jsonResult = YWHttpClientUtil.get("app_discover_index", jsonObj);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.getData(new TypeToken<DiscoverInfoModel>() {
					}.getType());
				} else {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
				}
			} else {
				s.ResultCode = "0";
			}
		} catch (Exception e) {
			// Exceptions are printed, and s is returned with whatever fields were already set.
			e.printStackTrace();
		}

		return s;
	}

	public ActionResult getNearbyDish(double lat, double lon, int start,int end)
	{

		ActionResult s = new ActionResult();
		try {
			JsonObject jsonObj = new JsonObject();
			// Coordinates become strings by concatenation, so 31.23 is sent as "31.23".
			jsonObj.addProperty("_latpoint", lat + "");
			jsonObj.addProperty("_longpoint", lon + "");
			jsonObj.addProperty("_start", start + "");
			jsonObj.addProperty("_end", end + "");
			JsonResult jsonResult = YWHttpClientUtil.get("app_discover_nearby", jsonObj);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.getData(new TypeToken<NearByInfoModel>() {
					}.getType());
				} else {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
				}
			} else {
				s.ResultCode = "0";
			}
		} catch (Exception e) {
		}

		// Any exception is dropped without logging, so a failed call returns s with only the
		// fields set before the failure.
		return s;
	}

	/**
	 * 获取品牌推荐
	 * @param start
	 * @param end
     * @return
     */
	public ActionResult getTopBrandDish(int start,int end){
		ActionResult s = new ActionResult();
		try {
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("_start", start+ "");
			jsonObj.addProperty("_end", end + "");
			JsonResult jsonResult = YWHttpClientUtil.get("getTopBrandDish", jsonObj);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					s.ResultCode = jsonResult.Status;
					// Parses the data as a list of SearchResultModel, the same shape that
					// customQuery and query return.
					s.ResultObject = jsonResult.getData(new TypeToken<List<SearchResultModel>>() {
					}.getType());
				} else {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
				}
			} else {
				s.ResultCode = "0";
			}
		} catch (Exception e) {
		}

		return s;
	}

	public ActionResult customQuery(String queryID,int start,int end) {
		ActionResult s = new ActionResult();
		try {
			JsonObject jsonObj = new JsonObject();
			// queryID selects which server-side query to run, and paging comes from _start and
			// _end.
			jsonObj.addProperty("queryID", queryID);
			jsonObj.addProperty("_start", start + "");
			jsonObj.addProperty("_end", end + "");
			JsonResult jsonResult = YWHttpClientUtil.get("customQuery", jsonObj);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.getData(new TypeToken<List<SearchResultModel>>() {
					}.getType());
				} else {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
				}
			} else {
				s.ResultCode = "0";
			}
		} catch (Exception e) {
		}

		return s;
	}

	public ActionResult query(String key, int start,int end) {
		ActionResult s = new ActionResult();
		try {
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("key", key);
			// The member id is "0" when none is stored, because UserMgr.getLocalMemberId supplies
			// that fallback.
			jsonObj.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObj.addProperty("_start", start + "");
			jsonObj.addProperty("_end", end + "");
			JsonResult jsonResult = YWHttpClientUtil.get("query", jsonObj);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.getData(new TypeToken<List<SearchResultModel>>() {
					}.getType());
				} else {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
				}
			} else {
				s.ResultCode = "0";
			}
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * 获取秀秀排行榜
	 * @return
	 */
	public ActionResult getMemberRanking(){
		ActionResult actionResult = new ActionResult();
		JsonObject jsonObject = new JsonObject();

		jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
		// Both paging bounds are fixed at "0" for the ranking request.
		jsonObject.addProperty("_start", "0");
		jsonObject.addProperty("_end", "0");

		try {
			JsonResult jsonResult = YWHttpClientUtil.get("app_member_ranking", jsonObject);
			if(jsonResult != null){
				if(jsonResult.isOK()) {
					actionResult.ResultCode = jsonResult.Status;
					// The ranking list is read from the "member" field of the data, not from the
					// data root.
					actionResult.ResultObject = jsonResult.getData("member",new TypeToken<List<MasterMemberModel>>(){}.getType());
				} else {
					actionResult.ResultCode = jsonResult.Status;
					actionResult.ResultObject = jsonResult.Data;
				}
			} else {
				actionResult.ResultCode = "100";
			}
		} catch(Exception e){
			// Exceptions map to ResultCode "100" and are not logged.
			actionResult.ResultCode = "100";
		}
		return actionResult;
	}

}
