package com.rallefen.yw.model.viewmodel;

/**
 * One custom query: its id and name, both kept as strings and returned as set.
 */
public class MaterialListModel {
	private String custom_query_id;
	
	private String query_name;

	/**
	 * @return the custom_query_id
	 */
	public String getCustom_query_id() {
		return custom_query_id;
	}

	/**
	 * @param custom_query_id the custom_query_id to set
	 */
	public void setCustom_query_id(String custom_query_id) {
		this.custom_query_id = custom_query_id;
	}

	/**
	 * @return the query_name
	 */
	public String getQuery_name() {
		return query_name;
	}

	/**
	 * @param query_name the query_name to set
	 */
	public void setQuery_name(String query_name) {
		this.query_name = query_name;
	}
	
}
