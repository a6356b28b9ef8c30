/*
 * Fetches activity data from the user-center server over HTTP GET and wraps each reply in an
 * ActionResult. ResultCode carries the server status, and ResultObject carries either the parsed
 * data or, on failure, the raw Data. getActivityDetailInfo also opens a download of the activity's
 * GIF and attaches the live input stream to the returned model. The class is a lazily created
 * singleton with no state beyond its instance, and both calls read the member id from UserMgr.
 */
package com.rallefen.yw.business.request;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.HttpClientUtil;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.ActivityDetailModel;
import com.rallefen.yw.model.viewmodel.CityModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityReq {
	private ActivityReq() {
	}

	private static ActivityReq INSTANCE;

	/**
	 * Creates the instance on the first call and returns the same one on every later call.
	 */
	public static ActivityReq instance() {
		if (INSTANCE == null)
			INSTANCE = new ActivityReq();
		return INSTANCE;
	}

	/**
	 * start is sent as-is, and end is sent as pageSize. Failures are caught and printed, so the
	 * caller always gets an ActionResult back, holding whatever was set before the failure.
	 */
	public ActionResult getActivityDetailInfo(String activityid, int start,int end) {
		ActionResult s = new ActionResult();
		try {

			String url = ServerAPIConstant.getUserCenterUrl("appIndex/getActivityDetail.do");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
			nvps.add(new BasicNameValuePair("activityId", activityid));
			nvps.add(new BasicNameValuePair("start", start + ""));
			nvps.add(new BasicNameValuePair("pageSize", end + ""));
			CityModel cityModel = CityDao.instance().getSelectedCity();
			// Falls back to city id "0" when no city has been selected.
			String cityId = "0";
			if(cityModel != null){
				cityId = cityModel.getCityId();
			}
			nvps.add(new BasicNameValuePair("cityId", cityId));
			ActivityDetailModel	activity = null;

			JsonResult jsonResult = HttpClientUtil.get(url, nvps);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					s.ResultCode = jsonResult.Status;
					activity = jsonResult.getData(new TypeToken<ActivityDetailModel>() {
					}.getType());//主数据
					s.ResultObject = activity;
				} else {
					s.ResultCode = jsonResult.Status;
					s.ResultObject = jsonResult.Data;
				}
			} else {
				// A missing reply is reported as ResultCode "0".
				s.ResultCode = "0";
			}
			// The GIF is requested only after a successful parse with a non-empty gif URL;
			// activity stays null on every other path.
			if (activity != null && activity.getIndex_activity_item() != null && activity.getIndex_activity_item().getImage_gif_url() != null
					&& !activity.getIndex_activity_item().getImage_gif_url().isEmpty()) { // 在这里根据url下载gif文件流
				URL gifurl = new URL(activity.getIndex_activity_item().getImage_gif_url());
				HttpURLConnection conn = (HttpURLConnection) gifurl.openConnection();
				// Limits only the connect phase to 6 seconds (6 * 1000 ms); no read timeout is set
				// here.
				conn.setConnectTimeout(6 * 1000);

				if (conn.getResponseCode() == 200) {
					InputStream inStrem = conn.getInputStream();
					// The stream is left open and handed to the model, so whoever consumes the GIF
					// must read and close it.
					activity.getIndex_activity_item().setInStrem(inStrem);
				} else
					throw new RuntimeException("请求url失败");
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 获取分享的切价ID
	 * @param activityId
     * @return
     */
	public ActionResult getActivityShareUrl(String activityId){
		ActionResult actionResult = new ActionResult();
		String url = ServerAPIConstant.getUserCenterUrl("appIndex/getActivityCutPriceId.do");

		List<NameValuePair> getParams = new ArrayList<>();
		getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
		getParams.add(new BasicNameValuePair("activityId", activityId));
		try {
			JsonResult jsonResult = HttpClientUtil.get(url, getParams);
			// A missing reply and any exception both give ResultCode "100". On success,
			// ResultObject is the activityCutPriceId string from the data.
			if (jsonResult != null) {
				actionResult.ResultCode = jsonResult.Status;
				if(jsonResult.isOK()){
					actionResult.ResultObject = jsonResult.getDataString("activityCutPriceId");
				} else {
					actionResult.ResultObject =jsonResult.Data;
				}
			} else {
				actionResult.ResultCode = "100";
			}
		} catch(Exception e){
			e.printStackTrace();
			actionResult.ResultCode = "100";
		}
		return actionResult;
	}

}
