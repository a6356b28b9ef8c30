/*
 * Holds the payload of one topic: the topic's tag entry and the list of shared posts under it.
 * Both getters return the fields as set, null included, with no defaults.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class TopicDetailJsonModel {

	/***
	 * 话题列表的项
	 */
	private TopicDetailInfoModel member_share_tag;
	/**
	 * 分享列表
	 */
	private List<SharedModel> app_share_list;

	public TopicDetailInfoModel getMember_share_tag() {
		return member_share_tag;
	}

	public void setMember_share_tag(TopicDetailInfoModel member_share_tag) {
		this.member_share_tag = member_share_tag;
	}

	public List<SharedModel> getApp_share_list() {
		return app_share_list;
	}

	public void setApp_share_list(List<SharedModel> app_share_list) {
		this.app_share_list = app_share_list;
	}

}
