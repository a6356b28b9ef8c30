/*
 * Plain data holder for one discovery category: its id, its display name, and the material list
 * under it, with getters and setters named after the underscore-style fields.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class DiscoverListModel {
	private String dish_property_type_id;//分类id
	private String property_type_name;//分类名称
	/**
	 * Null until set. getQuery returns this same list object, so callers share it.
	 */
	private List<MaterialListModel> query;//素材列表
	public String getDish_property_type_id() {
		return dish_property_type_id;
	}
	public void setDish_property_type_id(String dish_property_type_id) {
		this.dish_property_type_id = dish_property_type_id;
	}
	public String getProperty_type_name() {
		return property_type_name;
	}
	public void setProperty_type_name(String property_type_name) {
		this.property_type_name = property_type_name;
	}
	public List<MaterialListModel> getQuery() {
		return query;
	}
	public void setQuery(List<MaterialListModel> query) {
		this.query = query;
	}

}
