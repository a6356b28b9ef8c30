package com.rallefen.framework.location;

import com.rallefen.framework.location.ILocate.OnLocatedListener;

/**
 * 定位实现接口。
 * 
 */
public interface ILocateStrategy {
	
	/**
	 * 经纬度定位
	 * @param listener 监听器
	 */
	void locatePosition(OnLocatedListener listener);
	
	/**
	 * 停止经纬度定位
	 */
	void stopLocatePosition();
	
	/**
	 * 地址定位
	 * @param listener 监听器
	 */
	void locateAddress(OnLocatedListener listener);
	
	/**
	 * 停止定位
	 */
	void stopLocateAddress();
	
	/**
	 * 城市定位
	 * @param listener 监听器
	 */
	void locateCityName(OnLocatedListener listener);
	
	/**
	 * 停止定位
	 */
	void stopLocateCityName();
}
