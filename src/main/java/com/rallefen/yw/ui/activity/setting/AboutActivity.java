/*
 * Shows the app's about screen: a title bar whose left button closes the activity, a version line
 * built from a string resource plus the package version name, and a tappable website link. Tapping
 * the link builds a URI from a scheme string resource and the link's text, then starts an
 * ACTION_VIEW intent only if at least one activity can handle it.
 */
package com.rallefen.yw.ui.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.ui.activity.ActivityBase;

import java.util.List;

public class AboutActivity extends ActivityBase implements View.OnClickListener {

	private static final String TAG = "AboutActivity";
	private TextView mTvSoftwareVersion;
	private TextView mTvWebLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.about);

		findViews();

	}

	private void findViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_about_us_title_nav);
		mTvWebLink = (TextView) findViewById(R.id.tv_link_website);
		// The link text is set from a resource here and read back on click to build the URI, so
		// changing this text changes the address that gets opened.
		mTvWebLink.setText(getString(R.string.more_about_us_company_website));

		LinearLayout llBack = (LinearLayout) layout
				.findViewById(R.id.ll_title_with_back_title_btn_left);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView tvMid = (TextView) layout
				.findViewById(R.id.tv_title_with_back_title_btn_mid);

		tvMid.setText(getResources().getString(R.string.more_about_us));

		mTvSoftwareVersion = (TextView) findViewById(R.id.tv_software_version);
		EvtLog.d(TAG, "dd" + mTvSoftwareVersion);
		// If the version-name lookup throws NameNotFoundException, the error is logged and the
		// version view keeps whatever text the layout gave it.
		try {
			mTvSoftwareVersion.setText(getResources().getString(
					R.string.current_version_text)
					+ PackageUtil.getVersionName());
		} catch (PackageManager.NameNotFoundException e) {
			EvtLog.e(TAG, e);
		}

		mTvWebLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.http_flag)
						+ mTvWebLink.getText().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// 直接传入intent启动VIEW方式打开网址，会有一个弹出对话框让用户选择打开方式。

				/**
				 * 为了测试指定地址能够被浏览器打开，用以下方法获得所有打开指定地址的应用，接着可以指定应用（包）名的方式
				 * 给Intent指定组件以强行打开这一应用的某个Activity。 但可以肯定的是，我们一般都不需要这么做，因为点击软件的默认浏览器必然能打开指定网址
				 */
				intent.setComponent(null);
				// MATCH_DEFAULT_ONLY limits the result to activities that accept CATEGORY_DEFAULT,
				// which are the ones startActivity can choose from for this implicit intent.
				List<ResolveInfo> rList = getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY
										| PackageManager.GET_RESOLVED_FILTER);
				final int browserSize = rList.size();
				EvtLog.d(TAG, "the count of the browser:" + browserSize);
				// The intent is started only when the list is non-empty, so startActivity is never
				// called when no app can view the URI, and it would throw
				// ActivityNotFoundException in that case; otherwise the tap does nothing.
				if (browserSize > 0) {
					EvtLog.d(TAG, "name:" + rList.get(0).activityInfo.name);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Each of these lifecycle overrides calls super first and then only logs the transition.
	 */
	protected void onResume() {
		super.onResume();
		EvtLog.d(TAG, "onResume...");
	}

	protected void onPause() {
		super.onPause();
		EvtLog.d(TAG, "onPause...");
	}

	protected void onDestroy() {
		super.onDestroy();
		EvtLog.d(TAG, "onDestroy...");
	}
}
