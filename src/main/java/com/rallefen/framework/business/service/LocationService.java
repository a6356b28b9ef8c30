/*
 * Shares one map locating service among callers who want a position, an address or a city name.
 * Each request queues its listener in the matching list. It then either answers at once from the
 * cached result or starts the map service along with a one-shot timeout timer. Results come back
 * through a single OnLocatedListener, are cached, are mapped to an AreaModel through
 * BaseDataService, and go to every queued listener of that kind, which empties the list. An
 * optional background thread re-runs address locating on a fixed cycle and refreshes the same
 * cache.
 */
package com.rallefen.framework.business.service;

import android.app.Activity;
import android.location.Location;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.location.GeoUtil;
import com.rallefen.framework.location.ILocate;
import com.rallefen.framework.location.PDWLocate;
import com.rallefen.framework.util.EvtLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 定位共同的服务服务
 */
public class LocationService {
	private static final String TAG = "LocationService";
	private static LocationService INSTANCE;
	/**
	 * Default timeout of 10 seconds, used by the overloads without a timeOut argument.
	 */
	private static final int LOCATE_TIMEOUT_IN_MS = 10000;

	public static final String ACTION_CITY_CHANGED = "CityService.City_Changed";

	// 手机地图定位功能map SDK
	private ILocate mLocate;
	// 缓存的定位结果
	private String mCityName;
	/**
	 * Cached results: while one is non-null, the matching start method answers from it without
	 * calling the map service; clearLocationCache resets all three.
	 */
	private Location mLocation;
	private Address mLocateAddress;

	// position，address，city的模型定位时存放的标志
	private AreaModel mLocateCity;

	// 排队列表，统一处理
	private ArrayList<ReceivePositionListener> mPositionListeners;
	/**
	 * Requests waiting for a result; each listener is removed after it is called once, on success
	 * or failure.
	 */
	private ArrayList<ReceiveAddressListener> mAddressListeners;
	private ArrayList<ReceiveCityNameListener> mCityNameListeners;

	// 定位超时Timer，位相关，地址相关，城市名相关
	private StopLocateTimer mStopLocatePositionTimer;
	private StopLocateTimer mStopLocateAddressTimer;
	private StopLocateTimer mStopLocateCityNameTimer;

	/**
	 * One-shot timeout for one kind of locate. When it fires it stops only that kind in the map
	 * service, and the listeners waiting for that kind stay queued.
	 */
	class StopLocateTimer {

		public static final int LOCATE_TYPE_POSITION = 1;
		public static final int LOCATE_TYPE_ADDRESS = 2;
		public static final int LOCATE_TYPE_CITYNAME = 3;

		private int mLocateType;
		private Timer mTimer;

		public StopLocateTimer(int locateType) {
			mLocateType = locateType;
		}

