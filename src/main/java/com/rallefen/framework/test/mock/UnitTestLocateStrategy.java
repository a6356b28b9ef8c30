/*
 * Shared machinery for test locate strategies: callers queue LocateTask listeners in three lists,
 * and incoming fixes, addresses or city names are delivered to them. A new Location is kept only
 * when LocateUtil judges it better than the current best, and each such improvement restarts a
 * 3000 ms timer; when the timer fires, the position list is drained. Address requests start one
 * background thread that reverse-geocodes the best location and then drains the address list. City
 * names are delivered as soon as they arrive. Subclasses supply the ILocateStrategy entry points.
 */
package com.rallefen.framework.test.mock;

import android.location.Location;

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

public abstract class UnitTestLocateStrategy implements ILocateStrategy {
	private static final String TAG = "BaseLocateStrategy";
	/**
	 * Quiet period after the latest improved fix before position listeners fire; a better fix
	 * arriving sooner resets it.
	 */
	private static final long TIME_NOTIFY_DELAY_MS = 3000;

	protected long mStartLocTime;
	protected Location mBestLoc; 		// 当前最好的Location信息
	protected Address mBestAddr; 		// 当前最好的Location对应的地址信息
	protected String mBestCityName; 	// 定位的城市名称

	// 监听器列表
	protected List<LocateTask> mOnPositionListeners = new LinkedList<LocateTask>();
	protected List<LocateTask> mOnAddressListeners = new LinkedList<LocateTask>();
	protected List<LocateTask> mOnCityNameListeners = new LinkedList<LocateTask>();
	
	/** 通知延时定时器 */
	protected Timer mTimer;			// 通知延时定时器.对于位置信息来说：当第一个位置信息明显是暂时性的时候，我们认为它是一个“较差”的位置信息，
									// 如果延时(TIME_NOTIFY_DELAY_MS)没有返回更好的信息，那么也接受这个信息。
	private boolean mIsGetAddress;	// 当前是否正在反解析地址
	
	private static final double E6 = 1000000;

	/**
	 * Scales degrees to integer micro-degrees, rounding to nearest: 22.637817111545 becomes
	 * 22637817.111545, which rounds to 22637817.
	 */
	static int doubleToIntE6(double val) {
	    return (int) Math.round(val * E6);
	}

	/**
	 * 使用当前最新的默认地域定位信息。当没有更好的信息的时候，监听器将使用当前最好的位置信息触发监听器
	 * @param location -- 当前最新的位置信息
	 */
	protected synchronized void makeUseOfNewLocation(Location location) {
		if (location == null) {
			EvtLog.w(TAG, "makeUseOfNewLocation, location is null");
			return;
		}

		EvtLog.d(TAG, "makeUseOfNewLocation, " + location.toString());

		// 判断一下现在获取的位置信息与以前的地址相比，哪个好，得出一个较好的值。
		boolean isAddingListener = LocateUtil.isBetterLocation(location, mBestLoc);
		// Only an improvement touches mBestLoc or the timer; a worse fix leaves both alone, so a
		// pending delivery keeps its schedule.
		if (isAddingListener) { // 如果当前的位置信息较好，使用这个值通知监听器
			mBestLoc = location;
			notifyLaterIfNoBetterPosition(); //当前的并非最好的，那么我们会延后通知，等待更好的
		} else { 								// 否则保留以前的较好的信息
			EvtLog.d(TAG, "makeUseOfNewLocation, not better, the best is lat: " + mBestLoc.toString());
		}
	}

	/**
	 * 使用当前默认获得的城市名称信息通知监听器
	 * @param cityName
	 */
	protected synchronized void makeUseOfNewCityName(String cityName) {
		if (cityName == null || "".equals(cityName)) {
			EvtLog.w(TAG, "makeUseOfNewCityName, cityName is null");
			return;
		}
		
		EvtLog.d(TAG, "makeUseOfNewCityName, " + cityName);

		// City names skip the delay used for positions and reach listeners immediately.
		mBestCityName = cityName;
		fireCityNameListener();
	}

	/**
	 * 安排监听器在定位信息到达后触发
	 * @param task 定位信息监听器
	 */
	protected void addPositionTask(LocateTask task) {
		// Each list is locked on its own monitor, the same one its fire method holds, because the
		// timer and geocoding threads drain the lists while callers may still be adding tasks.
		synchronized (mOnPositionListeners) {
			mOnPositionListeners.add(task);
		}
	}

	/**
	 * 安排监听器在定位地址信息到达后触发
	 * @param task 监听器
	 */
	protected void addAddressTask(LocateTask task) {
		synchronized (mOnAddressListeners) {
			mOnAddressListeners.add(task);
		}
	}

	/**
	 * 安排监听器在定位城市信息到达后触发
	 * @param task
	 */
	protected void addCityNameTask(LocateTask task) {
		synchronized (mOnCityNameListeners) {
			mOnCityNameListeners.add(task);
		}
	}

	/**
	 * 请求反解析地址信息
	 * @param location 当前位置
	 * @return
	 */
	protected Address getAddressFromLocation(Location location) {
		if (location == null) {
			EvtLog.w(TAG, "getAddressFromLocation, location is null");
			return null;
		}
		// 获得lat和lng值，并调用服务器反解方法
		String addr = GeoUtil.getAddress(location);

		// A non-null location always yields an Address, even when the lookup text is empty, which
		// lets the retry in getAddressFromLocation() test hasAddress.
		Address addrModel = new Address(location);
		addrModel.setAddress(addr);
		
		return addrModel;
	}

