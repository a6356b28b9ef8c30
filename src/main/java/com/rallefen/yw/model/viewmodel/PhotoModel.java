/*
 * Serializable bean for one shared photo or video of a dish. It holds the share id, dish id, main
 * photo URL and video URL, all as plain strings with getters and setters. Nothing is checked or
 * converted.
 */
package com.rallefen.yw.model.viewmodel;

import java.io.Serializable;

/**
 * One share photo (or video) of a dish.
 */
public class PhotoModel implements Serializable {
	/**
	 * Fixed serialization version, so instances are read back by matching this value and not by
	 * the field layout.
	 */
	private static final long serialVersionUID = 1L;

	private String member_share_id;
	private String dish_id;
	private String main_photo_url;
	private String video_url;

	public String getMember_share_id() {
		return member_share_id;
	}

	public void setMember_share_id(String member_share_id) {
		this.member_share_id = member_share_id;
	}

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getMain_photo_url() {
		return main_photo_url;
	}

	public void setMain_photo_url(String main_photo_url) {
		this.main_photo_url = main_photo_url;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

}
