/*
 * Completes phone registration using the telephone and verification code passed in the starting
 * intent, plus the nickname, password and sex entered here. Each click goes through the base
 * class's doActionAgain with TAG and TIME_DELAY before it is handled. doRegister validates the
 * input, sets mIsGettingData and starts AsyncRegister. Its onPostExecute runs on the main thread
 * and either broadcasts success, returns RESULT_OK and finishes, or shows the error. In both cases
 * it then clears the loading state.
 */
package com.rallefen.yw.ui.activity.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.util.YWBase64;

/**
 * 手机注册第二步: 手机号与验证码来自第一步, 填写昵称, 密码和性别后注册
 */
public class RegisterByTelStep2Activity extends ActivityBase implements View.OnClickListener {

	private static final String TAG = "RegisterByTelStep2Activity";

	/**
	 * The delay value handed to doActionAgain with each click.
	 */
	private static final int TIME_DELAY = 300;

	/** 回调注册成功消息的关键字 */
	private static final String KEY_FROM_REG = "register";

	/**
	 * Read from the Telephone and VerifyCode extras. Each is null if its extra is absent.
	 */
	private String mTelephone;
	private String mVerifyCode;

	private EditText mEdtUserAccount;
	private EditText mEdtPdw;
	private RadioButton mRbFemale;

	private LoadingUpView mLoadingUpView;
	/**
	 * Blocks a second register request until onPostExecute clears it.
	 */
	private boolean mIsGettingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step2);
		mTelephone = getIntent().getStringExtra("Telephone");
		mVerifyCode = getIntent().getStringExtra("VerifyCode");
		findViews();
	}

	private void findViews() {
		mLoadingUpView = new LoadingUpView(this, true);
		mEdtUserAccount = (EditText) findViewById(R.id.et_user_account);
		mEdtPdw = (EditText) findViewById(R.id.et_register_password);
		mRbFemale = (RadioButton) findViewById(R.id.rb_female);
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText(getString(R.string.login_title_register));
	}

	@Override
	public void onClick(final View v) {
		doActionAgain(TAG, TIME_DELAY, new PdwActivityBase.ActionListener() {
			@Override
			public void doAction() {
				switch (v.getId()) {
				case R.id.ll_title_with_back_title_btn_left:
					finish();
					break;
				case R.id.btn_register:
					doRegister();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 开始注册
	 */
	private void doRegister() {
		if (!mIsGettingData) {
			// The checks run in the order nickname, password, network, and only the first failure
			// is toasted.
			if (StringUtil.isNullOrEmpty(mEdtUserAccount.getText().toString())) {
				toast(getString(R.string.login_tip_set_user_account));
			} else if (StringUtil.isNullOrEmpty(mEdtPdw.getText().toString())) {
				toast(getString(R.string.login_tip_set_password));
			} else if (!NetUtil.isNetworkAvailable()) {
				toast(getString(R.string.network_is_not_available));
			} else {
				mIsGettingData = true;
				showLoadingUpView(mLoadingUpView);
				int sex = mRbFemale.isChecked() ? UserViewModel.WOMAN_CODE : UserViewModel.MAN_CODE;
				// AsyncTask parameters here are strings, so the sex code travels as text and is
				// parsed back in doInBackground.
				new AsyncRegister().execute(mEdtUserAccount.getText().toString(), mEdtPdw.getText().toString(),
						String.valueOf(sex));
			}
		}
	}

	/**
	 * 注册
	 */
	class AsyncRegister extends AsyncTask<String, Void, ActionResult> {
		@Override
		protected ActionResult doInBackground(String... params) {
			// 昵称以Base64提交
			String userAccount = YWBase64.encedoToString(params[0]);
			// Only the nickname is encoded; the password is sent as typed.
			String pwd = params[1];
			int sex = Integer.parseInt(params[2]);
			// The last argument of mobileRegister is passed as null.
			ActionResult result = UserReq.instance().mobileRegister(mTelephone, userAccount, pwd, mVerifyCode, sex, null);
			EvtLog.d(TAG, "mobileRegister ResultCode: " + result.ResultCode + " ResultObject:" + result.ResultObject);
			return result;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			// Only result code "1" counts as a successful registration.
			if ("1".equals(result.ResultCode)) {
				// 提示注册成功
				toast(getString(R.string.register_succeed_tip));
				// 发送注册成功的回调通知
				sendBroadCastV("action.userRegister", KEY_FROM_REG);
				// Set before finish so the caller receives RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showErrorMsg(result);
			}
			// Runs on both branches, after finish on success, so the loading view is always
			// dismissed and the flag cleared.
			dismissLoadingUpView(mLoadingUpView);
			mIsGettingData = false;
		}
	}

	@Override
	public void finish() {
		ImeUtil.hideInputKeyboard(this);
		super.finish();
	}
}
