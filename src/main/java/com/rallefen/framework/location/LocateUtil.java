/*
 * Offers static location helpers for deciding whether a new fix should replace the best one so
 * far, collecting CDMA serving and neighbour cell data, asking the Aliyun locator for a position
 * or city from scanned Wi-Fi access points, measuring great-circle distance and converting WGS84
 * coordinates to GCJ02 through a Baidu service. isBetterLocation relies on isSameProvider and
 * getProviderValue. getWifiLocationFromAliyun and getWifiCityNameFromAliyun each call
 * getAliyunResponse, so each makes its own HTTP request. The only shared state is
 * FULL_ADDRESS_BY_ALIYU, which getWifiLocationFromAliyun writes.
 */
package com.rallefen.framework.location;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.util.Pair;

import com.rallefen.framework.util.Base64;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.HttpClientUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 地理位置工具类
 *
 */
public class LocateUtil {
	private static final String TAG = "LocateUtil";
	/**
	 * A fix more than this many milliseconds newer always wins in isBetterLocation. A fix more
	 * than this many milliseconds older always loses.
	 */
	private static final int NEWER_TIME_DELTA_IN_MS = 1000 * 60; // 1分钟的定期
	/**
	 * Within one provider, a newer fix may be up to this many meters less accurate and still win.
	 */
	private static final int NEWER_ACCURACY_DELTA_IN_METER = 100;
	private static final String PROVIDER_GPS = "gps";
	/**
	 * In meters, so calcDistanceInMeter returns meters.
	 */
	private static final double EARTH_RADIUS = 6378137; // 地球半径
	private static final double radian_180 = 180;
	/**
	 * Provider name given to Wi-Fi fixes; getProviderValue ranks any name containing it as 3.
	 */
	private static final String PROVIDER_WIFI_ALIYUN = "wifi_aliyun";
	private static final int THREE = 3;
	/**
	 * Holds the "poi" text from the last successful Wi-Fi position lookup. It stays null until
	 * then and is not cleared when a later lookup fails.
	 */
	public static String FULL_ADDRESS_BY_ALIYU;
	
	private static final int calculateRatio = 10000;
	private static final String ALI_LOCATE_URL = "http://loc1.ditu.aliyun.com/getlocation.html";
    /**
     * 判断新获取的location是否优于当前缓存的最佳定位信息currentBestLocation
     * @param location 新获取的location
     * @param currentBestLocation 缓存的最佳定位信息
     * @return true,新位置优于老位置；false，新位置劣于老位置。
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
    	boolean newer = false;
    	// A missing new fix never replaces the current one.
    	if (location == null) {
    		EvtLog.w(TAG, "isBetterLocation, location is null");
    		newer = false;
    		return newer;
    	} else if (currentBestLocation == null) {
    		EvtLog.w(TAG, "isBetterLocation, currentBestLocation is null");
    		newer = true;
    		return newer;
    	}
    	
        // Example: a new fix at 120000 ms against a current fix at 30000 ms gives 90000, which is
        // above 60000. It is returned as better, whatever its accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > NEWER_TIME_DELTA_IN_MS; // 1分钟的定期
        boolean isSignificantlyOlder = timeDelta < -NEWER_TIME_DELTA_IN_MS;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
        	EvtLog.d(TAG, "isBetterLocation, isSignificantlyNewer");
            newer =  true;
            return newer;
        } else if (isSignificantlyOlder) {
        	EvtLog.d(TAG, "isBetterLocation, isSignificantlyOlder");
            newer =false;
            return newer;
        }

        // Accuracy is a radius in meters, so smaller is better. The cast truncates, so 35.7 - 35.2
        // gives 0, which counts as neither more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > NEWER_ACCURACY_DELTA_IN_METER;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Fixes from the same provider, or from an unnamed one, are judged by accuracy and time.
        // Differently named providers are judged only by rank.
        if (isFromSameProvider || location.getProvider() == null
        		|| currentBestLocation.getProvider() == null) {
        	if (isMoreAccurate) {
        		EvtLog.d(TAG, "isBetterLocation, isMoreAccurate");
        		return true;
        	} else if (isNewer && !isLessAccurate) {
        		EvtLog.d(TAG, "isBetterLocation, isNewer && !isLessAccurate");
        		return true;
        	} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
        		EvtLog.d(TAG, "isBetterLocation, isNewer && !isSignificantlyLessAccurate && isFromSameProvider");
        		return true;
        	} else {
        		// Falls through with newer still false.
        		EvtLog.d(TAG, "isBetterLocation, last state, return false");
        	}
        } else {
        	// The lower rank wins. Example: a gps fix (1) replaces a wifi_aliyun fix (3), but not
        	// the reverse. A provider matching neither name ranks 0 and so replaces both.
        	int locationVal = getProviderValue(location.getProvider());
        	int currentBestVal = getProviderValue(currentBestLocation.getProvider());
        	newer = locationVal < currentBestVal;
        }
        return newer;
    }

    /** 判断两个字符串是否相等 */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null names count as the same provider.
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    
    private static int getProviderValue(String providerName) {
    	if (providerName == null) {
    		return 0;
    	}
    	int val = 0;
    	
    	try {
    		// The match is case-insensitive, so "GPS" also ranks 1.
    		if (providerName.toLowerCase().contains("gps")) {
        		val = 1;
        	}
    		
    		// This is checked after gps, so a name containing both ranks 3.
    		if (providerName.toLowerCase().contains(PROVIDER_WIFI_ALIYUN)) {
    			val = THREE;
    		}
    	} catch(Exception e) {
    		EvtLog.w(TAG, "getProviderValue, Exception :" + e);
    	}
    	
    	return val;
    } 
    
