package com.rallefen.yw.common.thridlogin;

import android.app.Activity;

import com.rallefen.yw.common.thridlogin.qq.QQ;
import com.rallefen.yw.common.thridlogin.weibo.SinaWeiBo;

/**
 * @Description 第三方授权被登陆平台类型
 * @About ThridLoginPlaform
 */
public class ThridLoginPlaform {
	/**
	 * One constant per supported platform; passed to YWAuthListener.onComplete so a shared
	 * listener can tell which platform finished.
	 */
	public static enum LOGIN_PLAFORM {
		QQ, SINA
	}
	
	/**
	 * @Description 获取QQ平台登陆授权实例对象
	 * @param activity
	 * @return QQ
	 */
	public static QQ getQQPlafrom(Activity activity) {
		// Returns a new instance on every call, so listeners set on an earlier instance are not
		// carried over.
		return new QQ(activity);
	}
	
	/**
	 * @Description 获取新浪平台登陆授权实例对象
	 * @param activity
	 * @return SinaWeiBo
	 */
	public static SinaWeiBo getSinaPlafrom(Activity activity) {
		return new SinaWeiBo(activity);
	}
}
