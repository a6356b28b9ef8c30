/*
 * Shows a download dialog for one app identified by a sign string. The constructor starts
 * GetApkInfo, which fetches the AppInfo from AppInfoService in the background. Then, on the UI
 * thread, it creates the AppDownloader and calls downAppInfo to build the dialog with icon, name,
 * size and description. The download button checks storage and network before handing the item to
 * the downloader. mAppItem and mDownloader are set only by that task, so the dialog and download
 * paths depend on it having finished.
 */
package com.rallefen.framework.business.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.imageloader.CachedImageLoader;
import com.rallefen.framework.app.imageloader.ImageLoader;
import com.rallefen.framework.business.R;
import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.framework.business.service.AppInfoService;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;

public class DownAppItemService 
{
	private static final String TAG = "DownAppItemService";
	
	private Activity mAct;
	private ImageView mAppIcon;
	private String mAppSign;
	private AppInfo mAppItem;	
	private Dialog mDownDlg;
	private AppDownloader mDownloader;

	public DownAppItemService(Activity act, String appSign)
	{
		this.mAct = act;
		this.mAppSign = appSign;
		// Fetching starts here, so the dialog appears by itself once the task completes.
		getAppDetail(this.mAppSign);
	}

	public void getAppDetail(String appSign)
	{
		new GetApkInfo().execute(appSign);	
	}
	
	public void downAppInfo() // 下载App信息
	{
		// If GetApkInfo left mAppItem null, a toast is shown instead of a dialog.
		if (mAppItem == null)
		{
			Toast.makeText(mAct,R.string.more_apps_request_no_response_prompt, Toast.LENGTH_SHORT).show();
		}
		else
		{
			mDownDlg = new Dialog(mAct,R.style.custom_dlg_notitle_framework);
			LayoutInflater li = LayoutInflater.from(mAct);
			View view = li.inflate(R.layout.down_appdlg, null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_down_app_layout);
			LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ls.width = mAct.getWindowManager().getDefaultDisplay().getWidth();
			ll.setLayoutParams(ls);
			mDownDlg.setCancelable(true);

			mAppIcon = (ImageView) view.findViewById(R.id.more_app_dlg_img);
			// The icon loads asynchronously. The callback posts to the UI thread, caches a loaded
			// bitmap on mAppItem and falls back to the placeholder when the bitmap is null.
			ImageLoader.instance(PDWApplicationBase.CONTEXT).displaySmallImage(0, null, null, mAppItem.AppLogoPath, R.drawable.image_thumb_background, "DownappItemService", new CachedImageLoader.GetImageListener() {
				@Override
				public void onGetImage(String url, final Bitmap bmp) {
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bmp != null) {
								mAppItem.Bitmap = bmp;
								mAppIcon.setImageBitmap(bmp);
							} else {
								mAppIcon.setImageResource(R.drawable.image_thumb_background);
							}
						}
					});
				}
			});
		
			TextView tvname = (TextView) view.findViewById(R.id.more_app_dlg_tvname);  
			StringBuffer sbname = new StringBuffer();
			Resources res = mAct.getResources();
			sbname.append(res.getString(R.string.more_apps_download_dlg_tv_name));
			sbname.append(mAppItem.AppName);
			tvname.setText(sbname.toString());
			
			TextView tvsize = (TextView) view.findViewById(R.id.more_app_dlg_tvsize);
			StringBuffer sbsize = new StringBuffer();
			sbsize.append(res.getString(R.string.more_apps_download_dlg_tv_size));
			sbsize.append(mAppItem.AppSize);
			// For example, AppSize "8.3" gives the size label followed by "8.3M".
			sbsize.append("M");
			tvsize.setText(sbsize.toString());
			EvtLog.d(TAG, sbsize.toString());
			
			TextView tvDescription = (TextView) view.findViewById(R.id.more_app_dlg_tvdescription);
			tvDescription.setText(mAppItem.AppDetails);
	        
			Button btnDown =  (Button)view.findViewById(R.id.btn_more_app_dlg_download);
			btnDown.setOnClickListener(new DownClickListener());
	        
	        Button btnCancel = (Button)view.findViewById(R.id.btn_more_app_dlg_cancel);
	        btnCancel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                mDownDlg.cancel();
	            }
	        });
	       
	        mDownDlg.setContentView(view);
	        mDownDlg.show();
		}
	}
	
	public void disMissDialog()
	{
		// The reference is cleared only when the dialog was showing; an already closed dialog
		// keeps its reference.
		if (mDownDlg != null && mDownDlg.isShowing())
		{
			mDownDlg.dismiss();
			mDownDlg = null;
		}
	}
	
	private final class DownClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) 
			{
				Toast.makeText(mAct, R.string.more_check_version_no_sdcard, Toast.LENGTH_LONG).show();
			} 
			else if (!NetUtil.isNetworkAvailable())
			{
				Toast.makeText(mAct, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
			}
			else 
			{
				// When AppSize is null, nothing happens and the dialog stays open. Otherwise the
				// dialog closes whether a download started or a toast reported a running one.
				// AppSize goes through parseDouble, so a non-numeric value throws.
				if (mAppItem.AppSize != null)
				{
					if (mDownloader.isDownloading()) //正在下载一个应用
					{ 
						Toast.makeText(mAct, R.string.more_apps_is_downloading, Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						mDownloader.download(mAppItem, Double.parseDouble(mAppItem.AppSize),false);
					}
					mDownDlg.cancel();
				}
			}
		}
	}
	
	class GetApkInfo extends AsyncTask<String, Void, Void>
	{  
		@Override
		protected Void doInBackground(String... params) 
		{
			// With no argument, mAppItem keeps its previous value.
			if(params.length > 0)
			{
				mAppItem = AppInfoService.instance().getAppInfo(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Created on the UI thread after the fetch and before downAppInfo, so the download
			// button has it. It gets a null progress listener, so this path shows no progress UI
			// of its own.
			mDownloader = new AppDownloader(mAct, null);
			downAppInfo();
		} 
	}	
}
