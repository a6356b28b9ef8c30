package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Umeng push's UMessage: a pushed message's JSON, with body.custom read out.
 */
public class UMessage {
	public String custom;
	private final JSONObject mRaw;

	public UMessage(JSONObject raw) throws JSONException {
		mRaw = raw;
		custom = raw.getJSONObject("body").optString("custom");
	}

	public JSONObject getRaw() {
		return mRaw;
	}
}
