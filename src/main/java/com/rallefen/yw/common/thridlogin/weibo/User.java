package com.rallefen.yw.common.thridlogin.weibo;

/**
 * 微博用户资料（users/show的回复，Gson解析）；只读大头像
 */
public class User {
	/** 大尺寸头像地址 */
	public String avatar_hd;
}
