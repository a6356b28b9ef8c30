/*
 * Receives new-message broadcasts. Unless the user is already viewing that conversation, it stops
 * the broadcast and starts a member lookup that ends in a notification.
 */
package com.rallefen.yw.ui.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

public class NewMessageBroast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("from");
		//username
		 String from = intent.getStringExtra("from");
	      //message id
	     String msgid = intent.getStringExtra("msgid");
	    // message instance
	     EMMessage message = EMChatManager.getInstance().getMessage(msgid);
	    // 当前不在与该会话的聊天界面时才弹出通知
	    if(ChatActivity.activityInstance == null||(message.getChatType() == EMMessage.ChatType.GroupChat? 
	    		!message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())
	    		:!from.equals(ChatActivity.activityInstance.getToChatUsername())))
	    {
	    	//取用户信息
	    	abortBroadcast();
	    	// Senders of two characters or fewer get no notification; longer ids drop their first
	    	// two characters, e.g. "ab123" looks up "123".
	    	if(message.getFrom().length()>2){
	    		String memberId = message.getFrom().toString().substring(2);
	    		new GetMemberInfo(message, context).execute(memberId);
	    	}
	        }
	}
}
