/*
 * Builds requests to the member-related remote endpoints and turns each response into an
 * ActionResult for the caller. Every method fills a Gson JsonObject with underscore-prefixed
 * parameters, usually including the signed-in member id from UserMgr, and hands it with an
 * endpoint name to YWHttpClientUtil; the contact lookup instead posts to a full URL through
 * HttpClientUtil. The response is then mapped in one of three ways: an OK status gives the status
 * plus data typed through a TypeToken, another status gives the raw Data, and a null response
 * gives the code "0". Exceptions are caught and logged, so callers always receive an ActionResult
 * and must inspect ResultCode before using ResultObject. Instances are reachable only through the
 * lazily created singleton, because the constructor is private.
 */
package com.rallefen.yw.business.request;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.AwardListModel;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.ContactListModel;
import com.rallefen.yw.model.viewmodel.DishListModel;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.model.viewmodel.MemberOperateModel;
import com.rallefen.yw.model.viewmodel.MemberPageModel;
import com.rallefen.yw.model.viewmodel.SearchResultModel;
import com.rallefen.yw.model.viewmodel.ShopDishListModel;
import com.rallefen.yw.util.ContactsUtil;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MemberReq {

	/**
	 * Log tag passed to EvtLog when a request throws.
	 */
	private static final String TAG = "DishReq";
	private static final String SERVICE = "MemberService";
	/**
	 * Shared instance, created on the first instance() call and reused afterwards.
	 */
	private static MemberReq INSTANCE = null;

	private MemberReq() {
	}

	public static MemberReq instance() {
		if (INSTANCE == null) {
			INSTANCE = new MemberReq();
		}
		return INSTANCE;
	}

	/**
	 * Fetches a page of comments by the local member. start and end are sent as strings, so a
	 * first page of ten might carry _start "0" and _end "10"; the server decides how the range is
	 * read. On success ResultObject is a List<CommentListModel> parsed from the response data.
	 */
	public ActionResult getMemberCommentList(int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("getMemberCommentList",
					jsonObject);

			// A null JsonResult means no usable response came back; the method then reports code
			// "0" and sets no ResultObject.
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(new TypeToken<List<CommentListModel>>() {
							}.getType());
				} else {
					// On a non-OK status the raw Data is passed through untyped, so callers must
					// check ResultCode before casting ResultObject to the list type.
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "0";
			}
		} catch (Exception e) {
			// Any exception, including one raised while parsing, is only logged. The result is
			// still returned with whatever fields were set before the failure.
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Same paging flow as getMemberCommentList, but the favourite dishes are parsed as a
	 * List<SearchResultModel>.
	 */
	public ActionResult getMemberFavoriteDishList(int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get(
					"getMemberFavoriteDishList", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(new TypeToken<List<SearchResultModel>>() {
							}.getType());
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

	/**
	 * Same paging flow for favourite shops, with the data parsed as a List<ShopDishListModel>.
	 */
	public ActionResult getMemberFavoriteShopList(int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get(
					"getMemberFavoriteShopList", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(new TypeToken<List<ShopDishListModel>>() {
							}.getType());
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

	/**
	 * Fetches a page of awards for the local member; the data is deserialized with a
	 * List<AwardListModel> type token before being stored in ResultObject.
	 */
	public ActionResult getMemberAwardList(int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("getMemberAwardList",
					jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					List<DishListModel> resultList = (List<DishListModel>) jsonResult
							.getData(new TypeToken<List<AwardListModel>>() {
							}.getType());
					result.ResultObject = resultList;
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
	
	/**
	 * Lists the members who awarded the share identified by shareId. Unlike the paged methods it
	 * sends no range, and it asks getData for the app_share_be_awarded_members field, typed as a
	 * list of MemberListModel.
	 */
	public ActionResult getSharedDetailMemberAwardList(String shareId) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_member_share_id", shareId);

			JsonResult jsonResult = YWHttpClientUtil.get("app_share_be_awarded_members",
					jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					List<DishListModel> resultList = (List<DishListModel>) jsonResult
							.getData(
									"app_share_be_awarded_members",
									new TypeToken<List<MemberListModel>>() {
									}.getType());
					
					result.ResultObject = resultList;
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
	
	/**
	 * Requests the local member's operation counts. The data is parsed as a single
	 * MemberOperateModel object rather than a list.
	 */
	public ActionResult getMemberOperationCount() {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());

			JsonResult jsonResult = YWHttpClientUtil.get("getMemberOperationCount",
					jsonObject);
			
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(
									new TypeToken<MemberOperateModel>() {
									}.getType());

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
	
	/**
	 * 获取关注人列表
	 * 
	 * @param memberId
	 * @param start
	 * @param end
	 * @return
	 */
	public ActionResult getConcernMemberList(String memberId,int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			// _member_id names the member whose subscriptions are listed, which may differ from
			// the viewer; the viewer is sent separately as _login_member_id.
			jsonObject.addProperty("_member_id", memberId);
			jsonObject.addProperty("_login_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("app_member_page_subscribe",
					jsonObject);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// The whole page payload parses into one MemberPageModel rather than a list.
					result.ResultObject = jsonResult.getData(new TypeToken<MemberPageModel>() {
							}.getType());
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
	
	/**
	 * 获取粉丝列表
	 * 
	 * @param memberId
	 * @param start
	 * @param end
	 * @return
	 */
	public ActionResult getFansMemberList(String memberId,int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			// Same parameters as getConcernMemberList; only the endpoint differs, and the result
			// is again a single MemberPageModel.
			jsonObject.addProperty("_member_id", memberId);
			jsonObject.addProperty("_login_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("app_member_page_fans",
					jsonObject);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData(new TypeToken<MemberPageModel>() {
							}.getType());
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
	
	/**
	 * 搜索用户
	 * @param key
	 * @return
	 */
	public ActionResult searchMemberByName(String key) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId());
			jsonObject.addProperty("_member_name", key);

			// Unlike the other member lookups this one goes out through post. Matches are read
			// from the app_subscribe_member_search_by_name field as a List<MemberListModel>.
			JsonResult jsonResult = YWHttpClientUtil.post("app_subscribe_member_search_by_name",
					null, jsonObject);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.getData("app_subscribe_member_search_by_name",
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
			EvtLog.d(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 关注人
	 * @param member_id
	 * @param active
	 * @return
	 */
	public ActionResult doConcern(String member_id,int active) {
		ActionResult result = new ActionResult();
		try {
			// The self-follow check runs only when a local member id exists. It returns early with
			// code "0" and a user-facing message, so no request is sent when a member tries to
			// follow themselves.
			if(!StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId()))
			{
				if(member_id.equals(UserMgr.getLocalMemberId()))
				{
					result.ResultCode = "0";
					result.ResultObject = "不能关注自己";
					return result;
				}
			}
			
			JsonObject jsonObject = new JsonObject();
			// Appending "" turns a null id into the text "null" rather than dropping the property,
			// so the request always carries all three parameters.
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId()+"");
			jsonObject.addProperty("_member_id_sub", member_id+"");
			jsonObject.addProperty("_active", active+"");

			JsonResult jsonResult = YWHttpClientUtil.get("app_member_subscribe",
					jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					// On success ResultObject becomes the response's active value as a string.
					result.ResultObject = jsonResult.getDataString("active");
					// Only the else branch has an effect: a null or empty active value is
					// normalised to "0", so an OK result always holds a non-empty string.
					if(result.ResultObject!=null&&!StringUtil.isNullOrEmpty(result.ResultObject.toString())){
						
					}else{
						result.ResultObject = "0";
					}
				} else {
					result.ResultObject = jsonResult.Data;
				}
				// The status is copied after the branch, so it is set for both the OK and the
				// error case.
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
	 * 通过手机号返回好友是否使用易味
	 * 
	 * @param mobiles
	 * @return
	 */
	public ActionResult getMemberListByTelephone(List<ContactListModel> mobiles) {
		ActionResult result = new ActionResult();
		try {
			// Unlike the other methods, this one targets a user-center URL directly and posts form
			// parameters through HttpClientUtil.
			String url = ServerAPIConstant.getUserCenterUrl("appIndex/getMemberByMoible.do");

			List<NameValuePair> getParams = new ArrayList<NameValuePair>();

			// Contacts are serialised into a JSON array of objects with mobile and name and sent
			// as a single mobileAndNames form value. For example, two contacts become the string
			// form of a two-element array.
			JsonArray jsonArray = new JsonArray();
			for (ContactListModel item : mobiles) {
				JsonObject j = new JsonObject();
				j.addProperty("mobile", item.getNumber());
				j.addProperty("name", item.getName());
				jsonArray.add(j);
			}
			
			getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
			getParams.add(new BasicNameValuePair("mobileAndNames", jsonArray.toString()));

			JsonResult jsonResult = HttpClientUtil.post(url, null, getParams);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					List<MemberListModel> resultList = (List<MemberListModel>) jsonResult
							.getData("app_member_search_by_mobiles",
									new TypeToken<List<MemberListModel>>() {
									}.getType());
					// Each returned member is attached to the first contact whose number equals
					// the member's mobile exactly, so numbers must match character for character.
					// Contacts with no match are left untouched.
					if(resultList!=null&&resultList.size()>0){
						for (MemberListModel m : resultList) {
							for (ContactListModel c : mobiles) {
								if (m.getMobile().equals(c.getNumber())) {
									c.setMemberModel(m);
									break;
								}
							}
						}
					}else{
						result.ResultObject = mobiles;
					}
					// The caller's own contacts list is passed to ContactsUtil.sortByMemberInfo
					// and then returned as ResultObject, whether or not any member matched.
					ContactsUtil.sortByMemberInfo(mobiles);
					result.ResultObject = mobiles;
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
}
