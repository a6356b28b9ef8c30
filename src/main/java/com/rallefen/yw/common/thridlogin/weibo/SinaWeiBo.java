/*
 * Wraps the Weibo SDK single sign-on flow behind the ThridLogin contract. authorize builds an
 * SsoHandler on first use and gives it an internal WeiboAuthListener, whose outcomes are forwarded
 * to the YWAuthListener. The hosting Activity passes its activity results through
 * authorizeCallBack so the handler can finish the flow. The Bundle that reaches onComplete is what
 * getThridUserInfo parses: it stores the token, saves it, and asks the users API for the profile,
 * which comes back through YWRequestListener. Both listeners are plain fields, so each setter
 * replaces the previous one, and a null listener means events are silently dropped.
 */
package com.rallefen.yw.common.thridlogin.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.common.thridlogin.ThridLogin;
import com.rallefen.yw.common.thridlogin.ThridLoginPlaform;
import com.rallefen.yw.common.thridlogin.YWAuthListener;
import com.rallefen.yw.common.thridlogin.YWRequestListener;
import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class SinaWeiBo implements ThridLogin{
	private WeiboAuth.AuthInfo mAuthInfo;
	private Activity mActivity;
	private SsoHandler mSsoHandler;
	private YWRequestListener mYWRequestListener;
	private YWAuthListener mUserAuthListener;
	/**
	 * Set by getThridUserInfo to the most recently parsed token, even when that token is not
	 * session-valid.
	 */
	private Oauth2AccessToken mAccessToken;
	
	public SinaWeiBo(Activity activity) {
		mActivity = activity;
		mAuthInfo = new WeiboAuth.AuthInfo(mActivity, "YOUR_SINA_APP_KEY", "http://www.app.example", "all");
	}

	@Override
	public void setRequestListener(YWRequestListener requestListener) {
		mYWRequestListener = requestListener;
	}
	
	@Override
	public void setAuthListener(YWAuthListener authListener) {
		mUserAuthListener = authListener;
	}

	@Override
	public void authorize() {
		// The handler is created once and then reused, so authorizeCallBack always feeds the same
		// handler that started the flow.
		if (mSsoHandler == null && mAuthInfo != null) {
			WeiboAuth weiboAuth = new WeiboAuth(mActivity, mAuthInfo);
			mSsoHandler = new SsoHandler(mActivity, weiboAuth);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorize(mWBAuthListener);
		} else {
			EvtLog.e(TAG, "Please setWeiboAuthInfo(...) for first");
		}
	}
	
	@Override
	public void authorize(YWAuthListener authListener) {
		setAuthListener(authListener);
		authorize();
	}
	
	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// Results that arrive before authorize has created the handler are ignored.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void getThridUserInfo(Bundle values) {
		// 从 Bundle 中解析 Token
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        EvtLog.d(TAG, "SInaToken parsed");
        // A valid token is saved and used to fetch the profile. An invalid one is reported to the
        // request listener as an exception instead.
        if (mAccessToken.isSessionValid()) {
        	// 保存 Token 到 SharedPreferences
            AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);
            
            // 获取用户信息接口
            UsersAPI userApi = new UsersAPI(mAccessToken);
            // The profile lookup needs a numeric uid. With an empty uid nothing is requested and
            // no listener is called. A non-numeric uid makes parseLong throw
            // NumberFormatException.
            if (!StringUtil.isNullOrEmpty(mAccessToken.getUid())) {
            	long uid = Long.parseLong(mAccessToken.getUid());
            	userApi.show(uid, mRequestListener);
            }
        } else {
        	// The code extra is used only to build the exception message, which gets a leading
        	// newline and the code when one is present.
        	String code = values.getString("code");
        	if (mYWRequestListener != null) {
        		mYWRequestListener.onException(new Exception() {
					private static final long serialVersionUID = 1L;
					@Override
					public String getMessage() {
						String message = null;
						if (!TextUtils.isEmpty(code)) {
							message = "\nObtained the code: " + code;
						}
						return "" + message;
					}});
        	}
        }
	}

	@Override
	public void loginOut(Context context) {
	}
	
	/***************************************************新浪登陆******************************************************/
    
    private WeiboAuthListener mWBAuthListener = new WeiboAuthListener() {
		
		@Override
		public void onWeiboException(WeiboException e) {
			if (mUserAuthListener != null) {
        		mUserAuthListener.onException(e);
        	}
		}
		
		@Override
		public void onComplete(Bundle values) {
			// The SDK Bundle is passed on unchanged and tagged SINA; it is the input that
			// getThridUserInfo parses.
			if (mUserAuthListener != null) {
	    		mUserAuthListener.onComplete(ThridLoginPlaform.LOGIN_PLAFORM.SINA, values);
	    	}
		}
		
		@Override
		public void onCancel() {
			if (mUserAuthListener != null) {
        		mUserAuthListener.onCancel();
        	}
		}
	};
	
	
	/**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
        	EvtLog.d(TAG, response.toString());
        	// The users API response is mapped onto User, and only avatar_hd is kept, as the user
        	// image. The false flag tells the listener this is not the binary variant.
        	Gson gson = new Gson();
	    	User user = gson.fromJson(response.toString(), new TypeToken<User>(){}.getType());
	    	UserInfoModel userModel = new UserInfoModel();
	    	userModel.setUserImage(user.avatar_hd);
	    	if (mYWRequestListener != null) {
	    		mYWRequestListener.onComplete(false, userModel);
			}
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	if (mYWRequestListener != null) {
        		mYWRequestListener.onException(e);
			}
        }
    };

    
}
