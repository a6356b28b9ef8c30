/*
 * Runs the login screen's three routes: account and password, Weibo or QQ through a ThridLogin
 * authorizer, and WeChat through ShareSDK. Each route checks canStartLogin, sets mIsLoading and
 * shows the loading view. Every outcome is then posted to mHandler, which clears the loading state
 * and either runs onLoginSuccess or shows the error. The third-party routes meet in
 * sendThridLoginToServer, which stores the user and session when the server answers with code "1".
 * A successful registration started from here is also finished as a login. finish reports the
 * outcome to LoginProcessor once.
 */
package com.rallefen.yw.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.manager.LoginMgr;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.common.authentication.LoginProcessor;
import com.rallefen.yw.common.thridlogin.ThridLogin;
import com.rallefen.yw.common.thridlogin.ThridLoginPlaform;
import com.rallefen.yw.common.thridlogin.YWAuthListener;
import com.rallefen.yw.model.datamodel.UserInfoModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.util.PushUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 登录页面: 手机号+密码, 或微博/QQ/微信帐号登录
 * 关闭时通知LoginProcessor, 以继续等待登录的操作
 */
public class LoginActivity extends ActivityBase implements View.OnClickListener, PlatformActionListener {
	private static final String TAG = "LoginActivity";

	/**
	 * These are the message codes for mHandler. THIRD_LOGIN_CANCEL has no case of its own, so it
	 * falls to the default branch and only ends the loading state.
	 */
	private static final int LOGIN_SUCCESS = 100;
	private static final int LOGIN_FAIL = -100;
	private static final int THIRD_LOGIN_CANCEL = 101;

	/**
	 * This request code separates the registration result in onActivityResult from authorization
	 * results, which are forwarded to mThridLogin.
	 */
	private static final int REGISTER_REQUEST_CODE = 1000;

	/** 第三方登录类型(snsType) **/
	private static final int SNS_TYPE_SINA = 1;
	/**
	 * These values are sent as snsType in the binding request and stored as the user's LoginType.
	 */
	private static final int SNS_TYPE_QQ = 2;
	private static final int SNS_TYPE_WECHAT = 4;

	private EditText mEdtAccount;
	private EditText mEdtPassword;
	private LoadingUpView mLoadingUpView;

	/** 当前进行授权的第三方平台(微博, QQ) **/
	private ThridLogin mThridLogin;

	/**
	 * Set when any login starts and cleared by mHandler on every message. While it is true,
	 * canStartLogin refuses another attempt.
	 */
	private boolean mIsLoading;
	/**
	 * Only onLoginSuccess sets this, and it is the value finish hands to LoginProcessor.
	 */
	private boolean mIsLogin;
	/**
	 * Keeps LoginProcessor from being notified more than once if finish is called again.
	 */
	private boolean mIsLoginFinished;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, a cancel included, ends the loading state before the switch runs.
			mIsLoading = false;
			dismissLoadingUpView(mLoadingUpView);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				onLoginSuccess();
				break;
			case LOGIN_FAIL:
				showErrorMsg((ActionResult) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
	}

