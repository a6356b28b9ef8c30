/*
 * Runs a third-party login inside a WebView. The intent's "weibotype" extra picks the sina or qq
 * request URL and a listener tagged 1 or 2, and the page then loads behind a spinner while the
 * WebView stays hidden. WeiboWebViewClient watches each navigation, and when a URL containing
 * User/SnsCallBack appears, handleRedirectUrl parses its query and calls the listener's
 * onComplete, onError or onWeiboException. On success the listener does one of two things. If no
 * account comes back, it opens ChangeForThirdUserActivity. Otherwise it refreshes the stored user
 * on a background thread and broadcasts action.userRegister with "register", and
 * processBroadReceiver answers that by finishing this page.
 */
package com.rallefen.yw.ui.activity.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.weibo.DialogError;
import android.net.http.SslError;
import com.rallefen.framework.weibo.WeiboDialog;
import com.rallefen.framework.weibo.WeiboDialogListener;
import com.rallefen.framework.weibo.WeiboException;
import com.rallefen.yw.R;
import com.rallefen.yw.business.database.dao.UserDao;
import com.rallefen.yw.business.manager.LoginMgr;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.ui.activity.ActivityBase;

/**
 * 第三方微博授权登录界面
 *
 */
public class LoginWeiboActivity extends ActivityBase {
	private final static String TAG = "LoginWeiboActivity";
	private static final String RENREN_LOGIN_CANEL = "http://api.demo.example/PMH/User/RRLoginCallBack?error";
	
    public static LoginWeiboActivity INSTANCE;
	
