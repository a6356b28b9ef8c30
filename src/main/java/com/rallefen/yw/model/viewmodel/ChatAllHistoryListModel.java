package com.rallefen.yw.model.viewmodel;

import com.rallefen.yw.util.YWBase64;

/**
 * Member behind a chat user name (app_get_member_by_member_ids); member_name arrives Base64
 * encoded and is decoded on read.
 */
public class ChatAllHistoryListModel {
	private String member_id;
	private String member_name;
	private String ico;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		// Decodes on every call. The setter stores the Base64 form, so pass it encoded text, never
		// the plain name.
		return YWBase64.decodeToString(member_name);
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

}
