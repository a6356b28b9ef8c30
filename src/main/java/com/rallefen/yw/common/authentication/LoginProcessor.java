/*
 * Login-handling singleton bound to LoginActivity, created lazily by the holder class on the first
 * getInstance call. It runs each request and each auto-login in a new ActionTask. Stored user info
 * in UserDao counts as being logged in, and the user-info and home-page jumps are left empty.
 */
package com.rallefen.yw.common.authentication;

import android.app.Activity;

import com.rallefen.framework.authentication.BaseLoginProcessor;
import com.rallefen.framework.model.ActionModel;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.ui.activity.user.LoginActivity;

/**
 * 接受异步请求的执行类，与服务端交互的通信model/Dao层都使用此做鉴权与交互,
 * 此为登录处理单例
 */
public class LoginProcessor extends BaseLoginProcessor<ActionResult> {

	//log tag
	private static final String TAG = "LoginProcessor";

	private LoginProcessor(Class<? extends Activity> loginActivityClass) {
		super(loginActivityClass);
	}
	

	private static class ProcessorHolder {
		static LoginProcessor INSTANCE = new LoginProcessor(LoginActivity.class);
	}

	/**
	 * 获取单例
	 * 
	 * @return LoginProcessor
	 */
	public static LoginProcessor getInstance() {
		return ProcessorHolder.INSTANCE;
	}
	@Override
	protected void doAction(ActionModel<?> action, boolean isCancelLogin) {
		// A fresh task per call, so no task object is shared between requests.
		new ActionTask().executeTask(action, isCancelLogin);
	}
	@Override
	protected boolean hasUserLogin() {
		return UserDao.instance().hasUserInfo();
	}
	@Override
	public void executeAutoLoginTask(ActionModel<?> action) {
		EvtLog.d(TAG, "执行自动登录==============");
		new ActionTask().executeAutoLoginTask(action);
	}
	@Override
	protected void jumpToUserInfo() {}
	@Override
	protected void jumpToHomePage() {}

}
