package com.rallefen.yw.model.viewmodel;

/**
 * Total tag count, kept as text and returned without parsing.
 */
public class DiscoverHotShareCount {
	// 总数
	private String tag_count;

	/**
	 * @return the tag_count
	 */
	public String getTag_count() {
		return tag_count;
	}

	/**
	 * @param tag_count the tag_count to set
	 */
	public void setTag_count(String tag_count) {
		this.tag_count = tag_count;
	}
	
	
}
