/*
 * Stores the logged-in user's session in one SharedPreferences file and rebuilds it from there.
 * saveLocalUserInfo writes the UserViewModel, its UserInfo and each known weibo record under a tag
 * chosen by WeiboType. getLocalUserInfo reads the same objects back, puts empty models in place of
 * missing ones, and appends the weibo records that have both an account and a status code.
 * hasUserInfo decides logged-in state from the rebuilt user's account, saveData writes single
 * key/value pairs into the same file, and clearLocalUserInfo wipes it.
 */
package com.rallefen.yw.business.database.dao;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.app.YWApplication;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.rallefen.yw.model.datamodel.WeiboInfoModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the logged-in user in the "com.rallefen.system.sessionstates" preferences: the user, its
 * UserInfo, and one record per weibo type.
 */
public class UserDao {
	private static UserDao INSTANCE = null;
	private static final String TAG = UserDao.class.getSimpleName();
	/**
	 * WeiboType codes compared when saving and loading; each maps to the preference tag Sina, QQ
	 * or RenRen.
	 */
	private static final String SinaWeibo = "1";
	private static final String QQ = "2";
	private static final String RenRenWeibo = "3";
	/**
	 * Context used for every read; the writes go through the application instance instead.
	 */
	private Context mContext;

	public static UserDao instance() {
		if (INSTANCE == null) {
			INSTANCE = new UserDao();
		}
		return INSTANCE;
	}

	/**
	 * Public, so instances other than the one instance() returns can be created; each captures
	 * PDWApplicationBase.CONTEXT when constructed.
	 */
	public UserDao() {
		mContext = PDWApplicationBase.CONTEXT;
	}

	/**
	 * 
	 * Description：清除sharedPreferences用户信息
	 */
	public void clearLocalUserInfo() {
		// 清理所有用户信息
		SharedPreferenceUtil.clearObject(PDWApplicationBase.getInstance(),"com.rallefen.system.sessionstates");
	}

	/**
	 * 
	 * Description：存储本地用户信息（分string保存）
	 */
	public boolean saveLocalUserInfo(UserViewModel user) {
		EvtLog.d(TAG, "saveLocalUserInfo---user:" + user.toString());
		boolean result = false;
		try {
			// The user is saved as a whole object, and its UserInfo is written as a separate
			// object in the same file only when present.
			SharedPreferenceUtil.saveObject(YWApplication.getInstance(),"com.rallefen.system.sessionstates", user);
			if (user.UserInfo != null) {
				SharedPreferenceUtil.saveObject(YWApplication.getInstance(),"com.rallefen.system.sessionstates",user.UserInfo);
			}

			if (user.WeiboList != null) {
				// Each weibo record is saved under the tag for its WeiboType, for example type "3"
				// goes under RenRen; records with any other type are not stored.
				for (WeiboInfoModel weiboInfo : user.WeiboList) {
					if (SinaWeibo.equals(weiboInfo.WeiboType)) {
						SharedPreferenceUtil.saveObject(YWApplication.getInstance(),"com.rallefen.system.sessionstates",weiboInfo, "Sina");
					} else if (RenRenWeibo.equals(weiboInfo.WeiboType)) {
						SharedPreferenceUtil.saveObject(YWApplication.getInstance(),"com.rallefen.system.sessionstates", weiboInfo, "RenRen");
					} else if (QQ.equals(weiboInfo.WeiboType)) {
						SharedPreferenceUtil.saveObject(YWApplication.getInstance(),"com.rallefen.system.sessionstates", weiboInfo, "QQ");
					}
				}
			}
			// Reached only when no save threw; any exception is logged and the method returns
			// false.
			result = true;
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}

		return result;
	}

