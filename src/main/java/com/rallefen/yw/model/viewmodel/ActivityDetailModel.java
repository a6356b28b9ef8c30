/*
 * Pairs one activity item with the list of shared posts tied to it. The setter stores the given
 * list reference and the getter returns that same list, so changes a caller makes to it show up
 * here.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class ActivityDetailModel {
	/** 活动条目 */
	private ActivityItemModel index_activity_item;
	/** 活动相关帖子集合 */
	private List<SharedModel> activity_share_item;
	public List<SharedModel> getActivity_share_item() {
		return activity_share_item;
	}
	public void setActivity_share_item(List<SharedModel> activity_share_item) {
		this.activity_share_item = activity_share_item;
	}
	public ActivityItemModel getIndex_activity_item() {
		return index_activity_item;
	}
	public void setIndex_activity_item(ActivityItemModel index_activity_item) {
		this.index_activity_item = index_activity_item;
	}

}
