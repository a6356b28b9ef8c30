/*
 * Edits either the account name or the sex of the local user, chosen by the KEY_EDIT_TYPE intent
 * extra. initVariables loads the current values from the locally stored user info, and initView
 * shows only the section for that edit type. checkAndSubmit validates input and closes at once
 * without a request when nothing changed. Otherwise it runs the update through ActionProcessor,
 * whose callbacks post to mHandler. On success, doUpdateSuccess returns RESULT_OK with "sex" and
 * "UserAccount" extras.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.ActivityBase;

/**
 * 修改用户名和性别
 * 
 */
public class EditUserInfoActivity extends ActivityBase implements
		View.OnClickListener {

	/**
	 * The two accepted values of the KEY_EDIT_TYPE extra.
	 */
	private static final int EDIT_USER_ACCOUNT = 1;
	private static final int EDIT_USER_SEX = 2;
	/**
	 * Message.what codes for mHandler; they are separate from the edit-type values even though the
	 * numbers overlap.
	 */
	private static final int SAVE_USER_INFO_FAIL = 1;
	private static final int SAVE_USER_INFO_SUCCESS = 0;
	/**
	 * The length cap placed in mFilters together with mFilter.
	 */
	private static final int REALNAME_LENGTH = 6;

	private static final String KEY_EDIT_TYPE = "KEY_EDIT_TYPE";

	private LoadingUpView mLoadingUpView;

	private EditText mEdtRealName;
	private RelativeLayout mRlSexMale;
	private RelativeLayout mRlSexFemale;
	private ImageView mIvSexMale;
	private ImageView mIvSexFemale;
	// 标题
	private TextView mTvTitle;

	/**
	 * 当前的Activity分类，判断修改的是用户名还是性别
	 */
	private int mEditType = -1;

	/**
	 * 当前的用户信息Model
	 */
	private UserViewModel mUserModel;

	/**
	 * 用户的用户名和真实姓名
	 */
	private String mUserAccount;
	private String mRealName;

	/**
	 * 当前用户的性别
	 */
	private int mSex = -1;
	/**
	 * A snapshot of the loaded sex; checkAndSubmit compares against it to skip a request when the
	 * sex is unchanged.
	 */
	private int mOldSex = -1;

	/**
	 * 真实姓名的过滤器
	 */
	private InputFilter[] mFilters;

	/**
	 * The name sent to the server and returned as "UserAccount"; checkAndSubmit sets it in both
	 * edit modes.
	 */
	private String mEditName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		initVariables();
		initView();
	}

	/**
	 * 初始化一些变量
	 */
	private void initVariables() {
		mLoadingUpView = new LoadingUpView(this);
		// May return null or lack UserInfo; getIntentData guards against both.
		mUserModel = UserReq.instance().getLocalUserInfo();
		mFilters = new InputFilter[] { mFilter, new InputFilter.LengthFilter(REALNAME_LENGTH) };
		getIntentData();
	}

	/**
	 * 过滤器，只允许字母和数字
	 */
	private InputFilter mFilter = new InputFilter() {
		// Rejects the whole insertion by returning "" if any inserted character is not a letter or
		// digit, and returns null to accept it as typed. For example, pasting "ab c" inserts
		// nothing.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (!Character.isDigit(c) && !Character.isLetter(c)) {
					return "";
				}
			}
			return null;
		}
	};

	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra gives -1, which matches neither edit type.
		mEditType = intent.getIntExtra(KEY_EDIT_TYPE, -1);

		// Without stored info, mSex and mOldSex stay -1, so changeSexState marks neither option.
		if ((mUserModel != null) && (mUserModel.UserInfo != null)) {
			mUserAccount = mUserModel.UserInfo.getUserAccount();
			mSex = mUserModel.UserInfo.getSex();
			mRealName = mUserModel.UserInfo.getRealName();
			mOldSex = mSex;
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mEdtRealName = (EditText) findViewById(R.id.edt_edit_realname);
		mRlSexMale = (RelativeLayout) findViewById(R.id.layout_change_male);
		mRlSexFemale = (RelativeLayout) findViewById(R.id.layout_change_female);
		mIvSexMale = (ImageView) findViewById(R.id.iv_sex_male);
		mIvSexFemale = (ImageView) findViewById(R.id.iv_sex_female);

		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
		LinearLayout llRight = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);
		LinearLayout llEditRealName = (LinearLayout) findViewById(R.id.layout_edit_realname);
		LinearLayout llEditSex = (LinearLayout) findViewById(R.id.layout_edit_sex);

		((TextView) findViewById(R.id.tv_title_with_right))
				.setText(R.string.save);
		mTvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);

		if (mEditType == EDIT_USER_ACCOUNT) {
			mTvTitle.setText(R.string.my_paidui_change_realname);
			llEditRealName.setVisibility(View.VISIBLE);
			llEditSex.setVisibility(View.GONE);
			// Prefills the field with the current account name and puts the cursor at its end.
			if (!StringUtil.isNullOrEmpty(mUserAccount)) {
				mEdtRealName.setText(mUserAccount);
				mEdtRealName.setSelection(mUserAccount.length());
			}
			ImeUtil.showInputKeyboard(EditUserInfoActivity.this);
			llRight.setVisibility(View.VISIBLE);
		} else if (mEditType == EDIT_USER_SEX) {
			llEditSex.setVisibility(View.VISIBLE);
			llEditRealName.setVisibility(View.GONE);
			mTvTitle.setText(R.string.my_paidui_change_sex);
			// The save button is hidden in sex mode because tapping a sex row submits right away.
			llRight.setVisibility(View.GONE);
		}

		llBack.setOnClickListener(this);
		llRight.setOnClickListener(this);
		mRlSexMale.setOnClickListener(this);
		mRlSexFemale.setOnClickListener(this);

		// Marks the loaded sex; any value other than 0 or 1 leaves both images as the layout set
		// them.
		changeSexState(mSex);

	}

	/**
	 * 改变性别状态
	 */
	private void changeSexState(int sex) {
		// 0 marks female and 1 marks male, matching the values set in onClick.
		switch (sex) {
		case 0:
			mIvSexFemale.setImageResource(R.drawable.xingbiegouxuan);
			mIvSexMale.setImageDrawable(null);
			break;
		case 1:
			mIvSexMale.setImageResource(R.drawable.xingbiegouxuan);
			mIvSexFemale.setImageDrawable(null);
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_change_male:
			// Updates the check mark first, then submits straight away.
			mSex = 1;
			changeSexState(mSex);
			checkAndSubmit();
			break;
		case R.id.layout_change_female:
			mSex = 0;
			changeSexState(mSex);
			checkAndSubmit();
			break;
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			// Only the save button goes through doActionAgain, keyed by its view id.
			doActionAgain(String.valueOf(id), new PdwActivityBase.ActionListener() {

				@Override
				public void doAction() {
					checkAndSubmit();
				}
			});
			break;
		}
	}

	/**
	 * 保存之前检查输入
	 */
	protected void checkAndSubmit() {
		if (mEditType == EDIT_USER_ACCOUNT) {
			mEditName = mEdtRealName.getText().toString().trim();

			// Empty input returns without a message, leaving the screen open.
			if (StringUtil.isNullOrEmpty(mEditName)) {
				mEditName = "";
				return;
			}else
			{
				// The same 3 to 20 character rule, counted after trimming.
				if (mEditName.length() < 3 || mEditName.length() > 20) {
					toast(getString(R.string.nickname_length));
					return;
				}
			}
			

			// An unchanged name closes as a success without contacting the server.
			if (mEditName.equals(mUserAccount)) {
				doUpdateSuccess();
				return;
			}

		} else if (mEditType == EDIT_USER_SEX) {
			// Carries the current account name so the result intent still has a UserAccount in sex
			// mode.
			mEditName = mUserModel.UserInfo.getUserAccount();
			// For example, with a stored sex of 1, tapping male again closes with no request.
			if (mSex == mOldSex) {
				doUpdateSuccess();
				return;
			}
		}

		// Checked before the loading view is shown, so an offline tap shows only a toast.
		if (!NetUtil.isNetworkAvailable()) {
			toast(getString(R.string.network_is_not_available));
		} else {
			showLoadingUpView(mLoadingUpView);
			new ActionProcessor().startAction(EditUserInfoActivity.this,
					new IActionListener() {

						@Override
						public void onSuccess(ActionResult result) {
							// Both callbacks hand the result to mHandler, which was created on the
							// main thread, so UI work happens there.
							Message msg = mHandler
									.obtainMessage(SAVE_USER_INFO_SUCCESS);
							msg.obj = result;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onError(ActionResult result) {
							Message msg = mHandler
									.obtainMessage(SAVE_USER_INFO_FAIL);
							msg.obj = result;
							mHandler.sendMessage(msg);
						}

						@Override
						public ActionResult onAsyncRun() {
							// Picks the request from mEditType; any other type gets an empty
							// ActionResult.
							if (mEditType == EDIT_USER_ACCOUNT) {
								return UserReq.instance().updateUserAccount(
										mEditName);
							} else if (mEditType == EDIT_USER_SEX) {
								return UserReq.instance().updateUserInfo(mSex);
							}
							return new ActionResult();
						}
					});
		}
	}

	/**
	 * 处理回调信息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading view is dismissed for both success and failure.
			dismissLoadingUpView(mLoadingUpView);
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			case SAVE_USER_INFO_SUCCESS:
				toast(getString(R.string.my_paidui_tip_toast_success));
				doUpdateSuccess();
				break;
			case SAVE_USER_INFO_FAIL:
				showErrorMsg(result);
				break;
			}
		};
	};

	/**
	 * 更新成功
	 */
	private void doUpdateSuccess() {
		// Shared by server success and the unchanged shortcuts, so the caller always gets the
		// current sex and name.
		Intent intent = new Intent();
		intent.putExtra("sex", mSex);
		intent.putExtra("UserAccount", mEditName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		// Hides the keyboard, which account mode opened in initView, before the activity closes.
		ImeUtil.hideSoftInput(this);
		super.finish();
	}
}
