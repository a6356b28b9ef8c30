/*
 * Builds the header JSON of device and app facts, reading fresh values on each call. getDeviceInfo
 * fills one JSONObject in a fixed order and passes it to private helpers that each put their own
 * keys. Most lookups fall back to LogConstants.UNKNOWN or a default rather than failing, but an
 * exception that escapes a helper makes the whole call return null. The public helpers (device id,
 * MAC address, network state, permission check, MD5 hex) are also called on their own, e.g.
 * LocationInfo uses checkPermission.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.encrypt.DesUtils;
import com.rallefen.framework.encrypt.Nadd;
import com.rallefen.framework.util.AppUtil;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.PackageUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储设备信息模块 公用类
 * 
 *         在每次调用的时候获取设备信息
 *         只会创建header头的部分json串。
 */

public class DeviceInfo {

	private static final String TAG = "DeviceInfo";

	/** 一个小时的mills数目 */
	private static final int HOUR_TO_MILLS_UNIT = 3600000;
	private static final int BUFFER_SIZE = 1024;
	private static final int HEX_MAX_NUMBER = 16;
	/**
	 * Masks a signed byte into 0..255 before hex conversion; e.g. byte -1 becomes 255, which
	 * prints as "ff".
	 */
	private static final int MD5_INFO = 0x00FF;

	/**
	 * 获取头部设备信息,json格式。
	 * 
	 * @param ctx
	 * @return 读取异常时返回null
	 */
	public static JSONObject getDeviceInfo(Context ctx) {
		JSONObject header = new JSONObject();

		try {

			// Used only for the carrier name further down.
			TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			// The Nadd-based id goes under ID_MD5, while "DeviceId" holds getDeviceId's
			// IMEI-or-MAC value. A null or empty Nadd result is stored as UNKNOWN.
			String encryptedId = getDeviceIdByJNI(ctx);
			if (encryptedId == null || "".equals(encryptedId)) {
				EvtLog.w(TAG, "No device id");
				encryptedId = LogConstants.UNKNOWN;
			}

			// getDeviceId can return null when neither IMEI nor MAC is readable; JSONObject.put
			// with a null value removes the key instead of storing it.
			header.put("DeviceId", getDeviceId(ctx));
			header.put(LogConstants.ID_MD5, encryptedId);

			// 主机ip
			header.put("HostIP", NetUtil.HOST_IP);

			// 获取客户标识
			header.put("Channel", getChannel(ctx));

			// 设备型号
			header.put(LogConstants.DEVICE_MODEL, Build.MODEL);

			// app签名
			String appSign = getAppSign(ctx);
			if (appSign == null) {
				EvtLog.w(TAG, "没有app sign");
				appSign = LogConstants.UNKNOWN;
			}
			header.put(LogConstants.APP_SIGN, appSign);

			// App内部版本号
			getVersionCode(ctx, header);

			// os名称
			header.put("OS", "Android");

			// os版本号
			header.put(LogConstants.OS_VERSION, Build.VERSION.RELEASE);

			// 本地语言信息。包括国家，语言和时区
			getLocalInfo(ctx, header);

			// 设备分辨率
			getResolution(ctx, header);

			// 网络接入状况，2G/3G,Wi-Fi,(2G/3G类型种类)
			try {
				// Slot 0 is the access type and slot 1 the mobile subtype. The subtype is written
				// only when slot 0 equals GSM ("2G/3G"); e.g. a Wi-Fi result adds only Access.
				String[] access = getNetwork(ctx);
				header.put(LogConstants.ACCESS, access[0]);
				if (access[0].equals(LogConstants.GSM)) {
					header.put("AccessSubtype", access[1]);
				}
			} catch (Exception e) {
				EvtLog.i(TAG, "read access fail");
				// The fallback is written under the lowercase key "access", not
				// LogConstants.ACCESS; the same holds for "carrier" below.
				header.put("access", "Unknown");
			}

			// 运营商信息
			try {
				header.put(LogConstants.CARRIER, manager.getNetworkOperatorName());
			} catch (Exception e) {
				EvtLog.i(TAG, "read carrier fail");
				header.put("carrier", "Unknown");
			}

			// 地理位置信息
			getLocationInfo(ctx, header);

			// CPU信息
			String cpu = getCupInfo();
			// getCupInfo returns null when /proc/cpuinfo cannot be read, which leaves Cpu out of
			// the header.
			header.put(LogConstants.CPU, cpu);

			// 包名
			String packageName = ctx.getPackageName();
			header.put(LogConstants.PACKAGE, packageName);

		} catch (Exception e) {
			EvtLog.e(TAG, "读取设备信息异常", false);
			return null;
		}

		EvtLog.d(TAG, "getDeviceInfo header:" + header.toString());
		return header;
	}

