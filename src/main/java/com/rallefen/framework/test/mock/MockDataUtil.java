/*
 * Static registry of mock responses read from XML assets. init runs once while DATAMAP is null: it
 * walks the mockdata asset folder recursively, parses each .xml file with MockDataHander and maps
 * every model's URL to the model. Lookups cut the request URL down to the part starting at the
 * last "DCB/" and, when request parameters are given, also require them to match the model's
 * ParamsStr. init must come before any lookup, since getMockDataByKey reads DATAMAP directly.
 */
package com.rallefen.framework.test.mock;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MockDataUtil {

	public static final String TAG = "MockDataUtil";
	private static final String APPSIGN = "DCB/";
	private static final String MOCK_DATA_DIR = "mockdata";

	/**
	 * MOCKDATALIST holds only the list of the file parsed last; DATAMAP accumulates across files,
	 * and a later model with the same URL replaces an earlier one.
	 */
	private static List<MockModel> MOCKDATALIST;
	private static HashMap<String, MockModel> DATAMAP;

	public static final String PARAMSSTR_SPLIT_FLAG = "&";
	private static final String PARAMS_NAME_VALUE_CONNECTION_FLAG = "=";

	public static void init(Context context) {

		// The map exists before loading starts, so a failed load is not retried by later init
		// calls.
		if (DATAMAP == null) {
			DATAMAP = new HashMap<String, MockModel>();
			initData(context, MOCK_DATA_DIR);
		}
	}

	private static void initData(Context context, String path) {
		try {

			AssetManager am = context.getAssets();

			String[] fileList = am.list(path);
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					String fileName = path + "/" + fileList[i];
					Log.d(TAG,String.format("the  initData fileName = %s", fileName) );
					// Any entry without the .xml suffix is passed back to initData as a folder
					// path, e.g. mockdata/user is listed to reach mockdata/user/login.xml.
					if (fileName.endsWith(".xml")) {
						
						InputStream inputStream = am.open(fileName);
						getMockDataProperties(inputStream);
					}else {
						initData(context, fileName);
					}
				}
				
			}
			
		} catch (Exception e) {
			// An exception from list or open stops the remaining entries of that folder; parse
			// errors are caught inside getMockDataProperties and do not.
			Log.e(TAG, String.format("the  initData error: %s", e));
		}

	}

	private static void getMockDataProperties(InputStream inputStream) {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches element names by localName, which only a namespace-aware parser
			// fills in.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			MockDataHander mHandler = new MockDataHander();
			xr.setContentHandler(mHandler);
			InputSource is = new InputSource(inputStream);
			xr.parse(is);
			// 获取解析出来的数据
			MOCKDATALIST = mHandler.getEntity();
			if (MOCKDATALIST != null) {
				int len = MOCKDATALIST.size();
				for (int i = 0; i < len; i++) {
					MockModel mMockModel = MOCKDATALIST.get(i);
					if (mMockModel != null) {
						DATAMAP.put(mMockModel.URL, mMockModel);
						EvtLog.d(TAG, mMockModel.URL);
					}
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "getMockDataProperties  error ", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "the inputStream close error", e);
				}
			}
		}
	}

	/**
	 * 通过一个url 获取模拟返回的数据
	 * 
	 * @param Key
	 */
	public static MockModel getMockDataByKey(String Key) {

		MockModel rt;
		if (StringUtil.isNullOrEmpty(Key)) {
			rt = null;

		} else {
			// E.g. a key ending in /app/DCB/user/login becomes DCB/user/login, so stored URLs must
			// be written from DCB/ onward; without the marker the whole key is looked up.
			int i = Key.lastIndexOf(APPSIGN);
			if (i == -1) {
				i = 0;
			}

			rt = DATAMAP.get(Key.substring(i, Key.length()));
		}

		return rt;
	}

	/**
	 * Compares NAME=VALUE strings case-insensitively and in any order: an empty Config matches
	 * only when there are no parameters, the counts must be equal, and each Config piece must
	 * appear among the parameters; e.g. "id=5&type=a" matches the pairs (type, a) and (id, 5).
	 */
	private static boolean isEqualsParamsStr(String Config,
			List<NameValuePair> params) {

		boolean rt = false;

		if (StringUtil.isNullOrEmpty(Config)) {
			if (params == null || params.size() == 0) {
				rt = true;
			}
			return rt;
		}
		Config = Config.toUpperCase(Locale.getDefault());

		String[] arrConfig = Config.split(PARAMSSTR_SPLIT_FLAG);

		if (arrConfig != null) {
			if (params == null) {
				
				return rt;				
				
			}else if (arrConfig.length != params.size()) {

				return rt;
			}
			
			NameValuePair mNameValuePair;
			String ParamsStr;
			
			List<String> tParamsList = new ArrayList<String>();

			int size = params.size();

			for (int i = 0; i < size; i++) {
				mNameValuePair = params.get(i);

				// Null pairs are skipped here, though they still counted in the size comparison
				// above.
				if (mNameValuePair != null) {

					ParamsStr = mNameValuePair.getName()
							+ PARAMS_NAME_VALUE_CONNECTION_FLAG
							+ mNameValuePair.getValue();
					tParamsList
							.add(ParamsStr.toUpperCase(Locale.getDefault()));

				}

			}
			
			for (String sing : arrConfig) {
				if (!tParamsList.contains(sing)) {
					
					return rt;					
				}
			}
			rt = true;

		}
		return rt;

	}

	/**
	 * 通过一个url 获取模拟返回的数据
	 * 
	 * @param Url
	 * @param params
	 */
	public static MockModel getMockDataByUrl(String Url,
			List<NameValuePair> params) {
		MockModel rt;
		rt = MockDataUtil.getMockDataByKey(Url);

		// With no request parameters the model is returned whatever its ParamsStr says; otherwise
		// the parameters must match it.
		if (rt == null) {
			rt = null;
		} else if (params == null || params.size() == 0) {

		} else {

			if (!isEqualsParamsStr(rt.ParamsStr, params)) {
				rt = null;
			}
		}

		return rt;
	}
	
	public static void clearAll(){
		
	}
}
