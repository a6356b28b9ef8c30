/*
 * Shows one web page in a WebView under a titled back bar. initVariables reads the URL and title
 * from the intent extras; initViews sets up the views and the WebView; onCreate then loads the
 * URL. Followed links stay inside the WebView, and the back key walks the web history before it
 * closes the screen.
 */
package com.rallefen.yw.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;

/**
 * 网页展示(用户协议, 积分说明, 活动页面)
 * 两种参数: webviewtitle/loadingtypeurl(注册页) 或 TitleName/url(活动, 积分说明时标题为grade_help)
 */
public class WebViewActivity extends ActivityBase implements View.OnClickListener {
	private WebView mWebView;
	private String mUrl;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which writes mTitle into the title bar.
		initVariables();
		setContentView(R.layout.webview_activity);
		initViews();
		mWebView.loadUrl(mUrl);
	}

	private void initVariables() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			// Without extras, mUrl and mTitle both stay null.
			return;
		}
		mUrl = bundle.getString("loadingtypeurl");
		if (StringUtil.isNullOrEmpty(mUrl)) {
			// An empty value counts like null, so a blank loadingtypeurl also falls back to url.
			mUrl = bundle.getString("url");
		}
		mTitle = bundle.getString("webviewtitle");
		if (StringUtil.isNullOrEmpty(mTitle)) {
			mTitle = bundle.getString("TitleName");
		}
		if (StringUtil.isNullOrEmpty(mTitle)) {
			// Third fallback: the title is the value of the grade_help extra itself.
			mTitle = bundle.getString("grade_help");
		}
	}

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText(mTitle);
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps each followed link in
				// this WebView, which builds the history that canGoBack checks below.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			// Consuming the key keeps the activity open while web history remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
