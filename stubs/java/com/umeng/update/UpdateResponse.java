package com.umeng.update;

/**
 * Stand-in for Umeng update's UpdateResponse: the newer version that the check found.
 */
public class UpdateResponse {
	public String version;
	public String updateLog;
}
