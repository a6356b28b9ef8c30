/*
 * Chat screen for one Easemob conversation. onCreate reads the partner id, chat type, avatar URL
 * and title from the intent. It binds MessageAdapter straight to the conversation's message list,
 * marks the conversation read and registers a priority-5 receiver for new-message broadcasts.
 * Sending adds the message to the conversation before handing it to EMChatManager, so it appears
 * at once. The receiver consumes messages for this partner and refreshes the list, and the static
 * activityInstance points at the open screen from onCreate until onDestroy.
 */
package com.rallefen.yw.ui.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.ImeUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.common.huanxin.utils.CommonUtils;
import com.rallefen.yw.ui.activity.ActivityBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 私信聊天页面(环信)
 */
public class ChatActivity extends ActivityBase implements View.OnClickListener {
	private static final String TAG = "ChatActivity";

	/** 单聊 **/
	public static final int CHATTYPE_SINGLE = 1;
	/** 群聊 **/
	public static final int CHATTYPE_GROUP = 2;

	/** 两条消息相隔超过此时间才显示时间 **/
	private static final long TIME_TIPS_INTERVAL = 5 * 60 * 1000;

	/** 当前打开的聊天页面, 未打开时为null **/
	public static ChatActivity activityInstance = null;

	private String toChatUsername;
	private int mChatType;
	private String mLeftIcon;

	private EMConversation mConversation;
	private ListView mListView;
	private EditText mEdtContent;
	private MessageAdapter mAdapter;

	private NewMessageBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		// Set early so that other code can reach the open chat through activityInstance. onDestroy
		// clears it again.
		activityInstance = this;

		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra("userId");
		// Defaults to single chat; only CHATTYPE_GROUP changes how messages are sent.
		mChatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		mLeftIcon = intent.getStringExtra("left_icon");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_with_back_title_btn_mid);
		tvTitle.setText(intent.getStringExtra("TitleName"));
		findViewById(R.id.ll_title_with_back_title_btn_left).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		mEdtContent = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (ListView) findViewById(R.id.list);

		// The conversation is fetched once, and the adapter reads its message list on every call,
		// so no separate copy has to be kept in sync.
		mConversation = EMChatManager.getInstance().getConversation(toChatUsername);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// Refreshing first and then marking read jumps the list to the newest message and sets the
		// unread count to zero.
		refreshMessages();
		markRead();

		// 优先级高于主页面的接收器, 当前会话的消息在此处理
		mReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(mReceiver, intentFilter);
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/**
	 * 当前会话的消息设为已读, 并通知刷新未读数
	 */
	private void markRead() {
		mConversation.resetUnreadMsgCount();
		sendBroadCastV("BROACST_REFRESH_INDEX_NUM_HUAN_XIAN", null);
	}

	private void refreshMessages() {
		mAdapter.notifyDataSetChanged();
		// getCount() - 1 is the last row, so the list scrolls to the newest message.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		case R.id.btn_send:
			sendText(mEdtContent.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		// Whitespace-only input is ignored, and the field keeps its text.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// A single chat keeps the message's default chat type; only a group chat sets it.
		if (mChatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// In a group chat toChatUsername holds the group id, which matches how the receiver
		// compares getTo() below.
		message.setReceipt(toChatUsername);
		// Added locally before sending so the row shows at once; the input is then cleared and the
		// list scrolled to the new row.
		mConversation.addMessage(message);
		mEdtContent.setText("");
		refreshMessages();
		// onSuccess redraws through runOnUiThread so that the adapter is only touched on the main
		// thread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				EvtLog.w(TAG, "send message error: " + code + " " + error);
				toast("发送失败");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 接收当前会话的新消息
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String username = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// For group messages the conversation is keyed by the group in getTo(), not by the
			// sender, so the match below uses the group id.
			if (message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}
			// 其他会话的消息交给主页面通知
			if (!toChatUsername.equals(username)) {
				return;
			}
			// Stops the ordered broadcast, so lower-priority receivers do not also handle this
			// message.
			abortBroadcast();
			refreshMessages();
			markRead();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that code reading activityInstance does not see a destroyed screen.
		activityInstance = null;
		unregisterReceiver(mReceiver);
	}

	@Override
	public void finish() {
		// Hides the keyboard on every finish, whether it comes from the back button or from
		// elsewhere.
		ImeUtil.hideInputKeyboard(this);
		super.finish();
	}

	/**
	 * 消息列表, 收到的在左边, 发出的在右边
	 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Month-day and hour:minute, with no year.
		 */
		private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang_list_default)
				.showImageOnFail(R.drawable.touxiang_list_default).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(4)).build();

		/**
		 * Reads the live list each time, so the count and rows follow new messages after
		 * notifyDataSetChanged without any copying.
		 */
		private List<EMMessage> getMessages() {
			return mConversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return getMessages().size();
		}

		@Override
		public Object getItem(int position) {
			return getMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_message_item, parent, false);
			}
			EMMessage message = getMessages().get(position);
			TextView tvTime = (TextView) convertView.findViewById(R.id.timestamp);
			// The time shows on the first row or after a gap over TIME_TIPS_INTERVAL (300000 ms).
			// For example, messages at 0 and 200000 ms share one stamp, while one at 600000 ms is
			// 400000 ms after its predecessor and gets its own.
			if (position == 0
					|| message.getMsgTime() - getMessages().get(position - 1).getMsgTime() > TIME_TIPS_INTERVAL) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(mDateFormat.format(new Date(message.getMsgTime())));
			} else {
				tvTime.setVisibility(View.GONE);
			}

			String content;
			if (message.getType() == EMMessage.Type.TXT) {
				content = ((TextMessageBody) message.getBody()).getMessage();
			} else {
				// Messages that are not text show a digest from CommonUtils instead of their body.
				content = CommonUtils.getMessageDigest(message, ChatActivity.this);
			}
			View llReceived = convertView.findViewById(R.id.ll_received);
			View llSent = convertView.findViewById(R.id.ll_sent);
			// Both halves are set on every call because convertView is reused; leaving one unset
			// would show a stale bubble from another row.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				llReceived.setVisibility(View.VISIBLE);
				llSent.setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(content);
				// Every received message uses the same left_icon avatar passed in the intent.
				ImageLoader.getInstance().displayImage(mLeftIcon,
						(ImageView) convertView.findViewById(R.id.iv_userhead), mOptions);
			} else {
				llReceived.setVisibility(View.GONE);
				llSent.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tv_sent_content)).setText(content);
			}
			return convertView;
		}
	}
}
