package com.easemob.chat;

/**
 * Stand-in for Easemob chat 2.x's TextMessageBody: a text.
 */
public class TextMessageBody extends MessageBody {
	private final String mMessage;

	public TextMessageBody(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	String content() {
		return mMessage;
	}
}
