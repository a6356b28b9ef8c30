/*
 * Holds one dish found by a search: its id, name, shop name, thumbnail URL, distance and the
 * shop's award count. Only dish_id and shop_name have setters here. The other fields keep their
 * Java defaults (null or 0) unless filled some other way.
 */
package com.rallefen.yw.model.viewmodel;

/**
 * Dish found by a discover search; distance in metres.
 */
public class SearchResultModel {
	private String dish_id;
	private String name;
	private String shop_name;
	private String url_thumb;
	private double distance;
	private int shop_award_count;

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getName() {
		return name;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getUrl_thumb() {
		return url_thumb;
	}

	public double getDistance() {
		return distance;
	}

	public int getShop_award_count() {
		return shop_award_count;
	}

}
