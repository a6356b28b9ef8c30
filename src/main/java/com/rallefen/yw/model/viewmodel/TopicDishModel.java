/*
 * Holds one dish entry within a topic: the dish id and name, an image url, a description, the
 * shops offering it, and opening and closing text. Every accessor passes its value through
 * unchanged, so nulls reach the caller as they are.
 */
package com.rallefen.yw.model.viewmodel;

public class TopicDishModel {

	/**
	 * 评论内容
	 */
	private String desc;
	/**
	 * 菜品编号
	 */
	private String dish_id;
	/**
	 * 前言
	 */
	private String foreword;
	/**
	 * 门店名称集合
	 */
	private String shop_names;
	/**
	 * 菜品图片
	 */
	private String url;
	/***
	 * 菜名
	 */
	private String dish_name;
	/***
	 * 结束语
	 */
	private String peroration;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getForeword() {
		return foreword;
	}

	public void setForeword(String foreword) {
		this.foreword = foreword;
	}

	/**
	 * Several shop names are held together in one string rather than in a list. Nothing here sets
	 * or parses a separator.
	 */
	public String getShop_names() {
		return shop_names;
	}

	public void setShop_names(String shop_names) {
		this.shop_names = shop_names;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	/**
	 * The closing text, paired with foreword as the text that opens the entry.
	 */
	public String getPeroration() {
		return peroration;
	}

	public void setPeroration(String peroration) {
		this.peroration = peroration;
	}

}
