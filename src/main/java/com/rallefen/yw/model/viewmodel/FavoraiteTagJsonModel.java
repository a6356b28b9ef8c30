/*
 * Holds a tag search: the text the user typed, a tag list and a checked-tag list, both made of
 * FavoraiteTagListModel entries, each passed through its getter and setter unchanged.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class FavoraiteTagJsonModel {
	/** 用户输入的搜索标签 */
	private String mSearchKey;
	private List<FavoraiteTagListModel> tag_list;
	/**
	 * Uses the same element type as tag_list, so one tag object may appear in both lists; nothing
	 * in this class keeps the two lists in step.
	 */
	private List<FavoraiteTagListModel> checked_tag;

	public String getmSearchKey() {
		return mSearchKey;
	}

	public void setmSearchKey(String mSearchKey) {
		this.mSearchKey = mSearchKey;
	}

	public List<FavoraiteTagListModel> getTag_list() {
		return tag_list;
	}

	public void setTag_list(List<FavoraiteTagListModel> tag_list) {
		this.tag_list = tag_list;
	}

	public List<FavoraiteTagListModel> getChecked_tag() {
		return checked_tag;
	}

	public void setChecked_tag(List<FavoraiteTagListModel> checked_tag) {
		this.checked_tag = checked_tag;
	}

}