	public boolean hasUserInfo() {
		EvtLog.d(TAG, "检查本地是否存在用户登录信息");
		// Goes through the shared instance; getLocalUserInfo always supplies a non-null UserInfo,
		// so getUserAccount() is called on an object.
		UserViewModel user = instance().getLocalUserInfo();
		EvtLog.d(TAG, "hasUserInfo--user:" + user + "===" + user);
		if (user == null || StringUtil.isNullOrEmpty(user.UserInfo.getUserAccount())) {
			return false;
		}
		return true;
	}

	public UserViewModel getLocalUserInfo() {
		// Each stored object is read on its own; a missing UserViewModel or UserInfo is replaced
		// by an empty one, so the returned user and its UserInfo are never null.
		UserViewModel user = (UserViewModel) SharedPreferenceUtil.getObject(mContext, "com.rallefen.system.sessionstates", UserViewModel.class);
		if (user == null) {
			user = new UserViewModel();
		}

		user.UserInfo = (UserInfoModel) SharedPreferenceUtil.getObject(mContext, "com.rallefen.system.sessionstates",UserInfoModel.class);
		if (user.UserInfo == null) {
			user.UserInfo = new UserInfoModel();
		}
		// Weibo records are appended in the fixed order Sina, QQ, RenRen, which requires WeiboList
		// to be non-null after the user is loaded.
		WeiboInfoModel weiboInfoSina = getWeiboInfoModel("Sina", SinaWeibo);
		if (weiboInfoSina != null) {
			user.WeiboList.add(weiboInfoSina);
		}
		WeiboInfoModel weiboInfoQQ = getWeiboInfoModel("QQ", QQ);
		if (weiboInfoQQ != null) {
			user.WeiboList.add(weiboInfoQQ);
		}
		WeiboInfoModel weiboInfoRenRen = getWeiboInfoModel("RenRen",RenRenWeibo);
		if (weiboInfoRenRen != null) {
			user.WeiboList.add(weiboInfoRenRen);
		}
		EvtLog.d(TAG, "getLocalUserInfo--user:" + user );
		return user;
	}
	
	private WeiboInfoModel getWeiboInfoModel(String weiboTag,String weiboType){
		// Only tags in this array are read; a tag not in it matches nothing and null is returned.
		String[] weibos = {"Sina","QQ","RenRen"};
		for (String tag : weibos) {
			if (tag.equals(weiboTag)){
				WeiboInfoModel weiboInfo = (WeiboInfoModel) SharedPreferenceUtil.getObject(mContext, "com.rallefen.system.sessionstates", WeiboInfoModel.class,tag);
				// A record counts as stored only when both WeiboAccount and StatusCode are set;
				// otherwise null tells the caller to skip it.
				if (weiboInfo.WeiboAccount != null && weiboInfo.StatusCode != null) {
					return weiboInfo;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param key
	 *            保存对应字段名
	 * @param values
	 *            各字段名的值
	 * @return
	 */
	public boolean saveData(String key, Object values) {
		EvtLog.d(TAG, "保存当前登录状态 ：key:" + key + "- value:" + values);
		boolean re;
		try {
			// Writes one field into the same session file, so clearLocalUserInfo removes it along
			// with the user objects.
			SharedPreferenceUtil.saveValue(PDWApplicationBase.CONTEXT,"com.rallefen.system.sessionstates", key, values);
			re = true;
		} catch (Exception e) {
			EvtLog.w(TAG, e);
			re = false;
		}
		return re;
	}
	
	/**
	 * Description：注册地址
	 */
	public String getRegisterUrl(){
		// Builds the license URL from the API path, and HttpClientUtil.buildUrl appends the fixed
		// AppSign parameter as a query string.
		String tempurl = ServerAPIConstant.getAPIUrl("user/getlisence");
		// add request parameter
		List<NameValuePair> getParams = new ArrayList<NameValuePair>();
		getParams.add(new BasicNameValuePair("AppSign", "PMH"));
		tempurl = HttpClientUtil.buildUrl(tempurl, getParams);
		return tempurl;
	}

}
