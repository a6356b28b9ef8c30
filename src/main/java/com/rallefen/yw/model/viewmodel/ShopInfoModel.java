/*
 * Carries the header of a shop page: name, address, the phone string, arg_spend and coordinates as
 * doubles. Latitude and longitude read 0.0 when never set, so these getters alone cannot tell a
 * zero pair from a missing location.
 */
package com.rallefen.yw.model.viewmodel;

/**
 * Shop header of the shop page; phone holds numbers joined by TEL_SEPARATE.
 */
public class ShopInfoModel {
	private String name;
	private String address;
	private String phone;
	private String arg_spend;
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public String getArg_spend() {
		return arg_spend;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