    /**
     * Returns the serving cell first, then one entry per neighbour. Each neighbour copies the
     * serving cell's country code, network code and area code and only has its own cell id. The
     * list is empty when the manager is null or no CDMA location is available.
     */
    public static ArrayList<CellInfo> getCdmaCellInfos(TelephonyManager telephonyManager) {
    	ArrayList<CellInfo> cellInfos = new ArrayList<CellInfo>();
    	if (telephonyManager == null) {
    		EvtLog.w(TAG, "getCdmaCellInfos, TelephonyManager is null");
    		return cellInfos;
    	}
		try {
	    	CellInfo currentCell = new CellInfo();
	    	int type = telephonyManager.getNetworkType();
	        EvtLog.d(TAG, "getCdmaCellInfos, NetworkType: " + type);

	        // 手机类型 ：GSM（移动联通） CDMA（电信）等
	        int phoneType = telephonyManager.getPhoneType();
	        EvtLog.d(TAG, "getCdmaCellInfos, phoneType:" + phoneType);
	        // On a non-CDMA phone this cast throws ClassCastException. The catch below handles it,
	        // and the list is returned empty.
	        CdmaCellLocation cdma = (CdmaCellLocation)telephonyManager.getCellLocation();
	        //para 1, 2
	        if (cdma == null) {
	        	EvtLog.w(TAG, "getCdmaCellInfos, cannot get CdmaCellLocation");
	        	return cellInfos;
	        }
	        
	        // The CDMA network id is stored as the location area code.
	        int lac = cdma.getNetworkId(); //注册运营商所在基站的位置区域码
	        //para 3
	        String mcc = telephonyManager.getNetworkOperator().substring(0, 3);
	        
	        // The CDMA system id is stored as the network code.
	        String mnc = String.valueOf(cdma.getSystemId());
	        int cid = cdma.getBaseStationId(); 
	        
	        currentCell.cell_id = cid;
	        currentCell.mobile_country_code = mcc;
	        currentCell.mobile_network_code = mnc;
	        currentCell.location_area_code = lac;
	        currentCell.radio_type = "cdma";
	        cellInfos.add(currentCell);
	        
	        //cdma neighbours
	        List<NeighboringCellInfo> neighbours = telephonyManager.getNeighboringCellInfo();
	        int neibNum =  neighbours.size();
		
	    	for (int i = 0; i < neibNum; i++) {
	    		CellInfo temp = new CellInfo();
	    		temp.cell_id = neighbours.get(i).getCid();

	    		temp.mobile_country_code = mcc;
	    		temp.mobile_network_code = mnc;
	    		temp.location_area_code = lac;
	    		temp.radio_type = "cdma";
	    		cellInfos.add(temp);
	    	}
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
    	EvtLog.d(TAG, "getCdmaCellInfos, cell infos: " + cellInfos.toString());
    	return cellInfos;
    }
    
    /**
     * Returns null on any failure, including the empty string that getAliyunResponse returns,
     * which makes the JSONObject constructor throw.
     */
    public static Location getWifiLocationFromAliyun(Context context) {
    	EvtLog.d(TAG, "getWifiLocationFromAliyun");
    	Location location = null;
    	try {
    		JSONObject jsonObj = new JSONObject(getAliyunResponse(context));
			if ("ok".equals(jsonObj.getString("result"))) {
				location = new Location(PROVIDER_WIFI_ALIYUN);
				// offsetPosy is read as latitude and offsetPosx as longitude.
				location.setLatitude(Double.parseDouble(jsonObj.getString("offsetPosy")));
				location.setLongitude(Double.parseDouble(jsonObj.getString("offsetPosx")));
				location.setAccuracy(Float.parseFloat(jsonObj.getString("accuracy")));
				// The time is taken from the local clock, not the server, so isBetterLocation
				// treats the fix as fresh.
				location.setTime(System.currentTimeMillis());
				FULL_ADDRESS_BY_ALIYU = jsonObj.getString("poi");
				printLocation(location);
			}
    	} catch(Exception e) {
			EvtLog.w(TAG, e);
			location = null;
		}
    	return location;
    }

    /**
     * Makes its own network request, separate from the one made by getWifiLocationFromAliyun, and
     * returns null unless the result is "ok".
     */
    public static String getWifiCityNameFromAliyun(Context context) {
        EvtLog.d(TAG, "getCityNameFromAliyun");
        String cityName = null;
		try {
			JSONObject jsonObj = new JSONObject(getAliyunResponse(context));
			if ("ok".equals(jsonObj.getString("result"))) {
				cityName = jsonObj.getString("cityName");
				EvtLog.d(TAG, "get cityName from wifi aliyun: " + cityName);
			}
		} catch (Exception e) {
			EvtLog.w(TAG, e);
		}
		return cityName;
    }
    
    /**
     * Returns "" when there is no WifiManager, no scan results or any exception, and otherwise
     * returns the raw response body.
     */
    static String getAliyunResponse(Context context) {
    	EvtLog.d(TAG, "getAliyunResponse");
    	String result = "";
    	try {
    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		if (wifi == null) {
    			EvtLog.w(TAG, "getAliyunResponse, cannot get WifiManager");
    			return result;
    		}

    		// These are the results the system already holds; nothing here starts a new scan.
    		List<ScanResult> scanResult = wifi.getScanResults();
    		if (scanResult == null || scanResult.size() == 0) {
    			EvtLog.w(TAG, "getAliyunResponse, cannot get ScanResults");
    			return result;
    		}
    		List<NameValuePair> getParams = buildAliWifiGetParameters(scanResult);
    		String url = HttpClientUtil.buildUrl(ALI_LOCATE_URL, getParams);
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		HttpGet get = new HttpGet(url);
    		HttpResponse response = httpClient.execute(get);
    		HttpEntity entity = response.getEntity();
    		// Lines are joined without separators, which is enough for a one-object JSON body.
    		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
    		StringBuffer stringBuffer = new StringBuffer();
    		String line = reader.readLine();
    		while (line != null) {
    			stringBuffer.append(line);
    			line = reader.readLine();
    		}
    		EvtLog.d(TAG, "wifi aliyun server response: " + stringBuffer.toString());
    		result = stringBuffer.toString();
    	} catch(Exception e) {
    		EvtLog.w(TAG, e);
    		result = "";
    	}
    	return result;
    }

    /**
     * Each access point becomes "BSSID,level;". For example, two networks at -45 and -70 dBm give
     * "<bssid1>,-45;<bssid2>,-70;". This is sent with fixed client description fields.
     */
    private static List<NameValuePair> buildAliWifiGetParameters(List<ScanResult> scanResult) {
    	StringBuilder macInfos = new StringBuilder();
		for (int i = 0; i < scanResult.size(); i++) {
			macInfos.append(scanResult.get(i).BSSID).append(",").append(scanResult.get(i).level).append(";");
		}
		EvtLog.d(TAG, "wifi info: " + macInfos.toString());
		List<NameValuePair> getParams = new ArrayList<NameValuePair>();
		getParams.add(new BasicNameValuePair("client_platform", "android"));
		// Device identifiers are sent as the literal text "null", not real values.
		getParams.add(new BasicNameValuePair("imei", "null"));
		getParams.add(new BasicNameValuePair("ua", "HTC Desire;2.3.2;android_sdk_9"));
		getParams.add(new BasicNameValuePair("digest", "null"));
		getParams.add(new BasicNameValuePair("client_appName", "com.taobao.taobao"));
		getParams.add(new BasicNameValuePair("imsi", "null"));
		getParams.add(new BasicNameValuePair("api_version", "1.0"));
		getParams.add(new BasicNameValuePair("client_version", "3.1.1"));
		getParams.add(new BasicNameValuePair("macInfos", macInfos.toString()));
		getParams.add(new BasicNameValuePair("action", "getLocation"));
		return getParams;
    }
    
    private static void printLocation(Location loc) {
    	if (loc != null) {
    		EvtLog.d(TAG, loc.toString());
    	}
    }
    
    /**
     * Uses the haversine formula on a sphere of EARTH_RADIUS. Example: a change of 1 degree in
     * latitude at the same longitude gives 0.017453 rad × 6378137 ≈ 111319 meters. The same point
     * twice gives 0.
     */
    public static int calcDistanceInMeter(double beginLatitude, double beginLongtitude,
    									 double endLatitude, double endLongtitude) {
    	double radLat1 = (beginLatitude * Math.PI / radian_180);
    	double radLat2 = (endLatitude * Math.PI / radian_180);
    	double a = radLat1 - radLat2;
    	double b = (beginLongtitude - endLongtitude) * Math.PI / radian_180;

    	double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2), 2) + Math.cos(radLat1)
    								* Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * EARTH_RADIUS;
    	// The value returned is in whole meters.
    	s = (int) (Math.round(s * calculateRatio) / calculateRatio);

