package com.easemob.chat;

/**
 * Stand-in for Easemob chat 2.x's EMGroupManager: the stand-in chat has no groups to load.
 */
public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
	}
}
