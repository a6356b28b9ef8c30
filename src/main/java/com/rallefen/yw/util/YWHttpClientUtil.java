/*
 * Builds requests to a single API root URL, where each call names a server-side procedure, passes
 * its arguments as one JSON text and adds the local member id. get writes these three into a query
 * string through buildUrl, while post sends the same three as form pairs. Both delegate the
 * network call to the inherited PDW_HTTP_CLIENT, whose exceptions pass straight to the caller.
 * buildParamers is a separate helper that turns a JsonObject's top-level entries into pairs.
 */
package com.rallefen.yw.util;

import com.rallefen.framework.app.JsonResult;
import com.rallefen.framework.util.HttpClientUtil;
import com.rallefen.framework.util.MessageException;
import com.rallefen.framework.util.NetworkException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * 服务器请求 连接帮助类
 */
public class YWHttpClientUtil extends HttpClientUtil {

	public static JsonResult get(final String procedureName,
			JsonObject parameter) throws NetworkException, MessageException,
			JSONException {

		// The whole JSON object becomes the value of a single parameters field, e.g.
		// ?procedureName=p&parameters={"id":1}&memberId=….
		String url = buildUrl(procedureName, parameter);

		return PDW_HTTP_CLIENT.get(url, null);
	}

	/**
	 * httpParams is passed through unchanged to the client; only the body pairs are built here.
	 */
	public static JsonResult post(final String procedureName,
			final HttpParams httpParams, final JsonObject parameter)
			throws NetworkException, MessageException {

		List<NameValuePair> paramters = new ArrayList<NameValuePair>();
		paramters.add(new BasicNameValuePair("procedureName", procedureName));
		paramters.add(new BasicNameValuePair("parameters",
				parameter.toString()));
		// The member id is read from UserMgr on each call, so it follows the currently stored
		// user.
		paramters.add(new BasicNameValuePair("memberId",
				UserMgr.getLocalMemberId()));

		return PDW_HTTP_CLIENT.post(ServerAPIConstant.getApiRootUrl(),
				httpParams, paramters);
	}

	/**
	 * 构建URL
	 */
	public static String buildUrl(String procedureName, JsonObject parameter) {
		// Values are appended as they are, with no URL encoding applied here.
		StringBuffer sb = new StringBuffer();

		sb.append(ServerAPIConstant.getApiRootUrl()).append("?")
				.append("procedureName").append("=")
				.append(procedureName)
				.append("&")
				.append("parameters")
				.append("=")
				.append(parameter.toString())
				.append("&")
				.append("memberId")
				.append("=")
				.append(UserMgr.getLocalMemberId());
		return sb.toString();
	}

	/**
	 * Each top-level key becomes one pair; nested objects and arrays stay as JSON text in the
	 * value.
	 */
	public static List<NameValuePair> buildParamers(JsonObject parameter) {
		List<NameValuePair> paramters = new ArrayList<NameValuePair>();
		Set<Map.Entry<String, JsonElement>> it = parameter.entrySet();
		Iterator<Map.Entry<String, JsonElement>> iter = it.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, JsonElement> entry = iter.next();
			// JsonElement.toString gives JSON text, so a string value keeps its quotes: {"a":"x"}
			// yields a = "x" with the quote marks, while numbers come out bare.
			paramters.add(new BasicNameValuePair(entry.getKey(), entry
					.getValue().toString()));
		}
		return paramters;
	}

}
