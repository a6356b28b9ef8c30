/*
 * Full-screen dialog that runs a web login flow in a WebView and reports the result to a
 * WeiboDialogListener. It loads mRequestUrl, follows each further navigation itself, and once a
 * URL starting with mRedirectUrl appears it parses that URL's query into a Bundle, maps its Status
 * and message to onComplete, onError or onWeiboException, and closes. A progress spinner covers
 * loading, and the page and close button stay hidden until loading finishes. Two delayed checks on
 * one Handler turn a slow network or a stalled request page into onError. Back and the close
 * button both report onCancel.
 */
package com.rallefen.framework.weibo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallefen.framework.R;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.StringUtil;

public class WeiboDialog extends Dialog {

    private static final String TAG = "WeiboDialog";

    /**
     * 操作成功的状态
     */
    private static final String REQUEST_STATUS_OK = "1";

    /**
     * 操作失败的状态
     */
    private static final String REQUEST_STATUS_ERROR = "0";

    /**
     * Codes passed to DialogError: 404 when no page finishes before the network timeout, 500 for a
     * stalled request page or a non-numeric redirect status.
     */
    private static final int REQUEST_ERROR_NET = 404;
    private static final int REQUEST_ERROR_SERVER = 500;

    // 请求超时时间
    private static final long REQUEST_TIME_OUT = 10000;

    public static final int MARGIN = 0;
    public static final int PADDING = 0;

    private String mRequestUrl;
    private final String mRedirectUrl;
    private ProgressDialog mSpinner;
    private ImageView mBtnClose;
    private WebView mWebView;
    private RelativeLayout mWebViewContainer;
    private WeiboDialogListener mListener;
    private Context mContent;
    private RelativeLayout mParentView;

