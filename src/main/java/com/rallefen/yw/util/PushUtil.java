/*
 * Wraps the Umeng push SDK through one lazily created shared instance. It enables push and binds
 * or unbinds the local member id as an alias, and it reports clicks on push messages back to Umeng
 * using the launching intent.
 */
package com.rallefen.yw.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.business.manager.UserMgr;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.k;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {
	public static PushUtil INSTANCE;
	
	private PushUtil(){}
	
	public static PushUtil getInstance(){
		if (INSTANCE == null) {
			INSTANCE = new PushUtil();
		}
		return INSTANCE;
	}

	/**
	 * 收集点击推送消息的数据
	 */
	public void sendOnClickToPushService(Intent intent){
		if (intent == null) return;
		Bundle bundle = intent.getExtras();
		// Only intents that have extras and a non-empty JSON string under KEY_PUSH_JSON_STRING are
		// tracked; malformed JSON is printed and ignored.
		if (bundle != null) {
			String message = intent
					.getStringExtra("KEY_PUSH_JSON_STRING");
			if (!StringUtil.isNullOrEmpty(message)) {
				try {
					UMessage msg = new UMessage(new JSONObject(message));
					UTrack.getInstance(PDWApplicationBase.CONTEXT)
							.trackMsgClick(msg, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 友盟初始化
	 */
	public void initUmengPush(Context context){
		PushAgent.getInstance(context).enable();
		// SDK设置别名
		String memberId = UserMgr.getLocalMemberId();
		
		try {
			// A non-empty id other than "0" is added as the alias; otherwise the alias with that
			// same value is removed, so an id of "0" is removed.
			if (!StringUtil.isNullOrEmpty(memberId)
					&& !memberId.equals("0")) {
				PushAgent.getInstance(context).addAlias(memberId,
						"PUSH_MEMBER_ALIAS");
			} else {
				PushAgent.getInstance(context).removeAlias(memberId,
						"PUSH_MEMBER_ALIAS");
			}
		} catch (k.e e) {
			e.printStackTrace();
		} catch(JSONException e){
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
