/*
 * Stand-in for the VCamera SDK's entry point. The SDK's initialize() loads its native libraries
 * (FFmpeg, filters), which cannot load here; this one keeps the cache path and the debug flag,
 * makes the cache directory and loads nothing (it runs at app start).
 */
package com.rallefen.framework.camera;

import android.content.Context;

import java.io.File;

public class VCamera {

	private static String sVideoCachePath;
	private static boolean sDebugMode;

	/** 视频缓存目录 */
	public static void setVideoCachePath(String path) {
		sVideoCachePath = path;
	}

	public static String getVideoCachePath() {
		return sVideoCachePath;
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static boolean isDebugMode() {
		return sDebugMode;
	}

	public static void initialize(Context context) {
		if (sVideoCachePath != null) {
			new File(sVideoCachePath).mkdirs();
		}
	}
}
