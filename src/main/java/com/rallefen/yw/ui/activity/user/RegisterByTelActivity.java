/*
 * A phone-number registration screen: the user enters a phone number, asks for an SMS verification
 * code, and then submits the number, the code, an account name and a password. Both server calls
 * run in AsyncTasks. mIsGettingData stops a second request from starting while one is running, and
 * the shared LoadingUpView is shown and dismissed around each request. The code-button countdown
 * is kept in TimeTaskUtil rather than in this activity, so a new instance picks up a countdown
 * that is still running. A successful registration sends a broadcast, sets RESULT_OK and closes
 * the screen.
 */
package com.rallefen.yw.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.activity.WebViewActivity;
import com.rallefen.yw.ui.widget.EnbaleButton;
import com.rallefen.yw.util.SmsObserver;
import com.rallefen.yw.util.TimeTaskUtil;
import com.rallefen.yw.util.YWBase64;

public class RegisterByTelActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Used as the log tag and also as the key handed to doActionAgain for every click.
     */
    private static final String TAG = "RegisterByTelActivity";

    /**
     * Delay value that onClick passes, together with TAG, to doActionAgain.
     */
    private static final int TIME_DELAY = 300;

    /** 回调注册成功消息的关键字 */
    private static final String KEY_FROM_REG = "register";

    /** 0 手机号码 */
    private EditText mEdtTelephone;

    /** 1 验证码 */
    private EditText mEdtVerifyCode;

    /** 2 密码 */
    private EditText mEdtPdw;

    /** 3 验证码按钮 */
    private EnbaleButton mBtnGetVerifyCode;

    /** 4 用户名称 */
    private EditText mUserAccount;

    /** 5 注册按钮 */
    private Button mBtnRegister;

    /**
     * Agreement URL, read again from UserDao every time the agreement link is tapped.
     */
    private String mUrl;

    private LoadingUpView mLoadingUpView;

    /**
     * Set just before either request starts and cleared in that task's onPostExecute. While it is
     * true, doGetVerifyCode and doCheckRegister quietly ignore taps, so only one request runs at a
     * time across both tasks.
     */
    private boolean mIsGettingData;

    /**
     * Built in onCreate with smsHandler and the code field; onDestroy passes it to
     * unregisterContentObserver.
     */
    private SmsObserver mSmsObserver;

    /**
     * Holds the most recently created instance; it is assigned in onCreate.
     */
    public static RegisterByTelActivity INSTANCE = null;

    /**
     * Captures mEdtVerifyCode, so it must run after findViews; called earlier, the observer would
     * get a null field.
     */
    public void registerContentObserver() {
        mSmsObserver = new SmsObserver(this, smsHandler, mEdtVerifyCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        INSTANCE = RegisterByTelActivity.this;
        findViews();
        // Runs after findViews so that the verification-code EditText already exists.
        registerContentObserver();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer before the base class tears the activity down.
        getContentResolver().unregisterContentObserver(mSmsObserver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the soft keyboard every time the screen comes back to the foreground.
        ImeUtil.showInputKeyboard(this);
    }

    private void findViews() {
        // Created once and reused by both the verification-code request and the registration
        // request.
        mLoadingUpView = new LoadingUpView(this, true);
        // 手机号码
        mEdtTelephone = (EditText)findViewById(R.id.edt_telphone_input);
        // 验证码
        mEdtVerifyCode = (EditText)findViewById(R.id.edt_enter_verify_code);
        // 密码
        mEdtPdw = (EditText)findViewById(R.id.et_register_password);
        // 用户名称
        mUserAccount = (EditText)findViewById(R.id.et_user_account);
        // 左侧back图标
        LinearLayout llBack = (LinearLayout)findViewById(R.id.ll_title_with_back_title_btn_left);
        llBack.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);
        findViewById(R.id.ll_title_with_back_title_btn_right).setVisibility(View.INVISIBLE);
        // 获取验证码Btn
        mBtnGetVerifyCode = (EnbaleButton)findViewById(R.id.btn_get_verify_code);
        // Swaps the button background to follow its enabled state: the login selector when
        // enabled, the disabled border drawable otherwise.
        mBtnGetVerifyCode.setOnEnableListener(new EnbaleButton.OnEnableListener() {

            @Override
            public void onEnable() {
                mBtnGetVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));
            }

            @Override
            public void onDisable() {
                mBtnGetVerifyCode.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.border_radius_drawable_login_disable));
            }
        });

        // 注册Btn
        mBtnRegister = (Button)findViewById(R.id.btn_register);
        // 设定默认的获取验证码按钮不可用状态
        mBtnGetVerifyCode.setEnabled(false);
        // 事件
        mBtnGetVerifyCode.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        // If a countdown from an earlier visit is still running, the button is handed to
        // TimeTaskUtil instead of being enabled; otherwise it becomes tappable at once.
        if (TimeTaskUtil.isTimeTaskRunning()) {
            TimeTaskUtil.setButton(mBtnGetVerifyCode);
        } else {
            mBtnGetVerifyCode.setEnabled(true);
        }
        // 设置计时器定时结束监听
        TimeTaskUtil.setOnCountDownFinishListener(mOnCountDownFinishListener);

        // title 标题
        TextView tvTitle = (TextView)findViewById(R.id.tv_title_with_back_title_btn_mid);
        tvTitle.setText(getString(R.string.login_title_register));
        TextView tvAgreement = (TextView)findViewById(R.id.tv_register_txt_agreement);
        // Underlines the agreement text so it reads as a link; it opens the agreement page through
        // onClick.
        UIUtil.setTextUnderline(tvAgreement);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child activity closes this screen with RESULT_OK as well, passing
        // success up to its caller; other result codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Handed to SmsObserver; it defines no message handling of its own.
     */
    @SuppressLint("HandlerLeak")
    public Handler smsHandler = new Handler() {
    };

    /** 倒计时完成监听 */
    private TimeTaskUtil.OnCountDownFinishListener mOnCountDownFinishListener = new TimeTaskUtil.OnCountDownFinishListener() {

        @Override
        public void onCountDownFinishListener() {
            // Turns the code button back on after the countdown, but only if it is still disabled.
            if (!mBtnGetVerifyCode.isEnabled()) {
                mBtnGetVerifyCode.setEnabled(true);
            }
        }
    };

    /**
     * 开始计时
     */
    private void startTimer() {
        // Called only after the server has accepted the verification-code request.
        TimeTaskUtil.startTimeTask(this, mBtnGetVerifyCode, mOnCountDownFinishListener);
    }

    /**
     * 获取验证码
     */
    class AsyncGetVerify extends AsyncTask<String, Void, ActionResult> {
        /**
         * The number the code was requested for, written on the background thread.
         */
        String mTelphone;

        @Override
        protected ActionResult doInBackground(String... params) {
            // Parameters come in the order phone number, then code type, as passed by
            // doGetVerifyCode.
            String telphone = params[0];
            String verifyCodeType = params[1];
            mTelphone = telphone;
            ActionResult result = UserReq.instance().getVerifyCode(telphone, verifyCodeType);
            EvtLog.d(TAG, "getVerifyCode ResultCode: " + result.ResultCode + " ResultObject:" + result.ResultObject);
            return result;
        }

        @Override
        protected void onPostExecute(ActionResult result) {
            // ResultCode "1" means success and starts the countdown. Any other code re-enables the
            // button so the user can ask again, and shows the server error.
            if (result.ResultCode.equals("1")) {
                startTimer();
            } else {
                // 获取验证码失败更新btn的状态，重新获取验证码
                mBtnGetVerifyCode.setEnabled(true);
                showErrorMsg(result);
            }
            // Cleared on both branches so the next tap can start a new request.
            mIsGettingData = false;
            dismissLoadingUpView(mLoadingUpView);
        }
    }

    /**
     * 注册
     */
    class AsyncRegister extends AsyncTask<String, Void, ActionResult> {
        @Override
        protected ActionResult doInBackground(String... params) {
            String mobile = params[0];
            String pwd = params[1];
            String verifyCode = params[2];
            // Only the account name is Base64-encoded; phone, password and code are sent as
            // entered. Parameter order must match the execute call in doCheckRegister: mobile,
            // password, code, account.
            String userAccount = YWBase64.encedoToString(params[3]);
            ActionResult result = UserReq.instance().mobileRegister(mobile, userAccount, pwd, verifyCode);
            EvtLog.d(TAG, "mobileRegister ResultCode: " + result.ResultCode + " ResultObject:" + result.ResultObject);
            return result;
        }

        @Override
        protected void onPostExecute(ActionResult result) {
            if (result.ResultCode.equals("1")) {
                // 提示注册成功
                toast(getString(R.string.register_succeed_tip));
                // 发送注册成功的回调通知
                sendBroadCastV("action.userRegister", KEY_FROM_REG);
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                showErrorMsg(result);
            }
            // Runs on both branches; on success the activity is already finishing when the dialog
            // closes.
            dismissLoadingUpView(mLoadingUpView);
            mIsGettingData = false;
        }
    }

    @Override
    public void onClick(final View v) {
        // Every click goes through doActionAgain with TAG and TIME_DELAY, and the id switch runs
        // inside its doAction callback.
        doActionAgain(TAG, TIME_DELAY, new PdwActivityBase.ActionListener() {
            @Override
            public void doAction() {
                // Ids not listed here fall through and do nothing.
                switch (v.getId()) {
                    // 获取验证码按钮（发送验证码）
                    case R.id.btn_get_verify_code:
                        doGetVerifyCode();
                        break;
                    case R.id.ll_title_with_back_title_btn_left:
                        finish();
                        break;
                    case R.id.btn_register:
                        doCheckRegister();
                        break;
                    case R.id.tv_register_txt_agreement:
                        jumpToAgreeMent();
                        break;

                }
            }
        });

    }

    /**
     * 发送获取验证码的请求
     */
    private void doGetVerifyCode() {
        EvtLog.d(TAG, "Buttom GetVerify is run...");
        // While a request is running, the tap is ignored with no message.
        if (!mIsGettingData) {
            // An empty number, or one that fails isTelNumAvailable, shows the mobile-number error;
            // a missing network shows its own toast.
            if (mEdtTelephone.getText().length() == 0
                    || !StringUtil.isTelNumAvailable(mEdtTelephone.getText().toString())) {
                toast(getString(R.string.login_error_tip_mobile_error));
            } else if (!NetUtil.isNetworkAvailable()) {
                toast(getString(R.string.network_is_not_available));
            } else {
                mIsGettingData = true;
                String telphone = String.valueOf(mEdtTelephone.getText());
                // The code type is fixed at "1" for this screen.
                String verifyCodeType = "1";
                showLoadingUpView(mLoadingUpView);
                AsyncGetVerify workTask = new AsyncGetVerify();
                // The number is trimmed here, while the validation above checked the raw field
                // text.
                workTask.execute(telphone.trim(), verifyCodeType);
            }
        }
    }

    /**
     * 用户协议
     */
    private void jumpToAgreeMent() {
        EvtLog.d(TAG, "用户协议点击事件" + mUrl);
        mUrl = UserDao.instance().getRegisterUrl();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webviewloadingtype", 1);
        intent.putExtra("jump_from", 10);
        intent.putExtra("webviewtitle", getString(R.string.login_tip_mobile_register_agreement));
        intent.putExtra("loadingtypeurl", mUrl);
        startActivity(intent);
    }

    /**
     * 开始注册
     */
    private void doCheckRegister() {
        // Checks run in order: phone, code, account name, password, then network. The first one
        // that fails shows its toast and stops, so at most one message appears per tap.
        if (!mIsGettingData) {
            // 电话号码
            if (StringUtil.isNullOrEmpty(mEdtTelephone.getText().toString())
                    || !StringUtil.isTelNumAvailable(mEdtTelephone.getText().toString())) {
                toast(getString(R.string.login_error_tip_mobile_error));
                // 验证码
            } else if (StringUtil.isNullOrEmpty(mEdtVerifyCode.getText().toString())) {
                toast(getString(R.string.login_error_tip_verify_isnull));
            } else if (StringUtil.isNullOrEmpty(mUserAccount.getText().toString())) {// 设置用户账号
                toast(getString(R.string.login_tip_set_user_account));
                // 密码
            } else if (StringUtil.isNullOrEmpty(mEdtPdw.getText().toString())) {
                toast(getString(R.string.login_tip_set_password));
            } else if (!NetUtil.isNetworkAvailable()) {
                toast(getString(R.string.network_is_not_available));
            } else {
                mIsGettingData = true;
                showLoadingUpView(mLoadingUpView);
                AsyncRegister mAsnycRegister = new AsyncRegister();
                // Argument order is phone, password, code, account, which matches the index reads
                // in AsyncRegister.doInBackground.
                mAsnycRegister.execute(mEdtTelephone.getText().toString(), mEdtPdw.getText().toString(), mEdtVerifyCode
                        .getText().toString(), mUserAccount.getText().toString());
            }
        }
    }

    /**
     * 关闭键盘
     */
    @Override
    public void finish() {
        // Hides the keyboard on every exit path: the back area, successful registration, and
        // RESULT_OK from a child activity.
        ImeUtil.hideInputKeyboard(this);
        super.finish();
    }
}
