/*
 * Test-controlled network state: each query returns a public static flag that tests set directly,
 * shared by every instance. Unset flags read as false and the SSID as null.
 */
package com.rallefen.framework.test.mock;

import com.rallefen.framework.util.INetworkState;

public class UnitTestNetworkState implements INetworkState {
	public static boolean NETWORK_IS_AVAILABLE;
	public static boolean GPS_IS_AVAILABLE;
	public static boolean WIFI_IS_AVAILABLE;
	public static String CONNECTION_WIFISSID;
	
	@Override
	public boolean isNetworkAvailable() {
		return NETWORK_IS_AVAILABLE;
	}

	@Override
	public boolean isGPSAvailable() {
		return GPS_IS_AVAILABLE;
	}

	@Override
	public boolean isWifiAvailable() {
		return WIFI_IS_AVAILABLE;
	}

	@Override
	public String getConnectionWifiSSID() {
		return CONNECTION_WIFISSID;
	}

}
