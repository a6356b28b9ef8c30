package com.rallefen.yw.common.thridlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @Description 用户登陆
 * @About ThridLogin 
 */
public interface ThridLogin {
	/**
	 * Log tag shared by every implementation, so all platforms log under one name.
	 */
	public final static String TAG = "ThridLogin";
	
	/**
	 * @Description 设置请求异步回调（用户登陆成功之后，如果需要请求其他内容回调的监听）
	 * @param requestListener
	 */
	void setRequestListener(YWRequestListener requestListener);
	
	/**
	 * @Description 设置登陆结果监听
	 * @param authListener
	 */
	void setAuthListener(YWAuthListener authListener);
	
	/**
	 * @Description 用户登陆、授权
	 */
	void authorize();
	
	/**
	 * @Description 用户登陆、授权
	 * @param authListener
	 */
	void authorize(YWAuthListener authListener);
	
	/**
	 * @Description 处理用户登陆、授权回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
	
	/**
	 * @Description 获取用户授权回调的一些信息
	 */
	void getThridUserInfo(Bundle values);
	
	/**
	 * @Description 退出登陆
	 * @param context
	 */
	void loginOut(Context context);
}
