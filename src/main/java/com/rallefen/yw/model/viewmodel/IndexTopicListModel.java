package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.orm.BaseModel;

import java.util.List;

/**
 * Topic index payload: the big topic, the ongoing topics and the topic types. topic_item and
 * topic_type have package access, so same-package code can bypass the setters.
 */
public class IndexTopicListModel extends BaseModel {
	
	private BigTopicIdModel big_topic;

	/** topic_item:正在进行中话题列表   topic_item	ItemModels/Model/ModelList */
	List<TopicListModel> topic_item;
	
	/** topic_type		话题类型 */
	List<TopicTypeModel> topic_type;
	
	/**
	 * @return the topic_item
	 */
	public List<TopicListModel> getTopic_item() {
		return topic_item;
	}

	/**
	 * @param topic_item
	 *            the topic_item to set
	 */
	public void setTopic_item(List<TopicListModel> topic_item) {
		this.topic_item = topic_item;
	}

	/**
	 * @return the topic_type
	 */
	public List<TopicTypeModel> getTopic_type() {
		return topic_type;
	}

	/**
	 * @param topic_type
	 *            the topic_type to set
	 */
	public void setTopic_type(List<TopicTypeModel> topic_type) {
		this.topic_type = topic_type;
	}

	public BigTopicIdModel getBig_topic() {
		return big_topic;
	}

	public void setBig_topic(BigTopicIdModel big_topic) {
		this.big_topic = big_topic;
	}
}
