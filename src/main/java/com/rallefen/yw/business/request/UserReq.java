package com.rallefen.yw.business.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.NetworkException;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.weibo.DialogError;
import com.rallefen.framework.weibo.UrlParameters;
import com.rallefen.framework.weibo.WeiboDialog;
import com.rallefen.framework.weibo.WeiboDialogListener;
import com.rallefen.framework.weibo.WeiboException;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.R;
import com.rallefen.yw.app.YWApplication;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.rallefen.yw.model.datamodel.WeiboInfoModel;
import com.rallefen.yw.model.viewmodel.ChatAllHistoryListModel;
import com.rallefen.yw.model.viewmodel.FavoraiteTagJsonModel;
import com.rallefen.yw.model.viewmodel.FavoraiteTagListModel;
import com.rallefen.yw.model.viewmodel.MasterMemberModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.util.MD5Util;
import com.rallefen.yw.util.YWBase64;
import com.rallefen.yw.util.YWHttpClientUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Callers never get an exception from the request methods below for server or network failures;
 * most catch them and report through ActionResult.ResultCode, so callers branch on those string
 * codes.
 */
public class UserReq {
	
	/**
	 * Created on the first instance() call and kept for the life of the process; nothing in this
	 * class resets it.
	 */
	private static UserReq INSTANCE = null;
	/**
	 * DAO for the locally stored user record and for single key/value entries such as "SessionID"
	 * and "LoginType". It is assigned once in instance() and then shared by every request method
	 * that saves or clears the local user.
	 */
	private static UserDao USER = null;
	public final static String TAG = "UserReq";
	/**
	 * Refreshed from PackageUtil on every instance() call. It is sent as the terminalSign
	 * parameter and is also the input of the VerifyString hashes built in register and
	 * checkMobileBind.
	 */
	private static String TERIMINALSIGN;
	/**
	 * Log text used when the HTTP helper hands back null instead of a parsed JsonResult.
	 */
	private static final String JSON_ERROR = "json is error";
	
	/**
	 * Application-wide context taken in the constructor; here it is only used to load localized
	 * error strings into ResultObject.
	 */
	private Context mContext = null;

	private UserReq() {
		mContext = PDWApplicationBase.CONTEXT;
	}
	
	/**
	 * Returns the shared object, creating it and the DAO on first use. The terminal sign is
	 * recomputed on every call, so a value that changes between calls is picked up the next time
	 * instance() runs.
	 */
	public static UserReq instance() {
		if (INSTANCE == null) {
			INSTANCE = new UserReq();
		}
		
		if (USER == null) {
			USER = UserDao.instance();
		}
		TERIMINALSIGN = PackageUtil.getTerminalSign();
		return INSTANCE;
	}
	
	/**
	 * 获取用户的本地信息， 若没有用户信息返回null
	 * @return UserViewModel
	 */
	public UserViewModel getLocalUserInfo() {
		return USER.getLocalUserInfo();
	}
	