	/**
	 * App内部版本号
	 * 
	 * @param ctx
	 * @param builder
	 * @throws JSONException
	 */
	private static void getVersionCode(Context ctx, JSONObject builder) throws JSONException {
		try {
			// When the package lookup fails, VERSION_CODE holds the UNKNOWN string instead of an
			// int, so readers should not assume a numeric type.
			int versionCode = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0).versionCode;
			builder.put(LogConstants.VERSION_CODE, versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			builder.put(LogConstants.VERSION_CODE, LogConstants.UNKNOWN);
		}
	}

	/**
	 * 获取app的地理位置信息，经度和纬度
	 */
	private static void getLocationInfo(Context ctx, JSONObject builder) throws JSONException {
		LocationInfo lc = new LocationInfo(ctx);
		Location locationInfo = lc.getLocationInfo();

		// Falls back to the coordinates held in PDWApplicationBase when LocationInfo finds no last
		// known fix.
		if (locationInfo != null) {

			builder.put(LogConstants.LAT, locationInfo.getLatitude());
			builder.put(LogConstants.LNG, locationInfo.getLongitude());

		} else {

			// app上次定位的经纬度
			builder.put(LogConstants.LAT, PDWApplicationBase.APPCOORDERLATITUDE);
			builder.put(LogConstants.LNG, PDWApplicationBase.APPCOORDERLONGITUDE);
		}

	}

	/**
	 * 设备分辨率
	 * 
	 * @param ctx
	 * @param builder
	 * @throws JSONException
	 */
	private static void getResolution(Context ctx, JSONObject builder) throws JSONException {
		try {
			DisplayMetrics dm = new DisplayMetrics();

			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// e.g. a 1080 by 1920 default display gives "1080*1920".
			String resolution = width + "*" + height;
			builder.put(LogConstants.RESOLUTION, resolution);

		} catch (Exception e) {
			EvtLog.e(TAG, "read resolution fail", false);
			builder.put(LogConstants.RESOLUTION, LogConstants.UNKNOWN);
		}
	}

