/*
 * Shows a web page in a WebView and lets the user share it from the title bar. onCreate reads the
 * intent extras, builds the views, configures the WebView and loads the page. The right title
 * button requests a share path for the activity id, and the outcome is posted to mHandler. On
 * success a share dialog opens with a link made from mSharedUrl plus that path. A completed share
 * stores a credits value in preferences, which onResume later turns into a one-time popup.
 */
package com.rallefen.yw.ui.activity.acitivty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.ActivityReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.util.SharedSDKUtil;

import java.util.HashMap;

public class ActivityCutActivity extends ActivityBase implements View.OnClickListener{

	/**
	 * Codes used in mHandler messages so that request and share callbacks do their UI work through
	 * the handler instead of directly.
	 */
	private static final int GET_SHARE_URL_SUCCESS = 101;
	private static final int GET_SHARE_URL_FAIL = -101;
	private static final int DO_SHARE_COMPLETE = 104;
	
	private WebView mWebView;
	
	private LoadingUpView mLoadingUpView;
	private CreditsView mCreditsView;
	/**
	 * Blocks duplicate share-URL requests: set before the request starts and cleared in both the
	 * success and the failure branch of mHandler.
	 */
	private boolean mIsLoading;
	private String mUrl;
	private String mTitle;
	private String mActivityId;
	private String mImageUrl;
	/**
	 * Prefix of every share link. When the extra is missing it stays null or empty, and showShare
	 * then refuses to share.
	 */
	private String mSharedUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVariables must run before initTitleView, which shows mTitle. initViews must run
		// before initConfig and loadUrl, which both use mWebView.
		initVariables();
		setContentView(R.layout.activity_cut_layout);
		initViews();
		initTitleView();
		initConfig();
		loadUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int credits = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");
		// -1 marks a value already shown. Any other negative value is a pending credit change
		// saved by a completed share, so the popup appears once per stored value.
		if(credits < 0 && credits != -1) {
			if(credits < 0) {
				mCreditsView.show(ConstantSet.CREDIT_DELETE_SHARE.getHintText(), credits);
				// Resetting to -1 keeps the popup from showing again on the next resume.
				SharedPreferenceUtil.saveValue(this, "constantset", "credits", -1);
			}
		}
	}
	
	private void loadUrl() {
		mWebView.loadUrl(mUrl);
	}
	
	private void initVariables() {
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			mUrl = bundle.getString("url");
			mTitle = bundle.getString("TitleName");
			mActivityId = bundle.getString("_activity_id");
			mImageUrl = bundle.getString("key_image_url");
			mSharedUrl = bundle.getString("key_Shared_url");
			// The server prefix is added only when the extra is present, so an absent link is
			// never turned into a bare prefix.
			if(!StringUtil.isNullOrEmpty(mSharedUrl)) {
				mSharedUrl = ServerAPIConstant.getCutPriceAppUrl() + mSharedUrl;
			}
		}
	}
	
	private void initConfig() {
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalFadingEdgeEnabled(false);
		// Every link followed in the page loads in this same WebView, because returning true tells
		// the WebView not to handle the navigation itself.
		mWebView.setWebViewClient(new WebViewClient() {  
		          @Override  
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		             view.loadUrl(url);  
		             return true;  
		        }  
		    });  
	}
	
	private void initViews() {
		mWebView = (WebView) findViewById(R.id.webView);
		mLoadingUpView = new LoadingUpView(this, true);
		mCreditsView = new CreditsView(this);
	}
	
	private void initTitleView() {
		ImageView mIVRight = (ImageView) findViewById(R.id.iv_title_with_right);
		mIVRight.setVisibility(View.VISIBLE);
		TextView mTVMid = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		mTVMid.setText(mTitle);
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);
		findViewById(R.id.ll_title_with_back_title_btn_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			getActivityShareUrl();
			break;
		default:
			break;
		}
	}
	
	private void getActivityShareUrl() {
		// Taps that arrive while a request is in flight are ignored.
		if(!mIsLoading) {
			showLoadingUpView(mLoadingUpView);
			mIsLoading = true;
			new ActionProcessor().startAction(this, new IActionListener() {
				@Override
				public void onSuccess(ActionResult actionResult) {
					sendMessage(GET_SHARE_URL_SUCCESS, actionResult);
				}
				@Override
				public void onError(ActionResult actionResult) {
					sendMessage(GET_SHARE_URL_FAIL, actionResult);
				}
				@Override
				public ActionResult onAsyncRun() {
					// The result's ResultObject is later cast to String in mHandler and used as
					// the path appended to mSharedUrl.
					return ActivityReq.instance().getActivityShareUrl(mActivityId);
				}
			});
		}
	}
	
	public void showShare(String url) {
		if(StringUtil.isNullOrEmpty(mSharedUrl)) {
			toast("\u6d3b\u52a8\u94fe\u63a5\u6709\u8bef\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5");
			return;
		}
		OnekeyShare oks = new OnekeyShare();
		// For example, with extra "p/" and returned path "42", the link is getCutPriceAppUrl() +
		// "p/" + "42", and this one link is used as site, url and title url.
		String shareUrl = mSharedUrl + url;
		oks.setSiteUrl(shareUrl);
		oks.setUrl(shareUrl);
		oks.setTitleUrl(shareUrl);
		oks.setTitle(mTitle);
		if(!StringUtil.isNullOrEmpty(mImageUrl)) {
			oks.setImageUrl(mImageUrl);
		}
		oks.setShareFromQQAuthSupport(false);
		oks.setText("\u521a\u521a\u5728@\u56e0\u5473-\u7f8e\u98df\u5206\u4eab \u4e0a\u770b\u5230\u7684 " + mTitle + " \u5f88\u8d5e" + shareUrl);
		oks.setSilent(false);
		// Opens the share sheet as a dialog, with three platforms left out of the choices.
		oks.setDialogMode();
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				// Only the platform name is forwarded. onError and onCancel post nothing, so
				// credits are recorded only after a completed share.
				ActionResult actionResult = new ActionResult();
				actionResult.ResultObject = arg0.getName();
				sendMessage(DO_SHARE_COMPLETE, actionResult);
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		oks.show(this);
	}
	
	protected void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message posted through sendMessage carries an ActionResult, so this cast holds
			// for all three codes.
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			case GET_SHARE_URL_SUCCESS:
				// showShare builds the dialog before mIsLoading clears, so a second tap during
				// that time is still ignored.
				showShare((String) result.ResultObject);
				mIsLoading = false;
				dismissLoadingUpView(mLoadingUpView);
				break;
			case GET_SHARE_URL_FAIL:
				mIsLoading = false;
				dismissLoadingUpView(mLoadingUpView);
				showErrorMsg(result);
				break;
			case DO_SHARE_COMPLETE:
				// The value saved here is read in onResume, which shows the credits popup the next
				// time this activity returns to the foreground.
				SharedPreferenceUtil.saveValue(ActivityCutActivity.this, "constantset", "credits",ConstantSet.CREDIT_TRANSPOND.getNum());
				if(result.ResultObject != null) {
					SharedSDKUtil.getInstance().addStatisticsEvent(ActivityCutActivity.this, result.ResultObject.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	
}
