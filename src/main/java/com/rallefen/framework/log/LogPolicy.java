/*
 * Stores and reads the log level policy as an int under LOG_POLICY in LogUtil's settings
 * SharedPreferences. Valid values run from VERBOSE (0) to ERROR (4); an out-of-range value is
 * logged and not saved.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.framework.util.EvtLog;

/**
 *         日志策略的保存与读取
 * 
 */

public class LogPolicy {

	private static final String TAG = "LogPolicy";

	public static final int VERBOSE = 0;
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;


	/**
	 * 设置默认日志策略
	 * @param context
	 */
	public static void setDefaultLogPolicy(Context context , int logPolicy) {
	    // Valid range is VERBOSE through ERROR; saveLogPolicy checks it again.
	    if( logPolicy >= VERBOSE && logPolicy <= ERROR ){
	        saveLogPolicy(context , logPolicy);
	    }
	    else{
	        EvtLog.e(TAG , "策略不正确" , false);
	    }
	}


	
	public static void saveLogPolicy(Context c, int maxLevel) {
		if (maxLevel >= VERBOSE && maxLevel <= ERROR) {
			SharedPreferences sp = LogUtil.getSettingSharedPreferences(c);
			// commit() writes synchronously, so this call blocks until the value is stored.
			sp.edit().putInt(LogConstants.LOG_POLICY, maxLevel).commit();
		} else {
			EvtLog.e(TAG, "策略不正确", false);
		}
	}

	public static int getLogPolicy(Context c) {
		SharedPreferences sp = LogUtil.getSettingSharedPreferences(c);
		// Returns DEBUG (1) when nothing has been saved yet.
		return sp.getInt(LogConstants.LOG_POLICY, DEBUG);
	}
}