	/**
	 * 获得设备区域信息，包括时区，语言,国家信息
	 * 
	 * @param ctx
	 * @param builder
	 * @throws JSONException
	 */
	private static void getLocalInfo(Context ctx, JSONObject builder) throws JSONException {
		// 时区,语言和国家
		Configuration config = new Configuration();
		// Fills the new Configuration from system settings; the branch below is then chosen by
		// whether it supplies a locale.
		Settings.System.getConfiguration(ctx.getContentResolver(), config);

		if (config != null && config.locale != null) {
			String country = config.locale.getCountry();
			builder.put(LogConstants.COUNTRY, country);

			// Stores the full locale string here, e.g. "zh_CN", while the fallback branch stores
			// only the language code, e.g. "zh".
			builder.put(LogConstants.LANGUAGE, config.locale.toString());

			// 当前时区
			Calendar cal = Calendar.getInstance(config.locale);
			if (cal != null) {
				TimeZone timeZone = cal.getTimeZone();
				if (timeZone != null) {
					// Whole hours by integer division of the raw offset, ignoring daylight saving.
					// For example, 28800000 ms gives 8, and 19800000 ms gives 5, dropping the half
					// hour.
					builder.put(LogConstants.TIME_ZONE, timeZone.getRawOffset() / HOUR_TO_MILLS_UNIT);
				} else {
					builder.put(LogConstants.TIME_ZONE, LogConstants.DEFAULT_TIME_ZONE);
				}
			} else {
				builder.put(LogConstants.TIME_ZONE, LogConstants.DEFAULT_TIME_ZONE);
			}
		} else {
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();

			if (!TextUtils.isEmpty(country)) {
				builder.put(LogConstants.COUNTRY, country);
			} else {
				builder.put(LogConstants.COUNTRY, LogConstants.UNKNOWN);
			}

			String lang = locale.getLanguage();

			if (!TextUtils.isEmpty(lang)) {
				builder.put(LogConstants.LANGUAGE, lang);
			} else {
				builder.put(LogConstants.LANGUAGE, LogConstants.UNKNOWN);
			}

			// 当前时区
			Calendar cal = Calendar.getInstance(locale);
			if (cal != null) {
				TimeZone timeZone = cal.getTimeZone();
				if (timeZone != null) {
					builder.put(LogConstants.TIME_ZONE, timeZone.getRawOffset() / HOUR_TO_MILLS_UNIT);
				} else {
					builder.put(LogConstants.TIME_ZONE, LogConstants.DEFAULT_TIME_ZONE);
				}
			} else {
				builder.put(LogConstants.TIME_ZONE, LogConstants.DEFAULT_TIME_ZONE);
			}
		}
	}

	/**
	 * 读取cpu信息的第一行
	 * 
	 * @return 读CPU信息失败则返回null
	 */
	public static String getCupInfo() {
		// Returns only the first line, trimmed, or null when the file is missing or the read
		// fails.
		String str = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			if (fr != null) {
				try {
					BufferedReader localBufferedReader = new BufferedReader(fr, BUFFER_SIZE);

					str = localBufferedReader.readLine();

					localBufferedReader.close();
					fr.close();
				} catch (IOException e) {
					EvtLog.d(TAG, "读CPU信息失败");
				}
			}

		} catch (FileNotFoundException e) {
			EvtLog.d(TAG, "读CPU信息失败");
		}

