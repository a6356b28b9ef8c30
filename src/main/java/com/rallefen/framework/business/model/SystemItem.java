/*
 * Holds one key/value setting row with its modification time. AppSettingService builds these with
 * the no-argument constructor and stores its flags through them.
 */
package com.rallefen.framework.business.model;

import com.rallefen.framework.orm.BaseModel;

public class SystemItem extends BaseModel {
	public static final String Column_ItemKey = "Item_Key";
	public static final String Column_ItemValue = "Item_Value";
	public static final String Column_ModifiedOn = "Modified_On";
	
	public String ItemKey;
	public String ItemValue;
	public String ModifiedOn;
	

	/**
	 * Fills only key and value; ModifiedOn stays null.
	 */
	public SystemItem(String key, String value) {
		this.ItemKey = key;
		this.ItemValue = value;
	}

	public SystemItem() {
	}
}
