/*
 * Describes one dish in a shop list: its id, name and address, the like and favourite flags,
 * counts, and up to three preview comments with their commenters' names. The flags are stored as
 * ints and exposed as booleans that are true only for 1. The three names are kept in encoded form:
 * setters pass them through YWBase64.encedoToString, and getters pass the stored value through
 * YWBase64.decodeToString. Callers should therefore use the getters and setters rather than read
 * or write the name fields directly.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.yw.util.YWBase64;

/**
 * comment1 to comment3 pair with name1 to name3 by index, so the commenter of comment2 is read
 * with getName2.
 */
public class ShopDishListModel {
	/**
	 * 门店里的菜品
	 */

	/**
	 * 菜品id
	 */
	private String dish_id;
	/**
	 * 菜品名称
	 */
	private String name;
	/**
	 * 门店地址
	 */
	private String address;
	/**
	 * 第一个评论
	 */
	private String comment1;
	/**
	 * 第二个评论
	 */
	private String comment2;
	/**
	 * 第三个评论
	 */
	private String comment3;
	/***
	 * 是否点赞 1:赞，0不赞
	 */
	private int is_award;
	/**
	 * 是否收藏门店 1:收藏，0不收藏
	 */
	private int is_fav_shop;
	/**
	 * 会员评论数目
	 */
	private int member_comment_count;

	/**
	 * 第一个评论用户名
	 */
	private String name1;
	/**
	 * 第二个用户名
	 */
	private String name2;
	/**
	 * 第三个用户名
	 */
	private String name3;

	/***
	 * 店铺id
	 */
	private String shop_id;
	/***
	 * 赞得数目
	 */
	private int award_count;

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getComment1() {
		return comment1;
	}

	public void setComment1(String comment1) {
		this.comment1 = comment1;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	public String getComment3() {
		return comment3;
	}

	public void setComment3(String comment3) {
		this.comment3 = comment3;
	}

	/**
	 * True only when the stored value is exactly 1. Any other value, such as 0, 2 or -1, reads as
	 * not liked.
	 */
	public boolean getIs_award() {
		return is_award == 1;
	}

	public void setIs_award(int is_award) {
		this.is_award = is_award;
	}

	/**
	 * Uses the same rule as getIs_award: only 1 means the shop is a favourite.
	 */
	public boolean getIs_fav_shop() {
		return is_fav_shop == 1;
	}

	public void setIs_fav_shop(int is_fav_shop) {
		this.is_fav_shop = is_fav_shop;
	}

	public int getMember_comment_count() {
		return member_comment_count;
	}

	public void setMember_comment_count(int member_comment_count) {
		this.member_comment_count = member_comment_count;
	}

	/**
	 * Decodes on every call. A value placed in the field without going through the setter is
	 * decoded as it stands.
	 */
	public String getName1() {
		return YWBase64.decodeToString(name1);
	}

	public void setName1(String name1) {
		// The field holds the encoded text, not the name passed in. Anything reading name1
		// directly sees the encoded form.
		this.name1 = YWBase64.encedoToString(name1);
	}

	public String getName2() {
		return YWBase64.decodeToString(name2);
	}

	public void setName2(String name2) {
		this.name2 = YWBase64.encedoToString(name2);
	}

	public String getName3() {
		return YWBase64.decodeToString(name3);
	}

	public void setName3(String name3) {
		this.name3 = YWBase64.encedoToString(name3);
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public int getAward_count() {
		return award_count;
	}

	public void setAward_count(int award_count) {
		this.award_count = award_count;
	}

}
