/*
 * Fixed-answer locate strategy for unit tests: each locate call invokes the listener synchronously
 * on the caller's thread with the same hard-coded coordinates, city name or sample address. It
 * never uses the base class's queues, timer or geocoding. The stop methods have nothing to cancel,
 * since no request outlives its call.
 */
package com.rallefen.framework.test.mock;

import android.location.Location;

import com.rallefen.framework.location.Address;
import com.rallefen.framework.location.ILocate;

final class UnitTestLocationStrategy extends UnitTestLocateStrategy {

	@Override
	public void stopLocatePosition() {
	}

	@Override
	public void stopLocateCityName() {
	}

	@Override
	public void stopLocateAddress() {
	}

	@Override
	public void locatePosition(ILocate.OnLocatedListener listener) {
		Location loc = new Location("UnitTest");
		loc.setLatitude(22.637817111545);
		loc.setLongitude(113.85699869792);
		listener.onGetPosition(loc);
	}

	@Override
	public void locateCityName(ILocate.OnLocatedListener listener) {
		Location loc = new Location("UnitTest");
		loc.setLatitude(22.637817111545);
		loc.setLongitude(113.85699869792);
		listener.onGetCityName("深圳");
	}

	@Override
	public void locateAddress(ILocate.OnLocatedListener listener) {
		Address addr = new Address("UnitTest");
		addr.setLatitude(22.637817111545);
		addr.setLongitude(113.85699869792);
		addr.setAddress("示例市示例区样板路1号_测试");
		listener.onGetAddress(addr);
	}

}