    	return (int)s;
    }
    
    /**
     * Returns a Pair of (latitude, longitude) in GCJ02. It returns null when the service reports a
     * nonzero error or when an HTTP or JSON exception occurs.
     */
    public static Pair<Double, Double> changeWGS84ToGCJ02(String latitude, String longtitude) {
    	String aMapLocateUrl = "http://api.map.baidu.com/ag/coord/convert?from=0&to=2&x=lon&y=lat";
    	// The arguments are put into the URL as plain text, without encoding.
    	String url = aMapLocateUrl.replace("lon", longtitude);
    	url = url.replace("lat", latitude);    	
    	EvtLog.d(TAG, "WGS84ToGCJ02, url: " + url);
    	try {
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		HttpGet get = new HttpGet(url);
    		HttpResponse response = httpClient.execute(get);
    		HttpEntity entity = response.getEntity();
    		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
    		StringBuffer stringBuffer = new StringBuffer();
    		String line = reader.readLine();
    		while (line != null) {
    			stringBuffer.append(line);
    			line = reader.readLine();
    		}
    		EvtLog.d(TAG, "WGS84ToGCJ02, server response: " + stringBuffer.toString());
    		
			JSONObject serverResponse = new JSONObject(stringBuffer.toString());
			int errorCode = serverResponse.getInt("error");
			if (errorCode == 0) {
				String longtitudeGCJ02 = serverResponse.getString("x");
				String latitudeGCJ02 = serverResponse.getString("y");
				// The service sends x and y encoded; the project's Base64 helper turns them back
				// into number strings. A NumberFormatException from parsing them is not caught
				// here.
				longtitudeGCJ02 = Base64.decode(longtitudeGCJ02);
				latitudeGCJ02 = Base64.decode(latitudeGCJ02);
				// The response gives x as longitude and y as latitude; the Pair puts latitude
				// first.
				return new Pair<Double, Double>(Double.parseDouble(latitudeGCJ02),
								Double.parseDouble(longtitudeGCJ02));
			}
		} catch (ClientProtocolException e) {
			EvtLog.e(TAG, e);
		} catch (IOException e) {
			EvtLog.e(TAG, e);
		} catch (JSONException e) {
			EvtLog.e(TAG, e);
		}
    	return null;
    }
}
