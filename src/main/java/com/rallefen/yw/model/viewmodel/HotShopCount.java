/*
 * Wraps a single hot-shop count as a string, passed through its getter and setter unchanged.
 */
package com.rallefen.yw.model.viewmodel;

public class HotShopCount {
	private String hotshopcount;

	public String getHotshopcount() {
		return hotshopcount;
	}

	public void setHotshopcount(String hotshopcount) {
		this.hotshopcount = hotshopcount;
	}
	
}
