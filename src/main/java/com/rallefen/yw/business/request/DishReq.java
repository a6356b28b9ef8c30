/*
 * Wraps the app's dish and share endpoints. Each public method builds request parameters, sends
 * one request, and packs the reply into an ActionResult: ResultCode carries the server status and
 * ResultObject carries typed data or the raw reply data. There are two transports.
 * YWHttpClientUtil takes an action name and a JsonObject of underscore-prefixed keys.
 * HttpClientUtil takes a full URL from ServerAPIConstant.getUserCenterUrl and a list of camelCase
 * name-value pairs. The member id from UserMgr and the city id from CityDao are read fresh on
 * every call. The recommended and subscribed feeds cache their first page in DishDao and fall back
 * to it with ResultCode "6".
 */
package com.rallefen.yw.business.request;

import android.content.Context;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.database.dao.CityDao;
import com.rallefen.yw.business.database.dao.DishDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIAction;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.ActivityItemModel;
import com.rallefen.yw.model.viewmodel.AppIndexNumModel;
import com.rallefen.yw.model.viewmodel.CommentInfoModel;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.DishDetailModel;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.model.viewmodel.MemberPageModel;
import com.rallefen.yw.model.viewmodel.RecommendInfoModel;
import com.rallefen.yw.model.viewmodel.ResultCodeModel;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.TopicConversationModel;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.rallefen.yw.ui.widget.couldtag.Tag;
import com.rallefen.yw.util.YWBase64;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The methods share one reply convention. A null JsonResult gives ResultCode "0". A reply that is
 * not OK puts its raw Data in ResultObject, and an OK reply puts typed data there. Whenever a
 * reply arrives, ResultCode ends as its Status, unless a cache fallback replaces it with "6".
 * Every network call sits in a try block, so a failure returns the partly filled result instead of
 * throwing.
 */
public class DishReq {

	/**
	 * The one shared object, created by instance() on first use. The class keeps no other
	 * per-object state, so every method behaves the same through it.
	 */
	private static DishReq INSTANCE;
	private static final String TAG = "DishReq";

	private static final String SERVICE = "DishService";

	/**
	 * Private, so instance() is the only way to obtain an object.
	 */
	private DishReq() {
	}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static DishReq instance() {
		if (INSTANCE == null) {
			INSTANCE = new DishReq();
		}

		return INSTANCE;
	}

