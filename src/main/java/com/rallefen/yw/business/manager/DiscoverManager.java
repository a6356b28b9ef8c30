/*
 * Holds a lazily created shared instance of a manager with no other members.
 */
package com.rallefen.yw.business.manager;

public class DiscoverManager {
	private static DiscoverManager INSTANCE = null;

	public static DiscoverManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DiscoverManager();
		}
		return INSTANCE;
	}

	private DiscoverManager() {
	}


}
