package com.rallefen.framework.location;

import android.location.Location;

/**
 * 定位功能接口。
 * 
 */
public interface ILocate {

	/**
	 * 地址定位结果回调接口
	 * 
	 */
	interface OnLocatedListener {

		/**
		 * 返回地址定位结果。
		 * 
		 * @param address
		 *            定位结果，定位失败返回 <code>null</code>。
		 */
		void onGetAddress(Address address);
		
		/**
		 * 返回经纬度定位结果。
		 * 
		 * @param position
		 *            定位结果，定位失败返回 <code>null</code>。
		 */
		void onGetPosition(Location position);
		
		/**
		 * 返回城市定位结果。
		 * 
		 * @param cityName
		 *            城市名称，定位失败返回 <code>null</code>。
		 */
		void onGetCityName(String cityName);
	}

	/**
	 * 触发地址定位。定位结果通过参数中传入的回调对象返回，定位一次后自动停止定位。
	 * @param listener 接收定位结果的回调函数。
	 */
	void startLocateAddress(OnLocatedListener listener);

	/**
	 * 停止地址定位。为了节约资源，当地址总是停止定位，除非该定位有着重要的用途，例如，实时定位。
	 */
	void stopLocateAddress();
	
	/**
	 * 触发经纬度定位。定位结果通过参数中传入的回调对象返回，定位一次后自动停止定位。
	 * @param listener 接收定位结果的回调函数。
	 */
	void startLocatePosition(OnLocatedListener listener);

	/**
	 * 停止经纬度定位。为了节约资源，当地址总是停止定位，除非该定位有着重要的用途，例如，实时定位。
	 */
	void stopLocatePosition();
	
	/**
	 * 触发城市定位。定位结果通过参数中传入的回调对象返回，定位一次后自动停止定位。
	 * @param listener 接收定位结果的回调函数。
	 */
	void startLocateCityName(OnLocatedListener listener);

	/**
	 * 停止城市定位。为了节约资源，当地址总是停止定位，除非该定位有着重要的用途，例如，实时定位。
	 */
	void stopLocateCityName();
}
