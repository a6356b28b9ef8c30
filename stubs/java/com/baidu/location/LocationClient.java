package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient. start() hands its listeners, on the main
 * thread, the fix that a test or the start class set (setTestLocation; type 61, GPS), or a
 * no-fix result (type 62) when none is set; then again every scan span until stop().
 */
public class LocationClient {
	/** Type codes of a fix, the same as ax.M and ax.u. */
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NO_FIX = 62;

	private static BDLocation sTestLocation;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = getTestLocation();
			if (location == null) {
				location = new BDLocation(TYPE_NO_FIX, 0, 0, null, null);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public static synchronized void setTestLocation(double latitude, double longitude, String city) {
		setTestLocation(latitude, longitude, null, city);
	}

	public static synchronized void setTestLocation(double latitude, double longitude, String address, String city) {
		sTestLocation = new BDLocation(TYPE_GPS, latitude, longitude, address, city);
	}

	public static synchronized void clearTestLocation() {
		sTestLocation = null;
	}

	/** The fix set with setTestLocation, null when none is set. */
	public static synchronized BDLocation getTestLocation() {
		return sTestLocation;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mDeliver);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}
}
