package com.rallefen.yw.model.viewmodel;

/**
 * Dish page (getDishInfo): the dish, its shop, its award count, and whether the member collected
 * it (is_fav_dish "1"/"0", as doCollect answers).
 */
public class DishDetailModel {
	private String dish_name;
	private String url;
	private String shop_id;
	private String shop_name;
	private String is_fav_dish;
	private int award_count;

	public String getDish_name() {
		return dish_name;
	}

	public String getUrl() {
		return url;
	}

	public String getShop_id() {
		return shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public boolean is_fav_dish() {
		// Only the exact "1" counts as collected, so null or any other value reads as not
		// collected. DishDetailActivity sets it from the doCollect answer.
		return "1".equals(is_fav_dish);
	}

	public void setIs_fav_dish(String is_fav_dish) {
		this.is_fav_dish = is_fav_dish;
	}

	public int getAward_count() {
		return award_count;
	}
}
