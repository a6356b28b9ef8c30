package com.easemob.chat;

import android.os.Parcelable;

/**
 * Stand-in for Easemob chat 2.x's MessageBody: what a message carries.
 */
public abstract class MessageBody implements Parcelable {
	/** The text or action this body carries, as EMMessage parcels it. */
	abstract String content();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeString(content());
	}
}
