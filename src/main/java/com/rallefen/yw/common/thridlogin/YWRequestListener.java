/*
 * Callback contract for requests made after login, delivering a parsed user model, raw response
 * bytes, or the exception that ended the request.
 */
package com.rallefen.yw.common.thridlogin;

import com.rallefen.yw.model.datamodel.UserInfoModel;

import java.io.ByteArrayOutputStream;

/**
 * @Description 登陆授权的当请求需要异步结果回调 为保持平台一致，登陆之后一般都会请求获取一些第三方用户信息
 * 用户授权统一方式获取请求结果
 */
public interface YWRequestListener {
	void onComplete(boolean isBinary, UserInfoModel userModel);
	
	void onComplete4binary(ByteArrayOutputStream responseOS);
	
	void onException(Exception e);
}
