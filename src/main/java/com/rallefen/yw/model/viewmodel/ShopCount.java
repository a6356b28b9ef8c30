/*
 * Carries the number of shops as a string, exactly as it was set, with no conversion.
 */
package com.rallefen.yw.model.viewmodel;

public class ShopCount {

	/**
	 * 门店数量
	 */
	private String shop_count;

	public String getShop_count() {
		return shop_count;
	}

	public void setShop_count(String shop_count) {
		this.shop_count = shop_count;
	}

}
