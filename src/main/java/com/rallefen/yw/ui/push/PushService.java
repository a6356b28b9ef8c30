/*
 * Hosts the push polling loop as a sticky service. onCreate creates the PushNetManager singleton,
 * which starts binding and heartbeats, and onDestroy broadcasts a restart action.
 */
package com.rallefen.yw.ui.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rallefen.framework.util.EvtLog;

public class PushService extends Service {
	public static final String TAG = "PushService";
	public static final String STRART_SERVICE = "com.rallefen.yw.ui.push.PushService";

	private PushNetManager mPushNetManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPushNetManager = PushNetManager
				.getIntance(getApplicationContext());
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		EvtLog.d(TAG, "onDestory");
		sendBroadcast(new Intent("com.rallefen.yw.start.pushservice"));
		super.onDestroy();

		// Clears only this reference; the static instance and its worker thread stay alive.
		if (mPushNetManager != null) {
			mPushNetManager = null;
		}
	}
}
