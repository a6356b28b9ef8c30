/*
 * Callback contract through which a login platform reports authorization success, failure or
 * cancellation.
 */
package com.rallefen.yw.common.thridlogin;

/**
 * @Description 授权结果回调
 */
public interface YWAuthListener {
	void onComplete(ThridLoginPlaform.LOGIN_PLAFORM loginPlafrom, Object object);
	
	void onException(Exception e);
	
	void onCancel();
}
