/*
 * Locates the device with Android LocationManager GPS updates and network lookups through
 * LocateUtil, and queues callers as LocateTask entries in three lists: position, address and city
 * name. Each GPS fix or better network fix is stored in mBestLoc and restarts a three-second
 * timer. When the timer expires without another fix, firePositionListener drains the position
 * list: it answers position tasks with mBestLoc and starts a reverse-geocode thread for address
 * tasks, and that thread's result then drains the address list. City-name requests skip the timer;
 * the network thread stores the name in mBestCityName and drains the city list at once. Shared
 * state is touched from listener callbacks, the timer thread and worker threads.
 */
package com.rallefen.framework.location.strategy;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.rallefen.framework.location.Address;
import com.rallefen.framework.location.GeoUtil;
import com.rallefen.framework.location.ILocate;
import com.rallefen.framework.location.ILocateStrategy;
import com.rallefen.framework.location.LocateUtil;
import com.rallefen.framework.util.EvtLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DefaultLocateStrategy implements ILocateStrategy {
	private static final String TAG = "DefaultLocateStrategy";
	/**
	 * Created lazily by instance; the Context from the first call is kept for every later request.
	 */
	private static DefaultLocateStrategy INSTANCE;

	/**
	 * Quiet period: a fix is reported only after 3000 ms pass with no newer accepted fix, because
	 * each arrival cancels and reschedules the timer.
	 */
	private final static long TIME_NOTIFY_DELAY_MS = 3 * 1000;
	/**
	 * Zero minimum time and zero distance ask the GPS provider for every update it produces.
	 */
	private final static int GET_LOCATION_DELAY_IN_MS = 0;
	private final static float GET_LOCATION_DISTANCE_IN_METER = 0;

	private Context mContext;
	/**
	 * Only tested for null in onLocationChanged; the constructor sets it to an empty list.
	 */
	private List<ILocate.OnLocatedListener> mOnLocatedListeners;
	/**
	 * Tasks waiting for the next timed position report. Address tasks are also kept here, so that
	 * the timer triggers their reverse geocode.
	 */
	protected List<LocateTask> mOnPositionListeners = new LinkedList<LocateTask>();
	protected List<LocateTask> mOnAddressListeners = new LinkedList<LocateTask>();
	protected List<LocateTask> mOnCityNameListeners = new LinkedList<LocateTask>();
	/**
	 * Lets only one geocode thread run at a time; it is cleared when that thread finishes.
	 */
	private boolean mIsGetAddress;
	private LocationManager mLocationManager;

	private LocationProvider mGPSProvider;
	/**
	 * Holds the latest GPS fix or a better network fix. GPS updates replace it directly, while
	 * network results must first pass LocateUtil.isBetterLocation.
	 */
	private Location mBestLoc;
	protected Address mBestAddr;
	protected String mBestCityName;

	private Timer mTimer;

	private LocationListener mLocationListener = new LocationListener() {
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
		public void onLocationChanged(Location loc) {
			if (mOnLocatedListeners != null) {
				if (loc != null) {
					mBestLoc = loc;
					notifyLaterIfNoBetterPosition();
				}
			}
		}
	};

	private DefaultLocateStrategy(Context context) {
		mOnLocatedListeners = new LinkedList<ILocate.OnLocatedListener>();
		mContext = context;
		initLocationProvider();
	}

	public static DefaultLocateStrategy instance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new DefaultLocateStrategy(context);
		}
		return INSTANCE;
	}

	/**
	 * Caches the GPS provider. It is null on a device without one, in which case
	 * locatePositionByGPS does nothing and only the network path runs.
	 */
	private void initLocationProvider() {
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		mGPSProvider = mLocationManager
				.getProvider(LocationManager.GPS_PROVIDER);
	}

	private void stopListeningForUpdates() {
		EvtLog.d(TAG, "stopListeningForUpdates");
		mLocationManager.removeUpdates(mLocationListener);
	}

	/**
	 * Scales degrees to millionths and rounds; for example, 31.2304 gives 31230400.
	 */
	static int doubleToIntE6(double x) {
		return (int) Math.round(x * 1E6);
	}

	@Override
	public void locatePosition(ILocate.OnLocatedListener listener) {
		// The task is queued before updates are requested, so even an immediate fix finds it when
		// the timer fires.
		addPositionTask(new LocateTask(listener, LocateTask.LOCATE_TYPE_POSITION));
		locatePositionByGPS();
		locatePositionByNetwork();
	}

	@Override
	public void locateAddress(ILocate.OnLocatedListener listener) {
		LocateTask locateTask = new LocateTask(listener,
				LocateTask.LOCATE_TYPE_ADDRESS);
		// Queued in both lists: the position drain starts the geocode, and the address drain
		// delivers the result. No onGetPosition is sent for this task.
		addPositionTask(locateTask);
		addAddressTask(locateTask);

		locatePositionByGPS();
		locatePositionByNetwork();
	}

	@Override
	public void locateCityName(ILocate.OnLocatedListener listener) {
		LocateTask locateTask = new LocateTask(listener,
				LocateTask.LOCATE_TYPE_CITYNAME);
		// City names bypass the position list and the timer; only the network lookup runs.
		addCityNameTask(locateTask);
		
		locateCityNameByNetwork();
	}

	@Override
	public void stopLocatePosition() {
		stopListeningForUpdates();
		// Restarting the timer after removing GPS updates means pending tasks are answered 3 s
		// later with whatever mBestLoc holds, which is null if no fix ever arrived.
		notifyLaterIfNoBetterPosition();
	}

	//TODO do not stop network location now
	@Override
	public void stopLocateAddress() {
		stopListeningForUpdates();
		// Answers pending address tasks at once with the current mBestAddr, which may be null or
		// left from an earlier request.
		fireAddressListener();
	}

	@Override
	public void stopLocateCityName() {
		fireCityNameListener();
	}

	protected void fireAddressListener() {
		EvtLog.d(TAG, "fireAddressListener, listeners: "
				+ mOnAddressListeners.size() + ", location: " + mBestLoc);
		// Draining under the list's lock makes addAddressTask calls from other threads wait until
		// every queued task has been answered with the same mBestAddr.
		synchronized (mOnAddressListeners) {
			while (mOnAddressListeners.size() > 0) {
				LocateTask task = mOnAddressListeners.remove(0);
				task.Listener.onGetAddress(mBestAddr);
			}
		}
	}

	protected void fireCityNameListener() {
		EvtLog.d(TAG, "fireCityNameListener, listeners: "
				+ mOnCityNameListeners.size() + ", mBestCityName: " + mBestCityName);
		
		synchronized (mOnCityNameListeners) {
			while (mOnCityNameListeners.size() > 0) {
				LocateTask task = mOnCityNameListeners.remove(0);
				task.Listener.onGetCityName(mBestCityName);
			}
		}
	}

	private void locatePositionByGPS() {
		EvtLog.d(TAG, "locatePositionByGPS, mGPSProvider: " + mGPSProvider
				+ ", mLocationManager: " + mLocationManager);
		if (mGPSProvider != null && mLocationManager != null) {
			mLocationManager.requestLocationUpdates(mGPSProvider.getName(),
					GET_LOCATION_DELAY_IN_MS, GET_LOCATION_DISTANCE_IN_METER,
					mLocationListener);
		}
	}

	private void locatePositionByNetwork() {
		if (mBestLoc != null) {
			EvtLog.d(TAG, "fastfix: " + mBestLoc.toString());
		}

		// The network lookup runs off the calling thread, and its result goes through the
		// synchronized makeUseOfNewLocation.
		new Thread() {
			@Override
			public void run() {
				Location location = LocateUtil.getWifiLocationFromAliyun(mContext);
				makeUseOfNewLocation(location);
			}
		}.start();
	}

	/**
	 * 计算定位结果
	 */
	protected synchronized void makeUseOfNewLocation(Location location) {
		if (location == null) {
			EvtLog.w(TAG, "makeUseOfNewLocation, location is null");
			return;
		}
		EvtLog.d(TAG, "makeUseOfNewLocation, " + location.toString());
		// Only a fix that LocateUtil ranks above mBestLoc replaces it and restarts the timer; a
		// worse one leaves the running countdown alone.
		if (LocateUtil.isBetterLocation(location, mBestLoc)) {
			mBestLoc = location;
			notifyLaterIfNoBetterPosition();
		} else {
			EvtLog.d(TAG, "makeUseOfNewLocation, not better, the best is lat: "
					+ mBestLoc.toString());
		}
	}

	protected synchronized void makeUseOfNewCityName(String cityName) {
		// Null or empty names are dropped, which leaves city tasks queued until another name
		// arrives or stopLocateCityName is called.
		if (cityName == null || "".equals(cityName)) {
			EvtLog.w(TAG, "makeUseOfNewCityName, cityName is null");
			return;
		}
		EvtLog.d(TAG, "makeUseOfNewCityName, " + cityName);
		mBestCityName = cityName;
		fireCityNameListener();
	}

	private void locateCityNameByNetwork() {
		if (mBestLoc != null) {
			EvtLog.d(TAG, "fastfix: " + mBestLoc.toString());
		}
		
		new Thread() {
			@Override
			public void run() {
				String cityName = LocateUtil.getWifiCityNameFromAliyun(mContext);
				makeUseOfNewCityName(cityName);
			}
		}.start();
	}

	protected void notifyLaterIfNoBetterPosition() {
		EvtLog.d(TAG, "notifyLaterIfNoBetterPosition");
		EvtLog.d(TAG, "notifyLater");
		// Cancelling the previous timer turns each new fix into a restart of the 3 s wait; for
		// example, fixes at 0 s and 2 s produce a single report at 5 s.
		if (mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				EvtLog.d(TAG, "notifyLater, timeout, " + mOnPositionListeners);
				EvtLog.d(TAG, "notifyLater, timeout, bestLoc: " + mBestLoc);
				if (mOnPositionListeners != null) {
					firePositionListener();
				}
				mTimer = null;
			}
		};
		mTimer.schedule(timerTask, TIME_NOTIFY_DELAY_MS);
	}

	protected void addPositionTask(LocateTask locateTask) {
		synchronized (mOnPositionListeners) {
			mOnPositionListeners.add(locateTask);
		}
	}

	protected void addAddressTask(LocateTask locateTask) {
		synchronized (mOnAddressListeners) {
			mOnAddressListeners.add(locateTask);
		}
	}

	protected void addCityNameTask(LocateTask locateTask) {
		synchronized (mOnCityNameListeners) {
			mOnCityNameListeners.add(locateTask);
		}
	}

	protected void firePositionListener() {
		EvtLog.d(TAG, "firePositionListener, listeners: "
				+ mOnPositionListeners.size() + ", location: " + mBestLoc);
		synchronized (mOnPositionListeners) {
			while (mOnPositionListeners.size() > 0) {
				LocateTask task = mOnPositionListeners.remove(0);
				// This class adds LOCATE_TYPE_CITYNAME tasks only to the city list, so the switch
				// has no case for them.
				switch (task.LocateType) {
				case LocateTask.LOCATE_TYPE_POSITION:
					task.Listener.onGetPosition(mBestLoc);
					break;
				case LocateTask.LOCATE_TYPE_ADDRESS:
					// Every address task reaches this call, but the mIsGetAddress guard collapses
					// them into one geocode, whose fireAddressListener then answers all queued
					// address tasks.
					getAddressFromLocation();
					break;
				}
			}
		}
	}

	protected void getAddressFromLocation() {
		EvtLog.d(TAG, "getAddressFromLocation, isGetAddress: " + mIsGetAddress);
		if (mIsGetAddress) {
			return;
		}
		mIsGetAddress = true;
		new Thread() {
			@Override
			public void run() {
				// A result without address text is retried once with the same location; a null
				// result, meaning no fix, is not retried.
				mBestAddr = getAddressFromLocation(mBestLoc);
				if (mBestAddr != null && !mBestAddr.hasAddress()) {
					mBestAddr = getAddressFromLocation(mBestLoc);
				}
				fireAddressListener();
				mIsGetAddress = false;
			}
		}.start();
	}

	/**
	 * Wraps the fix in an Address and adds GeoUtil's address string; it returns null only when
	 * there is no fix.
	 */
	protected Address getAddressFromLocation(Location bestLoc) {
		if (bestLoc == null) {
			EvtLog.w(TAG, "getAddressFromLocation, location is null");
			return null;
		}
		String address = GeoUtil.getAddress(bestLoc);
		Address bestAddr = new Address(bestLoc);
		bestAddr.setAddress(address);
		return bestAddr;
	}

	/**
	 * Pairs a caller's listener with the kind of answer it asked for; the type decides how
	 * firePositionListener treats the task.
	 */
	class LocateTask {
		public final static int LOCATE_TYPE_POSITION = 1;
		public final static int LOCATE_TYPE_ADDRESS = 2;
		public final static int LOCATE_TYPE_CITYNAME = 3;
		public ILocate.OnLocatedListener Listener;
		public int LocateType;

		public LocateTask(ILocate.OnLocatedListener listener, int locateType) {
			Listener = listener;
			LocateType = locateType;
		}
	}
}