		return str != null ? str.trim() : null;
	}

	/**
	 * 获取网络接入信息
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getNetwork(Context context) {

		// Both slots start as UNKNOWN, so a missing permission or no connected network leaves them
		// that way.
		String[] result = new String[] { LogConstants.UNKNOWN, LogConstants.UNKNOWN };

		PackageManager pm = context.getPackageManager();

		if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			result[0] = LogConstants.UNKNOWN;
		} else {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm == null) {
				result[0] = LogConstants.UNKNOWN;
			}

			else {

				// The TYPE_WIFI info is held in mobile and checked first, so a device connected on
				// both networks reports "Wi-Fi".
				NetworkInfo mobile = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (mobile.getState() == NetworkInfo.State.CONNECTED) {

					result[0] = "Wi-Fi";

				} else {

					NetworkInfo wifi = cm
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// The TYPE_MOBILE info is held in wifi; when connected, its subtype name (e.g.
					// "LTE") fills slot 1.
					if (wifi.getState() == NetworkInfo.State.CONNECTED) {
						result[0] = LogConstants.GSM;
						result[1] = wifi.getSubtypeName();
					}
				}

			}
		}

		return result;

	}

	public static String getAppSign(Context context) {
		// Looked up through AppUtil under the APP_SIGN key; getDeviceInfo replaces a null result
		// with UNKNOWN.
		return AppUtil.getMetaDataByKey(context, LogConstants.APP_SIGN);
	}

	public static String getDeviceId(Context context) {

		// 设备id
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Starts empty, so both a missing READ_PHONE_STATE permission and a thrown exception fall
		// through to the MAC lookup.
		String IMEI = "";

		try {
			if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
				IMEI = manager.getDeviceId();
			}
		} catch (Exception e) {
			EvtLog.w(TAG, "No IMEI.");
		}

		if (TextUtils.isEmpty(IMEI)) {
			EvtLog.w(TAG, "No IMEI.");
			// May still be null, and that null is returned to the caller.
			IMEI = getMacAddress(context);

			if (IMEI == null) {
				EvtLog.w(TAG, "Failed to take mac as IMEI.");
			}
		}

		return IMEI;

	}

	/**
	 * Returns "" when Nadd throws; getDeviceInfo treats "" and null alike as no id.
	 */
	public static String getDeviceIdByJNI(Context context) {

		String IMEI = "";

		try {

			Nadd cal = new Nadd();
			IMEI = cal.nadd(context);
			EvtLog.d(TAG, "getDeviceIdByJNI IMEI:" + IMEI);
		} catch (Exception e) {
			EvtLog.w(TAG, "No IMEI.");
		}

		return IMEI;

	}

	public static String getMacAddress(Context context) {

		String macSerial = null;
		try {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			// Stays null when the Wi-Fi service or its connection info throws.
			macSerial = wifiInfo.getMacAddress();
		} catch (Exception e) {
			EvtLog.d(TAG, "不能读mac地址");
		}

		return macSerial;
	}

	/**
	 * 计算信息的MD5
	 * 
	 * @param info
	 *            加密前的信息
	 * @param isLog
	 *            为true时不补齐单个十六进制位前的0
	 * @return 加密后的字符串
	 */
	public static String encryptInfo(String info, boolean isLog) {
		// Each digest byte is appended as hex. With isLog false, single digits get a leading zero,
		// giving 32 characters; with isLog true, byte 0x0a yields "a" instead of "0a", so the
		// result can be shorter. A null info or a missing MD5 algorithm returns "".
		StringBuffer hexString = new StringBuffer();
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same text can hash differently
			// under another charset.
			md.update(info.getBytes());
			byte[] a = md.digest();

			int b = 0x0000;
			for (int offset = 0; offset < a.length; offset++) {
				b = a[offset] & MD5_INFO;
				if (Integer.toHexString(b).length() == 1) {
					if (!isLog) {
						hexString.append("0");
					}
				}
				hexString.append(Integer.toHexString(b));
			}

		} catch (Exception e) {
			EvtLog.d(TAG, "getMD5 error");
		}

		return hexString.toString();
	}

	public static String encryptInfoByJNI(String info) {

		EvtLog.d(TAG, "JNI encrypt value:" + info);

		// Stays "" when Nadd or DesUtils throws; both the input and the result are written to the
		// debug log.
		String result = "";

		String deskey = "20120320";
		try {
			Nadd cal = new Nadd();
			DesUtils des = new DesUtils();
			// 源字节 密钥
			result = cal.naddd(info.getBytes(), deskey.getBytes(), des);
		} catch (Exception e) {
			EvtLog.w(TAG, "JNI encrpt error");
		}
		EvtLog.d(TAG, "JNI encrypt result:" + result);
		return result;

	}

	public static String getChannel(Context context) {

		// Stays "" when PackageUtil throws.
		String result = "";

		try {
			result = PackageUtil.getChanelStr(context);
		} catch (Exception e) {
			EvtLog.w(TAG, "get Channel error");
		}

		return result;
	}

	/**
	 * 检查操作系统权限
	 * 
	 * @param con
	 *            上下文环境
	 * @param permissionConfig
	 *            操作系统权限配置
	 * @return true为有权限，false为未授权；
	 */
	public static boolean checkPermission(Context con, String permissionConfig) {
		PackageManager pm = con.getPackageManager();
		// Checks the permission for this app's own package name against PERMISSION_GRANTED.
		return pm.checkPermission(permissionConfig, con.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
}
