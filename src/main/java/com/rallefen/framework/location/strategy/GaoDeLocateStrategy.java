/*
 * Answers position, address and city-name requests through the AMap SDK's LocationManagerProxy.
 * Each request fetches the proxy, replaces mLocationListner with a new MyLocationListenner tagged
 * with a LocationDepth, enables GPS and requests network location data with fixed interval and
 * distance arguments. The listener reports on every update it receives until deactivate removes it
 * and destroys the proxy. The depth picks which callback follows onGetPosition, and missing or
 * erroring fixes are reported as latitude and longitude 1000.
 */
package com.rallefen.framework.location.strategy;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.location.ILocate;
import com.rallefen.framework.location.ILocateStrategy;

/**
 * Use AMAP Location api to get the location.
 */
public class GaoDeLocateStrategy implements ILocateStrategy {
	private static GaoDeLocateStrategy INSTANCE;
	private Context mContext;
	/**
	 * Only the proxy and listener from the latest request are kept, so deactivate removes just
	 * that listener.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private MyLocationListenner mLocationListner;
	private static final int TEN = 10;

	private GaoDeLocateStrategy(Context context) {
		mContext = context;
	}

	public static GaoDeLocateStrategy instance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new GaoDeLocateStrategy(context);
		}
		return INSTANCE;
	}

	@Override
	public void locatePosition(ILocate.OnLocatedListener listener) {
		mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
		mLocationListner = new MyLocationListenner(LocationDepth.Point, listener);
		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 15,
				mLocationListner);
	}

	@Override
	public void locateAddress(ILocate.OnLocatedListener listener) {
		mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
		mLocationListner = new MyLocationListenner(LocationDepth.Address, listener);
		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 15, mLocationListner);
	}
	
	@Override
	public void locateCityName(ILocate.OnLocatedListener listener) {
		mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
		mLocationListner = new MyLocationListenner(LocationDepth.CityName, listener);
		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 15, mLocationListner);
	}

	/**
	 * Removes the current listener, destroys the proxy and clears the field. A second call
	 * therefore does nothing, and the next locate call fetches the proxy again through
	 * getInstance.
	 */
	public void deactivate() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mLocationListner);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void stopLocatePosition() {
		// Of the three stop methods, only this one ends updates.
		deactivate();
	}

	@Override
	public void stopLocateAddress() {
	}
	
	@Override
	public void stopLocateCityName() {
	}
	
	/**
	 * Only the AMapLocation callback does any work; the four Android LocationListener callbacks
	 * are left empty.
	 */
	public static class MyLocationListenner implements AMapLocationListener {

		private ILocate.OnLocatedListener mOnLocatedListener;
		private LocationDepth mLocationDepth;
		public MyLocationListenner(LocationDepth depth, ILocate.OnLocatedListener listener) {
			mLocationDepth = depth;
			mOnLocatedListener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			Location loc = new Location("gaode");
			// With no location, the caller gets only a position of 1000, 1000; no address or city
			// callback follows, even for the deeper requests.
			if (location == null || mOnLocatedListener == null) {
				loc.setLatitude(1000);
				loc.setLongitude(1000);
				mOnLocatedListener.onGetPosition(loc);
	            return ;
	        }
	        loc.setLatitude(location.getLatitude());
	        loc.setLongitude(location.getLongitude());
	        // Any non-zero SDK error code replaces the coordinates with 1000 but still lets the
	        // address or city text through.
	        if (location.getAMapException().getErrorCode() != 0) {
	        	loc.setLatitude(1000);
	        	loc.setLongitude(1000);
			}
	        // Runs on every update the proxy delivers, so one request can produce many
	        // onGetPosition calls until deactivate is called.
	        mOnLocatedListener.onGetPosition(loc);
	        
	        // The Address carries the adjusted loc together with the SDK's address string.
	        if (mLocationDepth == LocationDepth.Address) {
	        	Address address = new Address(loc);
	        	address.setAddress(location.getAddress());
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
