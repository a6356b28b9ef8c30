package com.rallefen.yw.model.viewmodel;

/**
 * Dish page (getDishInfo): the dish, its shop, and whether the member collected it
 * (is_fav_dish "1"/"0", as doCollect answers).
 */
public class DishDetailModel {
	private String dish_id;
	private String dish_name;
	private String url;
	private String shop_id;
	private String shop_name;
	private String is_fav_dish;
	private int dish_fav_count;

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getIs_fav_dish() {
		return is_fav_dish;
	}

	public void setIs_fav_dish(String is_fav_dish) {
		this.is_fav_dish = is_fav_dish;
	}

	public int getDish_fav_count() {
		return dish_fav_count;
	}

	public void setDish_fav_count(int dish_fav_count) {
		this.dish_fav_count = dish_fav_count;
	}

}
