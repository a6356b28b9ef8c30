package com.sina.weibo.sdk.net;

import java.util.HashMap;

/**
 * Stand-in for the Sina Weibo SDK 2.x's WeiboParameters: the parameters of an open API request.
 */
public class WeiboParameters {
	private final HashMap<String, String> mParams = new HashMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public void put(String key, long value) {
		mParams.put(key, String.valueOf(value));
	}

	public String get(String key) {
		return mParams.get(key);
	}
}
