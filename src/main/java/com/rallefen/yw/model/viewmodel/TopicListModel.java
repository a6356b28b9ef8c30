package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.orm.BaseModel;

/**
 * Topic row of the topic lists; stored through the app ORM. is_award is "1"/"0".
 */
public class TopicListModel extends BaseModel {
	/**
	 * Kept fixed so serialized copies still read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String topic_id;
	private String topic_name;
	private String member_id;
	private String foreword;
	private String peroration;
	private String url;
	private String is_award;

	public String getTopic_id() {
		return topic_id;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getForeword() {
		return foreword;
	}

	public String getPeroration() {
		return peroration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * null means not liked, and any value other than "0" means liked, as SharedModel.is_award.
	 */
	public boolean is_award() {
		return is_award != null && !is_award.equals("0");
	}

	/**
	 * Unlike MemberListModel.isSubscribe, a null here reads as false, so clearing with "0" or null
	 * gives the same result.
	 */
	public void setIs_award(String is_award) {
		this.is_award = is_award;
	}

}
