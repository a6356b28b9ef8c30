/*
 * Answers position, address and city-name requests through the Baidu location SDK. Each request
 * builds its own LocationClient with the options from getDefaultLocationClientOption, registers a
 * MyLocationListenner tagged with a LocationDepth, and starts the client. The listener stops that
 * client on its first callback and reports to the caller's OnLocatedListener. The depth decides
 * what follows onGetPosition: Address adds onGetAddress and CityName adds onGetCityName. Fixes
 * whose type code isValid rejects are reported with latitude and longitude set to 1000.
 */
package com.rallefen.framework.location.strategy;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.location.ILocate;
import com.rallefen.framework.location.ILocateStrategy;

public class BaiduLocateStrategy implements ILocateStrategy
{
	private static BaiduLocateStrategy INSTANCE;
	private Context mContext;
	private static final int TEN = 10;
	
	
	private BaiduLocateStrategy(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Lazily creates the shared strategy; once INSTANCE exists, the context passed to later calls
	 * is ignored and the first one is kept for every request.
	 */
	public static BaiduLocateStrategy instance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new BaiduLocateStrategy(context);
		}
		return INSTANCE;
	}

	@Override
	public void locatePosition(ILocate.OnLocatedListener listener) 
	{
		// A new client per request; the listener stops it after the first callback, so a
		// client that never reports keeps running.
		LocationClient locationClient = new LocationClient(mContext);
		MyLocationListenner locationListener = new MyLocationListenner(LocationDepth.Point, listener, locationClient);
		locationClient.registerLocationListener(locationListener); 
		
		LocationClientOption locOpt = getDefaultLocationClientOption();
		locationClient.setLocOption(locOpt);
		locationClient.start();
	}

	@Override
	public void locateAddress(ILocate.OnLocatedListener listener) {
		// Same sequence as locatePosition; only the Address depth differs, so the listener also
		// calls onGetAddress with the SDK's address string.
		LocationClient locationClient = new LocationClient(mContext);
		MyLocationListenner locationListener = new MyLocationListenner(LocationDepth.Address,
				listener, locationClient);
		locationClient.registerLocationListener(locationListener); 
		LocationClientOption locOpt = getDefaultLocationClientOption();
		locationClient.setLocOption(locOpt);
		locationClient.start();
	}
	
	@Override
	public void locateCityName(ILocate.OnLocatedListener listener) {
		// With the CityName depth, the listener reports the position and then calls onGetCityName
		// with the SDK's city.
		LocationClient locationClient = new LocationClient(mContext);
		MyLocationListenner locationListener = new MyLocationListenner(LocationDepth.CityName,
				listener, locationClient);
		locationClient.registerLocationListener(locationListener); 
		LocationClientOption locOpt = getDefaultLocationClientOption();
		locationClient.setLocOption(locOpt);
		locationClient.start();
	}

	@Override
	public void stopLocatePosition() {
	}

	@Override
	public void stopLocateAddress() {
	}
	
	@Override
	public void stopLocateCityName() {
	}
	
	/**
	 * Builds the options shared by all three requests: GPS on, high-accuracy mode, and address
	 * details requested, which the Address and CityName branches read through getAddrStr and
	 * getCity.
	 */
	private LocationClientOption getDefaultLocationClientOption(){
		LocationClientOption locationClientOption = new LocationClientOption();
		locationClientOption.setOpenGps(true);// 打开gps
		locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置高精度定位模式
		// Asks for a fix every 1000 ms; only the first callback is used before the client is
		// stopped.
		locationClientOption.setScanSpan(1000);
		locationClientOption.setIsNeedAddress(true);
		locationClientOption.setNeedDeviceDirect(true);
		return locationClientOption;
	}
	
 
	/**
	 * Accepts only the five listed location type codes. Every other code returns false, and the
	 * listener then replaces the coordinates with 1000.
	 */
	public static boolean isValid(int locType) {
		switch(locType){
			case 61:
			case 161:
			case 65:
			case 66:
			case 68:
				return true;
		}
		return false;
		
	}
	
	/**
	 * One instance per request. It holds the caller's listener, the client it must stop, and the
	 * depth that decides which extra callback follows the position.
	 */
	public static class MyLocationListenner implements BDLocationListener {

		private ILocate.OnLocatedListener mOnLocatedListener;
		private LocationClient mLocationClient;
		private LocationDepth mLocationDepth;
		public MyLocationListenner(LocationDepth depth, ILocate.OnLocatedListener listener, LocationClient locationClient) {
			mLocationDepth = depth;
			mOnLocatedListener = listener;
			mLocationClient = locationClient;
		}
		@Override
		public void onReceiveLocation(BDLocation location) {
			Location loc = new Location("baidu");
			// When no fix arrives, the caller still gets a position of 1000, 1000. An Address
			// request also gets an Address built from that position, and a CityName request gets a
			// null city name.
			if (location == null || mOnLocatedListener == null || mLocationClient == null) {
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				// 1000 lies outside any real latitude or longitude, so it marks a failed fix.
				loc.setLatitude(1000);
				loc.setLongitude(1000);
				mOnLocatedListener.onGetPosition(loc);
				if (mLocationDepth == LocationDepth.Address) {
					mOnLocatedListener.onGetAddress(new Address(loc));
				}
				if (mLocationDepth == LocationDepth.CityName) {
					mOnLocatedListener.onGetCityName(null);
				}
	            return ;
	        }
	        // The client is stopped before any caller callback runs, so a slow or throwing caller
	        // listener cannot leave it running.
	        mLocationClient.stop();
	        loc.setLatitude(location.getLatitude());
	        loc.setLongitude(location.getLongitude());
	        // For example, a fix whose type is 62, which isValid does not list, is reported as
	        // 1000, 1000, while the address or city text below is still passed on.
	        if (!isValid(location.getLocType())) {
	        	loc.setLatitude(1000);
	        	loc.setLongitude(1000);
			}
	        mOnLocatedListener.onGetPosition(loc);
	        
	        // The Address carries the adjusted loc, which may be 1000, 1000, but the SDK's address
	        // string unchanged.
	        if (mLocationDepth == LocationDepth.Address) {
	        	Address address = new Address(loc);
	        	address.setAddress(location.getAddrStr());
	        	mOnLocatedListener.onGetAddress(address);
			}
	        if (mLocationDepth == LocationDepth.CityName) {
	        	mOnLocatedListener.onGetCityName(location.getCity());
			}
		}		 
	}

	enum LocationDepth {
		Point, Address, CityName
	}

}
