/*
 * Serializable shop row for shop searches, with coordinates and share count kept as the strings
 * received. Besides getters and setters, toHistoryShopListModel builds a SharedHistoryShopModel
 * from four of its fields.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.yw.model.datamodel.SharedHistoryShopModel;
import java.io.Serializable;

/**
 * Shop row of the shop searches; coordinates stay strings.
 */
public class ShopListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shop_id;
	private String shop_name;
	private String name;
	private String address;
	private String arg_spend;
	/**
	 * Latitude and longitude are strings, not numbers, so callers must parse them, and nothing
	 * here checks that a value is null or malformed.
	 */
	private String latitude;
	private String longitude;
	private String sharecount;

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

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArg_spend() {
		return arg_spend;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSharecount() {
		return sharecount;
	}

	/**
	 * 转换为SharedHistoryShopModel, the inverse of SharedHistoryShopModel.toShopListModel
	 */
	public SharedHistoryShopModel toHistoryShopListModel() {
		// Only shop_id, shop_name, latitude and longitude are copied; name, address, arg_spend and
		// sharecount do not reach the new model.
		SharedHistoryShopModel model = new SharedHistoryShopModel();
		model.setShop_id(shop_id);
		model.setShop_name(shop_name);
		model.setLatitude(latitude);
		model.setLongitude(longitude);
		return model;
	}

}
