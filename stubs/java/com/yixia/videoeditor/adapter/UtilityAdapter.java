package com.yixia.videoeditor.adapter;

/**
 * Stand-in for the VCamera SDK's UtilityAdapter, a facade over its native filter library: the
 * stand-in recorder applies no filters, so there is no parser to set up or free.
 */
public class UtilityAdapter {
	public static boolean initFilterParser() {
		return true;
	}

	public static void freeFilterParser() {
	}
}
