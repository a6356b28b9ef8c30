/*
 * Plain bean for one home-page topic tag: its id, display name and share count, each with a getter
 * and setter and no validation. share_num is an int, so a count that was never set reads as 0.
 */
package com.rallefen.yw.model.viewmodel;

/**
 * Topic tag of the home page (app_index_topic).
 */
public class TopicConversationModel {
	private String member_share_tag_id;
	private String share_tag_name;
	private int share_num;

	public String getMember_share_tag_id() {
		return member_share_tag_id;
	}

	public void setMember_share_tag_id(String member_share_tag_id) {
		this.member_share_tag_id = member_share_tag_id;
	}

	public String getShare_tag_name() {
		return share_tag_name;
	}

	public void setShare_tag_name(String share_tag_name) {
		this.share_tag_name = share_tag_name;
	}

	public int getShare_num() {
		return share_num;
	}

	public void setShare_num(int share_num) {
		this.share_num = share_num;
	}

}
