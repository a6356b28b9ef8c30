/*
 * Runs a polling loop against a push server on a dedicated HandlerThread and turns the messages it
 * returns into status-bar notifications. The constructor schedules a device bind. WorkHandler
 * dispatches the bind and heartbeat messages, and a successful bind switches the loop to
 * heartbeats. Each heartbeat launches PushTask and CheckNewMessage; PushTask schedules the next
 * heartbeat and passes each message to startNotify. The single instance from getIntance holds the
 * context, the worker handler and the running notification id that these steps share.
 */
package com.rallefen.yw.ui.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.LoadingReq;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.model.viewmodel.PushMessageJsonModel;
import com.rallefen.yw.model.viewmodel.PushResult;
import com.rallefen.yw.ui.activity.acitivty.ActivityDetailActivity;
import com.rallefen.yw.ui.activity.dish.TopicDetailActivity;

import java.util.List;

public class PushNetManager {
	private static final String TAG = "PushNetManager";
	/** 绑定设备 **/
	private static final int BIND_PUSH_DEVICE = 20;
	/** 发送心跳包 **/
	private static final int PACKET_HEART_JUMP = 23;
	/** 推送消息的行为类型：活动详情 **/
	private static final int PUSH_MESSAGE_ACTION_APP = 2;
	/**
	 * Delay, in milliseconds, before the first heartbeat after a successful bind.
	 */
	private static final int START_GET_PUSH_MSG_DELAY = 30000;
	private static PushNetManager INSTANCE;
	private NotificationManager mNotifyManager;
	/**
	 * Id of the last posted notification; startNotify increments it before each post, so every
	 * notification gets a new id.
	 */
	private int mPushNotifyId;
	private Context mContext;
	/**** 消息处理的线程 ******/
	private WorkHandler mWorkHandler;
	/**
	 * 心跳时间间隔
	 */
	private static final int HERAT_TIME = 30000;
	/** 绑定推送设备的延迟 **/
	private static final int BIND_DEVICE_TIME = 5000;
	private static final int PUSH_NOTIFY_ID = 654321;
	private static final int ONE_SECOND = 1000;

	private PushNetManager(Context c) {
		mContext = c;
		mPushNotifyId = PUSH_NOTIFY_ID;
		// 获取
		mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Bind and heartbeat messages are handled on this thread's looper, so bindPushDevice's
		// request runs off the caller's thread.
		HandlerThread thread = new HandlerThread("pushMessage");
		thread.start();
		mWorkHandler = new WorkHandler(thread.getLooper());
		// Starts the loop: the first bind attempt runs 5 seconds after construction.
		mWorkHandler.sendEmptyMessageDelayed(BIND_PUSH_DEVICE,
				BIND_DEVICE_TIME);

		EvtLog.i(TAG, "=start==PushNetManager====");

	}

	/**
	 * 比较下是否运行，如果没有启动下。
	 * 
	 * @param context
	 */
	public static void startPushService(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRunning = false;
		// Checks every running service; a match skips the start request below.
		for (ActivityManager.RunningServiceInfo lInfo : serviceList) {
			if ("com.rallefen.yw.ui.push".equals(lInfo.service.getClassName()))
				isServiceRunning = true;
		}
		if (!isServiceRunning) {
			// Starts the service with the same action string as PushService.STRART_SERVICE,
			// limited to this app's package.
			Intent i = new Intent();
			i.setAction("com.rallefen.yw.ui.push.PushService");
			i.setPackage(context.getPackageName());
			context.startService(i);
			EvtLog.d(TAG, "====================start Push Service=");
		}
	}

	/**
	 * Creates the instance lazily; only the first caller's context is kept and later contexts are
	 * ignored.
	 */
	public static PushNetManager getIntance(Context c) {
		if (null == INSTANCE) {
			INSTANCE = new PushNetManager(c);
		}
		return INSTANCE;
	}

	private PushNetManager() {
	}

	/**
	 * 推送设备到Push Server
	 */
	private void bindPushDevice() {
		ActionResult result = LoadingReq.instance().bindPushDevice(mContext);
		String resultCode = result.ResultCode;

		EvtLog.i(TAG, "===bindPushDevice====resultCode" + resultCode);

		// Result code "1" means success, and heartbeats begin after 30 seconds. Any other code
		// retries the bind after 5 seconds, so binding repeats until it succeeds.
		if ("1".equals(resultCode)) {
			// 绑定成功
			mWorkHandler.sendEmptyMessageDelayed(PACKET_HEART_JUMP,
					START_GET_PUSH_MSG_DELAY);
		} else {
			// 绑定失败
			mWorkHandler.sendEmptyMessageDelayed(BIND_PUSH_DEVICE,
					BIND_DEVICE_TIME);
		}
	}

	/**
	 * 获取推送的消息
	 */
	private void getPushMessage() {
		// 先发一波信号回去
		PushTask task = new PushTask();
		task.execute();
		//发送检测信息的包，保持激活状态，不过这里不去处理返回的结果。
		CheckNewMessage sendMessage=new CheckNewMessage();
		sendMessage.execute();

	}

