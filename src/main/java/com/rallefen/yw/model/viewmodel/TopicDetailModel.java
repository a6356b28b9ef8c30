/*
 * Groups a topic, its dishes and its comments. Each getter replaces a null field with a new empty
 * object, so callers can iterate without checking for null.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailModel {

	private TopicListModel topic;
	private List<TopicDishModel> dish;
	private List<CommentListModel> comment_list_item;

	public TopicListModel getTopic() {
		// The substitute object is not stored. Each call while topic is null returns a different
		// new object, and changes made to it are lost.
		return topic == null ? new TopicListModel() : topic;
	}

	public void setTopic(TopicListModel topic) {
		this.topic = topic;
	}

	public List<TopicDishModel> getDish() {
		// The empty list is returned but not kept, so adding to it does not change this model.
		// Call setDish to store a list.
		return dish == null ? new ArrayList<TopicDishModel>() : dish;
	}

	public void setDish(List<TopicDishModel> dish) {
		this.dish = dish;
	}

	public List<CommentListModel> getComment_list_item() {
		return comment_list_item == null ? new ArrayList<CommentListModel>() : comment_list_item;
	}

	public void setComment_list_item(List<CommentListModel> comment_list_item) {
		this.comment_list_item = comment_list_item;
	}

}
