package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's UiSettings: which map controls are on.
 */
public class UiSettings {
	private boolean mCompassEnabled;
	private boolean mZoomGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return mZoomGesturesEnabled;
	}
}