	/**
	 * The result of this request is discarded; onPostExecute only calls the base method.
	 */
	class CheckNewMessage extends AsyncTask<Void, Void, ActionResult> {

		@Override
		protected void onPostExecute(ActionResult resultModel) {
			super.onPostExecute(resultModel);
		}

		@Override
		protected ActionResult doInBackground(Void... params) {
			EvtLog.i(TAG, "==start get Push Message=======");
			return LoadingReq.instance().checkNewMessage(mContext);
		}

	}
	class PushTask extends AsyncTask<Void, Void, ActionResult> {

		@Override
		protected void onPostExecute(ActionResult resultModel) {
			super.onPostExecute(resultModel);
			// Every branch schedules the next heartbeat 30 seconds later, so a null or failed
			// response never stops the polling loop.
			if (resultModel == null) {
				// 失败
				mWorkHandler.sendEmptyMessageDelayed(PACKET_HEART_JUMP,
						HERAT_TIME);
			} else {
				if ("1".equals(resultModel.ResultCode)) {
					// 成功，继续发送
					mWorkHandler.sendEmptyMessageDelayed(PACKET_HEART_JUMP,
							HERAT_TIME);
					// ResultObject is treated as the message list, with one notification per item;
					// a null or empty list posts nothing.
					List<PushMessageJsonModel> listMessage = (List<PushMessageJsonModel>) resultModel.ResultObject;
					if (listMessage != null && listMessage.size() > 0) {
						for (PushMessageJsonModel dataList : listMessage) {
							startNotify(dataList, mContext);
						}
					}
				} else {
					mWorkHandler.sendEmptyMessageDelayed(PACKET_HEART_JUMP,
							HERAT_TIME);
				}
			}
		}

		@Override
		protected ActionResult doInBackground(Void... params) {
			EvtLog.i(TAG, "==start get Push Message=======");
			return LoadingReq.instance().getPushMessage(mContext);
		}

	}

	protected class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the two scheduled message kinds do work; any other what value is ignored.
			switch (msg.what) {
			case BIND_PUSH_DEVICE:
				bindPushDevice();
				break;
			case PACKET_HEART_JUMP:
				getPushMessage();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 显示的Notification
	 * 
	 * @param dataList
	 * @param mContext
	 */
	private void startNotify(PushMessageJsonModel dataList, Context mContext) {
		String notificationTitle = "";
		String ticker = "";
		Intent mIntent = null;
		PendingIntent mPendIntent = null;
		// If action_data is null, type stays 0 and the default branch is taken.
		PushResult result = dataList.getAction_data();

		int type = 0;

		try {
			if (result != null) {
				type = result.getType();
			}
			switch (type) {
			case PUSH_MESSAGE_ACTION_APP:
				mIntent = new Intent(mContext, ActivityDetailActivity.class);
				// The numeric id is passed to the detail screen as a string extra.
				mIntent.putExtra("_activity_id", result.getId() + "");

				// The detail branches use the upcoming notification id as request code with
				// FLAG_UPDATE_CURRENT, so each notification keeps its own PendingIntent and
				// extras.
				mPendIntent = PendingIntent.getActivity(mContext, mPushNotifyId + 1, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case 1:
				mIntent = new Intent(mContext, TopicDetailActivity.class);
				mIntent.putExtra("_topic_id", result.getId() + "");

				mPendIntent = PendingIntent.getActivity(mContext, mPushNotifyId + 1, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case 3:
				// Opens the pushed URL in whatever app handles ACTION_VIEW. Request code 0 is
				// shared, but different URIs keep the PendingIntents distinct.
				Uri uri = Uri.parse(result.getUrl());
				mIntent = new Intent(Intent.ACTION_VIEW, uri);
				mIntent.setComponent(null);
				mPendIntent = PendingIntent.getActivity(mContext, 0, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			default:
				// NotificationBroadcast handles this action. Every default-branch notification
				// uses request code 0 and this action, so with FLAG_UPDATE_CURRENT they all share
				// one PendingIntent, whose extras are replaced by the latest.
				mIntent = new Intent("com.rallefen.yw.refresh_message_list");
				mIntent.putExtra("jump_to", 6);
				mPendIntent = PendingIntent.getBroadcast(mContext, 0, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != mPendIntent && null != mIntent) {
			Notification mNotify = new Notification(R.drawable.logo, ticker,
					System.currentTimeMillis());
			mNotify.defaults = Notification.DEFAULT_SOUND;
			// Auto-cancel removes the notification once it is tapped.
			mNotify.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotify.defaults |= Notification.DEFAULT_SOUND;
			mNotify.contentIntent = mPendIntent;
			RemoteViews cv = new RemoteViews(mContext.getPackageName(),
					R.layout.message_notifycation);
			// The pushed message text becomes the notification title.
			notificationTitle += dataList.getPush_message();
			cv.setTextViewText(R.id.title_notify, notificationTitle);
			cv.setTextViewText(R.id.text_notify, ticker);
			mNotify.contentView = cv;
			// The id is incremented before notify so it matches the request code used above; for
			// example, the first detail notification gets both id and request code 654322.
			mPushNotifyId+=1;
			mNotifyManager.notify(mPushNotifyId, mNotify);
		}
	}
}
