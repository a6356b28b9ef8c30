package com.rallefen.yw.model.viewmodel;

/**
 * One type entry together with its currently selected values and names.
 */
public class DiscoverTypeItem {
	// 套餐类型id
	private String dish_property_type_id;

	// 本地图片id
	private int photo_res = -1;
	/**
	 * Both resource ids start at -1 and keep that value until a setter runs. So -1 is what a
	 * reader sees when no local image id was stored.
	 */
	private int photo_res_text = -1;
	
	/**
	 * @return the photo_res_text
	 */
	public int getPhoto_res_text() {
		return photo_res_text;
	}

	/**
	 * @param photo_res_text the photo_res_text to set
	 */
	public void setPhoto_res_text(int photo_res_text) {
		this.photo_res_text = photo_res_text;
	}

	/**
	 * @return the photo_res
	 */
	public int getPhoto_res() {
		return photo_res;
	}

	/**
	 * @param photo_res the photo_res to set
	 */
	public void setPhoto_res(int photo_res) {
		this.photo_res = photo_res;
	}

	// 选中的套餐类型以逗号分隔
	private String property_list;

	// 选中的名字
	private String property_name_list;

	// 类型名称
	private String property_type_name;

	// 类型图片
	private String type_photo_url;

	/**
	 * @return the dish_property_type_id
	 */
	public String getDish_property_type_id() {
		return dish_property_type_id;
	}

	/**
	 * @param dish_property_type_id
	 *            the dish_property_type_id to set
	 */
	public void setDish_property_type_id(String dish_property_type_id) {
		this.dish_property_type_id = dish_property_type_id;
	}

	/**
	 * @return the property_list
	 */
	public String getProperty_list() {
		// Selected ids in one comma-separated string, for example "3,7". It is returned unsplit,
		// so callers split it themselves.
		return property_list;
	}

	/**
	 * @param property_list
	 *            the property_list to set
	 */
	public void setProperty_list(String property_list) {
		this.property_list = property_list;
	}

	/**
	 * @return the property_name_list
	 */
	public String getProperty_name_list() {
		// Names of the selected entries, kept as one string and returned exactly as stored.
		return property_name_list;
	}

	/**
	 * @param property_name_list
	 *            the property_name_list to set
	 */
	public void setProperty_name_list(String property_name_list) {
		this.property_name_list = property_name_list;
	}

	/**
	 * @return the property_type_name
	 */
	public String getProperty_type_name() {
		return property_type_name;
	}

	/**
	 * @param property_type_name
	 *            the property_type_name to set
	 */
	public void setProperty_type_name(String property_type_name) {
		this.property_type_name = property_type_name;
	}

	/**
	 * @return the type_photo_url
	 */
	public String getType_photo_url() {
		return type_photo_url;
	}

	/**
	 * @param type_photo_url
	 *            the type_photo_url to set
	 */
	public void setType_photo_url(String type_photo_url) {
		this.type_photo_url = type_photo_url;
	}

}
