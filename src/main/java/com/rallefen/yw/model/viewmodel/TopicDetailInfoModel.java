/*
 * Serializable topic tag holding id, name, description, image URL and the is_topic flag. Only id
 * and name can be set here; the description, image and flag have getters only. is_topic is
 * returned as a raw int, so callers compare it with 1 themselves.
 */
package com.rallefen.yw.model.viewmodel;

import java.io.Serializable;

/**
 * Topic tag of a share or of the topic tag page; is_topic is 1 for a topic.
 */
public class TopicDetailInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String member_share_tag_id;
	private String share_tag_name;
	private String desc;
	private String image_url;
	private int is_topic;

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

	public String getDesc() {
		return desc;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getIs_topic() {
		return is_topic;
	}

}
