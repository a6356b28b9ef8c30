package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK 2.x's SsoHandler: authorize signs in with the account set by
 * WeiboAuth.setTestUser and reports uid, access_token and expires_in on the main thread, or
 * cancels when none is set. There is no Weibo client to return a result through
 * onActivityResult.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final JSONObject user = WeiboAuth.getTestUser();
		final Bundle values = new Bundle();
		if (user != null) {
			values.putString("uid", user.optString("idstr"));
			values.putString("access_token", WeiboAuth.getTestToken());
			values.putString("expires_in", String.valueOf(WeiboAuth.getTestExpiresIn()));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
