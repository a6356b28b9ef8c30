/*
 * Turns coordinates into a readable address through an HTTP geocoder, checks whether a position
 * falls in a rough China bounding box, and trims an address down to a city name. The Location and
 * double overloads of getAddress funnel into the string overload. That overload formats the
 * request URL, reads the whole response in getStringConnect and extracts formatted_address in
 * getAddrFromJson, passing a null from either step straight back. All methods are static and share
 * only constants, and the HTTP request blocks the calling thread.
 */
package com.rallefen.framework.location;

import android.location.Location;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.map.R;
import com.rallefen.framework.util.EvtLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置操作的基本方法，包括通过位置取得地址等功能
 * 
 */
public class GeoUtil {
	
	final static String TAG = "GeoUtil";
    final static String STATUS_OK = "200";
    /**
     * Exclusive degree bounds for isLocationInChina: latitude between 3 and 54, longitude between
     * 73 and 136.
     */
    private static final int CONSTANT_3 = 3;
    private static final int CONSTANT_54 = 54;
    private static final int CONSTANT_73 = 73;
    private static final int CONSTANT_136 = 136;
    static String GEO_BAIDU_KEY = "YOUR_BAIDU_KEY";//百度key
    /**
     * The two %s slots take latitude then longitude as strings; the key is appended once when the
     * class initializes, so reassigning GEO_BAIDU_KEY later does not change this URL.
     */
    static String GEO_BAIDU_URL = "http://api.map.baidu.com/geocoder?location=%s,%s&output=json&key=" + GEO_BAIDU_KEY;
    
    private static final String KEY_STATUS = "status";
    private static final String KEY_RESULTS = "result";
    
    private static final String KEY_FORMATTED_ADDRESS = "formatted_address";
    private static final String STATUS_IS_OK = "OK";

	
    /** 根据经纬度获取到了对应的地址信息（百度云） 
     * @param latitude 纬度
     * @param longitude 经度
     * @return 返回地址信息
     */
    public static String getAddress(String latitude, String longitude) {
        
        String url = String.format(GEO_BAIDU_URL, latitude, longitude);

        String addrString = getStringConnect(url);

        return getAddrFromJson(addrString);

    }
    
    /** 根据经纬度获取到了对应的地址信息（百度云） 
     * @param latitude 纬度
     * @param longitude 经度
     * @return 返回地址信息
     */
    public static String getAddress(double latitude, double longitude) {
        return getAddress(Double.toString(latitude), Double.toString(longitude));
    }
    
    /**
     * 根据位置信息找到对应的地址信息
     * @param location 所需要查找位置的经纬度坐标
     * @return 返回地址信息
     */
    public static String getAddress(Location location) {
        // A null location yields null without any network call.
        if(location == null)
            return null;
        return getAddress(location.getLatitude(), location.getLongitude());
    } 
    
    /**
     * Returns the body with its line breaks dropped, since lines are appended without separators,
     * or null after logging any exception, such as a network failure.
     */
    private static String getStringConnect(String url) {

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            EvtLog.d(TAG, "get begin, url:" + url);
            HttpResponse response = httpClient.execute(httpget);

            HttpEntity entity = response.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            StringBuffer strBuf = new StringBuffer();;
            String result = reader.readLine();
            while (result != null) {
                strBuf.append(result);
                result = reader.readLine();
            }
           
            EvtLog.d(TAG, "返回为位置信息:" + strBuf.toString());
            
            return strBuf.toString();
        } catch (Exception e) {
            EvtLog.w(TAG, e);
        }

