package com.rallefen.yw.model.viewmodel;

import android.graphics.Bitmap;

/**
 * A phone contact, with the member who owns the number when there is one (ContactsUtil).
 */
public class ContactListModel {
	private String name;
	private String number;
	private Bitmap photo;
	/**
	 * Null when no member owns this number, so check it before reading member fields.
	 */
	private MemberListModel memberModel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public MemberListModel getMemberModel() {
		return memberModel;
	}

	public void setMemberModel(MemberListModel memberModel) {
		this.memberModel = memberModel;
	}

}
