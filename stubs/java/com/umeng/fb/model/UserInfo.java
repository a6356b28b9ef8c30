package com.umeng.fb.model;

import java.util.Map;

/**
 * Stand-in for Umeng feedback's UserInfo: the contact details sent with feedback.
 */
public class UserInfo {
	private Map<String, String> mContact;

	public Map<String, String> getContact() {
		return mContact;
	}

	public void setContact(Map<String, String> contact) {
		mContact = contact;
	}
}