	private WebView mWebView;
	private String mRequestUrl;
	private ProgressDialog mSpinner;
	private WeiboDialogListener mListener;
	private boolean mHasJump;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_weibo);
		initUI();
	}
	
	private void initUI() {
		String webType = getIntent().getStringExtra("weibotype");
		
		TextView title = (TextView)findViewById(R.id.tv_title_with_back_title_btn_mid);
		// The title, listener tag and start URL are chosen together: sina gives tag 1 and qq gives
		// tag 2, and the tag is later used as LoginType.
		if ("sina".equals(webType)) {
			title.setText(getResources().getString(R.string.login_btn_sina_login));
			mListener = new weiboListener(1);
			mRequestUrl = UserReq.instance().getSinaRequestUrl();
		} else if ("qq".equals(webType)){
			title.setText(getResources().getString(R.string.login_btn_qq_login));
			mListener = new weiboListener(2);
			mRequestUrl = UserReq.instance().getQQRequestUrl();
		} else {
			finish();
		}
		EvtLog.d(TAG, "Request URL:" + mRequestUrl);
		
        LinearLayout mLLBack =(LinearLayout) findViewById(R.id.ll_title_with_back_title_btn_left);
        mLLBack.setVisibility(View.VISIBLE);
        mLLBack.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		LoginWeiboActivity.this.finish();
	    	}
	    });
		// Called before setWebView, so it has run before the first loadUrl is issued.
		LoginMgr.getInstance().syncCookie(getApplication());
		
		setWebView();
	}
	
	private void setWebView() {
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setCanceledOnTouchOutside(false);
        mSpinner.setMessage("Loading...");
        // isFinishing keeps the dialog from being shown on an activity that initUI has already
        // asked to finish.
        if(!this.isFinishing()){
        	mSpinner.show();
        }
        mWebView = (WebView)findViewById(R.id.wv_weibo_login);
        
        // Kept invisible until onPageFinished sees a page outside mRequestUrl, so until then the
        // user sees only the spinner.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WeiboWebViewClient());
        mWebView.loadUrl(mRequestUrl);
	}
	
    @Override
	public boolean ismIsUseBroadcase() {
		return true;
	}

    @Override
	protected void processBroadReceiver(String methodName, Object result) {
        EvtLog.d(TAG, "Login processBroadReceiver " + "action:" + methodName + " data: " + result  + " ,parent:" + this.getParent());
		// Only the "register" value finishes the page; onComplete's background thread broadcasts
		// it after saving the login.
		if(methodName.equals("action.userRegister")){// 注册/登录完成时，结束当前页面
			if("register".equals(result)){
				finish();
			}
		}
	}
	
	/**
	 * Status "1" with no message counts as success. Status "0" goes to onError. Any other numeric
	 * status goes to onWeiboException; a missing or non-numeric one goes to onError as a server error.
	 */
	private void handleRedirectUrl(WebView view, String url) {
		
		Bundle values = HttpClientUtil.parseUrl(url);
		String errorCode = values.getString("Status");
		String message = values.getString("message"); 
		EvtLog.d(TAG, "Status Code:" + errorCode);
		if("1".equals(errorCode) && StringUtil.isNullOrEmpty(message)) {
			EvtLog.d(TAG, "handleRedirectUrl: " + values);
			mListener.onComplete(values);
			// Set only on success, so shouldOverrideUrlLoading stops parsing later callback URLs
			// and just loads them.
			mHasJump = true;
		} else if("0".equals(errorCode)) {
			// errorCode is "0" on this branch, so Integer.valueOf gives 0 as the DialogError code.
			mListener.onError(new DialogError(message ,Integer.valueOf(errorCode), url));
		} else {
			WeiboDialog.reportFailure(mListener, message, errorCode, url);
		}
	}

	private class WeiboWebViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			EvtLog.d(TAG, "Redirect URL: " + url);
			// A URL that starts with the cancel callback closes the spinner and the page.
			if(url.startsWith(RENREN_LOGIN_CANEL)){
				mSpinner.dismiss();
				finish();
			} 
            // 回调地址只处理一次
    		if (url.contains("User/SnsCallBack") && !mHasJump) {
            	handleRedirectUrl(view, url);
                mSpinner.dismiss();
            } else {
                view.loadUrl(url);
            }
            return true;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, 
                String description, String failingUrl) {
        	
            super.onReceivedError(view, errorCode, description, failingUrl);
            mSpinner.dismiss();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	EvtLog.d(TAG, "onPageStarted URL: " + url);
        	
        	// Catches the callback when it shows up as a page start rather than through
        	// shouldOverrideUrlLoading; stopLoading keeps the callback page from being shown.
        	if (url.contains("User/SnsCallBack")) {
            	EvtLog.d(TAG, "handleRedirectUrl");
            	handleRedirectUrl(view, url);
            	view.stopLoading();
                mSpinner.dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
                // Brings the spinner back for each new non-callback page, unless it is already
                // showing or the activity is closing.
                if(!mSpinner.isShowing() && !isFinishing()){
                	mSpinner.show();
                }
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	
        	EvtLog.d(TAG, "onPageFinished URL: " + url);
            super.onPageFinished(view, url);
            // Example: a finished URL that starts with the request URL keeps the view hidden, and
            // the first finished page at any other address reveals it and drops the spinner.
            if (!url.startsWith(mRequestUrl)) {
                mWebView.setVisibility(View.VISIBLE);
                if (mSpinner.isShowing()){
					mSpinner.dismiss();
				}
            }
        }
        
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
        	EvtLog.d(TAG, "onReceivedSslError: ");
        	// cancel() stops the load on a certificate error, so that page is never shown.
        	handler.cancel();
        }
    }
	
	private class weiboListener implements WeiboDialogListener {
		
		/**
		 * 1 for sina and 2 for qq; passed on as the LoginType extra or saved under "LoginType".
		 */
		private int mType;
		
		public weiboListener(int type) {	
			mType = type;
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			EvtLog.d(TAG, "sinaWeiboListener onWeiboException... ");
			// Both failure paths show the same generic failure alert, with the WebView's context
			// as the dialog owner.
			showAlert(mWebView.getContext(), null , getResources().getString(R.string.login_error_tip_fail));
		}
		
		@Override
		public void onError(DialogError e) {
			EvtLog.d(TAG, "sinaWeiboListener onError... ");
			showAlert(mWebView.getContext(), null , getResources().getString(R.string.login_error_tip_fail));
		}

		@Override
		public void onComplete(Bundle values) {
			EvtLog.d(TAG, "onComplete:");
			String userId = values.getString("UserId");
			String userAccount = values.getString("UserAccount");
			
			//保存cookie
			String mCookie = LoginMgr.getInstance().getcookie(getApplication());
			LoginMgr.getInstance().setCookieStore(LoginMgr.getInstance().getDomain(), mCookie);
			EvtLog.d(TAG, "cookie ------> saved");
			EvtLog.d(TAG, "sina  onComplete 登录成功！" + "userId:" + userId +" userAccount:" + userAccount);
		
			// An empty UserAccount sends the UserId and tag to ChangeForThirdUserActivity and
			// closes this page instead of finishing the login here.
			if(StringUtil.isNullOrEmpty(userAccount)) {
				Intent intent = new Intent(LoginWeiboActivity.this, ChangeForThirdUserActivity.class);
				intent.putExtra("UserId", userId);
				intent.putExtra("LoginType", mType);
				LoginWeiboActivity.this.startActivity(intent);
				LoginWeiboActivity.this.finish();
			} else {
				// The user refresh runs off the main thread and is retried once on failure. The
				// login is saved, marked and broadcast whether or not the retry succeeds.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						UserDao.instance().clearLocalUserInfo();
						boolean result = UserReq.instance().updateLocalUserInfo(); 
						if(!result)
							result = UserReq.instance().updateLocalUserInfo(); 
						UserDao.instance().saveData("LoginType", mType);
						UserDao.instance().saveData("SessionID", mCookie);
	
						UserMgr.setLoginStatus(true);
						sendBroadCastV("action.userRegister", "register");
					}
				}).start();
				
			}
		}
		
		@Override
		public void onCancel() {
			EvtLog.d(TAG, "sinaWeiboListener onCancel..."  );
		}
	}

	
	/**
	 * A null title leaves the dialog without a title; the dialog is built and shown at once.
	 */
	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.create().show();
	}
	

}
