/*
 * Fetches pages of notifications for the signed-in member and wraps each response in an
 * ActionResult. Both methods send the member id and a start/end range through YWHttpClientUtil and
 * read the list from the app_member_notice field as MessageListModel items; they differ only in
 * the endpoint they call. A null response yields code "0". Exceptions are printed, and the partly
 * filled result is still returned.
 */
package com.rallefen.yw.business.request;

import com.rallefen.framework.app.JsonResult;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.MessageListModel;
import com.rallefen.yw.util.YWHttpClientUtil;

import java.util.List;

public class MessageReq {

	private static final String TAG = "MessageReq";
	private static final String SERVICE = "MessageReq";
	private static MessageReq INSTANCE = null;

	private MessageReq() {
	}

	/**
	 * Lazily creates the shared instance on the first call; the private constructor makes this the
	 * only way to obtain one.
	 */
	public static MessageReq instance() {
		if (INSTANCE == null) {
			INSTANCE = new MessageReq();
		}
		return INSTANCE;
	}

	/**
	 * 获取通知列表
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public ActionResult getMessageList(int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			// Appending "" sends the text "null" when no member id is stored.
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId()
					+ "");
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("app_member_other_notice", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(
									"app_member_notice",
									new TypeToken<List<MessageListModel>>() {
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
	 * Same as getMessageList, but for award notices; both endpoints place their list under the
	 * same app_member_notice field.
	 */
	public ActionResult getMessageAwardList(int start, int end) {
		ActionResult result = new ActionResult();
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("_member_id", UserMgr.getLocalMemberId()
					+ "");
			jsonObject.addProperty("_start", start + "");
			jsonObject.addProperty("_end", end + "");

			JsonResult jsonResult = YWHttpClientUtil.get("app_member_award_notice", jsonObject);

			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult
							.getData(
									"app_member_notice",
									new TypeToken<List<MessageListModel>>() {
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
}
