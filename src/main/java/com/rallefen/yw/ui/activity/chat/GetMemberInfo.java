/*
 * Looks up a chat sender's member record off the main thread, then posts a status-bar notification
 * titled with that member's name and showing a digest of the message. The constructor stores the
 * message and context. execute must be given the member id as its first argument, which
 * doInBackground passes to the user request. onPostExecute builds the notification only when the
 * result code is "1" and the returned list is non-empty.
 */
package com.rallefen.yw.ui.activity.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.huanxin.utils.CommonUtils;
import com.rallefen.yw.model.viewmodel.ChatAllHistoryListModel;
import com.rallefen.yw.ui.activity.MainActivity;

import java.util.List;

/**
 * 通知信息实现
 *
 */
public class GetMemberInfo extends AsyncTask<String, Void, ActionResult> {

	private EMMessage message;
	private Context context;
	
	/**
	 * Serves as both the notification id and the PendingIntent request code, so each new
	 * notification replaces the one already shown instead of stacking.
	 */
	private static final int notifiId = 11;

	public GetMemberInfo(EMMessage message, Context context) {
		this.message = message;
		this.context = context;
	}

	@Override
	protected ActionResult doInBackground(String... params) {
		// Only the first argument is read; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException.
		return UserReq.instance().getMemberInfoByIds(params[0]);
	}

	@Override
	protected void onPostExecute(ActionResult result) {
		if("1".equals(result.ResultCode)){
			// Unchecked cast; only the first entry's member name is used, as the title, and any
			// further entries are ignored.
			List<ChatAllHistoryListModel> list = (List<ChatAllHistoryListModel>) result.ResultObject;
			if(list!=null&&list.size()>=1){
				ChatAllHistoryListModel model = list.get(0);
				notifyNewMessage(this.message, this.context,model.getMember_name());
			}
		}
	}
	
protected void notifyNewMessage(EMMessage message,Context ctx,String username) {
		
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		//通知消息
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(ctx.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		
		String digestStr = CommonUtils.getMessageDigest(message, ctx);
		if (message.getType() == EMMessage.Type.TXT) {
			// In text digests, every bracketed run of two or three characters is replaced, e.g.
			// "hi[ab]" becomes "hi[表情]"; other message types keep their digest as is.
			digestStr = digestStr.replaceAll("\\[.{2,3}\\]", "[表情]");
		}
		
		mBuilder.setTicker(username + ": " + digestStr);
		
		mBuilder.setContentTitle(username);
		mBuilder.setContentText(digestStr);
		
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("tab_index", 6);

		//设置可点击
		PendingIntent pIntent=PendingIntent.getActivity(ctx, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pIntent);
		
		Notification notification  = mBuilder.build();
		
		// 通知栏显示通知
		notificationManager.notify(notifiId, notification);

	}
	
}
