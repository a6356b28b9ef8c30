/*
 * Collects a feedback message and optional contact info and posts them to the server on a
 * background thread. Tapping the title bar's right button shows a loading popup and then checks
 * the trimmed message. If it is empty, a prompt appears at most once per STAMP_TIME. If there is
 * no network, a network toast appears instead. Otherwise SendAdviceTask runs with the terminal
 * sign and the message. The popup is dismissed on the non-send paths or in onPostExecute, and a
 * successful result clears both fields and finishes the activity.
 */
package com.rallefen.yw.ui.activity.setting;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.business.service.AppInfoService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.umeng.fb.FeedbackAgent;

public class FeedbackActivity extends ActivityBase {
	private static final String TAG = "AdviceFeedbackActivity";
	/**
	 * Milliseconds during which a repeated empty-message prompt is suppressed.
	 */
	public static final long STAMP_TIME = 3000;
	private FeedbackAgent mFeedback;

	private LoadingUpView mLoadingUpView;
	/**
	 * Time of the last empty-message prompt; it starts at 0, so the first empty tap always shows
	 * the prompt.
	 */
	private long mTimestamp;

	private Resources mRes;

	private EditText mEtAdviceContent;
	private EditText mEtContactInfo;
	// 1 when a send was skipped because another one is still running
	private int mSendStatus;
	/**
	 * True while a task is making its request; a task that starts while it is true returns null
	 * without sending.
	 */
	private boolean mIsSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mRes = getResources();

		findViews();

		// Opens the soft keyboard when the screen appears, so the user can type at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	protected void onResume() {
		// mLoadingUpView is created in findViews during onCreate, so it is non-null by the time
		// this runs.
		mLoadingUpView.onResume();
		super.onResume();
	}

	private void findViews() {
		mLoadingUpView = new LoadingUpView(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_advice_title_nav);
		LinearLayout llBack = (LinearLayout) layout.findViewById(R.id.ll_title_with_back_title_btn_left);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImeUtil.hideSoftInput(FeedbackActivity.this);
				finish();
			}
		});

		TextView tvMid = (TextView) layout.findViewById(R.id.tv_title_with_back_title_btn_mid);

		tvMid.setText(getResources().getString(R.string.more_advice_feedback));
		mEtAdviceContent = (EditText) findViewById(R.id.et_more_advice_content);
		mEtContactInfo = (EditText) findViewById(R.id.et_more_contact_content);

		LinearLayout titleRightLayout = (LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_right);

		TextView tvRight = (TextView) findViewById(R.id.tv_title_with_right);
		titleRightLayout.setVisibility(View.VISIBLE);
		tvRight.setText(mRes.getString(R.string.send));

		titleRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			// The popup is shown before validation, so every path that does not start the task
			// must dismiss it itself; the send path leaves that to onPostExecute.
			mLoadingUpView.showPopup();
			long curtimestamp = System.currentTimeMillis();
			String adviceContent = mEtAdviceContent.getText().toString().trim();
			if ("".equals(adviceContent)) {
			// With STAMP_TIME 3000 and a prompt at t=10000, a tap at 12000 gives 2000, which is
			// not above 3000, so no toast appears; a tap at 13500 gives 3500 and shows it again.
			// Math.abs also lets the prompt show if the clock moves backwards.
			if (Math.abs(curtimestamp - mTimestamp) > STAMP_TIME) {
			mTimestamp = curtimestamp;
			Toast.makeText(getApplicationContext(), R.string.more_advice_enter_no_msg_prompt, Toast.LENGTH_SHORT).show();
			mTimestamp = System.currentTimeMillis();
			}
			mLoadingUpView.dismiss();
			} else {
			if (NetUtil.isNetworkAvailable()) {
			// The argument order matters: doInBackground reads the terminal sign from params[0]
			// and the message from params[1].
			new SendAdviceTask().execute(PackageUtil.getTerminalSign(), adviceContent);
			} else {
			toast(getString(R.string.network_is_not_available));
			mLoadingUpView.dismiss();
			}
			}
			// The keyboard is hidden after every tap, whichever branch ran.
			ImeUtil.hideSoftInput(FeedbackActivity.this);
			}
			});
	}

	class SendAdviceTask extends AsyncTask<String, Void, JsonResult> {
		@Override
		protected JsonResult doInBackground(String... params) {
			// Reset on each run so that a skip recorded by an earlier task does not suppress this
			// task's failure toast.
			mSendStatus = 0;
			JsonResult jResult = null;
			if (mIsSending) {
				mSendStatus = 1;
				return null;
			} else {
				mIsSending = true;
			}
			String deviceID = params[0];
			String adviceContent = params[1];
			EvtLog.d(TAG, "jResult:" + jResult);
			try {
				// Contact info is read at send time and trimmed; it may be an empty string.
				String contactInfo = mEtContactInfo.getText().toString().trim();
				jResult = AppInfoService.instance().feedback(ServerAPIConstant.getPmhAPIUrl("Sys/RecordFeedback"),
						deviceID, adviceContent, contactInfo);
			} catch (Exception e) {
				EvtLog.e(TAG, e);
			}
			mIsSending = false;
			return jResult;
		}

		@Override
		protected void onPostExecute(JsonResult result) {
			mLoadingUpView.dismiss();
			// A null result covers both a skipped send and a failed request; only a non-null
			// result whose isOK is true counts as success.
			if (result != null && result.isOK()) {
				toast(getResources().getString(R.string.more_advice_feedback_send_success_dlg_message));
				mEtAdviceContent.setText("");
				mEtContactInfo.setText("");
				finish();
			} else {
				// A skipped send (status 1) shows no toast, because the task already running
				// reports its own outcome.
				if (mSendStatus != 1) {
					toast(getString(R.string.network_is_not_available));
				}
			}
		}
	}
}