	/**
	 * 菜肴分享详情
	 * 
	 * @param MemberID
	 * @param dishId
	 */
	public ActionResult getDishDetailById(String MemberID, String dishId) {
		ActionResult result = new ActionResult();

		try {
			// The method sends memberID and _dish_id to the getDishInfo action and waits for the
			// reply before returning.
			JsonObject paras = new JsonObject();
			paras.addProperty("memberID", MemberID);
			paras.addProperty("_dish_id", String.valueOf(dishId));

			JsonResult jsonResult = YWHttpClientUtil.get("getDishInfo", paras);
			if (jsonResult != null) {
				// The anonymous TypeToken subclass keeps the target type at runtime, so getData
				// can build a DishDetailModel from the reply data.
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(new TypeToken<DishDetailModel>() {
							}.getType());
				} else {
					result.ResultObject = jsonResult.Data;
				}

				// Status is copied after both branches, so an error reply keeps its own code next
				// to its raw Data.
				result.ResultCode = jsonResult.Status;
			} else {
				// When there is no reply object at all, the code is "0", the same value the
				// offline paths in this class use.
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			// Only the message is logged. The result is still returned, holding whatever fields
			// were set before the exception.
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 某个分享页面收藏或取消收藏
	 * 
	 * @param dishId
	 * @param active
	 */
	public ActionResult doCollect(String dishId, String active) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			// _active passes the caller's flag through as text. The reply's is_fav_dish value,
			// read as a string, becomes ResultObject.
			paras.addProperty("_dish_id", String.valueOf(dishId));
			// The member id is taken from UserMgr at call time rather than passed in, so this
			// always acts for the local member.
			paras.addProperty("_member_id",
					String.valueOf(UserMgr.getLocalMemberId()));
			paras.addProperty("_active", String.valueOf(active));

			JsonResult jsonResult = YWHttpClientUtil.get("addFavorite", paras);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getDataString("is_fav_dish");
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 发布点赞 award or cancel award
	 * 
	 * @param share_id
	 * @param Active
	 */
	public ActionResult doAward(String share_id, int Active) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			paras.addProperty("_member_id",
					String.valueOf(UserMgr.getLocalMemberId()));
			paras.addProperty("_share_id", String.valueOf(share_id));
			// The int flag is sent as decimal text; for example, Active 1 becomes "1".
			paras.addProperty("_active", String.valueOf(Active));

			JsonResult jsonResult = YWHttpClientUtil.get("app_share_award", paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getDataString("is_award");
					// A missing or empty is_award is replaced with "0", so after an OK reply
					// callers always get a non-empty string. The shop-and-dish overload of doAward
					// does not do this.
					if (result.ResultObject == null || StringUtil.isNullOrEmpty(result.ResultObject.toString())) {
						result.ResultObject = "0";
					}
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	public ActionResult addShare(UploadShareModel model) {
		// Posts a new share built from an UploadShareModel to app_share_add_new. An OK reply's
		// result object is returned as a Map.
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			paras.addProperty("_member_id",
					String.valueOf(UserMgr.getLocalMemberId()));

			// Each field goes through String.valueOf. A null getter value is therefore sent as the
			// text null rather than being left out.
			paras.addProperty("_shop_id", String.valueOf(model.get_shop_id()));
			paras.addProperty("_shop_name",
					String.valueOf(model.get_shop_name()));
			paras.addProperty("_dish_id", String.valueOf(model.get_dish_id()));
			paras.addProperty("_dish_name",
					String.valueOf(model.get_dish_name()));
			// The three score fields are always sent as "0" here, while editShare forwards the
			// model's own scores.
			paras.addProperty("_taste_score", "0");
			paras.addProperty("_texture_score", "0");
			paras.addProperty("_impressions_score", "0");
			paras.addProperty("_desc", String.valueOf(model.get_desc()));
			paras.addProperty("_latitude", String.valueOf(model.get_latitude()));
			paras.addProperty("_longitude",
					String.valueOf(model.get_longitude()));
			paras.addProperty("_main_photo_url",
					String.valueOf(model.get_main_photo_url()));
			paras.addProperty("_tag_list", String.valueOf(model.get_tag_list()));
			paras.addProperty("_activity_id", String.valueOf(model.get_activity_id()));
			paras.addProperty("_video_url", String.valueOf(model.get_video_url()));

			// The second argument is null here, the same form every post call in this class uses.
			JsonResult jsonResult = YWHttpClientUtil.post("app_share_add_new", null,
					paras);
			if (jsonResult != null)
			{
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"result", Map.class);
				} else
				{
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 编辑分享内容
	 * 
	 * @param model
	 */
	public ActionResult editShare(SharedModel model, String latitude,
			String longitude) {
		ActionResult result = new ActionResult();

		try {
			// Posts the edited share to app_share_edit. Latitude and longitude come from the
			// arguments, not the model, and the model's member_share_id is sent as
			// _member_share_id.
			JsonObject paras = new JsonObject();
			paras.addProperty("_shop_id",
					String.valueOf(model.getShop_id()));
			paras.addProperty("_shop_name",
					String.valueOf(model.getShop_name()));
			paras.addProperty("_dish_id", String.valueOf(model.getDish_id()));
			paras.addProperty("_dish_name",
					String.valueOf(model.getDish_name()));
			paras.addProperty("_taste_score",
					String.valueOf(model.getTaste_score()));
			paras.addProperty("_texture_score",
					String.valueOf(model.getTexture_score()));
			paras.addProperty("_impressions_score",
					String.valueOf(model.getImpressions_score()));
			paras.addProperty("_desc", String.valueOf(model.getShare_desc()));
			paras.addProperty("_latitude", String.valueOf(latitude));
			paras.addProperty("_longitude",
					String.valueOf(longitude));
			paras.addProperty("_main_photo_url",
					String.valueOf(model.getMain_photo_url()));
			paras.addProperty("_tag_list",
					String.valueOf(model.getTag_list()));
			paras.addProperty("_member_share_id",
					String.valueOf(model.getMember_share_id()));

			JsonResult jsonResult = YWHttpClientUtil.post("app_share_edit", null,
					paras);
			if (jsonResult != null)
			{
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// An OK reply yields the value under is_fav_dish as a string, the same key
					// doCollect reads.
					result.ResultObject = jsonResult
							.getDataString("is_fav_dish");
				} else
				{
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 某个分享页面添加评论
	 * 
	 * @param shareId
	 * @param comment
	 */
	public ActionResult addComment(String shareId, String comment) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			// Here the member id is passed exactly as UserMgr returns it, without the
			// String.valueOf wrapping used elsewhere.
			paras.addProperty("_member_id", UserMgr.getLocalMemberId());
			paras.addProperty("_share_id", shareId);
			paras.addProperty("_comment", comment);
			// The comment is sent twice: as plain text, and as YWBase64-encoded text under
			// _comment_base64. The shop-and-dish addComment overload does the same.
			paras.addProperty("_comment_base64", YWBase64.encedoToString(comment));

			JsonResult jsonResult = YWHttpClientUtil.post("app_share_comment_new",
					null, paras);
			if (jsonResult != null)
			{
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// On success the new comment's comment_id comes back as a string.
					result.ResultObject = jsonResult
							.getDataString("comment_id");
				} else
				{
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 某门店某菜品的评论页：菜品、它的赞和评论列表
	 * 
	 * @param shopId
	 * @param dishId
	 */
	public ActionResult getCommentList(String shopId, String dishId) {
		ActionResult result = new ActionResult();

		try {
			// The action name comes from ServerAPIAction, and the parameters are the shared
			// member, shop and dish set. An OK reply's whole data is parsed into a
			// CommentInfoModel.
			JsonResult jsonResult = YWHttpClientUtil.get(ServerAPIAction.Action_GetCommentList,
					getDishParas(shopId, dishId));
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultObject = jsonResult.getData(CommentInfoModel.class);
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 评论某门店的某菜品，成功时返回comment_id
	 * 
	 * @param shopId
	 * @param dishId
	 * @param comment
	 */
	public ActionResult addComment(String shopId, String dishId, String comment) {
		// Starts from getDishParas, adds both forms of the comment, and leaves the request and
		// reply handling to getDishDataString, which returns comment_id.
		JsonObject paras = getDishParas(shopId, dishId);
		paras.addProperty("_comment", comment);
		paras.addProperty("_comment_base64", YWBase64.encedoToString(comment));
		return getDishDataString(ServerAPIAction.Action_AddComment, paras, "comment_id");
	}

	/**
	 * 赞或取消赞某门店的某菜品，成功时返回is_award
	 * 
	 * @param shopId
	 * @param dishId
	 * @param Active
	 */
	public ActionResult doAward(String shopId, String dishId, int Active) {
		// Same pattern as the comment overload. Active goes out as decimal text, and is_award is
		// read from the reply with no "0" default for an empty value.
		JsonObject paras = getDishParas(shopId, dishId);
		paras.addProperty("_active", String.valueOf(Active));
		return getDishDataString(ServerAPIAction.Action_Award, paras, "is_award");
	}

	/**
	 * Builds the base parameters for the shop-and-dish endpoints: the local member id, the shop id
	 * and the dish id. A new JsonObject is made on each call, so callers can add their own keys
	 * without affecting one another.
	 */
	private JsonObject getDishParas(String shopId, String dishId) {
		JsonObject paras = new JsonObject();
		paras.addProperty("_member_id", UserMgr.getLocalMemberId());
		paras.addProperty("_shop_id", shopId);
		paras.addProperty("_dish_id", dishId);
		return paras;
	}

	/**
	 * Shared GET helper. It sends paras to the given action and, on an OK reply, returns the
	 * single string stored under key. Other replies follow the class's usual error convention.
	 */
	private ActionResult getDishDataString(String action, JsonObject paras, String key) {
		ActionResult result = new ActionResult();

		try {
			JsonResult jsonResult = YWHttpClientUtil.get(action, paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultObject = jsonResult.getDataString(key);
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/*
	 * 获取推荐菜肴列表
	 */
	public ActionResult getRecommendDishList(int start, int pageSize) {
		ActionResult result = new ActionResult();
		// Stays null unless a reply parses. That decides whether the GIF loop has work and whether
		// the cache fallback runs.
		RecommendInfoModel RecommendInfoModels = null;
		try 
		{
			// When the device is offline the request is skipped and ResultCode is "0". That lets
			// the first-page cache fallback below take over.
			if (NetUtil.isNetworkAvailable()) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("start", String.valueOf(start)));
				params.add(new BasicNameValuePair("pageSize", String
						.valueOf(pageSize)));
				params.add(new BasicNameValuePair("memberId", UserMgr
						.getLocalMemberId()));
				params.add(new BasicNameValuePair("cityId", CityDao.instance()
						.getLocalCityId()));
				// Index endpoint on the user-center server. start and pageSize page through it,
				// and memberId and cityId are read fresh from UserMgr and CityDao.
				String url = ServerAPIConstant
						.getUserCenterUrl("appIndex/getIndexMessage.do");
				JsonResult jsonResult = HttpClientUtil.get(url, params);
				if (jsonResult != null) {
					if (jsonResult.isOK()) {
						result.ResultCode = jsonResult.Status;
						RecommendInfoModels = (RecommendInfoModel) jsonResult
								.getData(new TypeToken<RecommendInfoModel>() {
								}.getType());
						// 添加更多话题
						if (RecommendInfoModels != null) {
							// If the reply has a topic list, one extra entry is appended at its
							// end: tag id "0", the server's topic total as its share count, and a
							// fixed label. For example, 5 topics with a topic total of 40 become 6
							// entries, and the last one shows 40.
							List<TopicConversationModel> topicConversationModels = RecommendInfoModels.getApp_index_topic();
							if (topicConversationModels != null) {
								TopicConversationModel conversationModel = new TopicConversationModel();
								conversationModel.setMember_share_tag_id("0");
								conversationModel.setShare_num(RecommendInfoModels.getTopic_sum());
								conversationModel.setShare_tag_name("更多话题");
								topicConversationModels.add(conversationModel);
							}
						}

						result.ResultObject = RecommendInfoModels;
						// Only the first page (start 0) touches the cache. Old type-1 rows are
						// cleared before the new ones are saved, so the cache holds only the
						// latest first page.
						if (start == 0) {
							DishDao.instance().clearShareListByType(1);
							DishDao.instance().saveSharedListByType(
									RecommendInfoModels
											.getApp_index_recommand(), 1);

							// 保存第一个有效的推荐时间
							if (RecommendInfoModels != null) {
								List<SharedModel> recommendList = RecommendInfoModels
										.getApp_index_recommand();
								if (recommendList != null) {
									// Walks the list in order, skips null items and empty times,
									// stores the first non-empty recommand_time and stops.
									// getAppIndexNum later sends this stored value back as
									// _recommand_time.
									for (SharedModel recommendModel : recommendList) {
										if (recommendModel != null
												&& !StringUtil
														.isNullOrEmpty(recommendModel
																.getRecommand_time())) {
											SharedPreferenceUtil.saveValue(
													PDWApplicationBase.CONTEXT,
													"global_config",
													"recommend_time",
													recommendModel
															.getRecommand_time());
											break;
										}
									}
								}
							}
						}
					} else {
						result.ResultObject = jsonResult.Data;
					}

					// Status overwrites the code in both branches. A non-OK reply leaves the model
					// null, so a Status of "0" still lets the cache fallback run.
					result.ResultCode = jsonResult.Status;
				} else {
					result.ResultCode = "0";
				}
			} else {
				result.ResultCode = "0";
			}
			// This step runs after the reply handling, whether or not the device was online, but
			// it only has work when a model was parsed.
			List<ActivityItemModel> items = RecommendInfoModels != null ? RecommendInfoModels.getIndex_activity_item() : null;
			if(items != null){
				for (int i = 0; i < items.size(); i++) {
					ActivityItemModel activityItemModel = items.get(i);
				// Items with a null or empty GIF URL are skipped. Every other item opens its own
				// connection in turn, so the call takes longer as GIF items are added.
				if(activityItemModel.getImage_gif_url()!=null&&!activityItemModel.getImage_gif_url().isEmpty()){
					// Each URL is opened directly with HttpURLConnection, with only the connect
					// timeout set, to 6 * 1000 = 6000 ms. A malformed URL throws and ends in the
					// catch below.
					URL url = new URL(activityItemModel.getImage_gif_url());
					// 新建http连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// 设置请求的超时时间
					conn.setConnectTimeout(6 * 1000);

					// A non-200 reply leaves this item without a stream; the page still loads.
					if (conn.getResponseCode() == 200) {
						// 获取图片输入流
						InputStream inStrem = conn.getInputStream();
						// The open stream is handed to the item as is; this method neither reads
						// nor closes it.
						activityItemModel.setInStrem(inStrem);
					}
						}
				}
			}

			// The cache fallback applies only to the first page (start 0 or below), only when no
			// model was parsed, and only when the code is "0". For example, offline with start 0
			// gives a new model holding just the cached type-1 recommend list, with code "6". An
			// error reply whose Status is not "0" skips this branch.
			if (start <= 0 && RecommendInfoModels == null
					&& result.ResultCode.equals("0")) {
				/*
				 * 从本地加载数据
				 */
				RecommendInfoModels = new RecommendInfoModel();
				RecommendInfoModels.setApp_index_recommand(DishDao.instance()
						.getRecommentList(1));
				// "6" marks the result as filled from DishDao rather than the network.
				// getConnernDishList uses the same code for its cache.
				result.ResultCode = "6";
				result.ResultObject = RecommendInfoModels;
			}
		} catch (Exception e) {
			// Any exception, including a GIF that cannot be reached, ends with ResultCode "0". Whatever
			// ResultObject was already set is kept.
			EvtLog.e(TAG, e.getMessage());
			result.ResultCode = "0";

		}
		return result;
	}

	/**
	 * 会员分享主页
	 * 
	 * @param memberId
	 * @param start
	 * @param pageSize
	 */
	public ActionResult getMemberPage(String memberId, int start, int pageSize) {
		ActionResult result = new ActionResult();

		try {
			// The network is checked before building anything. When offline, the result is "0" and
			// no request is sent.
			if (NetUtil.isNetworkAvailable()) {

				JsonObject paras = new JsonObject();
				paras.addProperty("_start", String.valueOf(start));
				// The page size, not an end position, is what goes into the _end key.
				paras.addProperty("_end", String.valueOf(pageSize));
				paras.addProperty("_member_id", memberId);
				// _member_id is the member passed in, and _login_member_id is the local member
				// from UserMgr.
				paras.addProperty("_login_member_id",
						UserMgr.getLocalMemberId());

				JsonResult jsonResult = YWHttpClientUtil.get("app_member_page", paras);
				if (jsonResult != null) {
					if (jsonResult.isOK()) {
						result.ResultCode = jsonResult.Status;
						// The whole reply data is parsed into a MemberPageModel.
						result.ResultObject = jsonResult
								.getData(new TypeToken<MemberPageModel>() {
								}.getType());
					} else {
						result.ResultObject = jsonResult.Data;
					}

					result.ResultCode = jsonResult.Status;
				} else {
					result.ResultCode = "0";
				}
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/*
	 * 获获取会员分享列表
	 */
	public ActionResult getMemberSharedList(String memberId, int start,
			int pageSize) {
		ActionResult result = new ActionResult();

		try {
			if (NetUtil.isNetworkAvailable()) {
				// 调用服务接口
				String url = ServerAPIConstant
						.getUserCenterUrl("appIndex/getMemberShareList.do");
				// 设置请求参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("start", String
						.valueOf(start)));
				params.add(new BasicNameValuePair("pageSize", String
						.valueOf(pageSize)));
				// memberId is the member whose shares are listed, and loginMemberId is the local
				// member.
				params.add(new BasicNameValuePair("memberId", memberId));
				params.add(new BasicNameValuePair("loginMemberId", UserMgr
						.getLocalMemberId()));
				JsonResult jsonResult = HttpClientUtil.get(url, params);
				if (jsonResult != null)
				{
					if (jsonResult.isOK()) {
						result.ResultCode = jsonResult.Status;
						// The list is read from the member_share key of the reply, not from the
						// whole data.
						result.ResultObject = jsonResult.getData("member_share",
								new TypeToken<List<SharedModel>>() {
								}.getType());
					} else
					{
						result.ResultObject = jsonResult.Data;
					}

					result.ResultCode = jsonResult.Status;
				} else {
					result.ResultCode = "0";
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());

		}
		return result;
	}

	/**
	 * 会员分享被点赞主页
	 * 
	 * @param memberId
	 * @param start
	 * @param pageSize
	 */
	public ActionResult getMemberPageAward(String memberId, int start,
			int pageSize) {
		ActionResult result = new ActionResult();

		try {
			if (NetUtil.isNetworkAvailable()) {

				JsonObject paras = new JsonObject();
				paras.addProperty("_start", String.valueOf(start));
				paras.addProperty("_end", String.valueOf(pageSize));
				paras.addProperty("_member_id", memberId);
				paras.addProperty("_login_member_id",
						UserMgr.getLocalMemberId());

				// Same request shape as getMemberPage, sent to app_member_page_award and parsed
				// into the same MemberPageModel.
				JsonResult jsonResult = YWHttpClientUtil.get("app_member_page_award", paras);
				if (jsonResult != null) {
					if (jsonResult.isOK()) {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult
								.getData(new TypeToken<MemberPageModel>() {
								}.getType());
					} else {
						result.ResultObject = jsonResult.Data;
					}

					result.ResultCode = jsonResult.Status;
				} else {
					result.ResultCode = "0";
				}
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取关注菜肴列表
	 * 
	 * @param start
	 * @param pageSize
	 */
	public ActionResult getConnernDishList(int start, int pageSize) {
		ActionResult result = new ActionResult();
		// 菜肴列表
		List<SharedModel> list = null;

		try {
			if (NetUtil.isNetworkAvailable()) {
				// 调用服务接口
				String url = ServerAPIConstant
						.getUserCenterUrl("appIndex/getSubscribeList.do");
				// 设置请求参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("memberId", UserMgr
						.getLocalMemberId()));
				params.add(new BasicNameValuePair("start", String
						.valueOf(start)));
				params.add(new BasicNameValuePair("pageSize", String
						.valueOf(pageSize)));

				JsonResult jsonResult = HttpClientUtil.get(url, params);
				if (jsonResult != null) {
					if (jsonResult.isOK()) {
						result.ResultCode = jsonResult.Status;
						// The list read from app_index_subscribe is kept in a local variable, so
						// the fallback below can tell whether the server supplied one.
						list = (List<SharedModel>) jsonResult.getData("app_index_subscribe",
								new TypeToken<List<SharedModel>>() {
								}.getType());
						result.ResultObject = list;
						// On the first page the cached type-2 rows are replaced, using the same
						// clear-then-save order as the recommend feed's type 1.
						if (start == 0) {
							DishDao.instance().clearShareListByType(2);
							DishDao.instance().saveSharedListByType(list, 2);
						}
					} else {
						result.ResultObject = jsonResult.Data;
					}

					result.ResultCode = jsonResult.Status;
				} else {
					result.ResultCode = "0";
				}
			} else {
				result.ResultCode = "0";
			}

			// Mirrors the recommend feed's fallback: on the first page, with no list and code "0",
			// the cached type-2 list is returned with code "6". Unlike that method, an exception
			// here is only logged and ResultCode stays as it was.
			if (start <= 0 && list == null
					&& result.ResultCode.equals("0")) {
				/*
				 * 从本地加载数据
				 */
				list = DishDao.instance().getRecommentList(2);
				result.ResultCode = "6";
				result.ResultObject = list;
			}
		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * 获取分享评论列表
	 * 
	 * @param shareId
	 */
	public ActionResult getCommentInfoList(String shareId) {
		ActionResult result = new ActionResult();

		try {
			// 调用服务接口
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getShareCommentList.do");
			// 设置请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The share id is sent as memberShareId. The whole reply data is parsed as a list of
			// CommentListModel, with no wrapping key.
			params.add(new BasicNameValuePair("memberShareId", shareId));

			JsonResult jsonResult = HttpClientUtil.get(url, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(new TypeToken<List<CommentListModel>>() {
							}.getType());
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取分享标签
	 * 
	 * @param start
	 * @param end
	 */
	public ActionResult getTagList(int start, int end) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			// The start and end arguments go straight into _start and _end.
			paras.addProperty("_start", String.valueOf(start));
			paras.addProperty("_end", String.valueOf(end));

			JsonResult jsonResult = YWHttpClientUtil.get("app_share_tag_list", paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// The list under the tag_list key is parsed into Tag objects.
					result.ResultObject = jsonResult
							.getData("tag_list", new TypeToken<List<Tag>>() {
							}.getType());
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取分享详细页面
	 * 
	 * @param shareId
	 */
	public ActionResult getShareDetail(String shareId) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("shareDetail/getMemberShareDetail.do");
			// 设置请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberShareId", shareId));
			params.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));

			JsonResult jsonResult = HttpClientUtil.get(url, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// The whole reply data is parsed into a SharedDetailModel.
					result.ResultObject = jsonResult
							.getData(new TypeToken<SharedDetailModel>() {
							}.getType());
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			// Failures here are logged at warning level, where the other EvtLog calls in this
			// class log at debug level.
			EvtLog.w(TAG, e.getMessage());
		}
		return result;
	}

	public ActionResult getShareDishSearchList(String shop_id, String dish_name) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			paras.addProperty("_shop_id", String.valueOf(shop_id));
			paras.addProperty("_dish_name", String.valueOf(dish_name));
			// The range is fixed at _start 0 to _end 100 whatever the caller needs; this method
			// has no paging arguments.
			paras.addProperty("_start", "0");
			paras.addProperty("_end", "100");

			JsonResult jsonResult = YWHttpClientUtil.get(
					"app_share_dish_search", paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData("dish_list",
							new TypeToken<List<DishListModel>>() {
							}.getType());

				} else {
					// From this method on, most methods set ResultCode inside each branch rather
					// than after it, which gives the same outcome.
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}

			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			// Failures here are printed with printStackTrace instead of being logged through
			// EvtLog.
			e.printStackTrace();
		}

		return result;
	}

	public ActionResult getSearchDishList(String dish_name) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			paras.addProperty("_dish_name", String.valueOf(dish_name));

			// Posts only the dish name to app_search_dish. As in the shop-scoped search, results
			// are under the dish_list key.
			JsonResult jsonResult = YWHttpClientUtil.post("app_search_dish", null,
					paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData("dish_list",
							new TypeToken<List<DishListModel>>() {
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
	 * 相关菜肴
	 * 
	 * @param dishName
	 * @param start
	 * @param pageSize
	 */
	public ActionResult getRelativeShareList(String dishName, int start,
			int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getShareHot.do");
			// 请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			params.add(new BasicNameValuePair("dishName", dishName));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));
			// This list is posted rather than fetched with GET, sending the dish name together
			// with paging and the local city. Results come from the app_share_hot key.
			JsonResult jsonResult = HttpClientUtil.post(url, null, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData("app_share_hot",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult getNoShopShareList(String shopName, int start,
			int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getShareNoShopByName.do");
			// 请求参数
			List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
			paramsPost.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));
			paramsPost.add(new BasicNameValuePair("start", String
					.valueOf(start)));
			// Searches shares by shop name within the local city. The SharedModel list is read
			// from app_share_no_shop_by_name.
			paramsPost
					.add(new BasicNameValuePair("shopName", shopName));
			paramsPost.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			paramsPost.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));
			JsonResult jsonResult = HttpClientUtil.post(url, null, paramsPost);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"app_share_no_shop_by_name",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult getShareListByLabel(String dishPropertyId, int start,
			int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getShareDishListByProperty.do");
			// 请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));
			params.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));
			// dishPropertyId selects the label. Results are read from
			// app_share_dish_list_by_property.
			params.add(new BasicNameValuePair("dishPropertyId", dishPropertyId));

			JsonResult jsonResult = HttpClientUtil.get(url, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"app_share_dish_list_by_property",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult getShareLastList(int start, int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getLatestShare.do");
			// 请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberId", String
					.valueOf(UserMgr.getLocalMemberId())));
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));
			params.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			// Latest shares for the local city, read from the index_latest_Share key.
			JsonResult jsonResult = HttpClientUtil.get(url, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"index_latest_Share",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult getShareListByTag(String tag, int start, int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getShareListByTagId.do");
			// 请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));
			// The tag is sent as tagId. String.valueOf turns a null tag into the text null.
			params.add(new BasicNameValuePair("tagId", String.valueOf(tag)));
			JsonResult jsonResult = HttpClientUtil.get(url, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"app_share_list_by_tag_id",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult getShareListByDiscoverName(String dish_name,
			int start, int pageSize) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			paras.addProperty("_member_id",
					String.valueOf(UserMgr.getLocalMemberId()));
			paras.addProperty("_name", String.valueOf(dish_name));
			paras.addProperty("_start", String.valueOf(start));
			paras.addProperty("_end", String.valueOf(pageSize));
			// Uses the action transport, and the reply is read from the same key name that
			// getShareListByKey reads from its URL-based reply. Here too the page size goes into
			// _end.
			JsonResult jsonResult = YWHttpClientUtil.post("app_discover_share_search",
					null, paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData("app_discover_share_search",
									new TypeToken<List<SharedModel>>() {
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

	public ActionResult getShareHotList(int start, int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getToptenzShare.do");
			// 请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));

			params.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			JsonResult jsonResult = HttpClientUtil.get(url, params);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// Results come from the app_discover_toptenz key.
					result.ResultObject = jsonResult.getData(
							"app_discover_toptenz",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult getAppIndexNum(Context ctx) {
		ActionResult result = new ActionResult();

		try {

			JsonObject paras = new JsonObject();
			// Reads the recommend_time saved by getRecommendDishList. Until a first page has
			// stored one, a fixed default time is sent. The caller's Context is used for reading,
			// while the writer uses PDWApplicationBase.CONTEXT; both name the global_config file.
			paras.addProperty("_recommand_time", SharedPreferenceUtil
					.getStringValueByKey(ctx, "global_config",
							"recommend_time", "1970-01-01 00:00:00"));
			// Three stored ids (max_member_share_id, max_sub_member_share_id and max_topic_id)
			// each fall back to "0" when missing or empty. One local variable is reused for all
			// three, so each addProperty must run before the next read overwrites it.
			String member_share_id = SharedPreferenceUtil
					.getStringValueByKey(ctx, "global_config",
							"max_member_share_id");
			if (StringUtil.isNullOrEmpty(member_share_id)) {
				member_share_id = "0";
			}
			paras.addProperty("_member_share_id", member_share_id);
			member_share_id = SharedPreferenceUtil
					.getStringValueByKey(ctx, "global_config",
							"max_sub_member_share_id");
			if (StringUtil.isNullOrEmpty(member_share_id)) {
				member_share_id = "0";
			}
			paras.addProperty("_sub_member_share_id", member_share_id);
			member_share_id = SharedPreferenceUtil.getStringValueByKey(ctx,
					"global_config", "max_topic_id");
			if (StringUtil.isNullOrEmpty(member_share_id)) {
				member_share_id = "0";
			}
			paras.addProperty("_topic_id", member_share_id);
			paras.addProperty("_city_id", CityDao.instance().getLocalCityId());
			paras.addProperty("_member_id", UserMgr.getLocalMemberId());

			JsonResult jsonResult = YWHttpClientUtil.post("app_index_num", null,
					paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// The reply's app_index_num object is parsed into an AppIndexNumModel.
					result.ResultObject = jsonResult.getData(
							"app_index_num", new TypeToken<AppIndexNumModel>() {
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

	public ActionResult getShareListByKey(String key, int start, int pageSize) {
		ActionResult result = new ActionResult();

		try {
			String url = ServerAPIConstant
					.getUserCenterUrl("appIndex/getDiscoverShareSearch.do");
			// 请求参数
			List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
			paramsPost.add(new BasicNameValuePair("memberId", UserMgr
					.getLocalMemberId()));
			// The search key is sent as name and posted with paging and the local city. Results
			// come from app_discover_share_search.
			paramsPost.add(new BasicNameValuePair("name", String.valueOf(key)));
			paramsPost.add(new BasicNameValuePair("start", String
					.valueOf(start)));
			paramsPost.add(new BasicNameValuePair("cityId", CityDao.instance()
					.getLocalCityId()));
			paramsPost.add(new BasicNameValuePair("pageSize", String
					.valueOf(pageSize)));
			JsonResult jsonResult = HttpClientUtil.post(url, null, paramsPost);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
							"app_discover_share_search",
							new TypeToken<List<SharedModel>>() {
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

	public ActionResult searchUserByKeyword(String keyword) {
		ActionResult result = new ActionResult();

		try {
			JsonObject paras = new JsonObject();
			paras.addProperty("_member_id", String.valueOf(UserMgr
					.getLocalMemberId()));
			paras.addProperty("_member_name", keyword);
			String action = "app_subscribe_member_search_by_name";
			// A null or empty keyword switches to the recommended-members action, and _member_name
			// is still sent. The data key read later equals the chosen action name; for example,
			// keyword "" reads app_subscribe_member_recommand_list.
			if (StringUtil.isNullOrEmpty(keyword)) {
				action = "app_subscribe_member_recommand_list";
			}
			JsonResult jsonResult = YWHttpClientUtil.post(action, null, paras);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					if (action.equals("app_subscribe_member_recommand_list"))
						result.ResultObject = jsonResult.getData(
								"app_subscribe_member_recommand_list",
								new TypeToken<List<MemberListModel>>() {
								}.getType());
					else
						result.ResultObject = jsonResult.getData(
								"app_subscribe_member_search_by_name",
								new TypeToken<List<MemberListModel>>() {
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

	public ActionResult deleteShare(String ShareId) {
		ActionResult result = new ActionResult();
		try {
			// A GET to user/deleteShare.do with the share id and the local member id. An OK reply
			// returns the member_points string.
			String url = ServerAPIConstant.getUserCenterUrl("user/deleteShare.do");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("memberShareId",ShareId));
			nvps.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));

			JsonResult jsonResult = HttpClientUtil.get(url, nvps);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getDataString("member_points");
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

	
	public ActionResult recommendShare(String ShareId) {
		ActionResult result = new ActionResult();
		try {
			String url = ServerAPIConstant.getUserCenterUrl("user/recommendShare.do");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("memberShareId",ShareId));
			nvps.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));

			// There is no isOK check here. ResultObject is the raw reply data and ResultCode its
			// Status in every case, so the caller judges the outcome from the code.
			JsonResult jsonResult = HttpClientUtil.get(url, nvps);
			if (jsonResult != null) {
				result.ResultCode = jsonResult.Status;
				result.ResultObject = jsonResult.Data;
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public ActionResult doInform(String id, int type) {
		ActionResult result = new ActionResult();

		try {
			
			JsonObject paras = new JsonObject();
			paras.addProperty("_member_id", String.valueOf(UserMgr.getLocalMemberId()));
			paras.addProperty("_share_or_comment_id", String.valueOf(id));
			// type goes out as decimal text in _op_type, and id is sent under
			// _share_or_comment_id.
			paras.addProperty("_op_type", String.valueOf(type));

			JsonResult jsonResult = YWHttpClientUtil.get("app_report_offense",
					paras);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// An OK reply's app_report_offense object is parsed into a ResultCodeModel.
					result.ResultObject = jsonResult.getData("app_report_offense",
							new TypeToken<ResultCodeModel>() {
							}.getType());
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	public ActionResult deleteComment(String commentId) {
		ActionResult result = new ActionResult();

		try {
			
			JsonObject paras = new JsonObject();
			paras.addProperty("_member_id", String.valueOf(UserMgr.getLocalMemberId()));
			// Same shape as doInform, sent to app_delete_comment with the comment id and the local
			// member id.
			paras.addProperty("_comment_id", String.valueOf(commentId));

			JsonResult jsonResult = YWHttpClientUtil.get("app_delete_comment",
					paras);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// An OK reply's app_delete_comment object is parsed into a ResultCodeModel.
					result.ResultObject = jsonResult.getData("app_delete_comment",
							new TypeToken<ResultCodeModel>() {
							}.getType());
				} else {
					result.ResultObject = jsonResult.Data;
				}

				result.ResultCode = jsonResult.Status;
			} else {
				result.ResultCode = "0";
			}

		} catch (Exception e) {
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}
}