    /**
     * Only stores the arguments; the views are built in onCreate, so no page is requested until
     * the dialog is first shown.
     */
    public WeiboDialog(Context context, String requesturl, String redirectUrl,
            WeiboDialogListener listener) {
        super(context, R.style.ContentOverlay);
        this.mRedirectUrl = redirectUrl;
        this.mRequestUrl = requesturl;
        this.mListener = listener;
        EvtLog.d(TAG, "mRedirectUrl:" + this.mRedirectUrl + " \n mRequestUrl:" + this.mRequestUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = getContext();
        mParentView = new RelativeLayout(mContent);
        // The no-title feature has to be requested before addContentView below, because Android
        // rejects feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        EvtLog.d(TAG, "onCreate setUpWebView()");
        setUpWebView();
        setUpCloseBtn();
        EvtLog.d(TAG, "onCreate addContentView()");
        this.addContentView(mParentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebViewContainer = new RelativeLayout(getContext());
        EvtLog.d(TAG, "Init WebView()  loadUrl: " + mRequestUrl);
        mWebView = new WebView(getContext());
        // The spinner is a separate dialog, so every path that closes this dialog dismisses it
        // too, or it would stay on screen.
        mSpinner = new ProgressDialog(mWebView.getContext());

        // The spinner cannot be dismissed by back or by an outside touch; it closes only from
        // code, when a page finishes, a timeout fires, an error arrives or the close button is
        // pressed.
        mSpinner.setCancelable(false);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        mSpinner.setCanceledOnTouchOutside(false);

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client is attached before loadUrl, so the first page and every redirect already pass
        // through WeiboWebViewClient.
        mWebView.setWebViewClient(new WeiboWebViewClient());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // Kept invisible until onPageFinished sees a page whose URL does not start with
        // mRequestUrl, so the request page itself is never shown.
        mWebView.setVisibility(View.INVISIBLE);

        mWebView.loadUrl(mRequestUrl);
        mWebViewContainer.addView(mWebView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        Resources resources = getContext().getResources();
        // Margins come from dimension resources, so the inset around the page can change per
        // screen configuration without code changes.
        lp.leftMargin = resources.getDimensionPixelSize(R.dimen.dialog_left_margin);
        lp.topMargin = resources.getDimensionPixelSize(R.dimen.dialog_top_margin);
        lp.rightMargin = resources.getDimensionPixelSize(R.dimen.dialog_right_margin);
        lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.dialog_bottom_margin);

        mParentView.addView(mWebViewContainer, lp);
    }

    private void setUpCloseBtn() {
        mBtnClose = new ImageView(getContext());
        mBtnClose.setClickable(true);
        // Closing by hand counts as a cancel: the listener hears onCancel before the spinner and
        // dialog are dismissed.
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                mSpinner.dismiss();
                WeiboDialog.this.dismiss();
            }
        });
        mBtnClose.setImageResource(R.drawable.close_selector);
        // Hidden until the first page finishes, so the dialog cannot be closed by this button
        // while the first page is still loading.
        mBtnClose.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams closeBtnRL = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeBtnRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnRL.topMargin = getContext().getResources().getDimensionPixelSize(
                (R.dimen.dialog_btn_close_right_margin));
        closeBtnRL.rightMargin = getContext().getResources().getDimensionPixelSize(
                (R.dimen.dialog_btn_close_top_margin));
        // Added to the web view's container after the WebView, so it is drawn over the page at the
        // container's top right.
        mWebViewContainer.addView(mBtnClose, closeBtnRL);
    }

    /**
     * Status "1" with no message means success; "0" means an error. Any other numeric status goes
     * to onWeiboException; a missing or non-numeric one is reported through onError as a server error.
     */
    private void handleRedirectUrl(WebView view, String url) {
        // Status and message come from the redirect URL's parameters as parsed by HttpClientUtil;
        // a missing key reads as null here.
        Bundle values = HttpClientUtil.parseUrl(url);
        String errorCode = values.getString("Status");
        String message = values.getString("message");
        // Worked cases: Status=1 with no message gives onComplete with the whole Bundle;
        // Status=1&message=denied goes on to reportFailure and gives onWeiboException with code 1;
        // Status=0 gives onError with code 0.
        if (REQUEST_STATUS_OK.equals(errorCode) && StringUtil.isNullOrEmpty(message)) {
            EvtLog.d(TAG, "handleRedirectUrl: " + values);
            mListener.onComplete(values);
        } else if (REQUEST_STATUS_ERROR.equals(errorCode)) {
            mListener.onError(new DialogError(message, Integer.valueOf(errorCode), url));
        } else {
            reportFailure(mListener, message, errorCode, url);
        }

    }

    /**
     * Reports a redirect status other than "1" and "0": a numeric one through onWeiboException, a
     * missing or non-numeric one through onError as a server error.
     */
    public static void reportFailure(WeiboDialogListener listener, String message, String errorCode, String url) {
        // Worked cases: "7" gives onWeiboException with code 7; null or "abc" makes parseInt
        // throw, so onError gets code 500 and the method returns without raising a WeiboException.
        int code;
        try {
            code = Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            listener.onError(new DialogError(message, REQUEST_ERROR_SERVER, url));
            return;
        }
        listener.onWeiboException(new WeiboException(message, code));
    }

    /**
     * Handles navigation for the dialog and drives both timeouts through mHandler. The network
     * check is posted when a page starts and removed when a page finishes; the server check is
     * posted when a page finishes and removed when the next page starts.
     */
    private class WeiboWebViewClient extends WebViewClient {
        /**
         * Starts true and becomes false at the first onPageFinished and never goes back, so after
         * any page has finished a pending network check does nothing when it runs.
         */
        boolean mTimeout = true;
        Handler mHandler = new Handler();

        Runnable mCheckNetError;
        Runnable mCheckTimeOut;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            EvtLog.d(TAG, "Redirect Url: " + url);
            // Prefix match: any URL that begins with the redirect address, whatever query follows,
            // ends the flow.
            if (url.startsWith(mRedirectUrl)) {
                handleRedirectUrl(view, url);
                dismiss();
            } else {
                // Non-redirect links are loaded into the same WebView, so navigation stays inside
                // the dialog.
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL is handled here, so it does not also load
            // it itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            EvtLog.d(TAG, "onReceivedError");
            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError(new DialogError(description, errorCode, failingUrl));
            mSpinner.dismiss();
            WeiboDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
            EvtLog.d(TAG, "onPageStarted Url: " + url);
            // A new page has started, so the pending server check from the previous page no longer
            // applies.
            if (null != mCheckTimeOut) {
                mHandler.removeCallbacks(mCheckTimeOut);
            }
            if (url.startsWith(mRedirectUrl)) {
                EvtLog.d(TAG, "handleRedirectUrl");
                // The redirect can surface here as well as in shouldOverrideUrlLoading; stopping
                // the load means the redirect page itself is never fetched.
                handleRedirectUrl(view, url);
                view.stopLoading();
                dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
                if (!mSpinner.isShowing()) {
                    mSpinner.show();
                }

                //检测网络请求是否超时
                mCheckNetError = new Runnable() {
                    @Override
                    public void run() {
                        if (mTimeout) {
                            EvtLog.d(TAG, "net is error!");
                            view.stopLoading();
                            mSpinner.dismiss();
                            WeiboDialog.this.dismiss();
                            mListener.onError(new DialogError("Request net is error", REQUEST_ERROR_NET,
                                    url));
                        }
                    }
                };
                mHandler.postDelayed(mCheckNetError, REQUEST_TIME_OUT);
            }

        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            EvtLog.d(TAG, "onPageFinished URL: " + url);
            super.onPageFinished(view, url);
            // A page from the request address finishing leaves the WebView hidden and the spinner
            // up; the page is revealed only once the flow has moved to another URL.
            if (!url.startsWith(mRequestUrl)) {
                if (!mWebView.isShown()) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.requestFocus();
                    EvtLog.d(TAG, "WebView is Showing...");
                }
                if (mSpinner.isShowing()) {
                    mSpinner.dismiss();
                }
            }
            // Whatever the URL, finishing a page swaps in the dialog background and shows the
            // close button.
            mParentView.setBackgroundColor(Color.TRANSPARENT);
            mWebViewContainer.setBackgroundResource(R.drawable.dialog_bg);
            mBtnClose.setVisibility(View.VISIBLE);
            mTimeout = false;
            if (null != mCheckNetError) {
                mHandler.removeCallbacks(mCheckNetError);
            }

            //检测服务返回是否超时
            mCheckTimeOut = new Runnable() {
                @Override
                public void run() {
                    if (url.startsWith(mRequestUrl) && WeiboDialog.this != null
                            && WeiboDialog.this.isShowing()) {
                        EvtLog.d(TAG, "Server is error !");
                        view.stopLoading();
                        mSpinner.dismiss();
                        WeiboDialog.this.dismiss();
                        mListener.onError(new DialogError("Request time out", REQUEST_ERROR_SERVER,
                                url));
                    }
                }
            };
            mHandler.postDelayed(mCheckTimeOut, REQUEST_TIME_OUT);
        }

        /**
         * Any certificate error cancels that load instead of proceeding.
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

    }

    /**
     * Static helper that builds and shows a plain titled alert on the given context; it does not
     * use any dialog state.
     */
    public static void showAlert(Context context, String title, String text) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(text);
        AlertDialog mAlertDialog = alertBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Back counts as a cancel like the close button: onCancel is sent, then the spinner and dialog
     * are dismissed before the default back handling.
     */
    @Override
    public void onBackPressed() {
        EvtLog.d(TAG, "onBackPressed...");
        mListener.onCancel();
        mSpinner.dismiss();
        WeiboDialog.this.dismiss();
        super.onBackPressed();
    }
}
