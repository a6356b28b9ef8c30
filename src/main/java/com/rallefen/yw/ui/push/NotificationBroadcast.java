/*
 * Handles the message-list broadcast that default push notifications send, by opening MainActivity
 * on tab index 6.
 */
package com.rallefen.yw.ui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.ui.activity.MainActivity;

public class NotificationBroadcast extends BroadcastReceiver {
	private static final String TAG = "NotificationBroadcast";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			EvtLog.d(TAG, "action:" + intent.getAction());
			String action = intent.getAction();

			if (!StringUtil.isNullOrEmpty(action)) {

				// Any other action, and a null or empty one, is ignored.
				if (action.equals("com.rallefen.yw.refresh_message_list")) {
					Intent mainIntent = new Intent(context, MainActivity.class);
					mainIntent.putExtra("tab_index", 6);
					// NEW_TASK is needed because a receiver's context has no activity task;
					// CLEAR_TOP brings an existing MainActivity to the front and drops the
					// activities above it.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(mainIntent);
				}
			}
		}
	}

}
