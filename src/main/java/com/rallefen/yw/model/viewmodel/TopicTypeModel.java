package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.orm.BaseModel;

/**
 * Topic type of the topic index; stored through the app ORM.
 */
public class TopicTypeModel extends BaseModel {
	/**
	 * Kept fixed so serialized copies still read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String topic_type_id;
	private String type_name;
	private String url;

	public String getTopic_type_id() {
		return topic_type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
