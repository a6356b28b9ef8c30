/*
 * Groups the data for a discovery screen: three DiscoverTypeItem categories, a hot-share tag count
 * object and a list of hot-share tag items. Each is held in a plain field and reached through its
 * own getter and setter, with no conversion or defaulting.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class DiscoverInfoModel {
	private DiscoverTypeItem caixi_item;
	
	private DiscoverTypeItem kouwei_item;
	
	private DiscoverTypeItem shicai_item;
	
	/**
	 * The total is wrapped in its own object rather than kept as an int, so it stays null until
	 * set, and its value is read as a string through DiscoverHotShareCount.
	 */
	private DiscoverHotShareCount hot_share_tag_count;
	
	/**
	 * The setter stores the given list reference and the getter returns it, so edits a caller
	 * makes to that list are visible here.
	 */
	private List<DiscoverHotShareItem> hot_share_tag_item;

	public DiscoverTypeItem getCaixi_item() {
		return caixi_item;
	}

	public void setCaixi_item(DiscoverTypeItem caixi_item) {
		this.caixi_item = caixi_item;
	}

	public DiscoverTypeItem getKouwei_item() {
		return kouwei_item;
	}

	public void setKouwei_item(DiscoverTypeItem kouwei_item) {
		this.kouwei_item = kouwei_item;
	}

	public DiscoverTypeItem getShicai_item() {
		return shicai_item;
	}

	public void setShicai_item(DiscoverTypeItem shicai_item) {
		this.shicai_item = shicai_item;
	}

	/**
	 * @return the hot_share_tag_count
	 */
	public DiscoverHotShareCount getHot_share_tag_count() {
		return hot_share_tag_count;
	}

	/**
	 * @param hot_share_tag_count the hot_share_tag_count to set
	 */
	public void setHot_share_tag_count(DiscoverHotShareCount hot_share_tag_count) {
		this.hot_share_tag_count = hot_share_tag_count;
	}

	/**
	 * @return the hot_share_tag_item
	 */
	public List<DiscoverHotShareItem> getHot_share_tag_item() {
		return hot_share_tag_item;
	}

	/**
	 * @param hot_share_tag_item the hot_share_tag_item to set
	 */
	public void setHot_share_tag_item(List<DiscoverHotShareItem> hot_share_tag_item) {
		this.hot_share_tag_item = hot_share_tag_item;
	}
	
}
