package com.rallefen.yw.model.viewmodel;

/**
 * One dish label: its id and display name, both kept as strings and returned as set.
 */
public class LabelModel {
	// 标签Id
	private String dish_property_id;
	// 标签名称
	private String property_name;

	/**
	 * @return the dish_property_id
	 */
	public String getDish_property_id() {
		return dish_property_id;
	}

	/**
	 * @param dish_property_id the dish_property_id to set
	 */
	public void setDish_property_id(String dish_property_id) {
		this.dish_property_id = dish_property_id;
	}

	/**
	 * @return the property_name
	 */
	public String getProperty_name() {
		return property_name;
	}

	/**
	 * @param property_name the property_name to set
	 */
	public void setProperty_name(String property_name) {
		this.property_name = property_name;
	}
	
	
}
