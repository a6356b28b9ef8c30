/*
 * Lets list and selection code treat different item types the same way. Subclasses supply an id, a
 * display name and a selected flag; getUniqueFlag adds an identity key on top of the id.
 */
package com.rallefen.yw.model.viewmodel;

import java.io.Serializable;

/**
 * 简单选择抽象model
 */
public abstract class SimpleSelectBaseModel implements Serializable {

	/**
	 * 获取标识
	 * 
	 * @return
	 */
	public String getUniqueFlag() {
		// By default the unique flag is just the item id, so two items with the same id share a
		// flag unless a subclass overrides this method.
		return getItemId();
	}

	/**
	 * 获取项目Id
	 * 
	 * @return
	 */
	abstract public String getItemId();

	/**
	 * 获取项目名称
	 * 
	 * @return
	 */
	abstract public String getItemName();

	/**
	 * 获取选中状态
	 * 
	 * @return
	 */
	abstract public boolean getItemSelected();

	/**
	 * 设置选中状态
	 */
	abstract public void setItemSelected(boolean isSelected);

}
