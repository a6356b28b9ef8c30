/*
 * Holds a shop's id, name and coordinates, all as strings, on a BaseModel record, and copies them
 * into a new ShopListModel for display.
 */
package com.rallefen.yw.model.datamodel;

import com.rallefen.framework.orm.BaseModel;
import com.rallefen.yw.model.viewmodel.ShopListModel;

public class SharedHistoryShopModel extends BaseModel {
	private static final long serialVersionUID = 4395308314483752184L;
	
	private String latitude;
	private String longitude;
	/**
	 * ShopId and ShopName are reached only through getShop_id/setShop_id and
	 * getShop_name/setShop_name, whose names differ from the fields'.
	 */
	private String ShopId;
	private String ShopName;

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getShop_id() {
		// Concatenating with an empty string makes a null id come back as the text "null" rather
		// than null.
		return this.ShopId + "";
	}
	public void setShop_id(String shop_id) {
		this.ShopId =  shop_id;
	}
	public String getShop_name() {
		return ShopName;
	}
	public void setShop_name(String shop_name) {
		this.ShopName =  shop_name;
	}
	/**
	 * 转换为ShopListModel
	 * @return
	 */
	public ShopListModel toShopListModel(){
		// Fills a fresh view model through this class's getters, so the copied shop id gets the
		// same null-to-text conversion as getShop_id.
		ShopListModel model = new ShopListModel();
		model.setShop_id(getShop_id());
		model.setShop_name(getShop_name());
		model.setLatitude(getLatitude());
		model.setLongitude(getLongitude());
		return model;
	}
}
