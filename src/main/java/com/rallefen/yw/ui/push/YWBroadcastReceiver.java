/*
 * Any broadcast this receiver gets makes it call PushNetManager.startPushService, which starts the
 * push service unless a match is found running.
 */
package com.rallefen.yw.ui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallefen.framework.util.EvtLog;

public class YWBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = "YWBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		EvtLog.d(TAG, "onReceive:" + intent.getAction());

		PushNetManager.startPushService(context);
	}

}
