/*
 * Holds four member counts (award, comment, fav_dish and fav_shop) as strings that the getters and
 * setters pass through unchanged, so any numeric parsing and null handling is left to callers.
 */
package com.rallefen.yw.model.viewmodel;

public class MemberOperateModel {
	private String award_count;
	private String comment_count;
	private String fav_dish_count;
	private String fav_shop_count;
	
	public String getAward_count() {
		return award_count;
	}
	public void setAward_count(String award_count) {
		this.award_count = award_count;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getFav_dish_count() {
		return fav_dish_count;
	}
	public void setFav_dish_count(String fav_dish_count) {
		this.fav_dish_count = fav_dish_count;
	}
	public String getFav_shop_count() {
		return fav_shop_count;
	}
	public void setFav_shop_count(String fav_shop_count) {
		this.fav_shop_count = fav_shop_count;
	}
	
	
}
