/*
 * Groups the details of one shop with the list of shared posts shown for it. The getters return
 * whatever was set, which can be null.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class ShopDetailModel {

	/***
	 * 门店图的集合
	 */
	private List<SharedModel> app_share_item;

	/**
	 * Information about the shop itself, separate from the posts in app_share_item.
	 */
	private ShopInfoModel shop_detail_item;

	public List<SharedModel> getApp_share_item() {
		return app_share_item;
	}

	public void setApp_share_item(List<SharedModel> app_share_item) {
		this.app_share_item = app_share_item;
	}

	public ShopInfoModel getShop_detail_item() {
		return shop_detail_item;
	}

	public void setShop_detail_item(ShopInfoModel shop_detail_item) {
		this.shop_detail_item = shop_detail_item;
	}

}