	/**
	 * 检测用户是否修改过密码
	 * @param userId
	 * @return
	 */
	public ActionResult isUserChangedPwd(String userId) {
		
		ActionResult result = new ActionResult();
		try {
			// Unlike most calls here, this one goes to the getPmhAPIUrl base rather than the
			// user-center base.
			String url = ServerAPIConstant.getPmhAPIUrl("User/IsChangedPWD");
			
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("AppSign","YW"));
			getParams.add(new BasicNameValuePair("UserId",userId));
			
			 JsonResult jsonResult = HttpClientUtil.get(url,getParams);
			 
			 if (jsonResult != null) {
				 // The server status is copied even when the call failed, so callers see the
				 // server's own code; ResultObject is filled only on success.
				 result.ResultCode = jsonResult.Status;
				 String isChanged = jsonResult.getDataString("IsChanged");
				 if (jsonResult.isOK()) {
					 // Only the exact string "1" counts as changed; any other value, including a
					 // missing field, yields false.
					 result.ResultObject = "1".equals(isChanged);
				 }
			 } else {
				 // A null response is reported as "0" here, while an exception below is reported
				 // as "100".
				 result.ResultCode = "0";
			 }
		} catch(Exception e) {
			result.ResultCode = "100";
			EvtLog.w(TAG, e);
		}
		return result;
	}
	
	/**
	 * 第三方登录
	 * @param thirdPartId
	 * @param accessToken
	 * @param expiresIn
	 * @param weiboType
	 * @return
	 */
	public ActionResult getThirdPartBindingStatus(String thirdPartId,String accessToken, long expiresIn, int weiboType) {
		// Logs in through a third-party account and returns the matching UserInfoModel. An empty
		// thirdPartId skips the request entirely, and the result comes back with no field set by
		// this method.
		ActionResult result = new ActionResult();	
		if (!StringUtil.isNullOrEmpty(thirdPartId)) {
			try {
				String url = ServerAPIConstant.getUserCenterUrl("user/loginForThird.do");
				
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();

				postParams.add(new BasicNameValuePair("openID",thirdPartId));
				postParams.add(new BasicNameValuePair("snsType", weiboType + ""));
				postParams.add(new BasicNameValuePair("accessToken", accessToken));
				
				// expiresIn is treated as milliseconds from now: with expiresIn = 86400000 the
				// expiry lands one day ahead, and the date-only pattern below drops the time of
				// day before sending it.
				long expireTime = System.currentTimeMillis() + expiresIn;
    			
				// A new formatter per call, using the device's default time zone and locale to
				// render the expiry date.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");  
    			
				postParams.add(new BasicNameValuePair("expireDate", format.format(new Date(expireTime))));
				// PLATFORMTYPE is the constant "2" declared further down, sent on every
				// third-party and registration request.
				postParams.add(new BasicNameValuePair("platformType", PLATFORMTYPE));
				
				JsonResult jsonResult =HttpClientUtil.post(url,null,postParams);
				
				if (jsonResult!=null) {
					if (jsonResult.isOK()) {
						 result.ResultCode = jsonResult.Status;
						 // The whole Data payload is parsed as one UserInfoModel through a Gson
						 // TypeToken.
						 UserInfoModel userInfoModel = (UserInfoModel) jsonResult.getData(new TypeToken<UserInfoModel>(){}.getType());
						 result.ResultObject = userInfoModel;
						 if (userInfoModel != null && !StringUtil.isNullOrEmpty(userInfoModel.getUserId())) {
							 // Registers the returned user id as a push alias of type
							 // "PUSH_MEMBER_ALIAS" so pushes can target this member; it is skipped
							 // when the model or its id is empty.
							 PushAgent.getInstance(PDWApplicationBase.CONTEXT).addAlias(userInfoModel.getUserId(),"PUSH_MEMBER_ALIAS");
						 }
					} else {
						result.ResultCode = jsonResult.Status;	
						// On a server-side failure the raw Data string is passed back so the
						// caller can show the server's message.
						result.ResultObject = jsonResult.Data;
					}
				} else {
					// A null response is mapped to "100", the same code used for exceptions.
					result.ResultCode = "100";
					EvtLog.d(TAG, JSON_ERROR);
				}
			} catch(Exception e) {
				result.ResultCode = "100";
				EvtLog.w(TAG, e);
			}
		}
		return result;
	}
	
    public static final int DELETE_COUPON_NO_SUCH_DATA = 4;
    public static final String NULL_USERID = "0";
    
	/**
	 * 绑定第三方帐号
	 * @param thirdPartId
	 * @param accessToken
	 * @param expiresIn
	 * @param weiboType
	 * @return
	 */	
	public ActionResult bindThirdPart(String thirdPartId,String accessToken, long expiresIn, int weiboType) {
		// Binds a third-party account to the current member. It sends the same fields as
		// getThirdPartBindingStatus plus memberId, and an empty thirdPartId again skips the
		// request.
		ActionResult result = new ActionResult();	
		if (!StringUtil.isNullOrEmpty(thirdPartId)) {
			try {
				String url = ServerAPIConstant.getUserCenterUrl("user/bindSina.do");
				
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();

				postParams.add(new BasicNameValuePair("openID",thirdPartId));
				postParams.add(new BasicNameValuePair("snsType", weiboType + ""));
				postParams.add(new BasicNameValuePair("accessToken", accessToken));
				
				long expireTime = System.currentTimeMillis() + expiresIn;
    			
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");  
    			
				postParams.add(new BasicNameValuePair("expireDate", format.format(new Date(expireTime))));
				postParams.add(new BasicNameValuePair("platformType", PLATFORMTYPE));
				// The member id from UserMgr tells the server which local account receives the
				// binding.
				postParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalUserId()));
				
				JsonResult jsonResult =HttpClientUtil.post(url,null,postParams);
				
				if (jsonResult!=null) {
					if (jsonResult.isOK()) {
						 result.ResultCode = jsonResult.Status;
						 // On success the Data payload is returned as a plain string instead of a
						 // parsed model.
						 result.ResultObject = jsonResult.getDataString();
					} else {
						result.ResultCode = jsonResult.Status;	
						result.ResultObject = jsonResult.Data;
					}
				} else {
					result.ResultCode = "100";
					EvtLog.d(TAG, JSON_ERROR);
				}
			} catch(Exception e) {
				result.ResultCode = "100";
				EvtLog.w(TAG, e);
			}
		}
		return result;
	}
	
	
	/**
	 * Removes the binding for one third-party type on the current member; unlike binding, it takes
	 * no id or token, only the type code and member id.
	 */
	public ActionResult unbindThirdPart(int weiboType) {
		ActionResult result = new ActionResult();	
		try {
			String url = ServerAPIConstant.getUserCenterUrl("user/unbindSina.do");
			
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("snsType",  weiboType + ""));
			postParams.add(new BasicNameValuePair("platformType", PLATFORMTYPE));
			postParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalUserId()));
			
			JsonResult jsonResult =HttpClientUtil.post(url,null,postParams);
			
			if (jsonResult!=null) {
				if (jsonResult.isOK()) {
					 result.ResultCode = jsonResult.Status;
					 result.ResultObject = jsonResult.getDataString();
				} else {
					result.ResultCode = jsonResult.Status;	
					result.ResultObject = jsonResult.Data;
				}
			} else {
				result.ResultCode = "100";
				EvtLog.d(TAG, JSON_ERROR);
			}
		} catch(Exception e) {
			result.ResultCode = "100";
			EvtLog.w(TAG, e);
		}

		return result;
	}
	
	
	/**
	 * 获取一个可用的用户信息，不为null,不做空指针判断
	 * @return UserViewModel
	 */
	public UserViewModel getUserInfo() {
		// Starts from an empty model so the method returns an object even when the fetch fails; it
		// is replaced only when getUserInfoWithSession reports "1".
		UserViewModel userInfo = new UserViewModel();
		ActionResult result = getUserInfoWithSession();
		if (result.ResultCode.equals("1"))
			userInfo = (UserViewModel)result.ResultObject;
		return userInfo;
	}
	
	/**
	 * 获取完整的用户信息并保存到本地
	 * 返回 
		 * 	ResultCode == 1 正确获取用户信息
	 * @return ActionResult
	 */
	public ActionResult getUserInfoWithSession() {
		
		// Fetches the member profile from the server, merges in what only the local record holds,
		// and saves the result through USER. Besides "1" on success, it returns the server status
		// on a server failure, "100" for a null response or NetworkException, and "0" for any
		// other exception.
		String url = ServerAPIConstant.getUserCenterUrl("user/getMemberInfo.do");
		ActionResult result = new ActionResult();

		List<NameValuePair> getParams = new ArrayList<NameValuePair>();

		getParams.add(new BasicNameValuePair("memberID", UserMgr.getLocalMemberId()));
		
		try {
			// Uses the get overload with an extra int argument, the same form used by
			// checkSessionState and login.
			JsonResult jsonResult = HttpClientUtil.get(url, 1,getParams);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
				    UserViewModel userInfo = new UserViewModel();
					userInfo.UserInfo = jsonResult.getData(UserInfoModel.class);
					if( userInfo.UserInfo != null)
						userInfo.UserInfo.setLoginStatus(1);
					UserViewModel localUserViewModel = getLocalUserInfo();
					// The stored password and LoginType are carried over so that saving the fresh
					// server record does not drop them; autoLogin and checkAutoLogin read both
					// later.
					if (localUserViewModel != null) {
						userInfo.UserInfo.setUserPWD(localUserViewModel.UserInfo.getUserPWD());
						userInfo.LoginType = localUserViewModel.LoginType;
					}
					// Overwrites the stored user with the merged record.
					USER.saveLocalUserInfo(userInfo);
					result.ResultCode = "1";
					result.ResultObject = userInfo;
				} else {
					result.ResultCode = jsonResult.Status;
				}
			} else {
				result.ResultCode = "100";
				EvtLog.d(TAG, JSON_ERROR);
			}
		} catch (NetworkException e) {
			// Network failures are reported as "100", which checkAutoLogin treats as a still-valid
			// login.
			result.ResultCode = "100";
			EvtLog.e(TAG, e);

		} catch (Exception e) {
			// Any other exception is reported as "0", which differs from most methods here that
			// use "100".
			result.ResultCode = "0";
			EvtLog.e(TAG, e);
		}

		return result;
	}

	
	/**
	 * 根据sessionid检查用户的登录状态  save loginType to localUserInfo 
	 * @param currentLoginType
	 * @return ActionResult  json is error=100 ， 1成功
	 */
	public ActionResult checkSessionState(int currentLoginType) {

		// Restores the saved session cookie, asks the server for the member profile, and on
		// success saves the user with currentLoginType and marks it logged in. The returned codes
		// are "1", the server status (after which the stored session is removed), or "100" for a
		// null response or any exception, with the session kept.
		ActionResult result = new ActionResult();
		UserViewModel user = new UserViewModel();
		
		try{
		     /**
           * 设定cookie
           */
           String sessionId = UserMgr.getData("SessionID");
           // SessionID is stored as "name=value". For "k=v" the cookie k is set to v, and for
           // "k=a=b" the split gives three parts and only "a" is used as the value; a string with
           // no "=" sets no cookie.
           if(!StringUtil.isNullOrEmpty(sessionId)){
               // The cookie is attached to the host of the user-center base URL, which is the host
               // the profile request below goes to.
               String domain = new URL(ServerAPIConstant.getUserCenterUrl("")).getHost();
               String v[] = sessionId.split("=");
               if(v.length > 1)
                   HttpClientUtil.setCookieStores(domain, v[0], v[1]);
           }
		     String url = ServerAPIConstant.getUserCenterUrl("user/getMemberInfo.do");
		     List<NameValuePair> getParams = new ArrayList<NameValuePair>();
	        getParams.add(new BasicNameValuePair("memberID", UserMgr.getLocalMemberId()));
	        JsonResult jsonResult = HttpClientUtil.get(url, 1,getParams);
	        if (jsonResult!=null) {
	            if (jsonResult.isOK()) {
	                user.UserInfo = jsonResult.getData(UserInfoModel.class);
	                if( user.UserInfo != null)
	                    user.UserInfo.setLoginStatus(1);
	                // The login route comes from the caller, not from the server, so autoLogin
	                // later knows which way to replay.
	                user.LoginType = currentLoginType;
	                // Whatever cookies the HTTP client now holds for this URL are saved back as
	                // SessionID, so the next check restores the newest session.
	                USER.saveData("SessionID", HttpClientUtil.getCookies(url));
	                USER.saveLocalUserInfo(user);
	                UserMgr.setLoginStatus(true);
	                result.ResultCode = "1";
	                result.ResultObject = user;
	            } else {
	                // On a server-side failure the stored session is dropped, so checkAutoLogin,
	                // which needs a non-empty SessionID, will not try it again.
	                EvtLog.d(TAG, "checkSessionState fail... jsonResult.Status:"+ jsonResult.Status);
	                result.ResultCode = jsonResult.Status;
	                // 清除本地保存的session
	                removeLocalInfoByTag("SessionID");
	            }
	        }else {
	            // A null response keeps the stored session, so a later check can retry it.
	            result.ResultCode = "100";
	        }
		} catch (NetworkException ne) {
		    // Network errors and all other exceptions both give "100" and leave the session in
		    // place.
		    result.ResultCode = "100";
			EvtLog.e(TAG, ne);
		} catch (Exception e) {
			EvtLog.e(TAG, e);
			EvtLog.d(TAG, "checkSessionState Exception fail...");
			result.ResultCode = "100";
		}
		
		return result;
	}

	
	/**
	 * 用户登录
	 * @param userAccount  用户名
	 * @param userPassword 用户密码
	 * @return  {@link ActionResult} 登录状态码，提示
	 */
	
	public ActionResult login(String userAccount, String userPassword) {
	       // A normal sign-in: the stored user is cleared before the new record is saved.
	       return login(userAccount, userPassword,false);
	}
	
	/**
	 * 用户登录
	 * @param userAccount  用户名
	 * @param userPassword 用户密码
	 * @param isLoginRefresh 是否是更新session
	 * @return  {@link ActionResult} 登录状态码，提示
	 */
	public ActionResult login(String userAccount, String userPassword,Boolean isLoginRefresh) {

		// Timestamps here are only used for the debug logs that measure the request time.
		long currentTimes = System.currentTimeMillis();
		EvtLog.d(TAG, "login() userAccount: " + userAccount + " startTimes:"+currentTimes);
		UserViewModel user = new UserViewModel();
		ActionResult result = new ActionResult();
		
		// An empty account or password gives "0" with the account-empty message and no request is
		// sent.
		if (userAccount.length() != 0 && userPassword.length() != 0) {
			String url = ServerAPIConstant.getUserCenterUrl("user/login.do");
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("mobile", userAccount));
			// Only the MD5 of the password goes over the wire, while the plain password is kept in
			// the local record further down.
			getParams.add(new BasicNameValuePair("userPwd", MD5Util.md5(userPassword)));

			try {
				currentTimes = System.currentTimeMillis();
				EvtLog.d(TAG, "start to http request times:"+currentTimes);
				// The account is sent under the "mobile" field, so callers pass a phone number or
				// whatever the server accepts there.
				JsonResult jsonResult =HttpClientUtil.post(url, 1,null,getParams);
				EvtLog.d(TAG, "end to http request times:"+(System.currentTimeMillis() -currentTimes));
				if (jsonResult != null) {
					EvtLog.d(TAG, " login jsonResult: " +jsonResult.JsonString);
					if (jsonResult.isOK()) {
						user.UserInfo = jsonResult.getData(UserInfoModel.class);
						// Third-party bindings arrive under the "WeiboList" key of the data and
						// are parsed as a list.
						user.WeiboList = (List<WeiboInfoModel>) jsonResult.getData("WeiboList",new TypeToken<List<WeiboInfoModel>>(){}.getType());
						if( user.UserInfo != null)
	                        {
						        user.UserInfo.setLoginStatus(1); 
	                            // The plain password is stored so that autoLogin and
	                            // checkAutoLogin can call login again without asking the user.
	                            user.UserInfo.setUserPWD(userPassword);
	                        }
						// A normal login wipes the old record and marks the route as
						// account/password (LoginType 0). A refresh, used after password changes,
						// keeps stored data and saves the new session cookie as SessionID instead.
						if (!isLoginRefresh) {
						    USER.clearLocalUserInfo();
						    user.LoginType = 0;
						} else {
						    USER.saveData("SessionID", HttpClientUtil.getCookies(url));
						}
						if (user != null && user.UserInfo != null) {
						    // Same push alias registration as the third-party login, keyed by the
						    // returned user id.
						    PushAgent.getInstance(PDWApplicationBase.CONTEXT).addAlias(user.UserInfo.getUserId(),"PUSH_MEMBER_ALIAS");
						}
					    USER.saveLocalUserInfo(user);
					    // The local record is saved before the global login flag is raised, so
					    // code reacting to the flag can already read the new user.
					    UserMgr.setLoginStatus(true);
					    result.ResultCode = "1";
					    result.ResultObject = user;
					} else {
						result.ResultCode = jsonResult.Status;
						// The server's own message in Data is passed back to the caller unchanged.
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					// Both a null response and an exception give "100" with the
					// network-unavailable text as ResultObject.
					result.ResultCode = "100";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.w(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_account_isnull);
		}
		
		return result;
	}
	
	/**
	 * 修改头像
	 * @param mContext
	 * @param userAccount
	 * @param file
	 * @return
	 */
	public static ActionResult uploadHeadImage(Context mContext,
			String userAccount, File file) {

		// Uploads a new head image for the current member. userAccount only gates the call: the
		// request identifies the member by memberID from UserMgr. A missing account or file
		// returns the result with nothing set by this method.
		ActionResult result = new ActionResult();

		if (!StringUtil.isNullOrEmpty(userAccount) && file != null) {
			String url = ServerAPIConstant.getUserCenterUrl("user/updateUserIco.do");

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			postParams.add(new BasicNameValuePair("memberID", UserMgr.getLocalMemberId()));
		    
			try {
				
				// Uses the post overload that also carries the file together with the form fields.
				JsonResult jsonResult = HttpClientUtil.post(url, null,postParams,file);

				if (jsonResult != null) {
					if (jsonResult.isOK()) {
						// On success Data is handed back as the new image address string.
						String headurl = jsonResult.Data;
						result.ResultCode = jsonResult.Status;
						result.ResultObject = headurl;
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "100";
				}
			} catch (Exception e) {
				EvtLog.e(TAG, "------>"+e);
				result.ResultCode = "100";
				// On an exception ResultObject also carries the string "100", not a readable
				// message.
				result.ResultObject = "100";
			}
		}
		return result;
	}
	
	/**
	 * Key text matching the "LoginType" entry that register saves through USER.saveData.
	 */
	private static final String LOGIN_TYPE = "LoginType";

	/**
	 * Sent as platformType on the registration and third-party requests.
	 */
	private static final String PLATFORMTYPE = "2";

	private static final String SinaWeibo = "1"; // 新浪微博类型 WeiboType参数


	private static final String QQ = "2"; // QQ类型 WeiboType参数

	private static final String RenRenWeibo = "3"; // 人人微博类型 WeiboType参数


	private static final String QQBlogWeibo = "4"; // 腾讯微博类型 WeiboType参数

	/**
	 * AuthorizeType value used by getWeiboRequestUrl to request a login authorization.
	 */
	private static final String WeiboAuthorTypeLogin  = "1";    // 微博授权类型 AuthorizeType参数
	
	/**
	 * AuthorizeType value used by bindWeibo to request a binding authorization.
	 */
	private static final String WeiboAuthorTypeBind  = "2";    // 微博授权类型 AuthorizeType参数
	
	/**
	 * Joins a base URL and its encoded query string.
	 */
	private static final String QUESTION_MARK = "?";
	
	
	
	/**
	* 获取新浪微博授权地址；
	* @return
	*/
	public String getSinaRequestUrl() {
		return getWeiboRequestUrl(SinaWeibo);
	}
	
	/**
	 * 获取腾讯QQ 微博授权地址；
	 * @return
	 */
	public String getQQWeiboRequestUrl() {
		return getWeiboRequestUrl(QQBlogWeibo);
	}

	/**
	 * 获得人人微博授权地址；
	 * @return
	 */
    public String getRenRenRequestUrl() {
		return getWeiboRequestUrl(RenRenWeibo);
	}
	
    /**
     * 获取QQ 授权地址
     * @return
     */
    public String getQQRequestUrl() {
		return getWeiboRequestUrl(QQ);
	}
    
    
    
	/**
	* 获取微博登录授权地址
	* 
	* weiboType 
		// 1——新浪 
		// 2——QQ 
		// 3——人人 
		// 4——腾讯微博  
	 * @param weiboType
	 * @return
	 */
	private String getWeiboRequestUrl(String weiboType) {
		// Builds the authorize URL for one third-party type with the login AuthorizeType. The
		// terminalSign sent here is the literal "YW", unlike bindWeibo and shareToWeibo, which
		// send TERIMINALSIGN.
		String weiboAuthorType = WeiboAuthorTypeLogin;
		
		UrlParameters params = new UrlParameters();
		params.add("WeiboType", weiboType);
		params.add("AuthorizeType", weiboAuthorType);
		params.add("terminalSign", "YW");
		params.add("AppSign", "YW");
		
		// The URL is the user-center authorize path, then "?", then the query string from
		// HttpClientUtil.encodeUrl over the four parameters above.
		String apiUrl = ServerAPIConstant.getUserCenterUrl("User/WeiboAuthorizeRequest") + QUESTION_MARK + HttpClientUtil.encodeUrl(params);
		return apiUrl;
	}
	
	/**
	 * bind QQ Weibo
	 * @param activity
	 */
	public void bindQQWeibo(Context activity, WeiboDialogListener listener) {
		
		// Passes the QQ type code "2" to the shared binding flow.
		bindWeibo(activity, QQ, listener);
	}
	
	/**
	 * bind Qblog Weibo
	 * @param activity
	 */
	public void bindQQBlogWeibo(Context activity, WeiboDialogListener listener) {
		
		// Passes the QQBlogWeibo type code "4" to the shared binding flow.
		bindWeibo(activity, QQBlogWeibo, listener);
	}
	
	/**
	 * bind rr weibo
	 * @param activity
	 */
	public void bindRenRenWeibo(Context activity, WeiboDialogListener listener) {
	
		bindWeibo(activity, RenRenWeibo, listener);
	}
	
	/**
	 * bind sina weibo
	 * @param activity
	 */
	public void bindSinaWeibo(Context activity, WeiboDialogListener listener) {
	
		bindWeibo(activity, SinaWeibo, listener);
	}
	

	/**
	 * @param activity
	 * @param weiboType
	 * @param listener
	 */
	private void bindWeibo(Context activity, String weiboType, WeiboDialogListener listener) {
		// Builds the binding parameters and hands them to snsLogin, which copies the app's cookies
		// into the WebView first, so the page opened in the dialog carries the same session as the
		// app's HTTP client.
		String weiboAuthorType = WeiboAuthorTypeBind;
		UrlParameters params = new UrlParameters();
		params.add("WeiboType", weiboType);
		params.add("AuthorizeType", weiboAuthorType);
		params.add("terminalSign", TERIMINALSIGN);
		snsLogin(activity, params, listener);
	}
	
	/**
	 * 分享至qq weibo
	 * @param activity
	 * @param message
	 * @param ShareSourceType
	 * @param ShareSourceID
	 */
	public void shareToQQWeibo(Context activity, String message, String ShareSourceType, String ShareSourceID, WeiboDialogListener listener) {
		shareToWeibo(QQ, activity, message,ShareSourceType,ShareSourceID,listener);
			
	}
	
	/**
	 * 分享至人人 weibo
	 * @param activity
	 * @param message
	 * @param ShareSourceType
	 * @param ShareSourceID
	 */
	public void shareToRenRenWeibo(Context activity, String message, String ShareSourceType, String ShareSourceID, WeiboDialogListener listener) {
	
		shareToWeibo(RenRenWeibo,activity, message,ShareSourceType,ShareSourceID,listener);
	}
	
	
	/**
	 * 分享至sina weibo
	 * @param activity
	 * @param message
	 * @param ShareSourceType
	 * @param ShareSourceID
	 */
	public void shareToSinaWeibo(Context activity, String message, String ShareSourceType, String ShareSourceID, WeiboDialogListener listener) {
		shareToWeibo(SinaWeibo,activity, message,ShareSourceType,ShareSourceID,listener);
	}
	
	
	/**
	 * share message to weibo
	 * @param activity
	 * @param message
	 * @param ShareSourceType
	 * @param ShareSourceID
	 * @param listener
	 */
	private void shareToWeibo(String weiboType,Context activity,String message, String ShareSourceType, String ShareSourceID, WeiboDialogListener listener) {
		
		// Collects the share text, source type and source id with the type code and terminal sign,
		// then lets snsShare build the URL and open the dialog.
		UrlParameters params = new UrlParameters();
		params.add("WeiboType", weiboType);
		params.add("ShareMessage", message);
		params.add("ShareType", ShareSourceType);
		params.add("ShareSourceID", ShareSourceID);
		params.add("terminalSign", TERIMINALSIGN);
		snsShare(activity, params, listener);
	}

	/**
	 * 微博解绑接口
	 * @param weiboType
	 */
	public ActionResult weiboUnBind(String weiboType) {
		
		// Unbinds one third-party type. The request carries no member id, only the type and
		// AppSign.
		String url = ServerAPIConstant.getUserCenterUrl("User/WeiboUnbind");
		
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("WeiboType", weiboType));
		postParams.add(new BasicNameValuePair("AppSign", "YW"));
		ActionResult result = new ActionResult();
		
		try {
			JsonResult jsonResult =HttpClientUtil.post(url, null,postParams);
			
			if (jsonResult != null ) {
				if (jsonResult.isOK()) {
					result.ResultCode = "1";
					// 第三方解绑之后， 更新用户本地信息
					updateLocalUserInfo();
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				EvtLog.w(TAG, JSON_ERROR);
				// A null response gives "0", while an exception gives "100"; both carry the
				// network-unavailable text.
				result.ResultCode = "0";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
			}
		} catch (Exception e) {
			EvtLog.e(TAG, e);
			result.ResultCode = "100";
			result.ResultObject = mContext.getString(R.string.network_is_not_available);
		}
		
		return result;
	}
	
	
	/**
	 * 同步cookie后打开微博授权对话框
	 * @param activity
	 * @param params
	 * @param listener
	 */
	private void snsLogin(Context activity,	UrlParameters params, WeiboDialogListener listener) {
		 // On Android, CookieSyncManager.createInstance has to run before
		 // CookieSyncManager.getInstance, which is called a few lines below.
		 CookieSyncManager.createInstance(activity);
		 final CookieManager cookieManager = CookieManager.getInstance();
		 String mDomain = ServerAPIConstant.getPmhApiRootUrl();
		 // Cookies the HTTP client holds for the API root are read so the WebView can send the
		 // same session.
		 String mCookies = HttpClientUtil.getCookies(mDomain);
		 
		 EvtLog.d(TAG, "cookie ------> domain:" + mDomain);
		 cookieManager.setAcceptCookie(true);
		 // The cookie string is set against the full root URL here, whereas snsShare sets it
		 // against the host of that URL.
		 cookieManager.setCookie(mDomain, mCookies);
		 // sync pushes the new cookie into the WebView's persistent store before the dialog loads
		 // its page.
		 CookieSyncManager.getInstance().sync();
		 
		// Each callback is logged and then forwarded unchanged to the caller's listener.
		dialog(activity, params, new WeiboDialogListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				EvtLog.d(TAG, "onWeiboException...");
				listener.onWeiboException(e);
			}
			
			@Override
			public void onError(DialogError e) {
				EvtLog.d(TAG, "onError...");
				listener.onError(e);
			}
			
			@Override
			public void onComplete(Bundle values) {
				EvtLog.d(TAG, "onComplete...");
				listener.onComplete(values);
			}
			
			@Override
			public void onCancel() {
				EvtLog.d(TAG, "onCancel...");
				listener.onCancel();
			}
		});
	}
	
	/**
	 * for sns share
	 * @param activity
	 * @param params
	 * @param listener
	 */
	private void snsShare(Context activity, UrlParameters params, final WeiboDialogListener listener) {
		
		// The share page URL is built from the same encoded parameter format as the authorize URL,
		// and callBack is handed to WeiboDialog together with it.
		String requestUrl = ServerAPIConstant.getUserCenterUrl("User/WeiboShareRequest") + QUESTION_MARK + HttpClientUtil.encodeUrl(params);
		String callBack = ServerAPIConstant.getUserCenterUrl("User/WeiboShareRequestBack");
		 /**
         * 设定cookie
         */
		if (UserMgr.isLogin()) {
			CookieSyncManager.createInstance(activity);
			final CookieManager mCookieManager = CookieManager.getInstance();
			String mDomain = ServerAPIConstant.getPmhApiRootUrl();
			// The cookies are read for the request URL but stored under the host of the API root
			// URL.
			String mCookies = HttpClientUtil.getCookies(requestUrl);
			URL mUrl;
			try {
				mUrl = new URL(mDomain);
				String mHost = mUrl.getHost();
				EvtLog.d(TAG, "snsShare cookie ------> domain:" + mHost);
				mCookieManager.setAcceptCookie(true);
				mCookieManager.setCookie(mHost, mCookies);
				CookieSyncManager.getInstance().sync();
			} catch (MalformedURLException e) {
				// A malformed root URL is logged, and the dialog still opens without the cookie
				// copy.
				EvtLog.e(TAG, e);
			}
		}
		// Unlike dialog(), this path runs no INTERNET permission check and leaves touch-outside
		// cancelling at the dialog's default.
		WeiboDialog dialog = new WeiboDialog(activity, requestUrl, callBack,
				new WeiboDialogListener() {
					
					@Override
					public void onWeiboException(WeiboException e) {
						EvtLog.d(TAG, "onWeiboException...");
						listener.onWeiboException(e);
					}
					
					@Override
					public void onError(DialogError e) {
						EvtLog.d(TAG, "onError...");
						listener.onError(e);
					}
					
					@Override
					public void onComplete(Bundle values) {
						EvtLog.d(TAG, "onComplete...");
						listener.onComplete(values);
					}
					
					@Override
					public void onCancel() {
						EvtLog.d(TAG, "onCancel...");
						listener.onCancel();
					}
				});
		dialog.show();
	}

	/**
	 * Opens the authorize page for the prepared parameters. Without the INTERNET permission it
	 * only shows an alert, and the listener is never called.
	 */
	private void dialog(Context context, UrlParameters parameters,final WeiboDialogListener listener) {
		
		String apiUrl = 
				ServerAPIConstant.getUserCenterUrl("User/WeiboAuthorizeRequest") + QUESTION_MARK
				+ HttpClientUtil.encodeUrl(parameters);
		String callBack = ServerAPIConstant.getUserCenterUrl("User/SnsCallBack");
		EvtLog.d(TAG, "dialog URL_OAUTH2_ACCESS_AUTHORIZE: " + apiUrl);

		// checkCallingOrSelfPermission covers both this app and any calling process.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
				!= PackageManager.PERMISSION_GRANTED) {
			WeiboDialog.showAlert(context, "提示", "应用没有访问网络的权限");
			EvtLog.d(TAG, "Application requires permission to access the Internet");
		} else {
			EvtLog.d(TAG, "start WeiboDialog");
			WeiboDialog dialog = new WeiboDialog(context, apiUrl, callBack,
					listener);
			// 设置禁止除按键之外的其他响应
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	
	
    /**
     * 自动登录 ， 本地用户信息不为空时，判断用户上一次是通过什么登录的，如果是默认登录。 进行自动登录; 如果是通过qq,微博等 进行checkSessionState
     * @return ActionResult
     */
    public ActionResult  autoLogin() {
    	// Replays the last sign-in from the saved record. LoginType 0 or -1 replays login with the
    	// stored mobile and plain password; other types go through autoSnsLogin. A missing mobile
    	// or password leaves the result at "3".
    	EvtLog.d(TAG,"自动登录");
    	ActionResult result = new ActionResult();
    	// getLocalUserInfo never returns null: without a saved account this stays "3"
    	result.ResultCode = "3";
        UserViewModel user = USER.getLocalUserInfo();
        if (user != null) {
            // Here both 0 and -1 mean the account/password route, while checkAutoLogin sends -1
            // down the session route.
            if(user.LoginType == 0 || user.LoginType == -1){
            	if (user.UserInfo.getMobile()!=null
            		&&user.UserInfo.getUserPWD() !=null) {
            		
					 result =login(user.UserInfo.getMobile(), user.UserInfo.getUserPWD());
					 EvtLog.d(TAG, " autoLogin() user: " + user.UserInfo.getMobile() + " result:" +result);
            	}
            }else{
                result = autoSnsLogin(user.LoginType);
            }
        }else{
            // Same "3" as the default, the code that callers read as no saved account.
            result.ResultCode = "3";
        }
        return result;
    }
    
    /**
     * Checks the saved session for a third-party login and wipes local user data, the login flag
     * and cookies when the result is "3". Since checkSessionState passes the server status
     * through, that happens only when the server answers with status "3".
     */
    public ActionResult  autoSnsLogin(int currentLoginType) {
    	 ActionResult result = checkSessionState(currentLoginType);
		// 结果码为3时清除用户信息
    	 if("3".equals(result.ResultCode)){
    	 	removeUserInfo();
    	 }
    	 return result;
    }

    /**
     * Forgets every trace of the session: the stored SessionID, the HTTP client's cookie store for
     * the user-center host, and every cookie in the WebView store, including those of other sites.
     */
    private void clearCookies() {
    	EvtLog.d(TAG,"Sns login fail Clear CookieStore...");
        removeLocalInfoByTag("SessionID");
        // Passing null as the store clears the HTTP client's cookies for that host.
        HttpClientUtil.setCookieStore(getDomain(ServerAPIConstant.getUserCenterUrl("")),null);

        // createInstance again precedes getInstance, as Android requires for CookieSyncManager.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        
        EvtLog.d(TAG,"Sns login fail Clear Cookies...");
        
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
	
    /**
     * Returns the host part of url; a malformed URL is logged and replaced by the fixed fallback
     * host string, so the caller always receives a host.
     */
    private String getDomain(String url){
        String domain;
        try {
            domain = new URL(url).getHost();
        } catch (MalformedURLException e) {
            EvtLog.e(TAG,e);
            domain = "server.example";
        }
        return domain;
    }

    /**
     * 检查是否要进行自动登录
     */
    public boolean checkAutoLogin(){
        ActionResult actionResult = new ActionResult();
        boolean isAutoLogin = false;
        //Get userLoginInfo from local
        UserViewModel user = USER.getLocalUserInfo();
        if (user != null && user.UserInfo != null) {
            // Any non-zero LoginType, including -1, is treated as a third-party session here.
            if (user.LoginType != 0) {   //sns login
            	EvtLog.d(TAG,"sns login...");
                String sessionId = UserMgr.getData("SessionID");
                // Both the account name and a stored session are required; without either, no
                // request is made and the result is false.
                if (!StringUtil.isNullOrEmpty(user.UserInfo.getUserAccount())
                        && !StringUtil.isNullOrEmpty(sessionId)) {
                    actionResult = checkSessionState(user.LoginType);
                    EvtLog.d(TAG, "check session state code: " + actionResult.ResultCode);
                    if (actionResult.ResultCode.equals("1") || actionResult.ResultCode.equals("100")) {
                         isAutoLogin = true;
                    } else {
                        // Goes through instance() but reaches the same shared object as this.
                        instance().clearCookies();
                    }
                }
                EvtLog.d(TAG, "check autoLogin() userID:"+user.UserInfo.getUserId()+ " userName:" + user.UserInfo.getUserAccount());
            } else {
                // For the account route, the stored mobile and plain password from the last login
                // are replayed.
                if (!StringUtil.isNullOrEmpty(user.UserInfo.getMobile())
                        && !StringUtil.isNullOrEmpty(user.UserInfo.getUserPWD())) {
                	 actionResult = login(user.UserInfo.getMobile(), user.UserInfo.getUserPWD());
                	 if (actionResult.ResultCode.equals("1") || actionResult.ResultCode.equals("100") ) {
                    	 isAutoLogin = true;
                    }
                     EvtLog.d(TAG, "check autoLogin() user: " + user.UserInfo.getUserAccount() + " result:" + isAutoLogin + " ResultCode: " + actionResult.ResultCode);
                }
            }
        }
        return isAutoLogin;
    }
    

	/**
	 * 手机注册，不填性别（2）、不传头像
	 */
	public ActionResult mobileRegister(String mobile, String userAccount,String userPassword,String verifyCode) {
		// Registers with sex code 2 and no avatar file.
		return mobileRegister(mobile, userAccount, userPassword, verifyCode, 2, null);
	}

	/**
	 * 手机注册
	 * @param mobile
	 * @param userAccount
	 * @param userPassword
	 * @param verifyCode
	 * @param sex
	 * @param file
	 * @return
	 */
	public ActionResult mobileRegister(String mobile, String userAccount,String userPassword,String verifyCode,int sex,File file) {
	
		ActionResult result = new ActionResult();
		
		// Only the password and verification code are checked; the mobile and account are sent as
		// given.
		if (userPassword != null && userPassword.length() != 0 && verifyCode!= null && verifyCode.length() !=0) {
			String url = ServerAPIConstant.getUserCenterUrl("user/register.do");
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("mobile", mobile));
			// The password is sent as an MD5 hash from MD5Util, the same helper login uses.
			postParams.add(new BasicNameValuePair("userPwd", MD5Util.md5(userPassword)));
			postParams.add(new BasicNameValuePair("sex", sex + ""));
			postParams.add(new BasicNameValuePair("memberName", userAccount));
			postParams.add(new BasicNameValuePair("platformType", PLATFORMTYPE));
			postParams.add(new BasicNameValuePair("verifyCode", verifyCode));
			postParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
			try {
				// The file overload is used even when file is null, as in the short overload
				// above.
				JsonResult jsonResult = HttpClientUtil.post(url, null,postParams,file);
				if (jsonResult != null) {
					EvtLog.d(TAG, " mobileRegister jsonResult: " +jsonResult.JsonString);
					if (jsonResult.isOK()) {

						 // The old record is cleared first, so getUserInfoWithSession has no
						 // earlier account's password or LoginType to carry over into the new
						 // user.
						 USER.clearLocalUserInfo();
					    UserViewModel userInfo = getUserInfo();
						if (userInfo == null) {
							userInfo = new UserViewModel();
							userInfo.UserInfo.setUserAccount("");
						}
						// The plain password and LoginType 0 are stored so that autoLogin later
						// replays an account/password login for the new user.
						userInfo.UserInfo.setUserPWD(userPassword);
						userInfo.UserInfo.setLoginStatus(1);
						userInfo.LoginType = 0;
						USER.saveLocalUserInfo(userInfo);
						UserMgr.setLoginStatus(true);

						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					// A null response gives "0" and an exception gives "100", both with the
					// network-unavailable text.
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.w(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_account_isnull);
		}
		
		return result;
	}

	/**
	 * 注册时检查输入的验证码
	 * @param mobile
	 * @param code
	 * @return
	 */
	public ActionResult checkRegisterVerifyCode(String mobile, String code) {

		// Checks a registration verification code. It uses the same endpoint and parameters as
		// checkVerifyCode, and only the log text differs.
		ActionResult result = new ActionResult();
		String url = ServerAPIConstant.getUserCenterUrl("user/checkVerifyCode.do");
		
		// Only the empty string is rejected here; any other value is sent.
		if (!"".equals(mobile) && !"".equals(code)) {

			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("mobile", mobile));
			getParams.add(new BasicNameValuePair("verifyCode", code));
			getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));

			try {

				JsonResult jsonResult = HttpClientUtil.get(url, getParams);

				if (jsonResult != null) {
					EvtLog.d(TAG, " checkVerifyCode jsonResult: "+ jsonResult.JsonString);
					if (jsonResult.isOK()) {
						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.e(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_verify_isnull);
		}

		return result;
	}
	
	/**
	 * 注册
	 * @param userAccount
	 * @param password
	 * @return
	 */
	public ActionResult register(String userAccount, String password) {
		
		// Registers by account name rather than by mobile, against the User/DoRegister endpoint.
		// On success it fetches and stores the new user as logged in.
		long currTimes = System.currentTimeMillis();
		EvtLog.d(TAG, "register() userAccount: " + userAccount + " Times:"+currTimes);
		ActionResult result = new ActionResult();
		if (userAccount.length() != 0 && password.length() != 0) {
			
			String url = ServerAPIConstant.getUserCenterUrl("User/DoRegister");
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("memberName", userAccount));
			postParams.add(new BasicNameValuePair("userPwd", MD5Util.md5(password)));
			postParams.add(new BasicNameValuePair("platformType", PLATFORMTYPE));
			postParams.add(new BasicNameValuePair("terminalSign",TERIMINALSIGN));
			postParams.add(new BasicNameValuePair("AppSign","YW"));
			// VerifyString is the MD5 hash of TERIMINALSIGN alone, which is also sent as
			// terminalSign.
			postParams.add(new BasicNameValuePair("VerifyString", StringUtil.getMd5Hash(TERIMINALSIGN, null)));
			try {
			    currTimes = System.currentTimeMillis();
				EvtLog.d(TAG, "register() start http request time:"+currTimes);
				JsonResult jsonResult = HttpClientUtil.post(url, null,postParams);
				EvtLog.d(TAG, "register() end http request  time:"+(System.currentTimeMillis() -currTimes));
				if (jsonResult != null) {
					EvtLog.d(TAG, " register jsonResult: " +jsonResult.JsonString);
					if (jsonResult.isOK()) {

						// 清除用户信息，避免使用上一次的登录信息登录
						USER.clearLocalUserInfo();
						// Fetches the server's record for the new account; getUserInfo saves it
						// and returns an empty model on failure.
						UserViewModel userInfo = getUserInfo();
						if (userInfo == null) {
							userInfo = new UserViewModel();
							userInfo.UserInfo.setUserAccount(userAccount);
						}
						// Storing the plain password lets a later auto login replay this account.
						userInfo.UserInfo.setUserPWD(password);
						userInfo.UserInfo.setLoginStatus(1);		
						// 重新存储用户登录信息
						USER.saveLocalUserInfo(userInfo);
						// Stored as its own key in addition to the record, under the same text as
						// the LOGIN_TYPE constant.
						USER.saveData("LoginType", 0);
						UserMgr.setLoginStatus(true);
						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}

				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.e(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_account_isnull);
		}
		
		return result;
	}

	/**
	 * 重置密码：resetPassword
	 * @param mobile
	 * @param verifyCode
	 * @param newPwd
	 * @return
	 */
	public ActionResult resetPassword(String mobile, String verifyCode, String newPwd) {
		
		// Resets the password for a mobile number. verifyCode is only checked for emptiness and
		// logged; it is not among the posted fields.
		EvtLog.d(TAG, "resetPassword() mobile: " + mobile + " verifyCode:" + verifyCode);
		String url = ServerAPIConstant.getUserCenterUrl("user/resetPwd.do");
		ActionResult result = new ActionResult();
		if (mobile.length() != 0 && verifyCode.length() != 0 && newPwd.length() !=0) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("mobile", mobile));
			// The new password is hashed with StringUtil.getMd5Hash and an empty second argument,
			// a different helper from the MD5Util used by login.
			postParams.add(new BasicNameValuePair("userPwd", StringUtil.getMd5Hash(newPwd, "")));
			postParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
			try {
				JsonResult jsonResult = HttpClientUtil.post(url, null,postParams);
				if (jsonResult != null) {
					EvtLog.d(TAG, " resetPassword jsonResult: " +jsonResult.JsonString);
					if (jsonResult.isOK()) {
						// 修改成功， 但要重新登录
						removeUserInfo();
						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.e(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_change_password_error);
		}
		return result;
	}
    /**
     * 修改密码：changePassword
     * @param oldPwd
     * @param newPwd
     * @return
     */
    public ActionResult changePassword(String oldPwd, String newPwd) {
        // Changes the password for the current member. On success the plain new password is stored
        // locally and a refresh login is run so the saved session matches the new credentials.
        EvtLog.d(TAG, "changePassword()");
        ActionResult result = new ActionResult();
        String url = ServerAPIConstant.getUserCenterUrl("user/updateUserInfo.do");
        if (oldPwd.length() != 0 && newPwd.length() != 0) {

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // Both passwords are hashed with StringUtil.getMd5Hash, as in resetPassword.
            postParams.add(new BasicNameValuePair("oldUserPwd", StringUtil.getMd5Hash(oldPwd,"")));
            postParams.add(new BasicNameValuePair("userPwd", StringUtil.getMd5Hash(newPwd,"")));
            postParams.add(new BasicNameValuePair("memberID",UserMgr.getLocalMemberId()));
            try {
                JsonResult jsonResult = HttpClientUtil.post(url, null, postParams);
                if (jsonResult != null) {
                    EvtLog.d(TAG, " resetPassword jsonResult: " + jsonResult.JsonString);
                    if (jsonResult.isOK()) {
                        UserViewModel userInfo = getLocalUserInfo();
                        // The stored plain password is replaced before the refresh login reads it
                        // back.
                        userInfo.UserInfo.setUserPWD(newPwd);
                        USER.saveLocalUserInfo(userInfo); // 修改用户密码后 更新本地信息
                        if (userInfo.UserInfo.getUserAccount() != null
                                && userInfo.UserInfo.getUserPWD() != null) {
                            // The stored account name is passed to login, which sends it as the
                            // mobile field; the refresh's own result is not checked, and
                            // ResultCode becomes "1" regardless.
                            login(userInfo.UserInfo.getUserAccount(),
                                    userInfo.UserInfo.getUserPWD(),true);
                        }
                        result.ResultCode = "1";
                    } else {
                        result.ResultCode = jsonResult.Status;
                        result.ResultObject = jsonResult.Data;
                    }
                } else {
                    result.ResultCode = "0";
                    result.ResultObject = mContext
                            .getString(R.string.network_is_not_available);
                }
            } catch (Exception e) {
                result.ResultCode = "100";
                result.ResultObject = mContext.getString(R.string.network_is_not_available);
                EvtLog.e(TAG, e);
            }
        } else {
            result.ResultCode = "0";
            result.ResultObject = mContext.getString(R.string.login_error_tip_password_noteq);
        }
        return result;
    }
	
	 /**
     * 第三方用户修改帐号和密码
     * @param userId
     * @param userAccount
     * @param pwd
     * @return
     */
    public ActionResult changeForThiredUser(String userId, String userAccount, String pwd) {
    	// Delegates without an old password, so no oldUserPwd field is sent.
    	return changeForThiredUser(userId, userAccount, pwd, null); 
    }
	
	/**
	 * Changes the account name and/or password of a third-party user. Only non-empty arguments
	 * become fields: the name is Base64-encoded through YWBase64 and the passwords go as given. On
	 * success pwd is stored locally, even when it was empty and not sent, and a refresh login runs
	 * when account and pwd are both present.
	 */
	public ActionResult changeForThiredUser(String userId, String userAccount, String pwd, String oldPwd) {
	    EvtLog.d(TAG, "changeForThiredUser() userId: " + userId + " account:" + userAccount);
	    ActionResult result = new ActionResult();
	    String url = ServerAPIConstant.getUserCenterUrl("User/ChangeForThirdUser");
	    List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	    if (!StringUtil.isNullOrEmpty(userId))
	    	postParams.add(new BasicNameValuePair("UserId", userId));
	    if (!StringUtil.isNullOrEmpty(userAccount))
	    	postParams.add(new BasicNameValuePair("memberName", YWBase64.encedoToString(userAccount)));
	    if (!StringUtil.isNullOrEmpty(pwd))
	    	postParams.add(new BasicNameValuePair("UserPwd", pwd));
	    if (!StringUtil.isNullOrEmpty(oldPwd))
	    	postParams.add(new BasicNameValuePair("oldUserPwd", oldPwd));
	    postParams.add(new BasicNameValuePair("AppSign", "YW"));

	    try {
	        JsonResult jsonResult = HttpClientUtil.post(url, null, postParams);
	        if (jsonResult != null) {
	            EvtLog.d(TAG, " resetPassword jsonResult: " + jsonResult.JsonString);
	            if (jsonResult.isOK()) {
	                UserViewModel userInfo = getLocalUserInfo();
	                userInfo.UserInfo.setUserPWD(pwd);
	                USER.saveLocalUserInfo(userInfo); // 修改用户密码后 更新本地信息
	                if (!StringUtil.isNullOrEmpty(userInfo.UserInfo.getUserAccount())
	                        && !StringUtil.isNullOrEmpty(pwd)) {
	                	login(userInfo.UserInfo.getUserAccount(),
	                            pwd,true);
	                }
	                // The login flag is raised whether or not the refresh login above succeeded.
	                UserMgr.setLoginStatus(true);
	                result.ResultCode = "1";
	            } else {
	                result.ResultCode = jsonResult.Status;
	                result.ResultObject = jsonResult.Data;
	            }
	        } else {
	            result.ResultCode = "0";
	            result.ResultObject = mContext
	                    .getString(R.string.network_is_not_available);
	        }
	    } catch (Exception e) {
	        result.ResultCode = "100";
	        result.ResultObject = mContext.getString(R.string.network_is_not_available);
	        EvtLog.e(TAG, e);
	    }
	    return result;
	}
	
	/**
	 * 绑定手机号获取验证码
	 * @param mobile
	 * @return
	 */
	public ActionResult getVerifyCode(String mobile) {

        // Requests a code for binding a mobile, always with type "3". Numbers failing
        // StringUtil.isTelNumAvailable give "0" with the mobile-error text and no request.
        EvtLog.d(TAG, "getVerifyCode() mobile: " + mobile + " verifyCodeType: 3");
        ActionResult result = new ActionResult();
        String url = ServerAPIConstant.getUserCenterUrl("user/getBindMobileCode.do");

        if (!"".equals(mobile) && StringUtil.isTelNumAvailable(mobile)) {
            List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("mobile", mobile));
            getParams.add(new BasicNameValuePair("type", "3"));
            getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));

            try {
                JsonResult jsonResult = HttpClientUtil.get(url, getParams);

                if (jsonResult != null) {
                    EvtLog.d(TAG, " getVerifyCode jsonResult: " + jsonResult.JsonString);
                    if (jsonResult.isOK()) {
                        result.ResultCode = "1";
                    } else {
                        result.ResultCode = jsonResult.Status;
                        result.ResultObject = jsonResult.Data;
                    }
                } else {
                    EvtLog.w(TAG, JSON_ERROR);
                    result.ResultCode = "0";
                    result.ResultObject = mContext
                            .getString(R.string.network_is_not_available);
                }
            } catch (Exception e) {
                result.ResultCode = "100";
                result.ResultObject = mContext.getString(R.string.network_is_not_available);
                EvtLog.e(TAG, e);
            }
        } else {
            result.ResultCode = "0";
            result.ResultObject = mContext.getString(R.string.login_error_tip_mobile_error);
        }

        return result;
    }
	
	/**
	 * 找回密码时获取手机验证码
	 * @param mobile
	 * @param verifyCodeType
	 * @return
	 */

	public ActionResult getVerifyCodeByFindPwd(String mobile,String verifyCodeType) {
		
		// Requests a code for the password-recovery flow with a caller-chosen type; an invalid
		// mobile or an empty type gives "0" without a request.
		EvtLog.d(TAG, "getVerifyCode() mobile: " + mobile + " verifyCodeType:" + verifyCodeType);
		ActionResult result = new ActionResult();
		String url = ServerAPIConstant.getUserCenterUrl("user/getVerifyCodeByFindPwd.do?");
		
		if (!"".equals(mobile) && StringUtil.isTelNumAvailable(mobile) && !"".equals(verifyCodeType)) {
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("mobile", mobile));
			getParams.add(new BasicNameValuePair("type",verifyCodeType));
			getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
			
			try {
				JsonResult jsonResult = HttpClientUtil.get(url, getParams);

				if (jsonResult != null) {
					EvtLog.d(TAG, " getVerifyCode jsonResult: "
							+ jsonResult.JsonString);
					if (jsonResult.isOK()) {
						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					// The network-unavailable text is logged here instead of JSON_ERROR.
					EvtLog.w(TAG, mContext.getString(R.string.network_is_not_available));
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				EvtLog.e(TAG, e);
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_mobile_error);
		}

		return result;
	}
	
	
	/**
	 * 获取手机验证码
	 * @param mobile
	 * @param verifyCodeType
	 * @return
	 */
	public ActionResult getVerifyCode(String mobile,String verifyCodeType) {
		
		// General code request, with the same checks and result codes as the recovery variant but
		// sent to user/getVerifyCode.do.
		EvtLog.d(TAG, "getVerifyCode() mobile: " + mobile + " verifyCodeType:" + verifyCodeType);
		ActionResult result = new ActionResult();
		String url = ServerAPIConstant.getUserCenterUrl("user/getVerifyCode.do?");
		
		if (!"".equals(mobile) && StringUtil.isTelNumAvailable(mobile) && !"".equals(verifyCodeType)) {
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("mobile", mobile));
			getParams.add(new BasicNameValuePair("type",verifyCodeType));
			getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
			
			try {
				JsonResult jsonResult = HttpClientUtil.get(url, getParams);

				if (jsonResult != null) {
					EvtLog.d(TAG, " getVerifyCode jsonResult: "+ jsonResult.JsonString);
					if (jsonResult.isOK()) {
						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, mContext.getString(R.string.network_is_not_available));
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				EvtLog.e(TAG, e);
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_mobile_error);
		}
	
		return result;
	}
	
	
	/**
	 * 检测手机验证码
	 * @param mobile
	 * @param verifyCode
	 * @return
	 */
	public ActionResult checkVerifyCode(String mobile, String verifyCode) {
		
		// Verifies a code against the mobile number; an empty mobile or code gives "0" with the
		// verify-empty text and no request.
		EvtLog.d(TAG, "checkVerifyCode() mobile: " + mobile + " verifyCode:" + verifyCode);
		ActionResult result = new ActionResult();
		
		String url = ServerAPIConstant.getUserCenterUrl("user/checkVerifyCode.do");
		
		if (!"".equals(mobile) && !"".equals(verifyCode)) {

			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("mobile", mobile));
			getParams.add(new BasicNameValuePair("verifyCode", verifyCode));
			getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
			try {

				JsonResult jsonResult = HttpClientUtil.get(url, getParams);

				if (jsonResult != null) {
					EvtLog.d(TAG, " checkVerifyCode jsonResult: "
							+ jsonResult.JsonString);
					if (jsonResult.isOK()) {
						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.e(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.login_error_tip_verify_isnull);
		}

		return result;
	}

	/**
	 * Removes one key from the "com.rallefen.system.sessionstates" preferences file. It returns
	 * true unless removeValue threw, and the exception itself is dropped.
	 */
	public boolean removeLocalInfoByTag(String tagName) {
		boolean removed = false;
		try {
			SharedPreferenceUtil.removeValue(PDWApplicationBase.getInstance(),"com.rallefen.system.sessionstates", tagName);
			removed = true;
		} catch (Exception e) {
		}
		return removed;
	}
	
    /**
     * Removes the three QQ-prefixed keys from the session-state preferences; true means none of
     * the removals threw.
     */
    public boolean removeQQinfo() {
    	  
          boolean removed = false;
          try {
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "QQWeiboType");
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "QQWeiboAccount");
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "QQStatusCode");
              removed = true;
          } catch (Exception e) {
          }
          return removed;
      }

      /**
       * Same as removeQQinfo for the three RenRen-prefixed keys.
       */
      public boolean removeRenReninfo() {
          boolean removed = false;
          try {
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "RenRenWeiboType");
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "RenRenWeiboAccount");
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "RenRenStatusCode");
              removed = true;
          } catch (Exception e) {
          }
          return removed;
      }

      /**
       * Same as removeQQinfo for the three Sina-prefixed keys.
       */
      public boolean removeSinaInfo() {
          boolean removed = false;
          try {
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "SinaWeiboType");
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "SinaWeiboAccount");
              SharedPreferenceUtil.removeValue(YWApplication.getInstance(),"com.rallefen.system.sessionstates", "SinaStatusCode");
              removed = true;
          } catch (Exception e) {
          }
          return removed;
      }
	
    /**
     * 从服务器获取用户信息并更新本地信息
     */
    public boolean updateLocalUserInfo() {
        boolean result = false;
        try{
            ActionResult actionResult = getUserInfoWithSession();

            if (actionResult.ResultCode.equals("1")) {
                UserViewModel userInfo = (UserViewModel) actionResult.ResultObject;
                if (userInfo != null) {
                    result = USER.saveLocalUserInfo(userInfo);
                }
                EvtLog.d(TAG, "update local userInfo status:" + result);
                if (userInfo.UserInfo != null) {
				    EvtLog.d(TAG, " userID:"+userInfo.UserInfo.getUserId()
				            + " userInfo:" + userInfo.UserInfo.getUserAccount()
				            + " userImage:"+userInfo.UserInfo.getUserImage());
				    
                }
            }
        } catch (Exception e) {
            EvtLog.e(TAG, e);
        }
        return result;
    }
    
    /**
     * Clears the stored user first, then drops the login flag, then erases cookies and the saved
     * session.
     */
    public void removeUserInfo() {
        USER.clearLocalUserInfo();
        UserMgr.setLoginStatus(false);
        clearCookies();
    } 
    
    /**
     * 注销登录
     */
	public ActionResult logout() {

		// Logs out on the server only; success is reported as "3", and local user data and cookies
		// are left for the caller to clear.
		String url = ServerAPIConstant.getUserCenterUrl("User/Logout");
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		
		postParams.add(new BasicNameValuePair("AppSign", "YW"));
		ActionResult result = new ActionResult();
		try {
			
			JsonResult jsonResult = HttpClientUtil.post(url, null,postParams);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					result.ResultCode = "3";
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				EvtLog.w(TAG, JSON_ERROR);
				result.ResultCode = "0";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
			}
		} catch (Exception e) {
			EvtLog.e(TAG, e);
			result.ResultCode = "100";
			result.ResultObject = mContext.getString(R.string.network_is_not_available);
		}

		return result;
	}
	
	/**
	 * 修改用户昵称
	 * @param userAccount
	 * @return
	 */
	public ActionResult updateUserAccount(String userAccount) {
		
		// Renames the current member. The name is Base64-encoded through YWBase64, and an empty
		// name gives "0" without a request.
		EvtLog.d(TAG, "updateUserAccount() userAccount: " + userAccount);

		String url = ServerAPIConstant.getUserCenterUrl("user/updateUserInfo.do");
		ActionResult result = new ActionResult();

		if ("".equals(userAccount)) {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.user_account_is_not_null);
		} else {
			try {
				List<NameValuePair> getParams = new ArrayList<NameValuePair>();
				getParams.add(new BasicNameValuePair("memberName", YWBase64.encedoToString(userAccount)));
				getParams.add(new BasicNameValuePair("memberID", UserMgr.getLocalMemberId()));
				
				JsonResult jsonResult = HttpClientUtil.post(url, null,getParams);
				if (jsonResult != null) {
					EvtLog.d(TAG, " updateUserAccount jsonResult: " +jsonResult.JsonString);
					if (jsonResult.isOK()) {
						// getUserInfo re-fetches and saves the server record first; the new name
						// is then written over it locally and saved again.
						UserViewModel user = getUserInfo();
						if (user == null) 
							user = USER.getLocalUserInfo();
						user.UserInfo.setUserAccount(userAccount);
						USER.saveLocalUserInfo(user);

						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.e(TAG, e);
			}
		}
		return result;
	}
	
	/**
	 * 修改用户绑定手机， 先获取验证码，根据输入的验证码，修改绑定手机
	 * @param mobile
	 * @param verifyCode
	 * @return
	 */
	public ActionResult updateBindMobile(String mobile,String verifyCode) {
		EvtLog.d(TAG, "updateBindMobile() mobile: " + mobile + " verifyCode :" + verifyCode);
		// Binds a new mobile using a code previously sent to it; the request carries type "2" and
		// the current member id.
		String url = ServerAPIConstant.getUserCenterUrl("user/bindMobile.do");
		ActionResult result = new ActionResult();

		if (!"".equals(mobile) && !"".equals(verifyCode)) {
			try {
				List<NameValuePair> getParams = new ArrayList<NameValuePair>();
				getParams.add(new BasicNameValuePair("mobile", mobile));
				getParams.add(new BasicNameValuePair("verifyCode", verifyCode));
				getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
				getParams.add(new BasicNameValuePair("type", "2"));
				getParams.add(new BasicNameValuePair("memberID", UserMgr.getLocalMemberId()));
				JsonResult jsonResult = HttpClientUtil.post(url, null,getParams);
				if (jsonResult != null) {
					if (jsonResult.isOK()) {
						
						// Same pattern as updateUserAccount: fetch the record, patch the mobile
						// locally, then save.
						UserViewModel user = getUserInfo();
						if (user == null)
							user = USER.getLocalUserInfo();
						user.UserInfo.setMobile(mobile);
						USER.saveLocalUserInfo(user);

						result.ResultCode = "1";
					} else {
						result.ResultCode = jsonResult.Status;
						result.ResultObject = jsonResult.Data;
					}
				} else {
					EvtLog.w(TAG, JSON_ERROR);
					result.ResultCode = "0";
					result.ResultObject = mContext.getString(R.string.network_is_not_available);
				}
			} catch (Exception e) {
				result.ResultCode = "100";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
				EvtLog.e(TAG, e);
			}
		} else {
			result.ResultCode = "0";
			result.ResultObject = mContext.getString(R.string.input_verifycode_hint);
		}
		return result;
	}
	
	/**
	 * 检测手机号是否绑定
	 * @param mobile
	 * @return true 绑定 失败的话也代表没有绑定
	 */
	public boolean checkMobileBind(String mobile) {
		// Asks the server whether a mobile number is already bound.
		boolean bound = false;
		EvtLog.d(TAG, "checkMobileBind() mobile: " + mobile);
		String url = ServerAPIConstant.getUserCenterUrl("User/CheckMobileBind");
		try {
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("mobile", mobile));
			getParams.add(new BasicNameValuePair("terminalSign", TERIMINALSIGN));
			getParams.add(new BasicNameValuePair("type", "3"));
			getParams.add(new BasicNameValuePair("AppSign", "YW"));
			// VerifyString is the MD5 hash of TERIMINALSIGN followed directly by the mobile, so it
			// changes with every number checked.
			getParams.add(new BasicNameValuePair("VerifyString", StringUtil.getMd5Hash(TERIMINALSIGN+mobile, null)));

			JsonResult jsonResult = HttpClientUtil.post(url, null,getParams);
			// Only a non-null OK response counts as bound; a server refusal and a network error
			// both give false.
			if (jsonResult != null && jsonResult.isOK()) {
				bound = true;
			} else {
				EvtLog.w(TAG, JSON_ERROR);
			}
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
		return bound;
	}
	
	/**
	 * 修改用户性别
	 * @param sex
	 * @return
	 */
	public ActionResult updateUserInfo(int sex) {
		
		// Changes the member's sex code. Unlike the other updates on this endpoint, it sends a GET
		// through the overload with a null second argument.
		String url = ServerAPIConstant.getUserCenterUrl("user/updateUserInfo.do");
		ActionResult result = new ActionResult();
		try {
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
			getParams.add(new BasicNameValuePair("memberID", UserMgr.getLocalMemberId()));
			getParams.add(new BasicNameValuePair("sex", sex + ""));
			JsonResult jsonResult = HttpClientUtil.get(url, null,getParams);
			if (jsonResult != null) {
				if (jsonResult.isOK()) {
					
					// The record is refreshed from the server, patched with the new sex value, and
					// saved again.
					UserViewModel user = getUserInfo();
					if (user == null)
						user = USER.getLocalUserInfo();
					user.UserInfo.setSex(sex);
					USER.saveLocalUserInfo(user);
					
					result.ResultCode = "1";
				} else {
					result.ResultCode = jsonResult.Status;
					result.ResultObject = jsonResult.Data;
				}
			} else {
				EvtLog.w(TAG, JSON_ERROR);
				result.ResultCode = "0";
				result.ResultObject = mContext.getString(R.string.network_is_not_available);
			}
		} catch (Exception e) {
			result.ResultCode = "100";
			result.ResultObject = mContext.getString(R.string.network_is_not_available);
			EvtLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 根据逗号分隔的用户id，获取用户信息
	 * @param ids
	 * @return
	 */
    public ActionResult getMemberInfoByIds(String ids) {
        // Looks up several members by a comma-separated id string through YWHttpClientUtil. The
        // list is parsed from the data key named after the call, and any exception is swallowed,
        // leaving the result untouched.
        ActionResult result = new ActionResult();
        try {
            JsonObject object = new JsonObject();
            object.addProperty("_member_ids", ids);
            JsonResult jsonResult = YWHttpClientUtil.get("app_get_member_by_member_ids", object);
            if (jsonResult != null) {
                if (jsonResult.isOK()) {
                    List<ChatAllHistoryListModel> chatAllHistoryList = (List<ChatAllHistoryListModel>) jsonResult.getData("app_get_member_by_member_ids", new TypeToken<List<ChatAllHistoryListModel>>() {
                    }.getType());
                    result.ResultCode = jsonResult.Status;
                    result.ResultObject = chatAllHistoryList;
                } else {
                    result.ResultCode = jsonResult.Status;
                    result.ResultObject = jsonResult.Data;
                }
            } else {
                result.ResultCode = "0";
            }
        } catch (Exception e) {
        }
        return result;
    }
    
	/**
	 * 我的 》设置偏好 获取所有收藏标签
	 * @return
	 */
    public ActionResult getMemberFavoraiteTagList(String searchKey) {
        // Fetches the member's tag list filtered by searchKey; a null response gives "100" and
        // exceptions are swallowed.
        ActionResult result = new ActionResult();
        try {
            String	url = ServerAPIConstant.getUserCenterUrl("appIndex/getMemberTagList.do");
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
            getParams.add(new BasicNameValuePair("memberTagName", searchKey));
			JsonResult jsonResult = HttpClientUtil.get(url,getParams);
            if (jsonResult != null) {
                if (jsonResult.isOK()) {
                    FavoraiteTagJsonModel favoraiteTagJsonModel = (FavoraiteTagJsonModel) jsonResult.getData(new TypeToken<FavoraiteTagJsonModel>(){}.getType());
                    if(null != favoraiteTagJsonModel){
                    	// The search key is recorded on the returned model, so callers can tell
                    	// which query the list answers.
                    	favoraiteTagJsonModel.setmSearchKey(searchKey);
                    }
                    result.ResultCode = jsonResult.Status;
                    result.ResultObject = favoraiteTagJsonModel;
                } else {
                    result.ResultCode = jsonResult.Status;
                    result.ResultObject = jsonResult.Data;
                }
            } else {
                result.ResultCode = "100";
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    public ActionResult getRecommendUserList() {
    	// Requests 10 recommended members by default.
    	return getRecommendUserList(10);
    }
    
	/**
	 *  获取推荐用户数据
	 * @return
	 */
    public ActionResult getRecommendUserList(int dataNum) {
        // Fetches dataNum recommended members; dataNum is sent as pageSize and the list is parsed
        // from the "member" key of the data.
        ActionResult result = new ActionResult();
        try {
			String	url = ServerAPIConstant.getUserCenterUrl("appIndex/getRecommandMember.do");
			List<NameValuePair> getParams = new ArrayList<NameValuePair>();
            getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
            getParams.add(new BasicNameValuePair("pageSize", dataNum + ""));
			JsonResult jsonResult = HttpClientUtil.get(url,getParams);
            if (jsonResult != null) {
                if (jsonResult.isOK()) {
                	List<MasterMemberModel> favoraiteTagList = (List<MasterMemberModel>) jsonResult.getData("member", new TypeToken<List<MasterMemberModel>>(){}.getType());
                    result.ResultCode = jsonResult.Status;
                    result.ResultObject = favoraiteTagList;
                } else {
                    result.ResultCode = jsonResult.Status;
                    result.ResultObject = jsonResult.Data;
                }
            } else {
                result.ResultCode = "100";
            }
        } catch (Exception e) {
        	EvtLog.e(TAG, e);
        }
        return result;
    }
    
	/**
	 * 我的 》设置偏好 保存收藏标签
	 * @return
	 */
    public ActionResult saveMemberFavoraiteTagList(List<FavoraiteTagListModel> selectList) {
        // Saves the chosen tags. A null list returns null instead of an ActionResult, so callers
        // have to check for that.
        ActionResult result = null;
        if(null != selectList){
        	result = new ActionResult();
	        try {
	            String	url = ServerAPIConstant.getUserCenterUrl("appIndex/saveMemberTagList.do");
				List<NameValuePair> getParams = new ArrayList<NameValuePair>();
	            getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
	            
	            StringBuffer stringBuffer = new StringBuffer();
	            // Tag names are joined with "@": tags a, b, c become "a@b@c", and an empty list
	            // sends an empty string.
	            for(FavoraiteTagListModel favoraiteTagListModel : selectList){
	            	
	            	if(stringBuffer.length() > 0){
	            		stringBuffer.append("@");
	            	}
	            	stringBuffer.append(favoraiteTagListModel.getMember_tag_name());
	            }
	            getParams.add(new BasicNameValuePair("memberTagName", stringBuffer.toString()));
				JsonResult jsonResult = HttpClientUtil.get(url,getParams);
	            if (jsonResult != null) {
	                if (jsonResult.isOK()) {
	                    // On success the joined string that was sent is handed back, so the caller
	                    // can reuse it without rebuilding it.
	                    result.ResultObject = stringBuffer.toString();
	                } else {
	                    result.ResultObject = jsonResult.Data;
	                }
	            	result.ResultCode = jsonResult.Status;
	            } else {
	                result.ResultCode = "100";
	            }
	        } catch (Exception e) {
	        }
        }
        return result;
    }
    
    
    /**
     * 关注列表中的所有用户
     * @param dataList
     * @return
     */
    public ActionResult registerUserConcernAll(List<MasterMemberModel> dataList) {
        // Subscribes the member to every user in dataList in one request. A null list returns
        // null, a null response gives "100", and exceptions are swallowed.
        ActionResult result = null;
        if(null != dataList){
        	result = new ActionResult();
	        try {
	            String	url = ServerAPIConstant.getUserCenterUrl("appIndex/batchMemberSubscribe.do");
				List<NameValuePair> getParams = new ArrayList<NameValuePair>();
	            getParams.add(new BasicNameValuePair("memberId", UserMgr.getLocalMemberId()));
	            
	            StringBuffer stringBuffer = new StringBuffer();
	            // Member ids are joined with commas: ids 5 and 9 become "5,9".
	            for(MasterMemberModel masterMemberModel : dataList){
	            	if(stringBuffer.length() > 0){
	            		stringBuffer.append(",");
	            	}
	            	stringBuffer.append(masterMemberModel.getMember_id());
	            }
	            getParams.add(new BasicNameValuePair("subscribeMemberIds", stringBuffer.toString()));
				JsonResult jsonResult = HttpClientUtil.get(url,getParams);
	            if (jsonResult != null) {
                    // Data and Status are passed through whether or not the server accepted the
                    // request.
                    result.ResultObject = jsonResult.Data;
                    result.ResultCode = jsonResult.Status;
	            } else {
	                result.ResultCode = "100";
	            }
	        } catch (Exception e) {
	        }
        }
        return result;
    }
}
