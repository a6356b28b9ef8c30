package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix with its type code (61 GPS, 62 no fix,
 * as in ax), address and city.
 */
public class BDLocation {
	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;
	private final String mCity;

	BDLocation(int locType, double latitude, double longitude, String addrStr, String city) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
		mCity = city;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public String getCity() {
		return mCity;
	}
}
