/*
 * Builds a bit mask of StrictMode detect and penalty flags, then uses reflection to construct
 * android.os.StrictMode ThreadPolicy or VmPolicy objects from it and install them. The detect,
 * permit and penalty methods only change the mask; nothing reaches the platform until
 * setThreadPolicy or setVmPolicy runs. The mask is static, so every instance reads and edits the
 * same flags. Reflection failures are logged and swallowed, and build() then runs, so a log
 * penalty it adds is seen by the next set call, not the one just made.
 */
package com.rallefen.framework.app;

import android.util.SparseArray;

import com.rallefen.framework.util.EvtLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * StrictMode Java API 代理类
 */
public class StrictModeProxy
{
	private static final String TAG = "MyStrictMode";

	/**
	 * Bit mask of things to detect.
	 */

	/** For {@link ThreadPolicy}: Detect file system reads */
	public static final int DETECT_DISK_READ = 0x02;
	/** For {@link ThreadPolicy}: Detect file system writes. */
	public static final int DETECT_DISK_WRITE = 0x01;
	/** For {@link ThreadPolicy}: Detect any network traffic */
	public static final int DETECT_NETWORK = 0x04;
	/** For {@link VmPolicy}: Detect any leaked android.database.sqlite.Sqlite objects */
	public static final int DETECT_VM_CURSOR_LEAKS = 0x200;

	/**
	 * Bit mask of things to do when a problem is detected.
	 */
	/** Penalty: log to logcat. */
	public static final int PENALTY_LOG = 0x10;
	/** Penalty: show a dialog. */
	public static final int PENALTY_DIALOG = 0x20;
	/** Penalty: crash the app. */
	public static final int PENALTY_DEATH = 0x40;
	/** Penalty: write state to DropBox */
	public static final int PENALTY_DROPBOX = 0x80;
	/**
	 * Not in build's penalty set, so a mask holding only this bit still gets PENALTY_LOG added.
	 */
	public static final int PENALTY_GATHER = 0x100;

	/**
	 * Static and starting at 0, so flags set through one instance carry over to all others.
	 */
	private static int mMask = 0;

	private Object mObjThreadPolicy;
	private Object mObjVmPolicy;
	private Object mObjStrictMode;

	public int getMask()
	{
		return mMask;
	}

