/*
 * Builds JSON log payloads and posts them to the log server, then updates local preference state
 * from the reply. Each upload method builds a device header, stamps it with the last measured
 * request time from the head preferences, saves it there and sends it encrypted beside a Body
 * object. The shared sendMessageToServer compresses and Base64-encodes the JSON into one form
 * field and writes the round-trip time back for the next header. On a reply whose status is 1, the
 * caller clears or marks the matching entries in the state preferences; sendOnlineConfig instead
 * stores report and log policies.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransmitter {
	/**
	 * HTTP层socket超时时间
	 */
	private static final int SO_TIMEOUT = 30000;

	/**
	 * 连接超时
	 */
	private static final int CONNECTION_TIMEOUT = 10000;

	private static final String TAG = "MessageTransmitter";
	private static final String CONFIG_UPDATE = "ConfigUpdate";
	private static final String DATA = "data";
	private static final String STATUS = "status";

	/**
	 * Groups each info under its own "Type" value, one object per array, e.g.
	 * [{Type:"Page",a:1},{Type:"Event",b:2}] gives Body {"Page":[{a:1}],"Event":[{b:2}]}; a later
	 * info with the same type replaces the earlier one.
	 */
	public void sendResumeInfo(Context context, List<JSONObject> infos) {
		JSONArray jsonArrayPages = null;

		try {
			JSONObject infoJOResume = new JSONObject();
			JSONObject bodyInfoJO = new JSONObject();
			JSONObject sendMsg = new JSONObject();

			SharedPreferences shreShared = LogUtil.getHeadSharedPreferences(context);

			JSONObject header = DeviceInfo.getDeviceInfo(context);
			
			// ReqTime is the millisecond duration that sendMessageToServer stored after the last
			// 200 reply; 0 means none is stored, so the header omits it.
			long reqTime = shreShared.getLong("ReqTime", 0);
			
			if (reqTime != 0)
				header.put("ReqTime", reqTime);

			// The unencrypted header is kept in the head preferences; only the copy sent below is
			// encrypted.
			shreShared.edit().putString("Header", header.toString()).commit();

			for (int i = 0; i < infos.size(); i++) {
				JSONObject jo = infos.get(i);
				String sType = jo.getString("Type");
				
				if (jo.getString("Type") == null) {
					EvtLog.d(TAG, "Json格式不正确");
					return;
				}

				// Removes the key from the caller's object, so the infos are changed by this call.
				jo.remove("Type");
				jsonArrayPages = new JSONArray();
				jsonArrayPages.put(jo);
				bodyInfoJO.put(sType, jsonArrayPages);
			}

			sendMsg.put("Header", DeviceInfo.encryptInfoByJNI(header.toString()));
			sendMsg.put("Body", bodyInfoJO);

			String sLogsUrl = getAppUrl(context, "Common/Log/RecrodAppLogs");
			String urlResult = MessageTransmitter.sendMessageToServer(context, sendMsg, sLogsUrl);

			// A reply that is not JSON makes this parse throw, which the catch below logs, leaving
			// the stored pages untouched for a later attempt.
			JSONObject ret = new JSONObject(urlResult);
			int nStatus = ret.getInt(STATUS);
			

			// Only status 1 clears the buffered Pages and Duration; any other status keeps them so
			// they can be sent again.
			if (nStatus == 1) {
				SharedPreferences shreLog = LogUtil.getStateSharedPreferences(context);
				SharedPreferences.Editor ed = shreLog.edit();

				ed.putString("Pages", "");
				ed.putLong("Duration", 0);
				ed.commit();
			} else {
				EvtLog.d(TAG, "服务器返回错误:" + urlResult);
			}

		} catch (Exception ex) {
			EvtLog.d(TAG, "发送启动信息失败");
		}
	}

	/**
	 * 发送应用启动记录，成功后只记录一次
	 */
	public void sendLogsOrEventsInfo(Context context) {
		SharedPreferences sharedState = LogUtil
				.getStateSharedPreferences(context);
		// Runs only while RecrodApp is empty; a status-1 reply sets it to "1", so the launch
		// record is sent at most once successfully.
		if (StringUtil.isNullOrEmpty(sharedState.getString(
				"RecrodApp", ""))) {
			try {
				JSONObject allInfoJO = new JSONObject();
				JSONObject bodyInfoJO = new JSONObject();

				SharedPreferences shreShared = LogUtil
						.getHeadSharedPreferences(context);

				JSONObject header = DeviceInfo.getDeviceInfo(context);
				long reqTime = shreShared
						.getLong("ReqTime", 0);
				if (reqTime != 0) {
					header.put("ReqTime", reqTime);
				}
				shreShared.edit()
						.putString("Header", header.toString())
						.commit();

				allInfoJO.put("Header",
						DeviceInfo.encryptInfoByJNI(header.toString()));
				// The body is empty: the header alone carries the launch record.
				allInfoJO.put("Body", bodyInfoJO);
				String sLogsUrl = getAppUrl(context,
						"Common/Log/RecrodAppLogs");
				String urlResult = MessageTransmitter.sendMessageToServer(
						context, allInfoJO, sLogsUrl);

				JSONObject ret = new JSONObject(urlResult);

				int nStatus = ret.getInt(STATUS);
				if (nStatus == 1) {
					SharedPreferences.Editor ed = sharedState.edit();
					ed.putString("RecrodApp", "1");
					ed.commit();
				} else {
					EvtLog.d(TAG, "服务器返回错误: " + urlResult);
				}
			} catch (Exception ex) {
				EvtLog.e(TAG, "发送日志或event信息出错", false);
			}
		}
	}

	/**
	 * Joins the log root URL, as MobclickAgent resolves it, with the method path.
	 */
	private String getAppUrl(Context context, String sMethodName) {
		return MobclickAgent.instance().getLogRootUrl(context) + sMethodName;

	}

	/**
	 * 发送日志或Event事件信息
	 */
	public void sendLogsOrEventsInfo(Context context, JSONObject jo) {
		try {
			JSONObject allInfoJO = new JSONObject();
			JSONObject bodyInfoJO = new JSONObject();

			SharedPreferences shreShared = LogUtil
					.getHeadSharedPreferences(context);

			JSONObject header = DeviceInfo.getDeviceInfo(context);
			long reqTime = shreShared.getLong("ReqTime", 0);
			if (reqTime != 0) {
				header.put("ReqTime", reqTime);
			}
			shreShared.edit()
					.putString("Header", header.toString())
					.commit();

			String sType = jo.getString("Type");
			if (jo.getString("Type") == null) {
				EvtLog.d(TAG, "Json格式不正确");
				return;
			}

			jo.remove("Type");
			// The object must hold an array under the key equal to its Type, e.g.
			// {Type:"Error",Error:[...]} sends Body {"Error":[...]}; a missing array throws into
			// the catch.
			bodyInfoJO.put(sType, jo.getJSONArray(sType));

			allInfoJO.put("Header",
					DeviceInfo.encryptInfoByJNI(header.toString()));
			allInfoJO.put("Body", bodyInfoJO);
			String sLogsUrl = getAppUrl(context, "Common/Log/RecrodAppLogs");
			String urlResult = MessageTransmitter.sendMessageToServer(context,
					allInfoJO, sLogsUrl);

			JSONObject ret = new JSONObject(urlResult);

			int nStatus = ret.getInt(STATUS);
			if (nStatus == 1) {
				SharedPreferences shreLog = LogUtil
						.getStateSharedPreferences(context);
				SharedPreferences.Editor ed = shreLog.edit();

				// Clears the buffered entry stored under that type name, only after the server
				// accepts it.
				ed.putString(sType, "");
				ed.commit();
			} else {
				EvtLog.d(TAG, "服务器返回错误:" + urlResult);
			}
		} catch (Exception ex) {
			EvtLog.e(TAG, "发送日志或event信息出错", false);
		}
	}
	
	/**
	 * 上传日志或Event事件信息,发送成功时回调sendCallBack
	 */
	public void sendLogsOrEventsInfo(Context context, JSONObject jo,ISendCallBack sendCallBack) {
		try {
			JSONObject allInfoJO = new JSONObject();
			JSONObject bodyInfoJO = new JSONObject();

			SharedPreferences shreShared = LogUtil
					.getHeadSharedPreferences(context);

			JSONObject header = DeviceInfo.getDeviceInfo(context);
			long reqTime = shreShared.getLong("ReqTime", 0);
			if (reqTime != 0) {
				header.put("ReqTime", reqTime);
			}
			shreShared.edit()
					.putString("Header", header.toString())
					.commit();

			String sType = jo.getString("Type");
			if (jo.getString("Type") == null) {
				EvtLog.d(TAG, "Json格式不正确");
				return;
			}

			jo.remove("Type");
			// Same body shape as the two-argument overload: the array under the key named by Type.
			bodyInfoJO.put(sType, jo.getJSONArray(sType));

			allInfoJO.put("Header",
					DeviceInfo.encryptInfoByJNI(header.toString()));
			allInfoJO.put("Body", bodyInfoJO);
			String sLogsUrl = getAppUrl(context, "Common/Log/RecrodAppLogs");
			String urlResult = MessageTransmitter.sendMessageToServer(context,
					allInfoJO, sLogsUrl);

			JSONObject ret = new JSONObject(urlResult);

			int nStatus = ret.getInt(STATUS);
			if (nStatus == 1) {
				SharedPreferences shreLog = LogUtil
						.getStateSharedPreferences(context);
				SharedPreferences.Editor ed = shreLog.edit();

				ed.putString(sType, "");
				ed.commit();
				//回调信息
				if(sendCallBack!=null)
					sendCallBack.onSuccess();
			} else {
				EvtLog.d(TAG, "服务器返回错误:" + urlResult);
			}
		} catch (Exception ex) {
			EvtLog.d(TAG,ex.getMessage());
			EvtLog.e(TAG, "发送日志或event信息出错", false);
		}
	}

	/**
	 * 向服务器发送检测在线更新参数的请求
	 */
	public void sendOnlineConfig(Context context, JSONObject jo) {
		EvtLog.d(TAG, "sendOnlineConfig...");

		// The request JSON is sent as given, without the device header or encryption the upload
		// methods add.
		jo.remove("Type");

		String sOnlineUrl = getAppUrl(context, "Common/Log/CheckConfigUpdate");
		String result = MessageTransmitter.sendMessageToServer(context, jo,
				sOnlineUrl);
		JSONObject ret;
		if (result != null) {		
			try {
				ret = new JSONObject(result);
				// getJSONObject throws when data is missing, which lands in the JSONException
				// catch rather than the null test.
				if (ret.getJSONObject(DATA) != null
						&& !ret.getJSONObject(DATA).isNull(CONFIG_UPDATE)) {
					if ("Yes".equals(ret.getJSONObject(DATA).getString(
							CONFIG_UPDATE))) {
						// Values are saved in order, so if a later key such as LogPolicy is absent
						// the report policy and config time are already stored.
						ReportPolicy.saveReportPolicy(context, ret
								.getJSONObject(DATA).getInt(
										"ReportPolicy"));
						ReportPolicy.saveConfigTime(context,ret.getJSONObject(DATA).getString("LastConfigTime"));
						LogPolicy.saveLogPolicy(context, ret.getJSONObject(DATA)
								.getInt("LogPolicy"));
					}
					EvtLog.d(TAG, "ConfigUpdata:"
							+ ret.getJSONObject(DATA).getString(CONFIG_UPDATE));
				}
			} catch (JSONException e) {
				EvtLog.d(TAG, "返回的json为：" + result);
				EvtLog.w(TAG, e);
			}
		}
	}

	/**
	 * 实际的http请求，内容经压缩和Base64编码后提交
	 */
	private static String sendMessageToServer(Context context,
			JSONObject content, String sUrlString) {

		EvtLog.d(TAG, "发到服务器" + sUrlString + "的json为:" + content.toString());

		String result = null;
		// Every call builds its own client with a 10 s connect timeout and a 30 s socket timeout.
		HttpPost httpPost = new HttpPost(sUrlString);
		HttpParams httpParameters = new BasicHttpParams();

		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {
			String data = content.toString();

			List<NameValuePair> parame = new ArrayList<NameValuePair>(
					1);
			byte[] compData = null;
			compData = LogUtil.compressByZip(data);
			httpPost.addHeader("Content-Encoding", "gzip");
			// The compressed bytes are Base64-encoded and sent as the single form field "content".
			parame.add(new BasicNameValuePair("content", new String(
					Base64.encodeBase64(compData))));
			httpPost.setEntity(new UrlEncodedFormEntity(parame, "UTF-8"));
			
			SharedPreferences shreShared = LogUtil.getHeadSharedPreferences(context);
			SharedPreferences.Editor ed = shreShared.edit();
			
			// Only the execute call is timed, so ReqTime excludes building and compressing the
			// payload.
			Date dateStart = new Date();
			HttpResponse httpResponse = client.execute(httpPost);	
			Date dateEnd = new Date();
			long reqTime = dateEnd.getTime() - dateStart.getTime();

			// Returns a non-null string only for a 200 response with an entity; other status
			// codes, no entity and exceptions all yield null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				ed.putLong("ReqTime",reqTime);
				ed.commit();
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null){
					InputStream inputStream = httpEntity.getContent();
					result = LogUtil.convertInputStreamToString(inputStream);
					
				}
			}
			ed.putLong("ReqTime", -1);
		} catch (Exception e) {
			EvtLog.d(TAG, "发送失败: " + e.getMessage() + "\n"+ e.getStackTrace());
		}
		
		EvtLog.d(TAG, "服务器" + sUrlString + "返回的json为:" + result);
		
		return result;
	}
}