	private void initViews() {
		mLoadingUpView = new LoadingUpView(this, true);
		mEdtAccount = (EditText) findViewById(R.id.et_user_account);
		mEdtPassword = (EditText) findViewById(R.id.et_login_password);

		// The left title button goes back and the right one opens registration.
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);
		findViewById(R.id.ll_title_with_back_title_btn_right).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_passord_hint).setOnClickListener(this);
		findViewById(R.id.tv_login_sina).setOnClickListener(this);
		findViewById(R.id.tv_login_qq).setOnClickListener(this);
		findViewById(R.id.tv_login_weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			// Started for result, so that RESULT_OK from registration can be completed as a login
			// in onActivityResult.
			startActivityForResult(new Intent(this, RegisterByTelStep1Activity.class), REGISTER_REQUEST_CODE);
			break;
		case R.id.tv_forget_passord_hint:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.tv_login_sina:
			thridLogin(ThridLoginPlaform.getSinaPlafrom(this));
			break;
		case R.id.tv_login_qq:
			thridLogin(ThridLoginPlaform.getQQPlafrom(this));
			break;
		case R.id.tv_login_weixin:
			wechatLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false without a message while a login is running, or with a toast when there is no
	 * network.
	 */
	private boolean canStartLogin() {
		if (mIsLoading) {
			return false;
		}
		if (!NetUtil.isNetworkAvailable()) {
			toast(getString(R.string.network_is_not_available));
			return false;
		}
		return true;
	}

	/**
	 * 手机号登录, 帐号或密码为空时由UserReq.login返回提示
	 */
	private void doLogin() {
		if (!canStartLogin()) {
			return;
		}
		ImeUtil.hideSoftInput(this);
		// The account is trimmed but the password is taken exactly as typed, so any spaces in it
		// are sent.
		final String account = mEdtAccount.getText().toString().trim();
		final String password = mEdtPassword.getText().toString();
		mIsLoading = true;
		showLoadingUpView(mLoadingUpView);
		// LoginListener turns the ActionResult from onAsyncRun into a LOGIN_SUCCESS or LOGIN_FAIL
		// message for mHandler.
		new ActionProcessor().startAction(this, new LoginListener() {
			@Override
			public ActionResult onAsyncRun() {
				return UserReq.instance().login(account, password);
			}
		});
	}

	/**
	 * 微博, QQ授权登录
	 */
	private void thridLogin(ThridLogin thridLogin) {
		if (!canStartLogin()) {
			return;
		}
		mIsLoading = true;
		showLoadingUpView(mLoadingUpView);
		// Kept in a field so onActivityResult can pass the platform's activity result back to the
		// authorizer.
		mThridLogin = thridLogin;
		mThridLogin.authorize(new YWAuthListener() {
			@Override
			public void onComplete(ThridLoginPlaform.LOGIN_PLAFORM loginPlafrom, Object object) {
				// 微博返回授权Bundle, QQ返回授权json
				String openId;
				String accessToken;
				String expiresIn;
				if (object instanceof Bundle) {
					Bundle values = (Bundle) object;
					openId = values.getString("uid");
					accessToken = values.getString("access_token");
					expiresIn = values.getString("expires_in");
				} else {
					JSONObject json;
					try {
						// Accepts a JSONObject directly or parses the object's string form. A
						// parse failure is logged and replaced by an empty object, so optString
						// makes all three values empty strings.
						json = object instanceof JSONObject ? (JSONObject) object : new JSONObject(String.valueOf(object));
					} catch (Exception e) {
						EvtLog.w(TAG, e);
						json = new JSONObject();
					}
					openId = json.optString("openid");
					accessToken = json.optString("access_token");
					expiresIn = json.optString("expires_in");
				}
				// Any platform other than SINA is treated as QQ, because only those two platforms
				// reach this callback.
				int snsType = loginPlafrom == ThridLoginPlaform.LOGIN_PLAFORM.SINA ? SNS_TYPE_SINA : SNS_TYPE_QQ;
				// expires_in为秒
				sendThridLoginToServer(openId, accessToken, StringUtil.toDigit(expiresIn) * 1000L, snsType);
			}

			@Override
			public void onException(Exception e) {
				// Builds a failure result with code "0" and the exception message, so showErrorMsg
				// shows it the same way as a server error.
				ActionResult result = new ActionResult();
				result.ResultCode = "0";
				result.ResultObject = e.getMessage();
				mHandler.obtainMessage(LOGIN_FAIL, result).sendToTarget();
			}

			@Override
			public void onCancel() {
				mHandler.sendEmptyMessage(THIRD_LOGIN_CANCEL);
			}
		});
	}

	/**
	 * 微信通过ShareSDK授权
	 */
	private void wechatLogin() {
		if (!canStartLogin()) {
			return;
		}
		mIsLoading = true;
		showLoadingUpView(mLoadingUpView);
		// When the client is valid, the cached WeChat account is removed first, so showUser asks
		// for a fresh authorization instead of reusing an old one.
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		if (platform.isClientValid()) {
			platform.removeAccount();
		}
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		// The user-info request reports back to onComplete with the ACTION_USER_INFOR action.
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action leads to a server login. Any other action returns without
		// posting a message.
		if (action != Platform.ACTION_USER_INFOR) {
			return;
		}
		// The openid from the response map is used when present; otherwise the user id stored by
		// the platform is used. The token and expiry always come from the platform's store.
		String openId = res != null && res.get("openid") != null ? res.get("openid").toString() : platform.getDb().getUserId();
		sendThridLoginToServer(openId, platform.getDb().getToken(), platform.getDb().getExpiresIn(), SNS_TYPE_WECHAT);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Mirrors onException in thridLogin, so a WeChat error is shown like any other failed
		// login.
		ActionResult result = new ActionResult();
		result.ResultCode = "0";
		result.ResultObject = throwable.getMessage();
		mHandler.obtainMessage(LOGIN_FAIL, result).sendToTarget();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		mHandler.sendEmptyMessage(THIRD_LOGIN_CANCEL);
	}

	/**
	 * 第三方帐号登录服务器, 成功后保存用户信息与session
	 */
	private void sendThridLoginToServer(final String openId, final String accessToken, final long expiresIn,
			final int snsType) {
		new ActionProcessor().startAction(this, new LoginListener() {
			@Override
			public ActionResult onAsyncRun() {
				ActionResult result = UserReq.instance().getThirdPartBindingStatus(openId, accessToken, expiresIn, snsType);
				// Code "1" with a result object means the account is bound. The stored user is
				// then cleared and replaced, the session cookie is saved and login status is set,
				// all before the result returns and the handler runs onLoginSuccess.
				if ("1".equals(result.ResultCode) && result.ResultObject != null) {
					UserViewModel user = new UserViewModel();
					user.UserInfo = (UserInfoModel) result.ResultObject;
					user.UserInfo.setLoginStatus(1);
					user.LoginType = snsType;
					UserDao.instance().clearLocalUserInfo();
					UserMgr.updateLocalUserInfo(user);
					// The session comes from LoginMgr's third-party login cookie and is stored
					// under the key SessionID.
					UserDao.instance().saveData("SessionID", LoginMgr.getInstance().getThirdLoginCookie(LoginActivity.this));
					UserMgr.setLoginStatus(true);
				}
				return result;
			}
		});
	}

	/**
	 * 登录请求的结果回到界面线程
	 */
	private abstract class LoginListener implements IActionListener {
		/**
		 * Subclasses supply only onAsyncRun. Both outcomes carry the ActionResult to mHandler, so
		 * the UI work happens on the main thread.
		 */
		@Override
		public void onSuccess(ActionResult result) {
			mHandler.obtainMessage(LOGIN_SUCCESS, result).sendToTarget();
		}

		@Override
		public void onError(ActionResult result) {
			mHandler.obtainMessage(LOGIN_FAIL, result).sendToTarget();
		}
	}

	/**
	 * 登录成功: 登录聊天, 设置推送别名, 通知刷新用户信息
	 */
	private void onLoginSuccess() {
		// Set before finish runs, so LoginProcessor receives true.
		mIsLogin = true;
		LoginMgr.loginChat(null);
		PushUtil.getInstance().initUmengPush(this);
		// Receivers must register this exact action string, including its trailing tab.
		sendBroadCastV("refresh_info\t", null);
		// Lets a caller that started this screen for result know that login succeeded.
		setResult(Activity.RESULT_OK);
		// 从设置页退出登录后进入时, 登录后回到指定的主页标签
		if (getIntent().hasExtra("tab_index")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab_index", getIntent().getIntExtra("tab_index", 1));
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
			// activities above it. The intent is delivered to that MainActivity instead of
			// creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The registration code is handled here. Every other request code goes to the pending
		// Weibo or QQ authorizer, if there is one.
		if (requestCode == REGISTER_REQUEST_CODE) {
			// 注册成功时已保存用户信息并为登录状态
			if (resultCode == Activity.RESULT_OK) {
				onLoginSuccess();
			}
		} else if (mThridLogin != null) {
			mThridLogin.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// The keyboard is hidden before the window closes.
		ImeUtil.hideInputKeyboard(this);
		super.finish();
		// The flag is set before the call, so a repeated finish cannot notify LoginProcessor
		// twice.
		if (!mIsLoginFinished) {
			mIsLoginFinished = true;
			LoginProcessor.getInstance().onLoginFinish(mIsLogin);
		}
	}
}
