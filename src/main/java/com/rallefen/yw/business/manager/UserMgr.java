/*
 * Static helpers for the signed-in user, drawing on three sources: LoginProcessor for login state,
 * the local user record from UserDao or UserReq for profile fields, and the
 * "com.rallefen.system.sessionstates" shared preferences for session values such as member id,
 * name, mobile and icon. Most string getters fall back to "" (or "0" for the member id), so
 * callers can pass the result straight into request parameters. It also maps a grade number to a
 * drawable from a resource array, and packs or splits deleted-share info as a ';'-joined string.
 */
package com.rallefen.yw.business.manager;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;

public class UserMgr {
	private static final String TAG = UserMgr.class.getSimpleName();

	/**
	 * 查询当前登录用户状态
	 * @return true:为登陆状态, false:为非登录状态
	 */
	public static boolean isLogin(){
		return LoginProcessor.getInstance().isLogin();
	}

	public static String getLocalSinaName(){
		UserViewModel userView = UserReq.instance().getLocalUserInfo();
		// Gives an empty string, not null, when the user view, its UserInfo or the Sina name is
		// missing or empty.
		return userView != null && userView.UserInfo != null && !StringUtil.isNullOrEmpty(userView.UserInfo.getSinaName())
				?userView.UserInfo.getSinaName():"";
	}

	/**
	 * 更新当前用户状态
	 * @param isLogin true:为登陆状态, false:为非登录状态
	 */
	public static void setLoginStatus(boolean isLogin){
		LoginProcessor.getInstance().setLoginStatus(isLogin);
	}

	/**
	 * 获取当前用户状态
	 * @return  user state from LoginProcessor.getInstance().getLoginStatus()
	 * */
	public static int getLoginStatus(){
		return LoginProcessor.getInstance().getLoginStatus();
	}

	/**
	 * 获取登录类型
	 */
	public static int getLoginType() {
		// Reads LoginType straight from the local record with no null check, so a local user
		// record must exist before this is called.
		return UserDao.instance().getLocalUserInfo().LoginType;
	}

	/**
	 *
	 * 是否有用户信息
	 *
	 * @return
	 */
	public static boolean hasUserInfo() {

		UserViewModel viewModel = UserDao.instance().getLocalUserInfo();
		// True only when a local record exists and its UserInfo has a non-empty user id; an empty
		// id counts as no user.
		return viewModel != null && viewModel.UserInfo != null
				&& !StringUtil.isNullOrEmpty(viewModel.UserInfo.getUserId());
	}

	/**
	 *  获取当前登录用户的TelNum
	 * @return
	 */
	public static String getLoginUserTelNum() {
		String str = "";
		UserViewModel viewModel = UserDao.instance().getLocalUserInfo();
		if (viewModel != null) {
			UserInfoModel userInfoModel = viewModel.UserInfo;
			// Gives "" when there is no local record at all, but null when the record has no
			// UserInfo.
			str = userInfoModel == null?null:userInfoModel.getMobile();
		}
		return str;
	}


	/**
	 *
	 * 清空用户信息
	 */
	public static void clearUserInfo() {
		UserDao.instance().clearLocalUserInfo();
	}
	public static String getData(String key){
		// Every session getter below reads string values by key from this one preferences file.
		return SharedPreferenceUtil.getStringValueByKey(PDWApplicationBase.getInstance(), "com.rallefen.system.sessionstates", key);
	}

	public static int getLocalUserWeiboType(){
		return SharedPreferenceUtil.getIntegerValueByKey(PDWApplicationBase.getInstance(), "com.rallefen.system.sessionstates", "LoginType");
	}

	public static String getLocalUserId(){
		return getData("member_id");
	}
	public static String getLocalMemberId() {
		// A missing or empty member_id becomes "0", so the request classes always have a memberId
		// value to send.
		return StringUtil.isNullOrEmpty(getData("member_id")) ? "0" : getData("member_id");
	}
	public static String getLocalPdw() {
		return StringUtil.isNullOrEmpty(getData("UserPWD"))? "" : getData("UserPWD");
	}
	public static String getLocalMemberIco(){
		return StringUtil.isNullOrEmpty(getData("ico"))? "" : getData("ico");
	}
	public static void updateLocalUserInfo(UserViewModel user){
		UserDao.instance().saveLocalUserInfo(user);
	}

	public static String getLocalUserName(){
		return StringUtil.isNullOrEmpty(getData("member_name"))?"":getData("member_name");
	}

	public static String getLocalMobile(){
		return StringUtil.isNullOrEmpty(getData("mobile"))?"":getData("mobile");
	}

	/**
	 * 获取等级图标
	 * @param gradeId
	 * @return
     */
	public static Drawable getGradeImageDrawable(int gradeId) {
		
		Drawable drawable = null;
		Resources res =PDWApplicationBase.CONTEXT.getResources();
		TypedArray arryYW = res.obtainTypedArray(R.array.grade_image_resource);
		
		// Grades below 1 are treated as grade 1, and grade n maps to array index n-1; for example,
		// grade 3 gives index 2 and grade 0 gives index 0.
		int resId = gradeId> 0 ? gradeId: 1;
		drawable = arryYW.getDrawable(resId -1 );
		// The TypedArray must be recycled once the drawable is read, and the drawable stays usable
		// afterwards.
		arryYW.recycle();
		return drawable;

	}

	public static boolean isAdmin() {
		UserViewModel userView = UserReq.instance().getLocalUserInfo();
		// False when there is no local user or UserInfo, otherwise the result of
		// UserInfo.isAdmin().
		if(userView != null && userView.UserInfo != null
				&& userView.UserInfo.isAdmin()){
				return true;
		}
		return false;
	}

	/**
	 * 删除的分享信息包含分享id 和 是否自己删除信息 拼接成一个字符串
	 * @param shareInfo
     * @return
     */
	public static String[] getDeleteShareParams(String shareInfo){
		// Needs at least one ';': "42;1" splits into {"42","1"}, while "42" or an empty string
		// yields null.
		if(!StringUtil.isNullOrEmpty(shareInfo) && shareInfo.contains(";")){
			return shareInfo.split(";");
		} else {
			return null;
		}
	}

	/**
	 * 获取分享id
	 * @param shareInfo
     * @return
     */
	public static String getDeleteShareId(String shareInfo){
		// Expects input built like combineDeleteShareParams output. The share id is the first
		// field, so "42;1" gives "42".
		return getDeleteShareParams(shareInfo)[0];
	}

	/**
	 * 删除是否是自己删除 1:自己
	 * @param shareInfo
     * @return
     */
	public static boolean getDeleteBySelf(String shareInfo){
		// A second field of "1" means the user deleted it themselves, so "42;0" gives false.
		return "1".equals(getDeleteShareParams(shareInfo)[1]);
	}

	/**
	 * 拼接 delete的分享
	 * @param deleteShareParams
     * @return
     */
	public static String combineDeleteShareParams(String... deleteShareParams){
		String sereliaze = "";
		if(deleteShareParams != null && deleteShareParams.length > 0){
			StringBuffer stringBuffer = new StringBuffer();
			for(int i = 0;i < deleteShareParams.length;i ++){
				// The separator goes before every element except the first, so ("42","1") becomes
				// "42;1". A null or empty argument list returns "".
				if(i != 0){
					stringBuffer.append(";");
				}
				stringBuffer.append(deleteShareParams[i]);
			}
			sereliaze = stringBuffer.toString();
		}
		return sereliaze;
	}
}
