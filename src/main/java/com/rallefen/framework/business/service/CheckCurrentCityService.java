/*
 * Compares the city found by LocationService with the city chosen in BaseDataService and, when
 * their names differ, offers a dialog to switch to the located city. Each instance(act) call
 * rebinds the shared singleton to the activity it is given. Three flags gate the prompt:
 * mIsMainOnTop must be set true through setIsMainOnTop, mIsShowing blocks a second dialog while
 * one is open, and mHasShowed, set when the user cancels, stops later checks until
 * resetShowChangeCityFlag is called.
 */
package com.rallefen.framework.business.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.business.R;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.util.EvtLog;

/**
 * 检查当前位置的所在地
 */
public class CheckCurrentCityService {
	private static final String TAG = "CheckCurrentCityService";
	
	private Activity mActivity;
	
	private static CheckCurrentCityService INSTANCE;
	private boolean mHasShowed;
	private boolean mIsMainOnTop;
	private boolean mIsShowing;
	
	public static CheckCurrentCityService instance(Activity act) {
		if (INSTANCE == null) {
			INSTANCE = new CheckCurrentCityService();
		}
		// The activity is replaced on every call, so the dialog attaches to whichever activity
		// asked last.
		INSTANCE.mActivity = act;
		return INSTANCE;
	}
	
	public void check(final OnCityChangeListener lisntenr){
		// Once the user has cancelled, check() does nothing, not even a location lookup.
		if(mHasShowed == false){
			LocationService.instance().locateCurrentCityName(new LocationService.ReceiveCityNameListener() {
				@Override
				public void onReceiveCity(String cityName, AreaModel city) {
					// The two cities are compared by AreaName, not with AreaModel.equals. Records
					// with the same name but different ids therefore never trigger a prompt.
					AreaModel currentSelectedCity = BaseDataService.instance().getCurrentCity();
					
					//如果 定位到的城市和当前选择的城市不同,则对话框提示,是否切换
					if(mIsMainOnTop && mActivity != null && !mActivity.isFinishing() && city != null
							&& currentSelectedCity != null && city.AreaName!=null
							&& !city.AreaName.equals(currentSelectedCity.AreaName)) {
						EvtLog.d(TAG, "locate: " + city.AreaName);
						showDialog(currentSelectedCity, city, lisntenr);
					}
				}
			});
		}
	}
	
	private void showDialog(final AreaModel selectCity,final AreaModel locateCity, final OnCityChangeListener lisntenr) {
		
		if(mActivity!=null && !mIsShowing){
			// The dialog and its views are built on the UI thread, because the location callback
			// that leads here can arrive on another thread.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					mHasShowed = false;
				
					String msg =  mActivity.getString(R.string.not_located_city,locateCity.AreaName);
					
					final Dialog dialog = new Dialog(mActivity,R.style.custom_dlg_notitle_framework);
					dialog.setCanceledOnTouchOutside(false);
					LayoutInflater li = LayoutInflater.from(mActivity);
					View view = li.inflate(R.layout.dialog_layout_business, null);
					LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_dialog_layout);
					LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);	
					// Stretches the content to the full display width so the dialog spans the
					// screen.
					ls.width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
					ll.setLayoutParams(ls);
					
					TextView tvTitle = (TextView)view.findViewById(R.id.tv_dialog_layout_title);
					tvTitle.setText(mActivity.getResources().getString(R.string.dialog_title));
					tvTitle.setVisibility(View.VISIBLE);
					
					TextView tvMsg = (TextView)view.findViewById(R.id.tv_dialog_layout_msg);
					tvMsg.setText(msg);
					
					Button btnCancel = (Button)view.findViewById(R.id.btn_dialog_layout_cancel);
					Button btnSure = (Button)view.findViewById(R.id.btn_dialog_layout_sure);
					
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// After a cancel, later check() calls stay silent until
							// resetShowChangeCityFlag clears this flag.
							mHasShowed = true;
							mIsShowing = false;
						}
					});
					
					btnSure.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							//切换到当前城市
							mHasShowed = false;
							mIsShowing = false;
							// The city is switched before the listener runs, so the listener
							// already sees the new current city through BaseDataService.
							switchCity(locateCity);
							if(lisntenr!=null) lisntenr.onCityChange(locateCity);
						}
					});
					
					dialog.setContentView(view);
					dialog.show();
					// Clears mIsShowing on any dismissal, including the back key; outside taps do
					// not close the dialog.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							mIsShowing = false;
						}

					});
					
					// Set only once the dialog is on screen, so it blocks any new dialog from that
					// point on.
					mIsShowing = true;
				}
			});
			
		}
		
	}
	
	public void resetShowChangeCityFlag(){
		mHasShowed = false;
	}

	
	private void switchCity(AreaModel city) {
		BaseDataService.instance().setCurrentCity(city);
	}
	
	/**
	 * Must be set true before check() can show anything, since the callback tests this flag first.
	 */
	public void setIsMainOnTop(boolean isMainOnTop){
		mIsMainOnTop = isMainOnTop;
	}

	public interface OnCityChangeListener {
		public void onCityChange(AreaModel city);
	}
}