        return null;
    }
    
	/**
	 * Returns null for null input, a status other than OK, or a missing or malformed status or
	 * result object; returns an empty string when the result lacks formatted_address.
	 */
	private static String getAddrFromJson(String addr) {

		if(addr == null)
			return null;
		
		String fullAddress = "";
		JSONObject mJsonObject;
		try {
			mJsonObject = new JSONObject(addr);
			String status = mJsonObject.getString(KEY_STATUS);
			if (!STATUS_IS_OK.equals(status)) {
				return null;
			}
		
			JSONObject jsonResults = mJsonObject.getJSONObject(KEY_RESULTS);
			if (jsonResults.has(KEY_FORMATTED_ADDRESS)) {
				fullAddress = jsonResults.getString(KEY_FORMATTED_ADDRESS);
			}

			EvtLog.d(TAG, " the fullAddress  :" + fullAddress);
										
		} catch (JSONException e) {
			EvtLog.w(TAG, " getAddrFromJson is error :" + e);
			fullAddress = null;
		}
		return fullAddress;
	} 
	
	
	/**
	 * 判断位置信息是否在中国
	 * @param loc 位置信息
	 * @return 位置在中国范围内返回为 <code>true</code>，其他返回为<code>false</code>。
	 */
    public static boolean isLocationInChina(Location loc) {
        // Both comparisons are strict, so a latitude of exactly 54 or a longitude of exactly 73
        // counts as outside; for example 39.9, 116.4 is inside.
        if(loc == null)
            return false;
        
        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();
        // 在国内返回true
        return (latitude > GeoUtil.CONSTANT_3 && latitude < GeoUtil.CONSTANT_54) 
        		&& (longitude > GeoUtil.CONSTANT_73 && longitude < GeoUtil.CONSTANT_136);
    }
	
	
	/**
	 * 根据地址信息获取到城市信息
	 * @param addr 输入地址信息，字符串
	 * @return 获取到地址返回字符串，其他返回为<code>null</code>。
	 */
    public static String getCityNameFromAddr(String addr){
        if(addr == null)
            return null;
        String tmpStr = null;
        // The resource lookups below run outside the try block, so any exception they throw
        // reaches the caller rather than being logged.
        StringBuilder sb = new StringBuilder(addr);

        // 国家
        String country = PDWApplicationBase.CONTEXT.getString(R.string.country);
        // 省
        String province = PDWApplicationBase.CONTEXT.getString(R.string.province);
        // 乡镇
        String town = PDWApplicationBase.CONTEXT.getString(R.string.town);
        // 直辖市
        String municipality = PDWApplicationBase.CONTEXT.getString(R.string.municipality);
        String flag = "-";

        // Each step rewrites sb in place, so later matches are searched in the already trimmed
        // text; if a step throws, the text trimmed so far is returned.
        try {
            // 地址有国家信息，需要去除
            if (sb.indexOf(country) != -1) {
                // Keeps the text starting one character after where the country string begins.
                tmpStr = sb.substring(sb.indexOf(country) + 1, sb.length());
                sb.delete(0, sb.length());
                sb.append(tmpStr);
            }
            // 两级行政区划号，需要去除
            if (sb.indexOf(province) != -1) {
                tmpStr = sb.substring(sb.indexOf(province) + 1, sb.length());
                sb.delete(0, sb.length());
                sb.append(tmpStr);
            }
            // 直辖市的特殊处理
            if (sb.indexOf(municipality) != -1) {
                // Skips three characters from where the municipality string begins; if that passes
                // the end, substring throws and the earlier result is kept.
                tmpStr = sb.substring(sb.indexOf(municipality) + 3, sb.length());
                sb.delete(0, sb.length());
                sb.append(tmpStr);
            }
            // 乡镇及以下级别，不需要
            if (sb.indexOf(town) != -1) {
                // Cuts the town string and everything after it.
                tmpStr = sb.substring(0, sb.indexOf(town));
                sb.delete(0, sb.length());
                sb.append(tmpStr);
            }
            // '-'是分割区块，不需要
            if (sb.indexOf(flag) != -1) {
                // Keeps only the part before the first hyphen.
                tmpStr = sb.substring(0, sb.indexOf(flag));
                sb.delete(0, sb.length());
                sb.append(tmpStr);
            }
        }catch(Exception e){
            EvtLog.e(TAG, "fetchCityNameFromAddr failed, addr: " + addr, false);
            EvtLog.w(TAG, e);
        }
        return sb.toString();
    }
}
