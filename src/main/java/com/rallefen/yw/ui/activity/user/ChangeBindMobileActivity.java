/*
 * Lets the user bind or change the account's mobile number: enter the number, request an SMS code,
 * enter the code and submit. Submitting validates the fields, checks the code on the server in
 * asyncCheckVerifyCode, and only when that returns result code "1" runs updateBindMobile through
 * ActionProcessor. mIsGettingData blocks a second request while one is running. TimeTaskUtil's
 * countdown can outlive an instance, so a new screen picks up a countdown that is already running.
 * A non-empty "_activity_id" extra switches to bind mode, which returns RESULT_OK silently instead
 * of showing the change-succeeded toast.
 */
package com.rallefen.yw.ui.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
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
import com.rallefen.yw.ui.widget.EnbaleButton;
import com.rallefen.yw.util.TimeTaskUtil;

/**
 * @Description: 修改绑定手机界面类
 * 
 */
public class ChangeBindMobileActivity extends ActivityBase implements View.OnClickListener{
	/** UI部分 */
	// 手机号编辑框
	private EditText mEdtTelephone;
	// 手机验证码编辑框
	private EditText mEdtVerifyCode;
	// 获取手机验证码按钮
	private EnbaleButton mBtnGetVerifyCode;

	/**
	 * Created in bindViews and shown for the length of each code request and submit.
	 */
	private LoadingUpView mLoadingUpView;
	// 标题栏右侧按钮
	private LinearLayout mLlTitleRight;
	
	private TextView mTVForgetPasswordHint;
	private TextView mTVWinnerHint;

	/** 数据部分 */
	// 用来记录是否正在进行请求数据的操作
	private boolean mIsGettingData;

	// 日志TAG
	private static final String TAG = "ChangeBindMobileActivity";

	// 点击事件延迟
	private static final int CLICK_DELAY = 300;
	
	/**
	 * Static reference to the most recently created instance, set in onCreate; the change-mode
	 * success path finishes it.
	 */
	public static ChangeBindMobileActivity INSTANCE;
	
	private String mActivityId;

	/**
	 * Re-enables the get-code button when the countdown ends. It is registered globally in
	 * bindViews and passed again to startTimeTask.
	 */
	private TimeTaskUtil.OnCountDownFinishListener mOnCountDownFinishListener = new TimeTaskUtil.OnCountDownFinishListener() {

		@Override
		public void onCountDownFinishListener() {
			if (!mBtnGetVerifyCode.isEnabled()) {
				mBtnGetVerifyCode.setEnabled(true);
			}
		}
	};
	
	public Handler smsHandler = new Handler() {

	};