		/**
		 * Schedules nothing if a timeout is already pending, so repeated requests do not extend
		 * the deadline; the first request's time applies.
		 */
		public void start(int time) {
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						EvtLog.d(TAG, "StopLocateTimer, type: " + mLocateType);
						switch (mLocateType) {
						case LOCATE_TYPE_POSITION:
							mLocate.stopLocatePosition();
							break;
						case LOCATE_TYPE_ADDRESS:
							mLocate.stopLocateAddress();
							break;
						case LOCATE_TYPE_CITYNAME:
							mLocate.stopLocateCityName();
							break;
						default:
							EvtLog.w(TAG, "StopLocateTimer, error type");
							break;
						}
						// Clearing the handle lets the next start() schedule a new timeout.
						mTimer = null;
					}
				}, time);
			}
		}

		/**
		 * Called from every stop method, cancelling a pending timeout before it fires.
		 */
		public void stop() {
			try {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
			} catch (Exception e) {
				EvtLog.w(TAG, e);
			}
		}
	}

	// 定位回调监听器
	private ILocate.OnLocatedListener mOnLocatedListener = new ILocate.OnLocatedListener() {

		// All map results enter here and go to the matching notifyReceived overload, which is
		// chosen by argument type.
		@Override
		public void onGetAddress(Address address) {
			notifyReceived(address);
		}

		@Override
		public void onGetPosition(Location position) {
			notifyReceived(position);
		}

		@Override
		public void onGetCityName(String cityName) {
			notifyReceived(cityName);
		}
	};

	/**
	 * 构造方法：构造对象实例
	 */
	private LocationService() {
		// 获取mapsdk的实例
		mLocate = PDWLocate.instance(PDWApplicationBase.CONTEXT);

		// 新建timer
		mStopLocatePositionTimer = new StopLocateTimer(
				StopLocateTimer.LOCATE_TYPE_POSITION);
		mStopLocateAddressTimer = new StopLocateTimer(
				StopLocateTimer.LOCATE_TYPE_ADDRESS);
		mStopLocateCityNameTimer = new StopLocateTimer(
				StopLocateTimer.LOCATE_TYPE_CITYNAME);

		// 初始化listener的list
		mPositionListeners = new ArrayList<ReceivePositionListener>();
		mAddressListeners = new ArrayList<ReceiveAddressListener>();
		mCityNameListeners = new ArrayList<ReceiveCityNameListener>();
	}

	/**
	 * 获取单例的实例
	 */
	public static LocationService instance() {
		if (INSTANCE == null) {
			INSTANCE = new LocationService();
		}
		return INSTANCE;
	}

	/**
	 * 定位当前位置的经纬度，设置超时时间
	 * 
	 * @param listener
	 *            - 回调接口
	 * @param timeOut
	 *            - 超时时间
	 */
	public void locateCurrentPosition(ReceivePositionListener listener,
			int timeOut) {
		// The listener is queued before locating starts, so a cached or immediate result reaches
		// it.
		synchronized (mPositionListeners) {
			// 只有成功地把listener添加进list，才会去启动定位
			mPositionListeners.add(listener);
		}
		startLocatePosition(timeOut);
	}

	/**
	 * 定位当前位置的经纬度，使用默认超时时间
	 */
	public void locateCurrentPosition(ReceivePositionListener listener) {
		synchronized (mPositionListeners) {
			mPositionListeners.add(listener);
		}
		startLocatePosition(LOCATE_TIMEOUT_IN_MS);
	}

	/**
	 * 定位当前位置的地址，设置超时时间，将会调用该接口的实现
	 * 
	 * @param listener
	 *            - 回调接口
	 * @param timeOut
	 *            - 超时时间
	 */
	public void locateCurrentAddress(ReceiveAddressListener listener,
			int timeOut) {
		synchronized (mAddressListeners) {
			mAddressListeners.add(listener);
		}
		startLocateAddress(timeOut);
	}

	/**
	 * 定位当前地址，使用默认超时时间
	 */
	public void locateCurrentAddress(ReceiveAddressListener listener) {
		synchronized (mAddressListeners) {
			mAddressListeners.add(listener);
		}
		startLocateAddress(LOCATE_TIMEOUT_IN_MS);
	}

	/**
	 * 定位当前城市的名字
	 * 
	 * @param listener
	 *            - 回调接口
	 * @param timeOut
	 *            - 超时时间
	 */
	public void locateCurrentCityName(ReceiveCityNameListener listener,
			int timeOut) {
		synchronized (mCityNameListeners) {
			mCityNameListeners.add(listener);
		}
		startLocateCityName(timeOut);
	}

	/**
	 * 定位当前城市的名字，使用默认超时时间
	 */
	public void locateCurrentCityName(ReceiveCityNameListener listener) {
		synchronized (mCityNameListeners) {
			mCityNameListeners.add(listener);
		}
		startLocateCityName(LOCATE_TIMEOUT_IN_MS);
	}

	/**
	 * 每次重新定位的时候，将缓存的定位数据清理
	 **/
	public void clearLocationCache() {
		// mLocateCity is kept, so address and city-name listeners can still see the old area model
		// until a new city name is found.
		EvtLog.d(TAG, "clearLocationCache");
		// 当做第一次来处理
		mLocation = null;
		mLocateAddress = null;
		mCityName = null;
	}

	/**
	 * 定位当前位置的经纬度，主动回调移除接口
	 * 
	 * @param receivedListener
	 *            - 回调接口
	 */
	public void removeReceiveLocationListener(
			ReceivePositionListener receivedListener) {
		synchronized (mPositionListeners) {
			// Lets a caller drop a listener that is still waiting; removing one that was already
			// notified changes nothing.
			mPositionListeners.remove(receivedListener);
		}
	}

	/**
	 * 定位当前位置的地址，主动回调移除接口
	 * 
	 * @param listener
	 *            - 回调接口
	 */
	public void removeReceiveAddressListener(ReceiveAddressListener listener) {
		synchronized (mAddressListeners) {
			mAddressListeners.remove(listener);
		}
	}

	/**
	 * 当定位到当前的经纬度后，将通知所有已注入接口进行周知
	 * 
	 * @param position
	 *            - 当前获取的结果
	 */
	private void notifyReceived(Location position) {
		// On failure the queue is still drained. Listeners receive whatever mLocation holds, which
		// is null after clearLocationCache, and the map service and its timeout keep running.
		if (position == null) {
			EvtLog.w(TAG, "notifyReceived, null location");
			// 即使失败，也要进行listener清空，否则通知不到，已存listener列表将无法清空
			notifyReceivedPosition();
		} else {
			// 停止地图的定位服务
			stopLocatePosition();
			// The stopLocatePosition call above cancels all three timeouts, not just the position
			// one.
			EvtLog.d(TAG, "notifyReceived, coorder: lat: " + position.getLatitude()
					+ ", lon: " + position.getLongitude());
			// 缓存该第一次定位的数据
			mLocation = position;
			// 通知所有的listener
			notifyReceivedPosition();
		}
	}

	/**
	 * 当定位到当前的地址后，将通知所有已注入接口进行周知
	 * 
	 * @param address
	 *            - 当前获取的结果
	 */
	private void notifyReceived(Address address) {
		// An Address whose joined address text is null counts as a failure, just like a null
		// Address.
		if (address == null || address.getAddress() == null) {
			// 即使失败，也要进行listener清空，否则通知不到，已存listener列表将无法清空
			// address对象的address属性是拼接地址字段
			EvtLog.w(TAG, "notifyReceived, null coorder or coorder.address");
			notifyReceivedAddress();
		} else {
			// 停止地图的定位服务
			stopLocateAddress();
			// 缓存该第一次定位的数据
			mLocateAddress = address;
			String addr = address.getAddress();
			EvtLog.d(TAG, "onReceive, mLocateCity地址: " + addr);
			EvtLog.d(TAG,
					"notifyReceived, "
							+ "coorder: lat: " + address.getLatitude()
							+ ", lon: " + address.getLongitude() + ", addr: "
							+ address.getAddress());

			// The address also fills the city-name cache, so a later locateCurrentCityName is
			// answered from it without locating.
			mCityName = GeoUtil.getCityNameFromAddr(addr);
			fixCityModel();

			notifyReceivedAddress();
		}
	}

	/**
	 * 当定位到当前的城市名字后，将通知所有已注入接口进行周知
	 * 
	 * @param cityName
	 *            - 当前获取的结果
	 */
	private void notifyReceived(String cityName) {

		if (cityName == null || "".equals(cityName)) {
			// 即使失败，也要进行listener清空，否则通知不到，已存listener列表将无法清空
			EvtLog.w(TAG, "notifyReceived, null cityname");
			notifyReceivedCityName();
		} else {
			// 停止地图的定位服务
			stopLocateCityName();
			EvtLog.d(TAG, "notifyReceived, cityName: " + cityName);

			// The raw name goes through the same address parser, so both paths store the city name
			// in the form that parser returns.
			mCityName = GeoUtil.getCityNameFromAddr(cityName);
			fixCityModel();

			notifyReceivedCityName();
		}
	}

	/**
	 * 当CityName获取成功后，修复该cityName对应的city对象
	 */
	private void fixCityModel() {
		if (mCityName != null) {
			// Becomes null when BaseDataService knows no matching city, and listeners then get a
			// null model. When mCityName is null, the previous model is kept.
			mLocateCity = BaseDataService.instance().getCityFromCityName(mCityName);
			if (mLocateCity == null) {
				EvtLog.w(TAG, "mLocateCity为空");
			} else {
				EvtLog.d(TAG, "onReceive, received city: " + mCityName
						+ ", query the model, areaId: "
						+ mLocateCity.AreaId + ", areaName: "
						+ mLocateCity.AreaName);
			}
		}
	}

	/**
	 * 向所有注册过的listener返回当前经纬度信息
	 */
	private void notifyReceivedPosition() {
		synchronized (mPositionListeners) {
			int i = 0;
			// Drains from the front: i is always 0 here, because it is decremented and then
			// incremented back. Each pass calls and removes the first entry until the list is
			// empty. Listeners run in registration order, each once, and null entries are dropped
			// silently. Callbacks run while the list's lock is held, so a registration from
			// another thread waits until the drain ends.
			while (mPositionListeners.size() > 0) {
				ReceivePositionListener listener = mPositionListeners.get(i);
				if (listener != null) {
					EvtLog.d(TAG, "notifyReceived" + listener.toString());
					listener.onReceivePosition(mLocation);
				}
				mPositionListeners.remove(i);
				i--;
				i++;
			}
		}
	}

	/**
	 * 向所有注册过的listener返回当前地址信息
	 */
	private void notifyReceivedAddress() {
		synchronized (mAddressListeners) {
			int i = 0;
			// Same front-draining loop as for positions; each listener gets the cached address and
			// the area model from fixCityModel.
			while (mAddressListeners.size() > 0) {
				ReceiveAddressListener listener = mAddressListeners.get(i);
				if (listener != null) {
					EvtLog.d(TAG, "notifyReceived" + listener.toString());
					listener.onReceiveCity(mLocateAddress, mLocateCity);
				}
				mAddressListeners.remove(i);
				i--;
				i++;
			}
		}
	}

	/**
	 * 向所有注册过的listener返回当前城市信息
	 */
	private void notifyReceivedCityName() {
		synchronized (mCityNameListeners) {
			int i = 0;
			// Same front-draining loop; each listener gets the cached city name and its area
			// model.
			while (mCityNameListeners.size() > 0) {
				ReceiveCityNameListener listener = mCityNameListeners.get(i);
				if (listener != null) {
					EvtLog.d(TAG, "notifyReceived" + listener.toString());
					listener.onReceiveCity(mCityName, mLocateCity);
				}
				mCityNameListeners.remove(i);
				i--;
				i++;
			}
		}
	}

	/**
	 * 开始进行定位当前位置的经纬度，如果缓存存在经纬度则直接返回，否则调用地图服务去定位
	 * 
	 * @param timeOut
	 *            - 定位时间
	 */
	private void startLocatePosition(int timeOut) {
		EvtLog.d(TAG, "startLocatePosition(int ), " + timeOut
				+ ", cached location: " + mLocation);
		// Example: a second request made 2 seconds into a 10-second locate finds mLocation still
		// null and asks the map service to start again. The pending timer is kept, so both
		// requests share the first deadline.
		if (mLocation == null) {
			// The timer starts in finally, so it is scheduled even if the map call throws.
			try {
				mLocate.startLocatePosition(mOnLocatedListener);
			} catch (Exception e) {
				EvtLog.w(TAG, e);
			} finally {
				// 开启计时,设置停止地图定位服务的定时器
				mStopLocatePositionTimer.start(timeOut);
			}
		} else {
			notifyReceivedPosition();
		}
	}

	/**
	 * 开始进行定位当前位置的地址，如果缓存存在地址则直接返回，否则调用地图服务去定位
	 * 
	 * @param timeOut
	 *            - 定位时间
	 */
	private void startLocateAddress(int timeOut) {
		EvtLog.d(TAG, "startLocateAddress(int ), " + timeOut
				+ ", cached address: " + mLocateAddress);
		// Same cache-or-locate choice for addresses; a cached address answers at once together
		// with the cached area model.
		if (mLocateAddress == null) {
			try {
				mLocate.startLocateAddress(mOnLocatedListener);
			} catch (Exception e) {
				EvtLog.w(TAG, e);
			} finally {
				// 开启计时,设置停止地图定位服务的定时器
				mStopLocateAddressTimer.start(timeOut);
			}
		} else {
			notifyReceivedAddress();
		}
	}

	/**
	 * 开始进行定位当前位置的城市名称，如果缓存存在城市名称则直接返回，否则调用地图服务去定位
	 * 
	 * @param timeOut
	 *            - 定位时间
	 */
	private void startLocateCityName(int timeOut) {
		EvtLog.d(TAG, "startLocateCityName(int ), " + timeOut
				+ ", cached cityName: " + mCityName);
		// A city name cached from an address result also counts here.
		if (mCityName == null) {
			try {
				mLocate.startLocateCityName(mOnLocatedListener);
			} catch (Exception e) {
				EvtLog.w(TAG, e);
			} finally {
				// 开启计时,设置停止地图定位服务的定时器
				mStopLocateCityNameTimer.start(timeOut);
			}
		} else {
			notifyReceivedCityName();
		}
	}

	/**
	 * 停止定位当前位置的经纬度
	 */
	public void stopLocatePosition() {
		EvtLog.d(TAG, "stopLocatePosition");
		// The finally block stops all three timers whichever kind is stopped, so a result of one
		// kind also cancels the timeouts of the others.
		try {
			mLocate.stopLocatePosition();
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		} finally {
			// 停止地图 和定时器
			mStopLocatePositionTimer.stop();
			mStopLocateAddressTimer.stop();
			mStopLocateCityNameTimer.stop();
		}
	}

	/**
	 * 停止定位当前位置的地址
	 */
	public void stopLocateAddress() {
		EvtLog.d(TAG, "stopLocateAddress");
		// Like stopLocatePosition, this cancels all three timeouts.
		try {
			mLocate.stopLocateAddress();
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		} finally {
			// 停止地图 和定时器
			mStopLocatePositionTimer.stop();
			mStopLocateAddressTimer.stop();
			mStopLocateCityNameTimer.stop();
		}
	}

	/**
	 * 停止定位当前位置的城市名称
	 */
	public void stopLocateCityName() {
		EvtLog.d(TAG, "stopLocateCityName");
		try {
			mLocate.stopLocateCityName();
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		} finally {
			// 停止地图 和定时器
			mStopLocatePositionTimer.stop();
			mStopLocateAddressTimer.stop();
			mStopLocateCityNameTimer.stop();
		}
	}

	/**
	 * 定位当前位置的地址结果返回接口
	 */
	public interface ReceiveAddressListener {
		/**
		 * 处理地图的结果
		 * 
		 * @param addressAndTime
		 *            - 存放的是当前地理位置的经纬度
		 * @param cityModel
		 *            - 通过地图返回的地址查询出来的城市模型
		 */
		void onReceiveCity(Address addressAndTime, AreaModel cityModel);
	}

	/**
	 * 定位当前城市名字的结果返回接口
	 */
	public interface ReceiveCityNameListener {
		/**
		 * 处理地图的结果
		 * 
		 * @param cityName
		 *            - 存放的是当前地理位置的城市名字
		 * @param cityModel
		 *            - 通过地图返回的地址查询出来的城市模型
		 */
		void onReceiveCity(String cityName, AreaModel cityModel);
	}

	/**
	 * 定位位置的经纬度返回接口
	 */
	public interface ReceivePositionListener {
		/**
		 * 处理地图的结果
		 * 
		 * @param location
		 *            - 存放的是当前地理位置的重要数据
		 */
		void onReceivePosition(Location location);
	}

	
	/**
	 * 启动周期性的地址定位线程，只会启动一次
	 */
	public void startLocateTask(Activity act) {
		// Only the first call starts the thread. Later calls, even with another Activity, are
		// ignored, and the thread keeps the first Activity referenced.
		if (null == mLocationTask) {
			mLocationTask = new LocationTask(act);
			mLocationTask.start();
		}
	}

	/**
	 * Endless cycle of about 30 seconds of address locating followed by 10 minutes idle. It calls
	 * the map service directly, bypassing the cache check and the timeout timers. Results still
	 * reach listeners through mOnLocatedListener.
	 */
	class LocationTask extends Thread {
		// 每次定位30秒
		private static final long TIME_LOCATE = 30000;
		// 10分钟休息
		static final long mTime_max = 10 * 60000;

		Activity mAct;

		public LocationTask(Activity act) {
			mAct = act;
		}

		public void run() {
			while (true) {
				// The start call is posted to the Activity's UI thread, while the stop below runs
				// on this worker thread.
				mAct.runOnUiThread(new Runnable() {
					public void run() {
						mLocate.startLocateAddress(mOnLocatedListener);
					}
				});

				// An interrupt is only logged; the loop goes on and the thread never ends.
				try {
					sleep(TIME_LOCATE);
				} catch (InterruptedException e) {
					EvtLog.w(TAG, "sleep error:" + e);
				}
				EvtLog.d(TAG, "LocationTask, stop locate");
				EvtLog.d("GPSLocateStrategy", "positionLocationService.locateTask() stop");
				mLocate.stopLocateAddress();

				try {
					sleep(mTime_max);
				} catch (InterruptedException e) {
					EvtLog.w(TAG, "sleep error:" + e);
				}
			}

		}
	}
	
	/**
	 * Set once by startLocateTask and never cleared.
	 */
	private LocationTask mLocationTask;
}