	/**
	 * 触发位置监听器
	 */
	protected void firePositionListener() {
		EvtLog.d(TAG, "firePositionListener, listeners: " + mOnPositionListeners.size() + ", location: " + mBestLoc);

		synchronized (mOnPositionListeners) {
			while (mOnPositionListeners.size() > 0) {
				// Removing from the head delivers tasks in the order they were queued and leaves
				// the list empty, so each task fires once.
				LocateTask task = mOnPositionListeners.remove(0);

				switch (task.LocateType) {
				// This task gets no callback and is dropped; only listeners queued through
				// addAddressTask hear the lookup result. City-name tasks fall through to default
				// and are dropped as well.
				case LocateTask.LOCATE_TYPE_ADDRESS: // 需要反解地址信息的
					getAddressFromLocation(); // 离Task比较近，这里获得地址
					break;

				case LocateTask.LOCATE_TYPE_POSITION: // 只需要位置信息的
					task.Listener.onGetPosition(mBestLoc);
					break;

				default:
					break;
				}
			}
		}// end sync
	}

	/**
	 * 定位地址并通知地址监听器
	 */
	protected void getAddressFromLocation() {
		EvtLog.d(TAG, "getAddressFromLocation, isGetAddress: " + mIsGetAddress);
		// At most one lookup thread runs at a time; later requests rely on the running thread
		// draining the whole address list when it finishes.
		if (mIsGetAddress) {
			return;
		}
		
		mIsGetAddress = true;
		
		new Thread() {
			@Override
			public void run() {
				mBestAddr = getAddressFromLocation(mBestLoc);
				// Retries once when the first lookup returns an Address without text; after that,
				// the result is delivered as is.
				if(mBestAddr != null && !mBestAddr.hasAddress()) {
					mBestAddr = getAddressFromLocation(mBestLoc);
				}
				
				fireAddressListener();
				// The flag is cleared only after listeners are notified, so a request made during
				// notification is ignored rather than starting a second thread.
				mIsGetAddress = false;
			}
		}.start();
	}

	/**
	 * 通知地址监听器
	 */
	protected void fireAddressListener() {
		EvtLog.d(TAG,
				"fireAddressListener, listeners: " + mOnAddressListeners.size()
						+ ", location: " + mBestLoc);

		synchronized (mOnAddressListeners) {
			while (mOnAddressListeners.size() > 0) {
				LocateTask task = mOnAddressListeners.remove(0);
				task.Listener.onGetAddress(mBestAddr);
			}
		}// end sync
	}

	/**
	 * 延时触发GeoCode调用的监听器。当接收的位置并非最好的信息时，我们认为它不是最好GeoCode的触发点，这时我们延后这个监听器的触发
	 */
	protected void notifyLaterIfNoBetterPosition() {
		EvtLog.d(TAG, "notifyLaterIfNoBetterPosition");
		
		EvtLog.d(TAG,"notifyLater");
		
		//如果已经启动了timer，则取消，再重新启动new
		if(mTimer != null) {
			// Cancelling the previous timer discards its pending delivery, so listeners fire once,
			// 3000 ms after the most recent improvement: fixes at 0 ms and 2000 ms lead to
			// delivery at 5000 ms.
			mTimer.cancel();
		}
		mTimer = new Timer();
		
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				EvtLog.d(TAG, "notifyLater, timeout, " + mOnPositionListeners);
				EvtLog.d(TAG, "notifyLater, timeout, bestLoc: " + mBestLoc);

				if (mOnPositionListeners != null) {
					firePositionListener();
				}
				
				// Marks that no delivery is pending any longer.
				mTimer = null;
			}
		};
		
		mTimer.schedule(task, TIME_NOTIFY_DELAY_MS);
	}
	
	/**
	 * 触发城市监听器
	 */
	protected void fireCityNameListener() {
		EvtLog.d(TAG,
				"fireCityNameListener, listeners: " + mOnCityNameListeners.size()
						+ ", mBestCityName: " + mBestCityName);
		
		synchronized (mOnCityNameListeners) {
			while (mOnCityNameListeners.size() > 0) {
				LocateTask task = mOnCityNameListeners.remove(0);
				task.Listener.onGetCityName(mBestCityName);
			}
		}// end sync
	}
	
	/**
	 * Pairs a listener with what it waits for; the type decides what firePositionListener does
	 * with it: 1 is position, 2 is address lookup, 3 is city name.
	 */
	class LocateTask {
		public static final int LOCATE_TYPE_ADDRESS = 2;
		public static final int LOCATE_TYPE_POSITION = 1;
		public static final int LOCATE_TYPE_CITYNAME = 3;
		public ILocate.OnLocatedListener Listener;
		public int LocateType;

		/**
		 * Constructor, 保存参数
		 * @param listener -- 回调监听器
		 * @param locateType -- 定位类型
		 */
		public LocateTask(ILocate.OnLocatedListener listener, int locateType) {
			Listener = listener;
			LocateType = locateType;
		}
	}
}
