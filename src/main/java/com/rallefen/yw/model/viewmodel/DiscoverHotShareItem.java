package com.rallefen.yw.model.viewmodel;

/**
 * Hot share tag of the discover index (hot_share_tag_item): the tag's id and name.
 */
public class DiscoverHotShareItem {
	private String member_share_tag_id;

	private String share_tag_name;

	public String getMember_share_tag_id() {
		return member_share_tag_id;
	}

	public String getShare_tag_name() {
		return share_tag_name;
	}
}
