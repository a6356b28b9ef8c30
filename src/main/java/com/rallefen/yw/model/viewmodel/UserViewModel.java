/*
 * Holds a user's profile, linked Weibo accounts, sex code, login type and real name as one
 * Serializable object, together with the sex code constants and a preferences name constant.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.rallefen.yw.model.datamodel.WeiboInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserViewModel implements Serializable {
	
	public static final String SHAREPREFERENCES_NAME = "com.rallefen.system.sessionstates";	
	
	
	public static final int NOT_SAVE_SEX_CODE=-1;
	public static final int WOMAN_CODE=0;
	public static final int MAN_CODE=1;
	public static final int NOT_SET_SEX_CODE=2;
	
	
	public UserInfoModel UserInfo = new UserInfoModel();
	public List<WeiboInfoModel> WeiboList = new ArrayList<WeiboInfoModel>();
	public Integer Sex;
	/**
	 * Stays -1 until a login type is assigned.
	 */
	public int LoginType = -1;
	public String RealName;

	@Override
	public String toString() {
		// Sex and RealName are left out of this text.
		return "UserViewModel [UserInfo=" + UserInfo + ", WeiboList="
				+ WeiboList + ", LoginType=" + LoginType + "]";
	}
}
