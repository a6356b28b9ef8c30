package com.easemob.util;

import android.util.Log;

/**
 * Stand-in for Easemob chat 2.x's EMLog: writes to the Android log.
 */
public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
