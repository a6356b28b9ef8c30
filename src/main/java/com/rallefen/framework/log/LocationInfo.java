/*
 * Returns the device's last known location without requesting updates. It asks the GPS provider
 * first if fine-location permission is granted, then the network provider if coarse-location
 * permission is granted. It returns the first non-null fix or null; DeviceInfo uses the result for
 * the Lat and Lng header fields.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.rallefen.framework.util.EvtLog;

/**
 * 
 *         获取app定位位置信息的独立功能模块
 */
public class LocationInfo {

	private static final String TAG = "LocationInfo";

	private LocationManager mLocationManager;

	private Context mContext;

	public LocationInfo(Context context) {
		mContext = context;
	}

	/**
	 * 获取经纬度Location。
	 * 
	 * 不能取到值返回null
	 */
	public Location getLocationInfo() {

		Location loc = null;

		try {
			// Fetched again on every call and kept in the field.
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);

			// gps模式
            boolean hasPermission = isFineLocationPermission();
			if (hasPermission) {
                try {
                    loc = mLocationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    EvtLog.w(TAG, e);
                }
            }

			// 定位成功，返回经纬度
			if (loc != null) {
				EvtLog.d(TAG, "经纬度:" + loc.getLatitude() + "," + loc.getLongitude());
				return loc;
			}
			else {
                if (isCoarseLocationPermission()) {
                    try {
                        loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e) {
                        EvtLog.w(TAG, e);
                    }

                    if (loc != null) {
                        EvtLog.i(TAG, "get location from network:" + loc.getLatitude() + "," + loc.getLongitude());
                        return loc;
                    }
                }
            }

			// 控制台打印信息
			EvtLog.d(TAG, "不能获取到位置信息");

		} catch (Exception e) {
			// Any exception, e.g. from a null LocationManager, ends in the null return below.
			EvtLog.e(TAG, "获取位置信息出错", false);

		}

		return null;
	}

    /**
     * @return 是否有精确定位权限
     */
    private boolean isFineLocationPermission() {

        return DeviceInfo.checkPermission(mContext, "android.permission.ACCESS_FINE_LOCATION");
    }

    private boolean isCoarseLocationPermission() {

        return DeviceInfo.checkPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION");
    }
}