	/** init过程 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvtLog.d(TAG, "ChangeBindMobileActivity onCreate...");
		initVariables();
		// INSTANCE is assigned before the layout is set, so it points at this screen even if view
		// binding fails.
		INSTANCE = this;
		setContentView(R.layout.change_bind_mobile);
		bindViews();
		setTextChangeLinstener();
	}
	
	private void initVariables() {
		if (getIntent() != null) {
			mActivityId = getIntent().getStringExtra("_activity_id");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The soft keyboard is shown again each time the screen resumes.
		ImeUtil.showInputKeyboard(this);
	}

	/** 函数部分 */
	// 绑定views
	private void bindViews() {
		mLoadingUpView = new LoadingUpView(this, true);
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText(getString(R.string.my_paidui_change_bound_mobile_title));

		mEdtTelephone = (EditText) findViewById(R.id.edt_telphone_input);
		mBtnGetVerifyCode = (EnbaleButton)findViewById(R.id.btn_get_verify_code);
		
		mBtnGetVerifyCode.setOnEnableListener(new EnbaleButton.OnEnableListener() {
			
			@Override
			public void onEnable() {
				mBtnGetVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));
			}
			
			@Override
			public void onDisable() {
				mBtnGetVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_radius_drawable_login_disable));
			}
		});
		
		mEdtVerifyCode = (EditText) findViewById(R.id.edt_enter_verify_code);
		mLlTitleRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
		TextView tvTitleRight = (TextView) findViewById(R.id.tv_title_with_right);
		tvTitleRight.setText(R.string.login_btn_submit);
		// Submit stays disabled until both input fields hold text; the watchers in
		// setTextChangeLinstener toggle it.
		mLlTitleRight.setEnabled(false);
		
		mBtnGetVerifyCode.setOnClickListener(this);
		mBtnGetVerifyCode.setEnabled(false);

		// If a countdown from an earlier request is still running, the button is handed to
		// TimeTaskUtil so it stays in the countdown state; otherwise it is enabled straight away.
		if (TimeTaskUtil.isTimeTaskRunning()) {
			TimeTaskUtil.setButton(mBtnGetVerifyCode);
		} else {
			mBtnGetVerifyCode.setEnabled(true);
		}

		TimeTaskUtil.setOnCountDownFinishListener(mOnCountDownFinishListener);

		mLlTitleRight.setOnClickListener(this);
		EvtLog.d(TAG, "是否执行完");
		
		// A non-empty activity id selects bind mode, with its own title and the winner hint
		// instead of the forgot-password hint.
		if (!StringUtil.isNullOrEmpty(mActivityId)) {
			tvTitle.setText(getString(R.string.bind_mobile));
			findViewById(R.id.tv_forget_passord_hint).setVisibility(View.GONE);
			findViewById(R.id.tv_winner_hint).setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText(getString(R.string.my_paidui_change_bound_mobile_title));
			findViewById(R.id.tv_forget_passord_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_winner_hint).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		// Every click goes through doActionAgain with the 300 ms CLICK_DELAY, and the switch on
		// the view id picks the action.
		doActionAgain(TAG, CLICK_DELAY, new PdwActivityBase.ActionListener() {

			@Override
			public void doAction() {
				// 判断点击事件
				switch (v.getId()) {
				case R.id.btn_get_verify_code:
					doGetVerifyCode();
					break;
				case R.id.ll_title_with_back_title_btn_left:
					ImeUtil.hideSoftInput(ChangeBindMobileActivity.this);
					finish();
					break;
				case R.id.ll_title_with_back_title_btn_right:
					doChangeBindReq();
					break;
				}
			}
		});
	}

	/**
	 * @Description: 获取短信验证码并启动TimeTask
	 */
	private void doGetVerifyCode() {
		String mobile = mEdtTelephone.getText().toString().trim();

		EvtLog.d(TAG, "mMobile:" + mobile);
		// While a request is running the click is ignored without any message.
		if (!mIsGettingData) {
			if (StringUtil.isNullOrEmpty(mobile)
					|| !StringUtil.isTelNumAvailable(mobile)) {
				toast(getString(R.string.login_error_tip_mobile_error));
			} else {
				if (!NetUtil.isNetworkAvailable()) {
					toast(getString(R.string.network_is_not_available));
				} else {
					showLoadingUpView(mLoadingUpView);
					mIsGettingData = true;
					// The button is disabled before the request starts. On success it stays
					// disabled because the countdown takes it over; on error it is re-enabled.
					mBtnGetVerifyCode.setEnabled(false);
					
					new ActionProcessor().startAction(this, true, new IActionListener() {
						
						@Override
						public void onSuccess(ActionResult result) {
							TimeTaskUtil.startTimeTask(ChangeBindMobileActivity.this, mBtnGetVerifyCode, mOnCountDownFinishListener);
							dismissLoadingUpView(mLoadingUpView);
							mIsGettingData = false;
						}
						
						@Override
						public void onError(final ActionResult result) {
							dismissLoadingUpView(mLoadingUpView);
							
							// The server message is shown unless it is null or equal to the
							// generic error string. The UI changes and the reset of the flag run
							// on the main thread.
							runOnUiThread(new Runnable() {
								public void run() {
									mBtnGetVerifyCode.setEnabled(true);
									if (result.ResultObject != null) {
										if (!result.ResultObject.equals(getString(R.string.error))) {
											EvtLog.d(TAG,"result" + result.ResultObject);
											toast(result.ResultObject.toString());
										} 
									}
									mIsGettingData = false;
								}
							});
						}
						
						@Override
						public ActionResult onAsyncRun() {
							// This reads the phone field again rather than using the trimmed value
							// checked above.
							ActionResult result = UserReq.instance()
									.getVerifyCode(
											mEdtTelephone.getText()
													.toString());
							
							return result;
						}
					});
				}
			}
		}
	}
	
	/**
	 * @Description: 设置输入框改变监听
	 */
	private void setTextChangeLinstener() {
		mEdtTelephone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submit is enabled only when both fields are non-empty. The isEnabled checks skip
				// redundant calls. For example, with a phone number entered and the code field
				// empty, typing one digit into the code field enables submit, and deleting it
				// disables submit again.
				if ((s.length() == 0 || mEdtVerifyCode.getText().length() == 0)
						&& mLlTitleRight.isEnabled()) {
					mLlTitleRight.setEnabled(false);
					return;
				}
				if (s.length() > 0 && !mLlTitleRight.isEnabled() && mEdtVerifyCode.getText().length() > 0) {
					mLlTitleRight.setEnabled(true);
					return;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Mirrors the phone watcher with the roles of the two fields swapped.
		mEdtVerifyCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((s.length() == 0 || mEdtTelephone.getText().length() == 0)
						&& mLlTitleRight.isEnabled()) {
					mLlTitleRight.setEnabled(false);
					return;
				}
				
				if (s.length() > 0 && !mLlTitleRight.isEnabled() && mEdtTelephone.getText().length() > 0) {
					mLlTitleRight.setEnabled(true);
					return;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * @Description: 发送修改绑定手机请求
	 */
	private void doChangeBindReq() {
		String verifyCode = mEdtVerifyCode.getText().toString().trim();
		String mobile = mEdtTelephone.getText().toString().trim();
		
		// Nothing happens while a request is in flight. Each validation failure re-enables submit
		// and shows a toast.
		if (!mIsGettingData) {
			if (StringUtil.isNullOrEmpty(mobile)
					|| !StringUtil.isTelNumAvailable(mobile)) {
				toast(getString(R.string.login_error_tip_mobile_error));
				mLlTitleRight.setEnabled(true);
				return;
			} else if (StringUtil.isNullOrEmpty(verifyCode)) {
				toast(getString(R.string.login_error_tip_verify_isnull));
				mLlTitleRight.setEnabled(true);
			} else {
				if (!NetUtil.isNetworkAvailable()) {
					toast(getString(R.string.network_is_not_available));
					mLlTitleRight.setEnabled(true);
				} else {
					showLoadingUpView(mLoadingUpView);
					// The flag is set before the task starts, and every failure path in
					// asyncCheckVerifyCode clears it again.
					mIsGettingData = true;
					new asyncCheckVerifyCode().execute();
					return;
				}
			}
		}
	}

	/**
	 * @Description: 校验短信验证码，通过后发送修改绑定手机请求
	 */
	protected class asyncCheckVerifyCode extends AsyncTask<Void, Void, ActionResult> {
		@Override
		protected ActionResult doInBackground(Void... params) {
			// Runs on AsyncTask's background thread and sends the untrimmed text of both fields to
			// the server check.
			ActionResult result = UserReq.instance().checkVerifyCode(
					mEdtTelephone.getText().toString(), mEdtVerifyCode.getText().toString());
			EvtLog.d(TAG,"检正验证码得到的result:" + result.ResultCode + result.ResultObject);
			return result;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			// Only result code "1" goes on to the update; any other code shows the server message,
			// clears the flag and hides the loading view.
			if (result.ResultCode.equals("1")) {
				new ActionProcessor().startAction(ChangeBindMobileActivity.this, true, new IActionListener() {
					
					@Override
					public void onSuccess(ActionResult result) {
						// Change mode shows a toast, hides the keyboard, stops the countdown and
						// finishes both INSTANCE and this screen. Bind mode sets RESULT_OK for the
						// caller, stops the countdown and finishes.
						if (StringUtil.isNullOrEmpty(mActivityId)) {
							runOnUiThread(new Runnable() {
								public void run() {
									toast(getString(R.string.my_paidui_change_bound_mobile_succeed_tip));

									if (INSTANCE != null) {
										INSTANCE.finish();
									}
									ImeUtil.hideSoftInput(ChangeBindMobileActivity.this);
									dismissLoadingUpView(mLoadingUpView);
									mIsGettingData = false;
									TimeTaskUtil.stopTimeTask();
							
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									setResult(RESULT_OK);
									TimeTaskUtil.stopTimeTask();
									finish();
								}
							});
						}
					}
					
					@Override
					public void onError(final ActionResult result) {
						// On failure the message is shown, submit is re-enabled and the busy flag
						// is cleared, so the user can retry.
						runOnUiThread(new Runnable() {
							public void run() {
								if (result.ResultObject != null) {
									toast(result.ResultObject.toString());
								}
								
								mLlTitleRight.setEnabled(true);
								mIsGettingData = false;
								dismissLoadingUpView(mLoadingUpView);
							}
						});
					}
					
					@Override
					public ActionResult onAsyncRun() {
						return UserReq.instance().updateBindMobile(
								mEdtTelephone.getText().toString(),
								mEdtVerifyCode.getText().toString());
					}
				});
			} else {
				if (result.ResultObject != null) {
					toast(result.ResultObject.toString());
				}
				mIsGettingData = false;
				dismissLoadingUpView(mLoadingUpView);
			}
		}
	}
}
