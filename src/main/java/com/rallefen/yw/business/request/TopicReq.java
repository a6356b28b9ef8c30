/*
 * Wraps the topic endpoints: home-page hot topics, topics by channel, topic details, comments,
 * award claims, more-topic tags and tag detail pages. Each method builds request parameters, calls
 * an HTTP helper and folds the JsonResult into an ActionResult. ResultCode is the server Status,
 * or "0" when no response came back; the two list methods also use "0" when the network is
 * unavailable. getTopicList also keeps the TopicDao cache: a successful first page replaces it,
 * and a first page that ends with code "0" is served from it with code "6". Exceptions are only
 * logged, and the ActionResult is returned as built so far.
 */
package com.rallefen.yw.business.request;

import android.content.Context;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.log.DeviceInfo;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.database.dao.TopicDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.IndexTopicListModel;
import com.rallefen.yw.model.viewmodel.MoreTopicListModel;
import com.rallefen.yw.model.viewmodel.TopicDetailJsonModel;
import com.rallefen.yw.model.viewmodel.TopicDetailModel;
import com.rallefen.yw.model.viewmodel.TopicListModel;
import com.rallefen.yw.util.YWBase64;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 
 * 功能描述（Topic请求列表）
 */
public class TopicReq {
	private static final String SERVICE = "TopicService";
	private static TopicReq INSTANCE = null;
	private static final String TAG = "TopicReq";

	private TopicReq() {
	}

	public static TopicReq instance() {
		return (INSTANCE == null) ? new TopicReq() : INSTANCE;
	}

