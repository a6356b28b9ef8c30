/*
 * Stands in for the app's HTTP client in unit tests: instead of sending requests, it looks up
 * canned replies with MockDataUtil.getMockDataByUrl, keyed on the URL and headers, and wraps the
 * stored JSON in a JsonResult marked successful. The get overloads and the three-argument post all
 * funnel into the priority-taking versions. The priority and HttpParams arguments are never read.
 * Cookie, raw-response, string and file-upload methods do nothing and return null.
 */
package com.rallefen.framework.test.mock;

import android.util.Log;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.IPDWHttpClient;
import com.rallefen.framework.util.MessageException;
import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.NetworkException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class MockHttpClient implements IPDWHttpClient {
	private static final String TAG = "UnitTestHttpClient";
	/**
	 * Written into every returned result's Status after parsing, so a test sees success whatever
	 * status the canned JSON carries.
	 */
	private static final String STATUS_IS_OK = "1";
	/**
	 * Delay in milliseconds that only post waits before answering; get answers without waiting.
	 */
	private static final int SLEEP_TIME = 3000;
	
	@Override
	public String getCookies(String domain) {
		return null;
	}

	@Override
	public void setCookieStore(String uri, CookieStore cookieStore) {
	}

	@Override
	public void setCookieStores(String domainName, String key, String value) {
	}

	@Override
	public JsonResult get(String url, List<NameValuePair> headers)
			throws NetworkException, MessageException {
		// Priority 3 is the default passed by each shorter overload, though no overload reads it.
		return get(url, 3, null, headers);
	}

	@Override
	public JsonResult get(String url, HttpParams params,
			List<NameValuePair> headers) throws NetworkException,
			MessageException {
		return get(url, 3, params, headers);
	}

	@Override
	public JsonResult get(String url, int priority, HttpParams params,
			List<NameValuePair> headers) throws NetworkException,
			MessageException {
		Log.d(TAG, "get begin, " + url);
		JsonResult result = null;
		
		// The offline case is checked first and surfaces as a NetworkException rather than a null
		// result.
		if(NetUtil.isNetworkAvailable() == false) {
			throw new NetworkException("测试网络异常，请检查网络设置！");
		}
		
		// A missing canned model and JSON that fails to parse both end in a null return, so
		// callers must tolerate null.
		MockModel model = MockDataUtil.getMockDataByUrl(url, headers);
		if(model != null) {
			try {
				result = new JsonResult(model.JsonData);
				result.Status = STATUS_IS_OK;
			} catch (JSONException e) {
				Log.e(TAG, "JSONException :" + e);
			}
		}
		
		return result;
	}

	@Override
	public JsonResult get(String url, int priority, List<NameValuePair> headers)
			throws NetworkException, MessageException {
		return get(url, priority, null, headers);
	}

	@Override
	public JsonResult getByString(String url, List<NameValuePair> headers)
			throws NetworkException {
		return null;
	}

	@Override
	public HttpResponse getResponse(String url, HttpParams params,
			List<NameValuePair> headers) throws NetworkException {
		return null;
	}

	@Override
	public HttpResponse getResponse(String url, int priority,
			HttpParams params, List<NameValuePair> headers)
			throws NetworkException {
		return null;
	}

	@Override
	public String getResponseString(HttpResponse response) {
		return null;
	}

	@Override
	public JsonResult post(String url, HttpParams params,
			List<NameValuePair> headers) throws NetworkException,
			MessageException {
		return post(url, 3, params, headers);
	}

	@Override
	public JsonResult post(String url, HttpParams params,
			List<NameValuePair> headers, File file) throws NetworkException,
			MessageException, UnsupportedEncodingException {
		return null;
	}

	@Override
	public JsonResult post(String uri, int priority, HttpParams httpParams,
			List<NameValuePair> headers) throws NetworkException,
			MessageException {
		Log.d(TAG, "post begin, " + uri);
		JsonResult result = null;
		
		if(NetUtil.isNetworkAvailable() == false) {
			throw new NetworkException("测试网络异常，请检查网络设置！");
		}
		
		try {
			// An interrupt during this sleep skips the lookup entirely, and the method returns
			// null.
			Thread.sleep(SLEEP_TIME);
			MockModel model = MockDataUtil.getMockDataByUrl(uri, headers);
			if(model != null) {
				try {
					result = new JsonResult(model.JsonData);
					result.Status = STATUS_IS_OK;
				} catch (JSONException e) {
					Log.e(TAG, "JSONException :" + e);
				}
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "InterruptedException:" + e);
		}
		
		return result;
	}

}
