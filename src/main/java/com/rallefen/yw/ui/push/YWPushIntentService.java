/*
 * Turns push messages from the Umeng push SDK into notifications. onMessage reads the JSON in the
 * intent's body extra, takes the custom string out of it and parses that with Gson into a
 * PushMessageJsonModel. startNotify then picks the screen to open from the action type, wraps it
 * in a PendingIntent and posts a notification with a custom layout. The whole raw JSON travels
 * with the intent, so the opened screen can read it. Notification ids come from one static counter
 * shared by every instance, and it is advanced once per posted notification.
 */
package com.rallefen.yw.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.rallefen.framework.util.EvtLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.PushMessageJsonModel;
import com.rallefen.yw.model.viewmodel.PushResult;
import com.rallefen.yw.ui.activity.MainActivity;
import com.rallefen.yw.ui.activity.acitivty.ActivityCutActivity;
import com.rallefen.yw.ui.activity.acitivty.ActivityDetailActivity;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * IntentService extended by push SDK firstly to receive message. Developers
 * will parse message in this Service.
 */
public class YWPushIntentService extends UmengBaseIntentService {

	private static final String TAG = YWPushIntentService.class.getName();

	/**
	 * Start value for the id counter; the first notification posted uses 654322, because the
	 * counter is incremented before notify.
	 */
	private static final int PUSH_NOTIFY_ID = 654321;
	
	/**
	 * Holds the id of the last posted notification; the next request code and notification id are
	 * both this value plus one.
	 */
	private static int mPushNotifyId = PUSH_NOTIFY_ID;
	
	private NotificationManager mNotifyManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// The id counter is kept across service creations, so ids keep rising while the process lives.
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		// A missing body extra, malformed JSON, a missing custom key or a Gson error all end in
		// the catch below, so no notification is posted.
		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			EvtLog.d(TAG, "message="+message);    //消息体
			EvtLog.d(TAG, "custom="+msg.custom);    //自定义消息的内容

			// The custom field is read from the raw body rather than from msg.custom; getString
			// throws when the key is absent, and that is caught below.
			JSONObject body = msg.getRaw().getJSONObject("body");
			String returnString = body.getString("custom");
			// A blank custom payload posts nothing.
			if (returnString == null || returnString.trim().equals("")) {
				return;
			}
			
			Gson gson = new Gson();
			
			PushMessageJsonModel pushMessageJsonModel = gson
					.fromJson(returnString, new TypeToken<PushMessageJsonModel>() {
					}.getType());
			// The untouched message string is passed on so it can be attached to the intent of the
			// opened screen.
			startNotify(message, pushMessageJsonModel, this);
		} catch (Exception e) {
			EvtLog.e(TAG, e);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void startNotify(String message, PushMessageJsonModel dataList, Context context) {
		Intent mIntent=null;
		String tickerText="";
		PendingIntent mPendIntent = null;

		PushResult pushResult = dataList.getAction_data();
		try {
			// type stays 0 when action_data is missing, so pushResult is only dereferenced in
			// cases 2 to 5, where it is non-null.
			int type = 0;
			if (pushResult != null) {
				type = pushResult.getType();
			}

			// Types 0, 1 and any unknown type leave mIntent null, so no notification is posted for
			// them.
			switch (type) {
			case 0:
				break;
			case 1:
				break;
			case 2:// 活动的
				// 启动activity
				mIntent = new Intent(context, ActivityDetailActivity.class);
				mIntent.putExtra("_activity_id",
						pushResult.getId() + "");
				// The PendingIntents built in this switch only mark that a target exists; each is
				// replaced below by one with its own request code.
				mPendIntent = PendingIntent.getActivity(context, 0, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case 3:// 跳转链接
				// Cut-type links open inside the app with the title, url and share url; other
				// links go to whatever app can view the URL.
				if (pushResult.isCutType()) {
					mIntent = new Intent(this, ActivityCutActivity.class);
					mIntent.putExtra("TitleName", pushResult.getName());
					mIntent.putExtra("url",pushResult.getUrl());
					mIntent.putExtra("key_Shared_url",pushResult.getShare_url());
					mIntent.putExtra("_activity_id",
							pushResult.getId() + "");
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mPendIntent = PendingIntent.getActivity(context, 0, mIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					Uri uri = Uri.parse(pushResult.getUrl());
					mIntent = new Intent(Intent.ACTION_VIEW, uri);
					// Clearing the component keeps the intent implicit, so the system resolves a
					// viewer for the URI.
					mIntent.setComponent(null);
					mPendIntent = PendingIntent.getActivity(context, 0, mIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			case 4:// 跳转主页
				mIntent = new Intent(this, MainActivity.class);
				mIntent.putExtra("tab_index", 6);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mPendIntent = PendingIntent.getActivity(context, 0, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case 5:// 跳转主页的子标签
				mIntent = new Intent(this, MainActivity.class);
				mIntent.putExtra("tab_index", 6);
				// Same target as type 4, plus a sub tab index.
				mIntent.putExtra("sub_tab_index", 1);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mPendIntent = PendingIntent.getActivity(context, 0, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// An exception inside the switch is only printed; any intent built before it is still
			// used below.
			e.printStackTrace();
		}
		if (null != mIntent) {
			// setFlags replaces the flags added in the switch and leaves only NEW_TASK, which a
			// non-activity context needs to start an activity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("KEY_PUSH_JSON_STRING", message);
			// The request code is the notification id, so each notification keeps its own message.
			mPendIntent = PendingIntent.getActivity(context, mPushNotifyId + 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Both stay null together for types without a target, and then nothing is posted.
		if (null != mPendIntent && null != mIntent) {
			// tickerText is still empty here, so the push text appears only in the custom layout
			// set below.
			Notification mNotify = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
			mNotify.defaults = Notification.DEFAULT_SOUND;// 声音
			mNotify.flags = Notification.FLAG_AUTO_CANCEL;// 自动取消
			mNotify.defaults = Notification.DEFAULT_SOUND;// 添加声音提示
			mNotify.contentIntent = mPendIntent;
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.message_notifycation);
			tickerText = "" + dataList.getPush_message();
			contentView.setTextViewText(R.id.text_notify, tickerText);
			mNotify.contentView = contentView;
			// A new id for each push keeps notifications from replacing each other while the
			// process lives.
			mPushNotifyId++;
			// Example: the first push after the process starts is posted with id 654322, which
			// matches its request code.
			mNotifyManager.notify(mPushNotifyId, mNotify);
		}
	}
}