	/**
	 * 功能描述：获取热门话题（首页）
	 * @category 数据请求
	 */
	public ActionResult getTopicList(int start,int end) {
		ActionResult ret = new ActionResult();
		try {
			IndexTopicListModel indexTopicList = null;
			// When offline no request is sent and the code becomes "0", which lets the cache
			// fallback below apply.
			if (NetUtil.isNetworkAvailable()) {
				JsonObject map = new JsonObject();
				map.addProperty("_start", start + "");
				map.addProperty("_end", end + "");
				JsonResult result;
				result = YWHttpClientUtil.get("app_topic_index", map);
				if (result != null) {
					if (result.isOK()) {
						ret.ResultCode = result.Status;
						indexTopicList = (IndexTopicListModel) result.getData(
								new TypeToken<IndexTopicListModel>() {
								}.getType());
						ret.ResultObject = indexTopicList;
						// Only the first page refreshes the cache. The stored topics are cleared
						// before the new model is saved, so a request with start 20 leaves the
						// cache untouched.
						if (start == 0) {
							TopicDao.instance().clearTopic();
							TopicDao.instance().saveTopicList(indexTopicList);
						}
					} else {
						ret.ResultCode = result.Status;
						ret.ResultObject = result.Data;
					}
				} else
					ret.ResultCode = "0";
			} else {
				ret.ResultCode = "0";
			}
			// Fall back to the cached first page when nothing could be loaded
			if (start <= 0 && indexTopicList == null
					&& ret.ResultCode.equals("0")) {
				// This runs only for code "0", meaning offline or a null response. A server
				// failure keeps its own Status and Data. The cached model is returned with code
				// "6" instead of a live Status.
				indexTopicList = TopicDao.instance().getTopicListModel();
				ret.ResultCode = "6";
				ret.ResultObject = indexTopicList;
			}
		} catch (Exception e) {
			// Only the exception message is logged. ResultCode keeps whatever value it had, and if
			// the exception came before the fallback, the cache is not read.
			EvtLog.w(TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 功能描述：根据频道获取话题(获取话题列表)
	 * @category 数据请求
	 */
	public ActionResult getTopicListByType(String type, int start, int end) {
		ActionResult ret = new ActionResult();
		try {
			// Offline calls are never sent and return code "0". Unlike getTopicList, there is no
			// cached fallback here.
			if (NetUtil.isNetworkAvailable()) {
				JsonObject map = new JsonObject();
				map.addProperty("_type_id", type + "");
				map.addProperty("_start", start + "");
				map.addProperty("_end", end + "");
				JsonResult result = YWHttpClientUtil.get(
						"app_topic_topic_list", map);
				if (result != null) {
					if (result.isOK()) {
						ret.ResultCode = result.Status;
						// The page of topics is parsed from the "topic_item" key of the response
						// data.
						List<TopicListModel> pagelist = (List<TopicListModel>) result
								.getData("topic_item",
										new TypeToken<List<TopicListModel>>() {
										}.getType());
						ret.ResultObject = pagelist;
					} else {
						ret.ResultCode = result.Status;
						ret.ResultObject = result.Data;
					}
				} else
					ret.ResultCode = "0";
			} else {
				ret.ResultCode = "0";
			}
		} catch (Exception ex) {
			EvtLog.w(TAG, ex.getMessage());
		}
		return ret;
	}
		
	/**
	 * 功能描述：新增话题评论
	 * 
	 * @category 数据请求
	 */
	public ActionResult addComment(String topic_id, String comment) {
		ActionResult result = new ActionResult();
		try {
			JsonObject map = new JsonObject();
			map.addProperty("_member_id", UserMgr.getLocalMemberId());
			map.addProperty("_topic_id", topic_id);
			map.addProperty("_comment", comment);
			// The comment text is sent twice: as typed, and Base64-encoded through YWBase64.
			map.addProperty("_comment_base64", YWBase64.encedoToString(comment));
			// This is the only POST in the file, and its second argument is passed as null.
			JsonResult response = YWHttpClientUtil.post(
					"app_topic_comment", null, map);
			if (response != null) {
				if (response.isOK()) {
					result.ResultCode = response.Status;
					// On success the result object is the new comment's id, read from the
					// "comment_id" key.
					result.ResultObject = response.getDataString("comment_id");
				} else {
					result.ResultObject = response.Data;
				}
				// ResultCode is taken from Status after either branch, so it is always the server
				// Status when a response exists.
				result.ResultCode = response.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception ex) {
			EvtLog.d(TAG, ex.getMessage());
		}
		return result;
	}
	
	/**
	 * 功能描述：根据话题ID获取话题详细信息
	 * @category 数据请求
	 */
	public ActionResult getTopicInfo(Context context, String topicId) {
		ActionResult ret = new ActionResult();
		try {
			JsonObject map = new JsonObject();
			// Each value is concatenated with "", so a null id is sent as the text "null" rather
			// than as a JSON null.
			map.addProperty("_topic_id", topicId + "");
			map.addProperty("_member_id", UserMgr.getLocalMemberId() + "");
			// The device key comes from DeviceInfo using the caller's Context, which is the only
			// use of that parameter.
			map.addProperty("_device_key", DeviceInfo.getDeviceId(context)+ "");
			JsonResult result = YWHttpClientUtil.get("app_topic_topic_detail_new", map);
			if (result != null) {
				if (result.isOK()) {
					ret.ResultCode = result.Status;
					TopicDetailModel topiModel = (TopicDetailModel) result.getData(new TypeToken<TopicDetailModel>() {
								}.getType());
					ret.ResultObject = topiModel;
				} else {
					ret.ResultCode = result.Status;
					ret.ResultObject = result.Data;
				}
			} else
				ret.ResultCode = "0";
		} catch (Exception e) {
			EvtLog.w(TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 功能描述：参与领奖
	 * 
	 * @param topic_id 话题id
	 * @category 数据请求
	 */
	public ActionResult doAward(String topic_id, int Active) {
		ActionResult result = new ActionResult();
		try {
			JsonObject map = new JsonObject();
			map.addProperty("_member_id", UserMgr.getLocalMemberId() + "");
			map.addProperty("_topic_id", topic_id+"");
			// Active is sent as decimal text, e.g. 1 becomes "1".
			map.addProperty("_active", Active+"");
			JsonResult response = YWHttpClientUtil.get(
					"app_topic_award", map);
			if (response != null) {
				if (response.isOK()) {
					result.ResultCode = response.Status;
					result.ResultObject = response.getDataString("is_award");
					// A missing or empty "is_award" value is replaced by "0", so a successful call
					// returns a non-empty award flag.
					if(result.ResultObject == null || StringUtil.isNullOrEmpty(result.ResultObject.toString())){
						result.ResultObject = "0";
					}
				} else {
					result.ResultObject = response.Data;
				}
				result.ResultCode = response.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception ex) {
			EvtLog.d(TAG, ex.getMessage());
		}
		return result;
	}
	
	/**
	 * 功能描述：获取更多主题（首页）
	 * 
	 * @category 数据请求
	 */
	public ActionResult getMoreTopicList(int page, int size) {
		ActionResult result = new ActionResult();
		try {
			JsonObject map = new JsonObject();
			map.addProperty("_member_id", UserMgr.getLocalMemberId() + "");
			// The page and size arguments are sent under the keys _start and _end, the same keys
			// that getTopicList uses.
			map.addProperty("_start", page + "");
			map.addProperty("_end", size + "");
			JsonResult response = YWHttpClientUtil.get(
					"app_topic_tag_list", map);
			if (response != null) {
				if (response.isOK()) {
					result.ResultCode = response.Status;
					// The data under the "app_topic_tag_list" key is parsed as a List of
					// MoreTopicListModel.
					result.ResultObject = response.getData(
							"app_topic_tag_list",
							new TypeToken<List<MoreTopicListModel>>() {
							}.getType());
				} else {
					result.ResultObject = response.Data;
				}
				result.ResultCode = response.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception ex) {
			EvtLog.d(TAG, ex.getMessage());
		}
		return result;
	}
	
	/**
	 * 功能描述：获取话题标签组页
	 * 
	 * @category 数据请求
	 */
	public ActionResult getTopicDetailList(String memberShareId,int start,int end) {
		ActionResult ret = new ActionResult();
		try {
			// Unlike the other methods, this one sends plain query pairs through HttpClientUtil to
			// a user-center URL built by ServerAPIConstant. The end argument travels under the
			// name pageSize.
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("start", start + ""));
			getParams.add(new BasicNameValuePair("pageSize", end + ""));
			getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
			getParams.add(new BasicNameValuePair("memberShareTagId", memberShareId));

			JsonResult result = HttpClientUtil.get(ServerAPIConstant.getUserCenterUrl("appIndex/getTopicTagDetail.do"),getParams);
			if (result != null) {
				if (result.isOK()) {
					ret.ResultCode = result.Status;
					TopicDetailJsonModel lineList = (TopicDetailJsonModel) result
							.getData(new TypeToken<TopicDetailJsonModel>() {
							}.getType());
					ret.ResultObject = lineList;
				} else {
					ret.ResultObject = result.Data;
				}
				// As in addComment, ResultCode is the server Status after either branch. On
				// failure the object is the raw Data.
				ret.ResultCode = result.Status;
			} else
				ret.ResultCode = "0";

		} catch (Exception ex) {
			EvtLog.d(TAG, ex.getMessage());
		}
		return ret;
	}
}