	/**
	 * Scans every public StrictMode method and invokes each whose name ends with
	 * "setThreadPolicy", passing a ThreadPolicy built from the current mask; the receiver is
	 * ignored because the method is static.
	 */
	public void setThreadPolicy()
	{
		try
		{
			Class cls = Class.forName("android.os.StrictMode");

			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().endsWith("setThreadPolicy")) {
					mObjStrictMode = getStrictModeCls();
					mObjThreadPolicy = getThreadPolicyCls(mMask);
					methods[i].invoke(mObjStrictMode, mObjThreadPolicy);
				}
			}
		}
		catch (Exception e)
		{
			EvtLog.d(TAG, e.toString());
		}

		build();
	}

	public void setVmPolicy()
	{
		try
		{
			Class cls = Class.forName("android.os.StrictMode");

			Method[] methods = cls.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().endsWith("setVmPolicy")) {
					mObjStrictMode = getStrictModeCls();
					mObjVmPolicy = getVmPolicyCls(mMask);
					methods[i].invoke(mObjStrictMode, mObjVmPolicy);
				}
			}
		}
		catch (Exception e)
		{
			EvtLog.d(TAG, e.toString());
		}
		
		build();
	}


	/**
	 * Takes the first declared constructor and calls it with no arguments; if that constructor
	 * needs arguments, newInstance throws and null is returned.
	 */
	public Object getStrictModeCls() {
		Object retobj = null;

		try
		{
			Class cls = Class.forName("android.os.StrictMode");

			Constructor<?>[] ctorlist = cls.getDeclaredConstructors();
			ctorlist[0].setAccessible(true);
			Constructor<?> ct = ctorlist[0];
			if (ct != null) {
				retobj = ct.newInstance();
			}
		}
		catch (Exception e)
		{
			EvtLog.d(TAG, e.toString());
		}
		return retobj;
	}

	/**
	 * Picks a one-parameter constructor whose parameter type prints as ending in "int", the last
	 * match winning, and passes the boxed mask; returns null if none matches or the call fails.
	 */
	public Object getThreadPolicyCls(Object policy) {
		Object retobj = null;

		try
		{
			Class cls = Class
					.forName("android.os.StrictMode$ThreadPolicy");
			Constructor<?>[] ctorlist = cls.getDeclaredConstructors();
			Constructor<?> ct = null;
			for (int i = 0; i < ctorlist.length; i++) {
				Class[] pvec = ctorlist[i].getParameterTypes();
				if (pvec.length == 1) {
					if (pvec[0].toString().toLowerCase(Locale.getDefault())
							.endsWith("int")) {
						ctorlist[i].setAccessible(true);
						ct = ctorlist[i];
					}
				}
			}
			if (ct != null) {
				Object[] arglist = { policy };
				retobj = ct.newInstance(arglist);
			}
		}
		catch (Exception e)
		{
			EvtLog.d(TAG, e.toString());
		}
		return retobj;
	}

	/**
	 * Same as getThreadPolicyCls but matches a two-parameter constructor with an int first,
	 * passing the mask and a new empty SparseArray.
	 */
	public Object getVmPolicyCls(Object policy) {
		Object retobj = null;

		try
		{
			Class cls = Class
					.forName("android.os.StrictMode$VmPolicy");
			Constructor<?>[] ctorlist = cls.getDeclaredConstructors();
			Constructor<?> ct = null;
			for (int i = 0; i < ctorlist.length; i++) {
				Class[] pvec = ctorlist[i].getParameterTypes();
				if (pvec.length == 2) {
					if (pvec[0].toString().toLowerCase(Locale.getDefault())
							.endsWith("int")) {
						ctorlist[i].setAccessible(true);
						ct = ctorlist[i];
					}
				}
			}
			if (ct != null) {
				Object[] arglist = { policy, new SparseArray<Class>() };
				retobj = ct.newInstance(arglist);
			}
		}
		catch (Exception e)
		{
			EvtLog.d(TAG, e.toString());
		}
		return retobj;
	}

	// 在磁盘写之前是否导致神个错误
	public void detectDiskWrite()
	{
		enable(DETECT_DISK_WRITE);
	}

	public void detectDiskRead()
	{
		enable(DETECT_DISK_READ);
	}

	public void detectDiskNetwork()
	{
		enable(DETECT_NETWORK);
	}

	// 有错误时向控制台打印异常
	public void penaltyLog()
	{
		enable(PENALTY_LOG);
	}

	public void permitDiskWrite()
	{
		disable(DETECT_DISK_WRITE);
	}

	public void permitDiskRead()
	{
		disable(DETECT_DISK_READ);
	}

	public void permitNetwork()
	{
		disable(DETECT_NETWORK);
	}

	/**
	 * Sets 0x07, the three thread checks, leaving penalty bits as they are.
	 */
	public void detectThreadAll()
	{
		enable(DETECT_DISK_READ | DETECT_DISK_WRITE | DETECT_NETWORK);
	}

	public void permitThreadAll()
	{
		disable(DETECT_DISK_READ | DETECT_DISK_WRITE | DETECT_NETWORK);
	}

	/**
	 * Sets only the cursor leak bit, the same as detectLeakedSqlLiteObjects.
	 */
	public void detectVmAll()
	{
		enable(DETECT_VM_CURSOR_LEAKS);
	}

	public void detectLeakedSqlLiteObjects()
	{
		enable(DETECT_VM_CURSOR_LEAKS);
	}

	public void penaltyDeath()
	{
		enable(PENALTY_DEATH);
	}

	public void penaltyDropBox()
	{
		enable(PENALTY_DROPBOX);
	}

	/**
	 * ORs bits in, so a mask of 0x02 with enable(0x10) becomes 0x12.
	 */
	private void enable(int bit)
	{
		mMask |= bit;
	}

	/**
	 * Clears only the given bits: permitThreadAll on 0x17 leaves 0x10.
	 */
	private void disable(int bit)
	{
		mMask &= ~bit;
	}
	
	private void build()
	{
		// 0xF0, the four penalty bits that count as a penalty already chosen.
		int tempValue = PENALTY_LOG | PENALTY_DIALOG | PENALTY_DEATH | PENALTY_DROPBOX;
		// Adds PENALTY_LOG when something is set but no penalty is: mask 0x03 gives 0x03 & 0xF0 ==
		// 0, so it becomes 0x13.
		if (mMask != 0 && (mMask & tempValue) == 0)
			penaltyLog();
	}

}
