/*
 * Screen that sets a new password in one of two flows, picked by the "from" extra: a reset flow
 * that sends the phone number and verification code from the intent with the new password, and a
 * change flow that asks for the old password. onCreate binds the views and sets the title, then
 * onResume wires the title-bar right button until mHasGotData is true. In the change flow the
 * button is first bound to the old-password form while a server call asks whether the user has
 * ever set a password; a false answer hides the old-password field and rebinds the button to a
 * form for users who never set one. Each submit that passes validation shows the loading popup,
 * every outcome dismisses it, and success closes the screen.
 */
package com.rallefen.yw.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.util.TimeTaskUtil;

/**
 * 设置新密码
 * 
 */
public class SetPasswordActivity extends ActivityBase  {
	/**
	 * Intent extra keys; the phone number and verification code are used only by the reset flow.
	 */
	private static final String KEY_TELPHONE = "telphone";
	private static final String KEY_VERIFYCODE = "verifycode";
	private static final String TAG = "SetPasswordActivity";
	/**
	 * Value of the "from" extra that selects the reset flow; any other value, or none, selects the
	 * change flow.
	 */
	private static final String RESET_PASSWORD = "resetpassword";
	/**
	 * Passwords must be one or more ASCII letters, digits, underscores or hyphens: "ab_1-2"
	 * passes, "ab 12" fails on the space, and an empty string fails because + needs at least one
	 * character.
	 */
	private static final String PASSWORD_PATTERN = "^[a-zA-Z0-9_\\-]+$";
	private static final String KEY_FROM = "from";
	private static final String USER_ID = "user_id";
	/**
	 * Becomes true once the submit button has its final behaviour; while false, every onResume
	 * repeats the button setup and the status request.
	 */
	private boolean mHasGotData;
	private String mJumpFrom;
	private EditText mEdtPassword;
	private EditText mEdtPasswordConfirm;
	private EditText mEdtOldpassword;
	private String mUserId;
	private LoadingUpView mLoadingUpView;
	private View mEdtOldPasswordDivider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		bindViews();
	}
	
	@Override
	protected void onResume() {
		mLoadingUpView.onResume();
		if (!mHasGotData) {
			initSubmitBtnByJumpFrom();
		}
		super.onResume();
	}
	
	/**
	 * 绑定组件对象
	 */
	private void bindViews() {
		mLoadingUpView = new LoadingUpView(this);
		mEdtPassword = (EditText) findViewById(R.id.et_set_password);
		mEdtPasswordConfirm = (EditText) findViewById(R.id.et_set_password_confirm);
		mEdtOldpassword = (EditText) findViewById(R.id.et_set_old_password);
		mEdtOldPasswordDivider = findViewById(R.id.v_oldpwd_divider);
		// Read here, before the title and old-password visibility are chosen below, and reused by
		// every later setup step.
		mJumpFrom = getIntent().getStringExtra(KEY_FROM);
		mUserId = getIntent().getStringExtra(USER_ID);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		// The reset flow never asks for the old password, so the field and its divider are hidden.
		if (RESET_PASSWORD.equals(mJumpFrom)) {
			mEdtOldpassword.setVisibility(View.GONE);
			mEdtOldPasswordDivider.setVisibility(View.GONE);
			tvTitle.setText(getString(R.string.login_title_reset_password));
		} else {
			mEdtOldpassword.setVisibility(View.VISIBLE);
			mEdtOldPasswordDivider.setVisibility(View.VISIBLE);
			tvTitle.setText(getString(R.string.login_title_change_password));
		}
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	private void initChangePwd() {
		initChangePassword(mEdtPassword, mEdtPasswordConfirm, mEdtOldpassword, mJumpFrom);
	}

	/**
	 * Asks the server whether this user has ever set a password; ResultObject is cast to Boolean,
	 * so it must carry one. A null result leaves mHasGotData false, so the next onResume runs the
	 * whole setup again.
	 */
	private void initLoginStatus(final String userId) {
		ActionProcessor ap = new ActionProcessor();
		ap.startAction(SetPasswordActivity.this, true, new IActionListener() {
			@Override
			public void onSuccess(ActionResult actionResult) {
				EvtLog.d(TAG, "获取用户修改密码状态成功！");
				if (actionResult != null && actionResult.ResultObject != null) {
					final boolean isChangedPwd = (Boolean) actionResult.ResultObject;
					mHasGotData = true;
					// The field visibility and button listener are changed on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (!isChangedPwd) {
								// 未设置过密码的用户不需要输入旧密码
								mEdtOldpassword.setVisibility(View.GONE);
								mEdtOldPasswordDivider.setVisibility(View.GONE);
								// Replaces the click listener that initChangePwd bound, so the
								// old-password field is no longer checked on submit.
								changeThirdPassword(mEdtPassword, mEdtPasswordConfirm, mEdtOldpassword);
							} else {
								initChangePassword(mEdtPassword, mEdtPasswordConfirm, mEdtOldpassword, mJumpFrom);
							}
						}
					});
				}
			}

			@Override
			public void onError(ActionResult actionResult) {
				EvtLog.d(TAG, "获取用户修改密码状态失败！");
				// mHasGotData stays false here, so returning to the screen retries the status
				// request.
				showErrorMsg(actionResult);
			}

			@Override
			public ActionResult onAsyncRun() {
				ActionResult actionResult = UserReq.instance()
						.isUserChangedPwd(userId);
				return actionResult;
			}
		});
	}

	/**
	 * Binds the title-bar right button as "finished" and validates on click. Checks run in order
	 * and stop at the first failure, each with its own toast: old password present (change flow
	 * only), new password present, confirmation present, old password pattern (change flow only),
	 * new password pattern, the two new entries equal, then network. The confirmation is matched
	 * against the new password only by equality, not by pattern.
	 */
	private void initChangePassword(final TextView txtPassword,
			final TextView txtPasswordConfirm, final TextView txtOldPassword, final String from) {
		// Read when the button is bound; outside the reset flow they may be null and are not used.
		final String mobile = getIntent().getStringExtra(KEY_TELPHONE);
		final String verifyCode = getIntent().getStringExtra(KEY_VERIFYCODE);
		final LinearLayout titleRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
		
		TextView rightText = (TextView) findViewById(R.id.tv_title_with_right);
		rightText.setText(R.string.finished);
		
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String pwd = String.valueOf(txtPassword.getText());
				String pwdConfirm = String.valueOf(txtPasswordConfirm.getText());
				String oldPwd = String.valueOf(txtOldPassword.getText());

				if (!RESET_PASSWORD.equals(from) && StringUtil.isNullOrEmpty(oldPwd)) {
					toast(getString(R.string.login_error_tip_passwrod_error));
				} else if (StringUtil.isNullOrEmpty(pwd)) {
					toast(getString(R.string.login_error_tip_passwrod_error));
				} else if (StringUtil.isNullOrEmpty(pwdConfirm)) {
					toast(getString(R.string.login_error_tip_passwrod_error));
				} else if (!RESET_PASSWORD.equals(from) && !oldPwd.matches(PASSWORD_PATTERN)) {
					toast(getString(R.string.login_error_tip_passwrod_style_error));
				} else if (!pwd.matches(PASSWORD_PATTERN)) {
					toast(getString(R.string.login_error_tip_passwrod_style_error));
				} else if (!pwd.equals(pwdConfirm)) {
					toast(getString(R.string.login_error_tip_password_noteq));

				} else if (!NetUtil.isNetworkAvailable()) {
					toast(getString(R.string.network_is_not_available));

				} else {
					// The button is disabled so another tap cannot start a second request while
					// this one runs; the failure paths turn it back on.
					titleRight.setClickable(false);
					mLoadingUpView.showPopup();
					if (RESET_PASSWORD.equals(from)) {
						resetPassword(mobile, verifyCode, pwd, titleRight);
					} else {
						changePassword(oldPwd, pwd, titleRight);
					}
				}

			}

		});
	}
	/**
	 * Form for users who have never set a password: no old password is asked for, and the new one
	 * goes to changeForThiredUser with nulls as the first two arguments. The button shows the
	 * submit label, and its checks match initChangePassword without the old-password steps.
	 */
	private void changeThirdPassword(final TextView txtPassword,
			final TextView txtPasswordConfirm, final TextView txtOldPassword){
		final LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
		TextView rightText = (TextView) findViewById(R.id.tv_title_with_right);
		rightText.setText(R.string.login_btn_submit);
		llRight.setVisibility(View.VISIBLE);
		llRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String pwd = String.valueOf(txtPassword.getText());
				String pwdConfirm = String.valueOf(txtPasswordConfirm.getText());

				if(StringUtil.isNullOrEmpty(pwd)){
					toast(getString(R.string.login_error_tip_passwrod_error));
				} else if (StringUtil.isNullOrEmpty(pwdConfirm)) {
					toast(getString(R.string.login_error_tip_passwrod_error));
				} else if (!pwd.matches(PASSWORD_PATTERN)) {
					toast(getString(R.string.login_error_tip_passwrod_style_error));
				} else if (!pwd.equals(pwdConfirm)) {
					toast(getString(R.string.login_error_tip_password_noteq));
				} else if (!NetUtil.isNetworkAvailable()) {
					toast(getString(R.string.network_is_not_available));
				} else {
					mLoadingUpView.showPopup();
					ActionProcessor ap = new ActionProcessor();
					ap.startAction(SetPasswordActivity.this, true, new IActionListener() {						
						@Override
						public void onSuccess(ActionResult actionResult) {
							EvtLog.d(TAG, "修改密码成功！");
							mLoadingUpView.dismiss();
							toast(getResources().getString(R.string.login_error_tip_change_password_success));
							finish();
						}													
						@Override
						public void onError(ActionResult actionResult) {
							EvtLog.d(TAG, "修改密码失败！");
							mLoadingUpView.dismiss();
							if (null != actionResult.ResultObject) {
								toast(actionResult.ResultObject.toString());
							}
						}
						
						@Override
						public ActionResult onAsyncRun() {							
							ActionResult actionResult = UserReq.instance().changeForThiredUser(null, null, pwd);
							return actionResult;
						}
					});
					
				}
			}
		});
		
	}

	/**
	 * 修改密码接口
	 * @param oldPwd
	 * @param pwd
	 * @param btnSubmit
	 */
	private void changePassword(final String oldPwd, final String pwd, final View btnSubmit) {
		// Sends the old and new password. On success it stops TimeTaskUtil's task, returns
		// RESULT_OK to the caller and closes; on failure it shows the server message if there is
		// one and re-enables the submit button.
		ActionProcessor ap = new ActionProcessor();
		ap.startAction(SetPasswordActivity.this, true, new IActionListener() {
			@Override
			public void onSuccess(ActionResult actionResult) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						toast(getString(R.string.login_error_tip_change_password_success));
						TimeTaskUtil.stopTimeTask();
						setResult(RESULT_OK);
						mLoadingUpView.dismiss();
						finish();
					}
				});
			}

			@Override
			public ActionResult onAsyncRun() {
				ActionResult ar = UserReq.instance().changePassword(oldPwd, pwd);
				EvtLog.d(TAG, "changePassword ResultCode: " + ar.ResultCode + " ResultObject:" + ar.ResultObject);
				return ar;
			}

			@Override
			public void onError(final ActionResult actionResult) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both the result and its message are checked, so a failure without a
						// message only re-enables the button.
						if (null != actionResult && null != actionResult.ResultObject) {
							toast(actionResult.ResultObject.toString());
						}

						// 重新启用提交按钮
						btnSubmit.setClickable(true);
						mLoadingUpView.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * 重置密码
	 * @param mobile
	 * @param verifyCode
	 * @param pwd
	 * @param btnSubmit 
	 */
	private void resetPassword(final String mobile, final String verifyCode, final String pwd, final View btnSubmit) {
		// Runs the request on a plain background thread, not through ActionProcessor, and posts
		// the dismiss and toast calls below back to the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ActionResult ar = UserReq.instance().resetPassword(mobile, verifyCode, pwd);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
				mLoadingUpView.dismiss();
				EvtLog.d(TAG, "resetPassword ResultCode: " + ar.ResultCode + " ResultObject:" + ar.ResultObject);
				// Only ResultCode "1" counts as success; any other code keeps the screen open,
				// shows the server message if present and re-enables the button.
				if(ar.ResultCode.equals("1")){
					toast(getString(R.string.tips_reset_password_success));
					TimeTaskUtil.stopTimeTask();
					setResult(RESULT_OK);
					finish();
				}else{
					if(ar.ResultObject != null){
						toast(ar.ResultObject.toString());
					}
			
					btnSubmit.setClickable(true);
				}
				
					}
				});
			}
		}).start();
	}

	/**
	 * 隐藏软键盘
	 */
	@Override
	public void finish() {
		// The soft keyboard is hidden before closing, on every exit path, including the back
		// button and the success paths.
		ImeUtil.hideSoftInput(this);
		super.finish();
	}

	/**
	 * 根据起始页面设置Submit按钮功能
	 */
	private void initSubmitBtnByJumpFrom() {
		// The null check is redundant because equals already returns false for null. Outside the
		// reset flow the change form is bound, then the server is asked whether the user has ever
		// set a password.
		if (mJumpFrom != null && RESET_PASSWORD.equals(mJumpFrom)) {
			// The reset flow needs no server lookup, so setup is marked done at once and later
			// resumes do not rebind the button.
			mHasGotData = true;
			initChangePassword(mEdtPassword, mEdtPasswordConfirm, mEdtOldpassword, mJumpFrom);
		} else {
			initChangePwd();
			initLoginStatus(mUserId);
		}
	}
		
	

}
