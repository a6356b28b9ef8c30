/*
 * Runs the first step of a password reset: the user enters a phone number, requests a verification
 * code and submits it for checking. Each network call runs in its own AsyncTask behind a loading
 * popup, and the shared mIsGettingData flag lets only one of them run at a time. A code that
 * checks out opens SetPasswordActivity with the phone number and code, and when that screen
 * returns RESULT_OK this one passes RESULT_OK back and finishes. A countdown kept by TimeTaskUtil
 * stops the user from requesting codes again and again, and it carries on across new instances of
 * this screen.
 */
package com.rallefen.yw.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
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
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.widget.EnbaleButton;
import com.rallefen.yw.util.SmsObserver;
import com.rallefen.yw.util.TimeTaskUtil;

/**
 * 重置密码
 * 
 * 
 */
public class ResetPasswordActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Passed with TAG to doActionAgain, which wraps every click handled here.
     */
    private static final int CLICK_DELAY = 300;
    private static final String TAG = "ResetPasswordActivity";

    private EditText mEdtTelephone;
    private EditText mEdtVerifyCode;
    private EnbaleButton mBtnGetVerifyCode;
    private LinearLayout mLlTitleRight;
    private LoadingUpView mLoadingUpView;
    /**
     * One flag shared by the get-code and check-code tasks; it is set before a task starts and
     * cleared in that task's onPostExecute.
     */
    private boolean mIsGettingData;
    
    private SmsObserver mSmsObserver;

    /**
     * Extra keys read by SetPasswordActivity; KEY_FROM set to KEY_FROM_RESTE marks the reset flow.
     */
    private final static String KEY_VERIFYCODE = "verifycode";
    private final static String KEY_FROM = "from";
    private final static String KEY_TELPHONE = "telphone";
    private final static String KEY_FROM_RESTE = "resetpassword";

    public void registerContentObserver() {
    	// Uses mEdtVerifyCode, so it must run after bindViews, as onCreate does; onDestroy
    	// unregisters this same observer.
    	mSmsObserver = new SmsObserver(this,smsHandler,mEdtVerifyCode);
	}
    
	/**
	 * Handler given to SmsObserver; it overrides nothing.
	 */
	public Handler smsHandler = new Handler() {};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        bindViews();
        setTextChangeLinstener();
        registerContentObserver();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mSmsObserver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // mLoadingUpView is created in bindViews during onCreate, so it exists by the time
        // onResume runs.
        mLoadingUpView.onResume();
        super.onResume();
        ImeUtil.showInputKeyboard(this);
    }

    private void bindViews() {
        mLoadingUpView = new LoadingUpView(this);

        mEdtTelephone = (EditText) findViewById(R.id.edt_telphone_input);
        mBtnGetVerifyCode = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
        mBtnGetVerifyCode.setOnEnableListener(new EnbaleButton.OnEnableListener() {

            @Override
            public void onEnable() {
                mBtnGetVerifyCode
                        .setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.btn_login_selector));

            }

            @Override
            public void onDisable() {
                mBtnGetVerifyCode.setBackgroundDrawable(getResources()
                        .getDrawable(
                                R.drawable.border_radius_drawable_login_disable));

            }
        });

        mEdtVerifyCode = (EditText) findViewById(R.id.edt_enter_verify_code);

        mLlTitleRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
        // 设置下一步
        TextView text = (TextView) findViewById(R.id.tv_title_with_right);
        text.setText(R.string.login_btn_next);

        mLlTitleRight.setVisibility(View.VISIBLE);
        mLlTitleRight.setOnClickListener(this);
        mBtnGetVerifyCode.setOnClickListener(this);
        
        //倒计时初始化
        mLlTitleRight.setEnabled(false);
        // The get-code button starts disabled. If a countdown started by an earlier instance is
        // still running, the button is handed to TimeTaskUtil and stays disabled until the
        // countdown ends; otherwise it is enabled at once.
        mBtnGetVerifyCode.setEnabled(false);
        if (TimeTaskUtil.isTimeTaskRunning()) {
        	TimeTaskUtil.setButton(mBtnGetVerifyCode);
        } else {
        	mBtnGetVerifyCode.setEnabled(true);
        }
        // Registers this instance's listener so the button is enabled again when the countdown
        // ends.
        TimeTaskUtil.setOnCountDownFinishListener(mOnCountDownFinishListener);
        //返回键
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
        llBack.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);
        //设置标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
        tvTitle.setText(getString(R.string.login_title_reset_password));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from SetPasswordActivity closes this screen; any other result leaves the
        // user here to try again.
        switch (resultCode) {
        case Activity.RESULT_OK:
            setResult(Activity.RESULT_OK);
            finish();
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        // The click is not handled directly; the switch runs inside the doAction callback passed
        // to doActionAgain.
        doActionAgain(TAG, CLICK_DELAY,
                new PdwActivityBase.ActionListener() {

                    @Override
                    public void doAction() {
                        switch (v.getId()) {
                        // 获取验证码
                        case R.id.btn_get_verify_code:
                            doGetVerifyCode();
                            break;
                        // 回退
                        case R.id.ll_title_with_back_title_btn_left:
                            finish();
                            break;
                        case R.id.ll_title_with_back_title_btn_right:
                            doCheckVerifyCode();
                            break;
                        }

                    }
                });

    }

    private void setTextChangeLinstener() {
        mEdtTelephone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Next is enabled only when both fields have text. For example, with a phone
                // number entered and the code field empty, typing the first code digit in the code
                // field's watcher turns Next on; clearing either field turns it off.
                if (s.length() == 0
                        || mEdtVerifyCode.getText().length() == 0) {
                    if (mLlTitleRight.isEnabled()) {
                        mLlTitleRight.setEnabled(false);
                    }
                } else if (s.length() > 0
                        && !mLlTitleRight.isEnabled()) {
                	if (mEdtVerifyCode.getText().length() > 0) {
                		mLlTitleRight.setEnabled(true);
                	}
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

        mEdtVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Mirror of the phone watcher, checking the phone field's length instead.
                if (s.length() == 0
                        || mEdtTelephone.getText().length() == 0) {
                    if (mLlTitleRight.isEnabled()) {
                        mLlTitleRight.setEnabled(false);
                    }
                } else if (s.length() > 0
                        && !mLlTitleRight.isEnabled()) {
                    if (mEdtTelephone.getText().length() > 0) {
                    	mLlTitleRight.setEnabled(true);
                    }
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

    // 获取验证码
    private void doGetVerifyCode() {
        if(!mIsGettingData) {
            // The number is checked with StringUtil.isTelNumAvailable before the network check, so
            // a bad number gives the mobile-error toast even when offline.
            if (mEdtTelephone.getText().length() == 0
                    || !StringUtil.isTelNumAvailable(mEdtTelephone.getText() .toString()))
            {
                toast(getString(R.string.login_error_tip_mobile_error));
                return;
            }

            if (!NetUtil.isNetworkAvailable()) {
                toast(getString(R.string.network_is_not_available));
                return;
            }
            
            // Set only after all checks pass, so a rejected tap leaves the screen free for another
            // try.
            mIsGettingData = true;

            String tel = String.valueOf(mEdtTelephone.getText());
            // Type "2" is passed unchanged to getVerifyCodeByFindPwd with the number.
            String verifyCodeType = "2";

            mLoadingUpView.showPopup();
            // 获取验证码
            new asyncGetVerifyCode().execute(tel, verifyCodeType);
        }
    }

    // 校验验证码
    private void doCheckVerifyCode() {
        if(!mIsGettingData) {
            if (mEdtTelephone.getText().length() == 0
                    || !StringUtil.isTelNumAvailable(mEdtTelephone.getText().toString())) {
                toast(getString(R.string.login_error_tip_mobile_error));
                return;
            }
            // Only emptiness of the code is checked here; whether it is valid is decided by the
            // server check.
            if (mEdtVerifyCode.getText().length() == 0) {
                toast(getString(R.string.login_error_tip_verify_isnull));
                return;
            }

            if (!NetUtil.isNetworkAvailable()) {
                toast(getString(R.string.network_is_not_available));
                return;
            }

            mIsGettingData = true;

            String verifycode = String.valueOf(mEdtVerifyCode.getText());
            String mobile = mEdtTelephone.getText().toString();

            mLoadingUpView.showPopup();
            // 核实验证码
            new asyncCheckVerifyCode().execute(mobile, verifycode);
        }
    }

    /**
     * Checks the code in the background and, on ResultCode "1", opens SetPasswordActivity for a
     * result.
     */
    class asyncCheckVerifyCode extends AsyncTask<String, Void, ActionResult> {

        String mMobile;
        String mVerifycode;

        @Override
        protected ActionResult doInBackground(String... params) {
            // Both values are trimmed here, and the trimmed forms are the ones later passed to
            // SetPasswordActivity.
            mMobile = params[0].trim();
            mVerifycode = params[1].trim();

            ActionResult result = UserReq.instance().checkVerifyCode(mMobile, mVerifycode);

            EvtLog.d(TAG,
                    "checkVerifyCode ResultCode: " + result.ResultCode + " ResultObject:" +
                    result.ResultObject);

            return result;
        }

        @Override
        protected void onPostExecute(ActionResult result) {

            // A ResultCode of "1" counts as success; any other code shows ResultObject, if any,
            // as a message.
            if (result.ResultCode.equals("1")) {

                // The trimmed code and phone go to the next screen with request code 0; its answer
                // comes back through onActivityResult.
                Intent intent = new Intent(
                        ResetPasswordActivity.this,
                        SetPasswordActivity.class);
                // 复用下一步
                intent.putExtra(KEY_FROM, KEY_FROM_RESTE);
                // 将验证码带入下一步
                intent.putExtra(KEY_VERIFYCODE, mVerifycode);
                intent.putExtra(KEY_TELPHONE, mMobile);

                startActivityForResult(intent, 0);
            } else if (result.ResultObject != null) {
                toast(result.ResultObject.toString());
            }
            // Runs on every outcome, so a failed check lets the user submit again.
            mIsGettingData = false;
            mLoadingUpView.dismiss();
        }

    }

    // 获取验证码
    class asyncGetVerifyCode extends AsyncTask<String, Void, ActionResult> {

        String mTel;
        String mVeriftyCodeType;

        @Override
        protected ActionResult doInBackground(String... params) {
            // Parameters arrive in the order execute was given them: number, then code type.
            mTel = params[0];
            mVeriftyCodeType = params[1];

            ActionResult result = UserReq.instance().getVerifyCodeByFindPwd(mTel,
                    mVeriftyCodeType);

            EvtLog.d(TAG,
                    "result code:" + result.ResultCode + " object:"
                            + result.ResultObject);
            return result;
        }

        @Override
        protected void onPostExecute(ActionResult result) {
            // On success the countdown starts on the button, which stays disabled until the
            // listener enables it again.
            if (result.ResultCode.equals("1")) {
                // 启动定时任务
                TimeTaskUtil.startTimeTask(ResetPasswordActivity.this,
                        mBtnGetVerifyCode, mOnCountDownFinishListener);
            } else {
                // On failure the button is enabled right away so the user can ask again.
                mBtnGetVerifyCode.setEnabled(true);
                // A ResultObject equal to the app's generic error string is not shown as a toast;
                // any other ResultObject is.
                if (!result.ResultObject.equals(getString(R.string.error))) {
                    toast(result.ResultObject.toString());
                }
            }
            mIsGettingData = false;
            mLoadingUpView.dismiss();
        }
    }

    private TimeTaskUtil.OnCountDownFinishListener mOnCountDownFinishListener  = new TimeTaskUtil.OnCountDownFinishListener() {
		
		@Override
		public void onCountDownFinishListener() {
			// Enables the button only when it is disabled, so an already enabled button is left
			// alone.
			if ( ! mBtnGetVerifyCode.isEnabled() ) {
				mBtnGetVerifyCode.setEnabled(true);
			}
		}
	};
}
