package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Easemob chat 2.x's EMConversation: the messages between the current user and one
 * other user, oldest first, kept in memory.
 */
public class EMConversation {
	private final String mUserName;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : mMessages) {
			if (message.mMsgId.equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return mMessages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : mMessages) {
			if (message.mUnread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage message : mMessages) {
			message.mUnread = false;
		}
	}

	/** A message already in the conversation (the chat screen adds its own before sending) stays once. */
	public synchronized void addMessage(EMMessage message) {
		if (!mMessages.contains(message)) {
			mMessages.add(message);
		}
	}
}
