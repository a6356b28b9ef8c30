package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.orm.BaseModel;

public class CityModel  extends BaseModel{
	private static final long serialVersionUID = 1L;
	
	private String city_id;
	private String city_name;
	private int selected; //0没选择  1选择

	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return city_name;
	}
	/**
	 * @param cityName the cityName to set
	 */
	public void setCityName(String cityName) {
		this.city_name = cityName;
	}
	
	/**
	 * @return the isSelected
	 */
	public Boolean isSelected() {
		// True only when selected is exactly 1. Any other stored value reads as false.
		return selected == 1 ? true : false;
	}
	/**
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(Boolean isSelected) {
		// The argument is unboxed, so passing null throws NullPointerException.
		this.selected = isSelected ? 1 : 0;
	}
	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(String cityId) {
		this.city_id = cityId;
	}
	/**
	 * @return the cityId
	 */
	public String getCityId() {
		return city_id;
	}	
}
