/*
 * Handles login-related session state. It copies the HTTP client's user-center cookies into the
 * WebView CookieManager under the API root host, reads them back, and pushes single name=value
 * cookies into the HTTP client. It also checks the installed Sina Weibo app version and logs the
 * local member in and out of the Easemob chat server. syncCookie and getcookie both recompute
 * mDomain first; getcookie loads the HTTP cookies into CookieManager itself only when syncCookie
 * has not already set mCookieManager.
 */
package com.rallefen.yw.business.manager;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.common.ServerAPIConstant;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 登录管理
 */
public class LoginMgr {
	private static final String TAG = LoginMgr.class.getSimpleName();
	private static final int VERSION_SINA = 3;

	private static LoginMgr INSTANCE = null;
	private CookieSyncManager mCookieSyncManager;
	private CookieManager mCookieManager;
	private String mCookie;
	private String mDomain;

	public static LoginMgr getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LoginMgr();
		}
		return INSTANCE;
	}

	private LoginMgr() {
	}

	/**
	 * Stores the host in mDomain as a side effect, which the cookie methods then use; a malformed
	 * URL falls back to a fixed host.
	 */
	public String getDomain(String url) {
		try {
			mDomain = new URL(url).getHost();
		} catch (MalformedURLException e) {
			EvtLog.e(TAG, e);
			mDomain = "api.service.example";
		}
		return mDomain;
	}

	public String getDomain() {
		return getDomain(ServerAPIConstant.getPmhApiRootUrl());
	}

	public void syncCookie(Context context) {
		getDomain();
		try {
			// If getInstance throws because no sync manager exists yet, the catch creates one for
			// this context.
			mCookieSyncManager = CookieSyncManager.getInstance();
		} catch (Exception e) {
			mCookieSyncManager = CookieSyncManager.createInstance(context);
		}

		mCookieSyncManager.sync();

		mCookieManager = CookieManager.getInstance();

		String mCookies = HttpClientUtil.getCookies(ServerAPIConstant
				.getUserCenterUrl(""));
		EvtLog.d(TAG, "cookie ------> domain:" + mDomain + " cookieString:"
				+ mCookies);
		mCookieManager.setAcceptCookie(true);
		// Cookies are set for the host alone, and accepting cookies is switched on first so that
		// WebView requests to that host carry them.
		mCookieManager.setCookie(mDomain, mCookies);
	}

	public String getcookie(Context context) {
		getDomain();

		// Unlike syncCookie, this always calls createInstance before syncing.
		mCookieSyncManager = CookieSyncManager.createInstance(context);

		mCookieSyncManager.sync();

		// Reuses the CookieManager left by an earlier syncCookie; otherwise it loads the HTTP
		// client's cookies here before reading.
		if (mCookieManager == null) {
			mCookieManager = CookieManager.getInstance();
			String mCookies = HttpClientUtil.getCookies(ServerAPIConstant
					.getUserCenterUrl(""));
			mCookieManager.setAcceptCookie(true);
			mCookieManager.setCookie(mDomain, mCookies);
		}
		mCookie = mCookieManager.getCookie(mDomain);
		return mCookie;
	}

	public String getThirdLoginCookie(Context context) {
		return HttpClientUtil.getCookies(ServerAPIConstant.getUserCenterUrl(""));
	}

	public void setCookieStore(String domain, String values) {
		if (!StringUtil.isNullOrEmpty(values)) {
			// Only the first name=value pair is used: "a=b" sets cookie a to b, "a=b=c" also sets
			// a to b, and a value with no "=" is ignored.
			String[] v = values.split("=");
			if (v.length > 1) {
				HttpClientUtil.setCookieStores(domain, v[0], v[1]);
			}
		}
	}

	/**
	 * 判断sina版本
	 * 
	 * @param context
	 * @return true：3以上版，false:3以下版
	 */
	public boolean hasSinaApp(Context context) {
		String appVersion = null;
		boolean hasSinaApp = false;
		if (PackageUtil.checkApkExist(context, "com.sina.weibo")) {
			appVersion = PackageUtil.getApkVersion(context, "com.sina.weibo");
			hasSinaApp = true;
		}
		if (!StringUtil.isNullOrEmpty(appVersion)) {
			try {
				// Only the first character of the version is compared: "5.2.0" gives 5 and passes,
				// "2.9" gives 2 and fails. A non-digit first character also counts as no app,
				// while an empty version leaves an installed app counted as present.
				String verstionTemp = appVersion.substring(0, 1);
				if (Integer.parseInt(verstionTemp) < VERSION_SINA) {
					hasSinaApp = false;
				}
			} catch (NumberFormatException e) {
				hasSinaApp = false;
			}
		}
		return hasSinaApp;
	}
	
	/**
	 * 登录到聊天服务器
	 */
	public static void loginChat(EMCallBack callback) {
		// Member id "0" means no logged-in member, so no login is attempted; otherwise the chat
		// user name is "yw" followed by the id, so id 123 logs in as yw123.
		if(!UserMgr.getLocalMemberId().equals("0")){			
			final String currentUsername = "yw" + UserMgr.getLocalMemberId();
			final String currentPassword = "<CHAT_PASSWORD>";
			if(callback == null){
				// Without a caller callback, a default one loads groups and conversations and sets
				// the nickname after a successful login; progress and errors are ignored.
				callback = new EMCallBack() {
				    public void onSuccess() {  
				        EMGroupManager.getInstance().loadAllGroups();
				        EMChatManager.getInstance().loadAllConversations();
				        //更新当前用户的nickname
	        			EMChatManager.getInstance().updateCurrentUserNick(UserMgr.getLocalUserName());
				    }
				    public void onProgress(int progress, String status) {}
				    public void onError(int code, String message) {}
				};
			}
			EMChatManager.getInstance().login(currentUsername, currentPassword, callback);
		}
	}

	/**
	 * 退出聊天服务器
	 */
	public static void logoutChat() {
		// The logout result is discarded, since every callback method is empty.
		EMChatManager.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				
			}
		});
	}
}
