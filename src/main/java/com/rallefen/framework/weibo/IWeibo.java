/*
 * Contract for a Weibo integration supplying app credentials, a dialog-based login and content
 * sharing.
 */
package com.rallefen.framework.weibo;

import android.app.Activity;

public interface IWeibo {

	String getAppKey();

	String getAppSecret();

	void login(Activity mActivity, WeiboDialogListener mWeiboListener);

	boolean share2Weibo(Activity activity, String accessToken, String expires_in, String content,
			String picPath);
}
