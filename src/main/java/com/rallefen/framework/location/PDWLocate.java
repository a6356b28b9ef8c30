/*
 * Provides one shared locator that passes each start and stop request for position, address or
 * city name to the current ILocateStrategy. It starts with the Baidu strategy built from the first
 * Context it is given.
 */
package com.rallefen.framework.location;

import android.content.Context;

import com.rallefen.framework.location.strategy.BaiduLocateStrategy;
import com.rallefen.framework.util.EvtLog;

/**
 * 
 * 地理位置定位类
 *
 *
 */
public class PDWLocate implements ILocate {

	private static final String TAG = "PDWLocate";
	/**
	 * Kept from the first instance call. Later Context arguments are ignored.
	 */
	private static Context CONTEXT;
	private static PDWLocate INSTANCE;
	//定位策略
	private ILocateStrategy mLocateStrategy; 

	public static final int POLICY_DEFAULT = 0x01;
	public static final int POLICY_GPS     = 0x02;
	public static final int POLICY_NETWORK    = 0x03;
	
	private PDWLocate(Context con) {
		EvtLog.d(TAG, "PDWLocate");
		CONTEXT = con;
		mLocateStrategy = BaiduLocateStrategy.instance(CONTEXT);
	
	}

	/**
	 * singleton class
	 * 
	 * @return PDWLocate instance
	 */
	public static PDWLocate instance(Context con) {
		// This check is not synchronized.
		if (INSTANCE == null) {
			INSTANCE = new PDWLocate(con);
		}
		return INSTANCE;
	}

	/**
	 * Swaps the strategy for every user of the singleton. Any request still running in the old
	 * strategy is not stopped here.
	 */
	public void setLocateStrategy(ILocateStrategy locateStrategy){
		mLocateStrategy = locateStrategy;
	}
	
	@Override
	public void startLocatePosition(OnLocatedListener listener) {
		mLocateStrategy.locatePosition(listener);
	}

	@Override
	public void startLocateAddress(OnLocatedListener listener) {
		mLocateStrategy.locateAddress(listener);
	}

	@Override
	public void startLocateCityName(OnLocatedListener listener) {
		mLocateStrategy.locateCityName(listener);
	}

	@Override
	public void stopLocatePosition() {
		EvtLog.d(TAG, "stopLocatePosition()");
		mLocateStrategy.stopLocatePosition();
	}

	@Override
	public void stopLocateAddress() {
		EvtLog.d(TAG, "stopLocateAddress()");
		mLocateStrategy.stopLocateAddress();
	}

	@Override
	public void stopLocateCityName() {
		mLocateStrategy.stopLocateCityName();
	}

}
