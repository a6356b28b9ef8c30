/*
 * Lets a user who signed in through a third-party login pick an account name, then reloads their
 * local session. The caller passes the user id and a login type as intent extras. The name is
 * checked for length and sent to the server by the asyncChangeForThiredUser task. If the server
 * returns code "1", a worker thread clears and refreshes the stored user info, saves the login
 * type and current cookie, and then closes the screen. If it fails, the error is shown and the
 * input field blinks.
 */
package com.rallefen.yw.ui.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.UIUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.manager.LoginMgr;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.ui.activity.ActivityBase;

public class ChangeForThirdUserActivity extends ActivityBase {
	
	private static final String TAG = "ChangeForThirdUser";
	/**
	 * Intent extra keys the caller must set; a missing user id arrives as null and a missing login
	 * type as 0.
	 */
	private static final String KEY_USERID  = "UserId";
	private static final String KEY_LOGINTYPE  = "LoginType";
	private static final int NUM_15 = 15; 
	
	/**
	 * Shown just before the task starts and dismissed on both the success and failure paths.
	 */
	private LoadingUpView mLoadingUpView;
	
	private EditText mEdtUserAccount;
	
	/**
	 * 1=sina, 2=QQ, 其他=renren
	 */
	private int mLoginType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvtLog.d(TAG, "onCreate...");
		setContentView(R.layout.change_for_thired_user);
		initData();		
	}
	
	private void initData() {
		mLoadingUpView = new LoadingUpView(this);
		mEdtUserAccount = (EditText)findViewById(R.id.et_change_thired_username);;
		final String userId = getIntent().getStringExtra(KEY_USERID);
		// The default 0 takes the last title branch, the same as any value other than 1 or 2; the
		// value is also stored as "LoginType" after success.
		mLoginType = getIntent().getIntExtra(KEY_LOGINTYPE, 0);
		
		TextView tvTitle = ((TextView) findViewById(R.id.tv_title_with_back_title_btn_mid));
		
		if (1 == mLoginType) {
			tvTitle.setText(getResources().getString(R.string.login_btn_sina_login));
		} else if (2 == mLoginType) {
			tvTitle.setText(getResources().getString(R.string.login_btn_qq_login));
		} else {
			tvTitle.setText(getResources().getString(R.string.login_btn_renren_login));
		}
		
		LinearLayout titleRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
		TextView tvRight = ((TextView)findViewById(R.id.tv_title_with_right));
		tvRight.setText(getResources().getString(R.string.btn_text_ensure));
		
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				//确保
				final String username = String.valueOf((mEdtUserAccount.getText() == null ? "" : mEdtUserAccount.getText())).trim();
				//判断是否为空
				if (StringUtil.isNullOrEmpty(username)) {
					toast(getResources().getString(R.string.login_tip_weibo_set_account));
					UIUtil.doViewBlink(true, mEdtUserAccount, NUM_15);
					return;
				}
				//判断长度
				if (username.length() < 3 || username.length() > 20) {
					toast(ChangeForThirdUserActivity.this.getString(R.string.nickname_length));
					return;
				}
				
				// The request runs only when doActionAgain invokes doAction, and the call is keyed
				// by the clicked view's id.
				doActionAgain(String.valueOf(v.getId()), new PdwActivityBase.ActionListener() {
					
					@Override
					public void doAction() {
						mLoadingUpView.showPopup();
						// The argument order, user id then name, must match params[0] and
						// params[1] in doInBackground.
						new asyncChangeForThiredUser().execute(
								userId, username);
					}
				});
			}
		});
		
		LinearLayout titleleft = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		titleleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回
				finish();
			}
		});
		
	}
	
	/**
	 * An inner class so it can read mLoginType and call toast, finish and the loading view of the
	 * enclosing activity.
	 */
	class asyncChangeForThiredUser extends AsyncTask<String, Void, ActionResult> {
		@Override
		protected ActionResult doInBackground(String... params) {
			String userId = params[0];
			String username = params[1];
			ActionResult result = UserReq.instance().changeForThiredUser(userId, username, null);
			 
			EvtLog.d(TAG, "userId: " + userId + " userName: " + username + " loginType:" + mLoginType);
			return result;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			EvtLog.d(TAG, "onPostExecute:");
			//更新用户信息,获取SessionID
			if (result.ResultCode.equals("1")) {
				toast(getResources().getString(R.string.login_error_tip_chang_account_succe));
				// Local database and network refresh work runs off the main thread, and the
				// loading popup stays up until it completes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						/**清除本地数据**/
						UserDao.instance().clearLocalUserInfo();
						/**更新用户信息**/
						boolean isSucceed= UserReq.instance().updateLocalUserInfo();
						// Retries only once; the second result is not checked, and the session is
						// saved either way.
						if(!isSucceed)
						{//重新更新用户信息一次
							UserReq.instance().updateLocalUserInfo();
						}
						// The cookie is read after the refresh and saved as "SessionID" next to
						// the login type.
						String mCookies = LoginMgr.getInstance()
								.getcookie(getApplication());
						UserDao.instance().saveData("LoginType", mLoginType);
						UserDao.instance().saveData("SessionID", mCookies);
						EvtLog.d(
								TAG,
								"Change For Thired UserName OK, sessionID saved");
						// Dismissing the popup and finishing touch the UI, so they are posted back
						// to the main thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								//取消提示, 关闭页面
								mLoadingUpView.dismiss();
								finish();
							}
						});
					}
				}).start();
			} else {
				//提示
				mLoadingUpView.dismiss();
				// On failure the popup is dismissed and the field blinks, so the user can edit and
				// try again.
				UIUtil.doViewBlink(true, mEdtUserAccount, NUM_15);
				showErrorMsg(result);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume event to the loading view.
		mLoadingUpView.onResume();
		EvtLog.d(TAG, "onResume...");
	}
}
