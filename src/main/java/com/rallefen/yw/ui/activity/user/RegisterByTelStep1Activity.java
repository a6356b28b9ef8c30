/*
 * First step of registering by phone: the user enters a number, requests a verification code, then
 * confirms the code before moving on to step two. A code request runs in an AsyncTask, and a
 * success starts a countdown through TimeTaskUtil that keeps the request button disabled; the
 * countdown state lives in TimeTaskUtil, so it survives this activity being recreated. Confirming
 * the code runs through ActionProcessor, whose callbacks post messages to mHandler, which
 * dismisses the loading view and either opens step two or shows the error. When step two returns
 * RESULT_OK, this screen opens tag selection and closes with RESULT_OK.
 */
package com.rallefen.yw.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.UIUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.WebViewActivity;
import com.rallefen.yw.ui.widget.EnbaleButton;
import com.rallefen.yw.util.TimeTaskUtil;

public class RegisterByTelStep1Activity extends ActivityBase implements
		View.OnClickListener {

	/**
	 * Message what codes posted by sendMessage from the check callbacks and switched on in
	 * mHandler.
	 */
	public static final int CHECK_SUCCESS = 100;
	public static final int CHECK_FAILE = -100;
	/**
	 * Request code for step two; onActivityResult switches only on the result code, not on this
	 * value.
	 */
	public static final int REGISTER_REQUEST_CODE = 1000;

	private static final String TAG = "RegisterByTelActivity";
	/**
	 * Delay passed with TAG to doActionAgain for every click.
	 */
	private static final int TIME_DELAY = 300;

	private EditText mEdtTelephone;

	private EditText mEdtVerifyCode;

	private EnbaleButton mBtnGetVerifyCode;

	private Button mBtnRegister;

	/**
	 * Set true only when a code request starts and cleared in onPostExecute; while true, both
	 * doGetVerifyCode and checkVerifyCode do nothing.
	 */
	private boolean mIsGettingData;

	private LoadingUpView mLoadingUpView;

	private String mUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step1);
		findViews();
		initTitleViews();
	}

	private void initTitleViews() {

		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(this);

		findViewById(R.id.ll_title_with_back_title_btn_right)
				.setOnClickListener(this);

		findViewById(R.id.ll_title_with_back_title_btn_right).setVisibility(
				View.VISIBLE);

		TextView mTVRight = (TextView) findViewById(R.id.tv_title_with_right);
		mTVRight.setText(getResources().getString(R.string.login_btn_next));

		TextView mTVMid = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		mTVMid.setText(getResources().getString(R.string.welcome_join));

	}

	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * Shows the keyboard on every resume; finish hides it again.
	 */
	protected void onResume() {
		super.onResume();
		ImeUtil.showInputKeyboard(RegisterByTelStep1Activity.this);
	};

	private void findViews() {

		mLoadingUpView = new LoadingUpView(RegisterByTelStep1Activity.this,
				true);
		mEdtTelephone = (EditText) findViewById(R.id.edt_telphone_input);
		mEdtVerifyCode = (EditText) findViewById(R.id.edt_enter_verify_code);
		mBtnGetVerifyCode = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
		// Swaps the background drawable on each enable change, so the button's look follows its
		// state during a countdown.
		mBtnGetVerifyCode
				.setOnEnableListener(new EnbaleButton.OnEnableListener() {

					@Override
					public void onEnable() {
						mBtnGetVerifyCode.setBackgroundDrawable(RegisterByTelStep1Activity.this
										.getResources()
										.getDrawable(
												R.drawable.btn_login_selector));

					}

					@Override
					public void onDisable() {
						mBtnGetVerifyCode.setBackgroundDrawable(RegisterByTelStep1Activity.this
										.getResources()
										.getDrawable(
												R.drawable.border_radius_drawable_login_disable));

					}

				});
		mBtnRegister = (Button) findViewById(R.id.btn_register);

		// Starts disabled and is enabled only if no countdown from an earlier visit is still
		// running.
		mBtnGetVerifyCode.setEnabled(false);
		mBtnGetVerifyCode.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);

		// Keep the button disabled while a previous countdown is still running
		if (TimeTaskUtil.isTimeTaskRunning()) {
			TimeTaskUtil.setButton(mBtnGetVerifyCode);
		} else {
			mBtnGetVerifyCode.setEnabled(true);
		}

		// Registered even when no countdown is running, so a countdown started earlier still
		// re-enables this instance's button when it ends.
		TimeTaskUtil.setOnCountDownFinishListener(mOnCountDownFinishListener);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText(getString(R.string.login_title_register));

		TextView tvAgreement = (TextView) findViewById(R.id.tv_register_txt_agreement);
		UIUtil.setTextUnderline(tvAgreement);
		tvAgreement.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from step two is handled; any other result leaves this screen open for
		// another try.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Intent intent = new Intent(RegisterByTelStep1Activity.this,
					FavoriteTagSelectActivity.class);
			intent.putExtra("jump_from_register", true);
			startActivity(intent);
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	private void startTimer() {
		TimeTaskUtil.startTimeTask(this, mBtnGetVerifyCode,
				mOnCountDownFinishListener);
	}

	private TimeTaskUtil.OnCountDownFinishListener mOnCountDownFinishListener = new TimeTaskUtil.OnCountDownFinishListener() {

		@Override
		public void onCountDownFinishListener() {
			if (!mBtnGetVerifyCode.isEnabled()) {
				mBtnGetVerifyCode.setEnabled(true);
			}
		}

	};


	public void onClick(View v) {
		
		// Every click goes through doActionAgain keyed by TAG and TIME_DELAY, and the real action
		// is chosen by the clicked view's id.
		doActionAgain(TAG, TIME_DELAY, new PdwActivityBase.ActionListener() {

			@Override
			public void doAction() {
				switch (v.getId()) {
				case R.id.btn_get_verify_code:

					doGetVerifyCode();
					break;
				case R.id.ll_title_with_back_title_btn_left:
					finish();
					break;

				case R.id.ll_title_with_back_title_btn_right:
					checkVerifyCode();
					break;

				// Falls through into default, which only breaks, so the agreement click has no
				// further effect.
				case R.id.tv_register_txt_agreement:
					jumpToAgreeMent();

				default:
					break;
				}

			}
		});
	}

	private void doGetVerifyCode() {
		EvtLog.d(TAG, "Buttom GetVerify is run...");
		if (!mIsGettingData) {

			// The number must be non-empty and pass isTelNumAvailable; the network check comes
			// before the flag is set, so a network toast leaves retries possible.
			if (mEdtTelephone.getText().length() != 0
					&& StringUtil.isTelNumAvailable(mEdtTelephone.getText()
							.toString())) {

				if (!NetUtil.isNetworkAvailable()) {
					toast(getString(R.string.network_is_not_available));
					return;
				}

				mIsGettingData = true;
				String tel = String.valueOf(mEdtTelephone.getText());
				String verifyCodeType = "1";
				showLoadingUpView(mLoadingUpView);
				// The trimmed number and the fixed type "1" arrive in doInBackground as params[0]
				// and params[1].
				new AsyncGetVerify().execute(tel.trim(), verifyCodeType);

			} else {
				toast(getString(R.string.login_error_tip_mobile_error));
			}
		}
	}

	class AsyncGetVerify extends AsyncTask<String, Void, ActionResult> {
		String mTelphone;

		@Override
		protected ActionResult doInBackground(String... params) {
			String telphone = params[0];
			String verifyCodeType = params[1];
			mTelphone = telphone;

			ActionResult result = UserReq.instance().getVerifyCode(telphone,
					verifyCodeType);
			EvtLog.d(TAG, "getVerifyCode ResultCode: " + result.ResultCode
					+ " ResultObject:" + result.ResultObject);
			return result;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			// A result code of "1" starts the countdown, which handles the button; any other code
			// re-enables it and shows the error. In both cases the flag is cleared and the loading
			// view dismissed.
			if (result.ResultCode.equals("1")) {
				startTimer();
			} else {
				mBtnGetVerifyCode.setEnabled(true);
				showErrorMsg(result);
			}

			mIsGettingData = false;
			dismissLoadingUpView(mLoadingUpView);
		}
	}

	/**
	 * Checks the number first, then the code; the first failing check shows its toast and returns
	 * without sending a request.
	 */
	public void checkVerifyCode() {
		if (!mIsGettingData) {

			if (StringUtil.isNullOrEmpty(mEdtTelephone.getText().toString())
					|| !StringUtil.isTelNumAvailable(mEdtTelephone.getText()
							.toString())) {
				toast(getString(R.string.login_error_tip_mobile_error));
				return;
			}

			if (StringUtil.isNullOrEmpty(mEdtVerifyCode.getText().toString())) {
				toast(getString(R.string.login_error_tip_verify_isnull));
				return;
			}

			mIsGettingData = false;
			showLoadingUpView(mLoadingUpView);
			// The callbacks only post messages, so the dismissal and navigation happen in mHandler
			// rather than wherever ActionProcessor calls them.
			new ActionProcessor().startAction(this, new IActionListener() {
				public void onSuccess(ActionResult result) {
					sendMessage(CHECK_SUCCESS, result);
				}

				public void onError(ActionResult result) {
					sendMessage(CHECK_FAILE, result);
				}

				public ActionResult onAsyncRun() {
					return UserReq.instance().checkRegisterVerifyCode(
							mEdtTelephone.getText().toString(),
							mEdtVerifyCode.getText().toString());
				}
			});
		}
	}


	/**
	 * Created with the no-argument constructor during field initialisation, so it handles messages
	 * on the thread that builds the activity, the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {

			case CHECK_SUCCESS:
				dismissLoadingUpView(mLoadingUpView);
				jumpToNextStep();
				break;
			case CHECK_FAILE:
				dismissLoadingUpView(mLoadingUpView);
				showErrorMsg(result);
				break;
			}

		};
	};

	private void jumpToNextStep() {
		Intent intent = new Intent(RegisterByTelStep1Activity.this,
				RegisterByTelStep2Activity.class);
		// Step two receives the number and code under the keys "Telephone" and "VerifyCode".
		intent.putExtra("Telephone", mEdtTelephone.getText().toString());
		intent.putExtra("VerifyCode", mEdtVerifyCode.getText().toString());
		startActivityForResult(intent, REGISTER_REQUEST_CODE);
	}

	private void jumpToAgreeMent() {
		EvtLog.d(TAG, "用户协议点击事件" + mUrl);
		// Read from UserDao on every click, so the logged value is the one from the previous
		// click, or null the first time.
		mUrl = UserDao.instance().getRegisterUrl();

		Intent intent = new Intent(this, WebViewActivity.class);

		intent.putExtra("webviewloadingtype", 1);

		intent.putExtra("jump_from", 10);

		intent.putExtra("webviewtitle",
				getString(R.string.login_tip_mobile_register_agreement));

		intent.putExtra("loadingtypeurl", mUrl);

		startActivity(intent);
	}

	/**
	 * obtainMessage takes a pooled Message already targeted at mHandler; only what and obj need
	 * filling in.
	 */
	protected void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Hides the keyboard before closing, covering both the title back button and the close after
	 * step two succeeds.
	 */
	public void finish() {
		ImeUtil.hideInputKeyboard(this);
		super.finish();
	}
}
