/*
 * Records app session activity in the per-app state preferences and posts outgoing payloads as
 * MessageRunnable tasks on the agent's handler. saveResumeInfo and savePauseInfo work as a pair:
 * resume writes StartMillis and a CurrentPage record, and pause reads them to append the page to
 * Pages and add the elapsed time to Duration. Depending on the report policy, resume may close the
 * previous session by posting a Launch record for a new SessionId and a Terminate record with the
 * old Pages, Duration and traffic. Events and exception logs build up as JSON arrays in the same
 * preferences. Every public method is synchronized on the instance.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.rallefen.framework.util.CrashHandler;
import com.rallefen.framework.util.EvtLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    private static final String TAG = "MessageHandler";

    /**
     * 保存应用的启动信息到内存中
     */
    public synchronized void saveResumeInfo(Context context) {
        EvtLog.d(TAG, context.getClass().getName() + " saveResumeInfo");
        List<JSONObject> jsonList = null;
        SharedPreferences prefStateRef = LogUtil.getStateSharedPreferences(context);
        if (prefStateRef != null) {
            EvtLog.d(TAG, "当前侧路:" + ReportPolicy.getReportPolicy(context) + ",日志策略:" + LogPolicy.getLogPolicy(context));

            String sessionId = prefStateRef.getString("SessionId", null);
            SharedPreferences.Editor editor = prefStateRef.edit();

            long currentTime = System.currentTimeMillis();

            // First run or cleared preferences: a new id is created, and Pages and Duration are
            // reset in the editor.
            if (null == sessionId) {
                sessionId = UUID.randomUUID().toString();
                setTimeoutData(context, sessionId, editor);
            }

            jsonList = new ArrayList<JSONObject>();
            // Policy value 1 reports only a timed-out session. Within the timeout the same
            // SessionId continues and nothing is posted, because the policy-0 branch below does
            // not match either.
            if (ReportPolicy.getReportPolicy(context) == 1 && checkTimeout(prefStateRef)) {
                String oldSessionId = sessionId;

                // Launch gets the new id while Terminate gets the old one, so the Pages and
                // Duration still stored belong to the session that just ended.
                sessionId = UUID.randomUUID().toString();

                // session已过期

                if (ReportPolicy.getReportPolicy(context) == 1) {
                    jsonList.add(buildLaunchInfo(context, prefStateRef, sessionId));
                    jsonList.add(buildTerminateInfo(context, prefStateRef, oldSessionId));
                    MobclickAgent.instance().getmHandler()
                            .post(new MessageRunnable(context, jsonList, "Pages"));
                    // 把缓存的Events也发出去
                    JSONObject eventsRequestData = getEventsJson(prefStateRef, null);
                    if (eventsRequestData != null) {
                        MobclickAgent.instance().getmHandler()
                                .post(new MessageRunnable(context, eventsRequestData, "Events"));
                    }
                }
                // This reset goes only into the editor and takes effect at the commit below, so
                // the records built above still read the old session's stored Pages and Duration.
                setTimeoutData(context, sessionId, editor);

            } else if (ReportPolicy.getReportPolicy(context) == 0) {

                String oldSession = sessionId;
                if (checkTimeout(prefStateRef)) {
                    sessionId = UUID.randomUUID().toString();
                    setTimeoutData(context, sessionId, editor);
                    EvtLog.d(TAG, "超时 新的session id:" + sessionId);
                } else {
                    EvtLog.d(TAG, "没有超时 新的session id:" + sessionId);
                }

                // A missing FirstStartTime reads as -1, which makes the measured gap the current
                // epoch time plus one.
                long oldFirstStartTime = prefStateRef.getLong("FirstStartTime", -1);
                boolean checkMinSend = checkMinSendTime(oldFirstStartTime);
                EvtLog.d(TAG, "是否发送:" + checkMinSend);

                if (checkMinSend) {
                    jsonList.add(buildLaunchInfo(context, prefStateRef, sessionId));
                    // oldSession equals sessionId when there was no timeout, so Launch and
                    // Terminate then carry the same id.
                    jsonList.add(buildTerminateInfo(context, prefStateRef, oldSession));
                    MobclickAgent.instance().getmHandler()
                            .post(new MessageRunnable(context, jsonList, "Pages"));
                    // The spacing window restarts only when something was posted, so a skipped
                    // resume does not delay the next send.
                    editor.putLong("FirstStartTime", currentTime); // 初始化FirstStartTime
                }

            }
            // savePauseInfo refreshes EndMillis later, and checkTimeout measures the idle gap from
            // whichever of the two wrote last.
            editor.putLong("StartMillis", currentTime);
            editor.putLong("EndMillis", currentTime);
            EvtLog.d(TAG, "saveResumeInfo startMillis:" + currentTime);
            EvtLog.d(TAG, "saveResumeInfo endMillis:" + currentTime);

            // 保存当前Page信息到缓存
            editor.putString("CurrentPage", buildCurrentPageInfo(context).toString());
            // commit writes synchronously and applies every edit above at once, including any
            // setTimeoutData reset.
            editor.commit();

        }

    }

    /**
     * 组装进入当前界面的数据
     * 
     * @param context
     * @return
     */
    private JSONObject buildCurrentPageInfo(Context context) {
        JSONObject currentPageRef = new JSONObject();
        try {
            currentPageRef.put("PageName", context.getClass().getName());
            currentPageRef.put("StartTime", LogUtil.getDateTime());
            currentPageRef.put("EndTime", LogUtil.getDateTime());
        } catch (JSONException e) {
            EvtLog.w(TAG, e);
        }
        return currentPageRef;
    }

    /**
     * 重置缓存数据
     * 
     * @param context
     * @param sessionId
     * @param editor
     */
    private void setTimeoutData(Context context, String sessionId, SharedPreferences.Editor editor) {
        // Starts a fresh session: the id, the app sign, empty Pages and zero Duration go into the
        // caller's editor and persist only once that editor is committed.
        editor.putString("SessionId", sessionId);
        editor.putString("AppSign", DeviceInfo.getAppSign(context));
        editor.putString("Pages", "");
        editor.putLong("Duration", 0L);
    }

    /**
     * 保存应用的暂停信息到内存中
     * 
     * @param context
     */
    public synchronized void savePauseInfo(Context context) {
        EvtLog.d(TAG, context.getClass().getName() + " savePauseInfo");
        SharedPreferences prefStateRef = LogUtil.getStateSharedPreferences(context);
        if (prefStateRef != null) {
            long startMillis = prefStateRef.getLong("StartMillis", -1);
            // Pause sets StartMillis back to -1, so a second pause with no resume in between is
            // logged and ignored instead of being counted twice.
            if (startMillis == -1) {
                EvtLog.e(TAG, "onEndSession called before onStartSession", false);
                return;
            }
            long endMillis = System.currentTimeMillis();
            // Time spent on this page. For example, a start of 1000 and an end of 4500 add 3500 to
            // Duration.
            long currentMillis = endMillis - startMillis;

            long lastMillis = prefStateRef.getLong("Duration", 0);
            SharedPreferences.Editor editor = prefStateRef.edit();

            // 计算页面停留的时间
            String lastPages = prefStateRef.getString("Pages", "");
            EvtLog.d(TAG, "savePauseInfo last pages:" + lastPages);

            JSONArray pagesArray = new JSONArray();
            try {
                // If CurrentPage is missing or not JSON, the parsed Pages are written back with no
                // new entry. If Pages itself fails to parse, an empty array is written.
                if (!"".equals(lastPages)) {
                    pagesArray = new JSONArray(lastPages);
                }
                JSONObject currentPage = new JSONObject(prefStateRef.getString("CurrentPage", ""));
                currentPage.put("EndTime", LogUtil.getDateTime());
                pagesArray.put(currentPage);
            } catch (JSONException ex) {
                EvtLog.w(TAG, ex);
            }
            editor.remove("Pages");
            editor.putString("Pages", pagesArray.toString());

            EvtLog.d(TAG, "savePauseInfo this pages:" + pagesArray.toString());
            // Marks the page as closed, so the -1 check above catches an unmatched pause.
            editor.putLong("StartMillis", -1);
            EvtLog.d(TAG, "savePauseInfo startMillis:-1");
            editor.putLong("EndMillis", endMillis);
            EvtLog.d(TAG, "savePauseInfo endMillis:" + endMillis);
            // Duration adds up over every page of the session until setTimeoutData resets it to 0.
            editor.putLong("Duration", lastMillis + currentMillis);
            EvtLog.d(TAG, "savePauseInfo duration:" + (lastMillis + currentMillis));
            editor.commit();
        }

    }

    /**
     * 准备在线参数配置
     * 
     * @param context
     */
    public synchronized void saveOnlingConfig(Context context) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("Type", "OnlineConfig");
            requestData.put("AppSign", DeviceInfo.getAppSign(context));
            requestData.put("OS", "Android");
            // getPackageInfo can throw for an unknown package. Any failure while building lands in
            // the catch below and returns without posting anything.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String packageName = context.getPackageName();

            requestData.put("VersionCode", versionCode);
            requestData.put("Package", packageName);

            String idMd5 = DeviceInfo.getDeviceIdByJNI(context);
            requestData.put("IDMd5", idMd5);

            requestData.put("ReportPolicy", ReportPolicy.getReportPolicy(context));
            requestData.put("LogPolicy", LogPolicy.getLogPolicy(context));
            requestData.put("LastConfigTime", ReportPolicy.getConfigTime(context));
            requestData.put("DeviceModel", Build.MODEL);

        } catch (Exception e) {
            EvtLog.e(TAG, "exception in onlineConfigInternal", false);
            return;
        }
        MobclickAgent.instance().getmHandler().post(new MessageRunnable(context, requestData, "OnlineConfig"));
    }

    /**
     * 保存Events到Preferences缓存.
     * 
     * @param context
     * @param eventId
     * @param eventData
     */
    public synchronized void saveEventsInfo(Context context, String eventId, JSONObject eventData) {

        SharedPreferences prefStateRef = LogUtil.getStateSharedPreferences(context);
        if (prefStateRef != null) {
            // Events are tagged with the stored SessionId, or an empty string before any resume
            // has saved one.
            String currentSessionId = prefStateRef.getString("SessionId", "");
            String currentTime = LogUtil.getDateTime();
            JSONObject eventsJson = new JSONObject();
            try {
                eventsJson.put("SessionId", currentSessionId);
                eventsJson.put("DateTime", currentTime);
                eventsJson.put("Code", eventId);
                eventsJson.put("Data", eventData);
            } catch (JSONException ex) {
                EvtLog.i(TAG, "json error in saveEventsInfo");
                EvtLog.e(TAG, ex);
                return;
            }

            // Appends this event to the cached Events array and wraps the whole array as a request
            // of Type Events.
            JSONObject requestData = getEventsJson(prefStateRef, eventsJson);
            SharedPreferences.Editor editor = prefStateRef.edit();
            editor.remove("Events");
            try {
                // The whole array is replaced each time, so the cache grows by one entry per call.
                editor.putString("Events",
                        requestData.getJSONArray("Events").toString());
            } catch (JSONException e) {
                EvtLog.w(TAG, e);
            }
            editor.commit();

            // Policy 0 posts the full cached array at once. Under other policies, saveResumeInfo
            // posts the cached events when a session times out.
            if (ReportPolicy.getReportPolicy(context) == 0) {
                MobclickAgent.instance().getmHandler()
                        .post(new MessageRunnable(context, requestData, "Events"));
            }
        }

    }

    /**
     * 从Preferences缓存中读取Events数据.
     * 
     * @param prefStateRef
     * @param eventsJson
     * @return
     */
    private JSONObject getEventsJson(SharedPreferences prefStateRef, JSONObject eventsJson) {
        JSONObject requestData = null;

        // The result is null when there is no cached array and no new event, or when parsing
        // fails. With a new event and an empty cache, the request holds a one-element array.
        String lastEvents = prefStateRef.getString("Events", "");
        JSONArray eventsArray = null;
        try {
            if (!"".equals(lastEvents)) {
                eventsArray = new JSONArray(lastEvents);
            }

            if (eventsJson != null) {
                if (eventsArray == null) {
                    eventsArray = new JSONArray();
                }
                eventsArray.put(eventsJson);
            }

            if (eventsArray != null) {
                requestData = new JSONObject();
                requestData.put("Type", "Events");
                requestData.put("Events", eventsArray);
            }

        } catch (JSONException ex) {
            EvtLog.w(TAG, ex);
        }

        return requestData;
    }

    /**
     * 发送缓存的日志信息.
     * 
     * @param context
     */
    public synchronized void saveLogsInfo(Context context) {
        // Posts a Logs task with no payload, so MessageRunnable calls the transmitter's
        // no-argument send.
        MobclickAgent.instance().getmHandler().post(new MessageRunnable(context, "Logs"));
    }

    public synchronized void saveLogsInfo(Context context, JSONObject logJson) {
        // A null logJson is still posted, and MessageRunnable then falls back to the payload-free
        // send.
        if (logJson != null) {
            try {
                logJson.put("Type", "Logs");
            } catch (JSONException e) {
                EvtLog.w(TAG, e);
            }
        }
        MobclickAgent.instance().getmHandler().post(new MessageRunnable(context, logJson, "Logs"));
    }

    /**
     * 保存日志并发送到服务器.
     * 
     * @param context
     * @param logJson
     * @param callBack
     */
    public synchronized void saveLogsInfo(Context context, JSONObject logJson, ISendCallBack callBack) {
        if (logJson != null) {
            try {
                logJson.put("Type", "Logs");
            } catch (JSONException e) {
                EvtLog.w(TAG, e);
            }
        }
        // MessageRunnable uses the callback only when logJson is non-null; otherwise it takes the
        // payload-free send and the callback is not passed on.
        MobclickAgent.instance().getmHandler()
                .post(new MessageRunnable(context, logJson, "Logs", callBack));
    }

    /**
     * 保存异常日志信息到缓存中并发送.
     * 
     * @param context
     * @param e
     */
    public synchronized void saveLogsInfo(Context context, Throwable e, int level) {

        SharedPreferences prefStateRef = LogUtil.getStateSharedPreferences(context);
        String currentTime = LogUtil.getDateTime();
        JSONObject currentLog = new JSONObject();
        JSONObject logJson = new JSONObject();
        try {
            currentLog.put("DateTime", currentTime);
            // A null message makes JSONObject.put remove the key rather than store a value.
            currentLog.put("Message", e.getMessage());
            String reason = CrashHandler.getSimpleStackTraceInfo(e);

            currentLog.put("StackTrace", reason);
            currentLog.put("Level", level);

        } catch (JSONException ex) {
            EvtLog.i(TAG, "解析json出错");
            return;
        }

        // The new record is appended to every earlier cached log, and the whole array is both
        // stored and sent, so it grows with each call.
        String lastLogs = prefStateRef.getString("Logs", "");
        JSONArray logsArray = new JSONArray();
        try {
            if (!"".equals(lastLogs)) {
                logsArray = new JSONArray(lastLogs);
            }
            logsArray.put(currentLog);
            logJson.put("Type", "Logs");
            logJson.put("Logs", logsArray);
        } catch (JSONException ex) {
            EvtLog.w(TAG, ex);
        }
        SharedPreferences.Editor editor = prefStateRef.edit();
        editor.remove("Logs");
        editor.putString("Logs", logsArray.toString());
        editor.commit();

        MobclickAgent.instance().getmHandler().post(new MessageRunnable(context, logJson, "Logs"));
    }

    /**
     * 组装pages数据 .
     * 
     * @param context
     * @param prefStateRef
     * @param sessionId
     * @return
     */
    private JSONObject buildTerminateInfo(Context context, SharedPreferences prefStateRef, String sessionId) {
        // A missing, zero or negative Duration is sent as "0"; the value goes out as a string, not
        // a number.
        Long duration = prefStateRef.getLong("Duration", -1L);
        EvtLog.d(TAG, "duration : " + duration);
        if (duration <= 0) {
            duration = 0L;
        }
        String currentTime = LogUtil.getDateTime();
        JSONObject terminateJSONObject = new JSONObject();

        try {
            terminateJSONObject.put("Type", "Terminate");
            terminateJSONObject.put("SessionId", sessionId);
            terminateJSONObject.put("DateTime", currentTime);
            terminateJSONObject.put("Duration", String.valueOf(duration));
            String lastPages = prefStateRef.getString("Pages", "");
            // Pages is left out entirely when no page was recorded.
            if (!"".equals(lastPages)) {
                terminateJSONObject.put("Pages", new JSONArray(lastPages));
            }
            // Trup is the sent-byte change and Trdn the received-byte change; both are left out
            // when getTraffics returns null.
            long[] traffics = getTraffics(context, prefStateRef);
            if (traffics != null) {
                terminateJSONObject.put("Trup", traffics[1]);
                terminateJSONObject.put("Trdn", traffics[0]);
            }

        } catch (JSONException ex) {
            EvtLog.e(TAG, "JSON 出错", false);
        }
        return terminateJSONObject;
    }

    /**
     * 组装Launch数据 .
     * 
     * @param context
     * @param stateSharedPreferences
     * @param sessionId
     * @return
     */
    private JSONObject buildLaunchInfo(Context context, SharedPreferences stateSharedPreferences, String sessionId) {
        String currentTime = LogUtil.getDateTime();
        JSONObject launchJSONObject = new JSONObject();

        try {
            launchJSONObject.put("Type", "Launch");
            launchJSONObject.put("SessionId", sessionId);
            launchJSONObject.put("DateTime", currentTime);

        } catch (JSONException ex) {
            EvtLog.e(TAG, "JSON 出错", false);
        }
        return launchJSONObject;
    }

    /**
     * 获取应用流量信息，2.2以下版本没有TrafficStats.
     * 
     * @param context
     * @param prefStateRef
     * @return
     */
    private long[] getTraffics(Context context, SharedPreferences prefStateRef) {
        long[] rv = new long[2];
        try {
            int id = context.getApplicationInfo().uid;
            if (id == -1) {
                return null;
            }
            // Reflection is used here: if TrafficStats is absent, this lookup throws and the catch
            // returns null.
            Class<?> tcls = Class.forName("android.net.TrafficStats");
            Method rx = tcls.getMethod("getUidRxBytes", int.class);
            Method tx = tcls.getMethod("getUidTxBytes", int.class);
            // rv[0] holds the bytes received and rv[1] the bytes sent by this app's uid, as
            // cumulative TrafficStats totals.
            rv[0] = (Long) rx.invoke(null, id);
            rv[1] = (Long) tx.invoke(null, id);
            if (rv[0] > 0 && rv[1] > 0) {
                long oldTrup = prefStateRef.getLong("Trup", -1);
                long oldTrdn = prefStateRef.getLong("Trdn", -1);
                // The new totals are stored before the difference is taken, so the next call
                // measures from this point. For example, a stored 5000 and a current 8000 give
                // 3000. On the first call the stored value is -1, so the difference is the total
                // plus one.
                prefStateRef.edit().putLong("Trup", rv[1]).putLong("Trdn", rv[0])
                        .commit();
                rv[0] -= oldTrdn;
                rv[1] -= oldTrup;
                // Null when either change is zero or negative, for example when the counters have
                // dropped below the stored totals.
                return (rv[0] <= 0 || rv[1] <= 0) ? null : rv;
            } else {
                return null;
            }
        } catch (Exception e) {
            rv = null;
            EvtLog.d(TAG, "2.2版本以下没有traffic");
        }
        return rv;
    }

    /**
     * 判断应用进入前台是否已经超时
     * 
     * @param stateSharedPreferences
     * @return true为timeout
     */
    private boolean checkTimeout(SharedPreferences stateSharedPreferences) {

        long previousEndMillis = stateSharedPreferences.getLong("EndMillis", -1);
        long currentTime = System.currentTimeMillis();
        EvtLog.d(TAG, "checkTimeout currentMillis:" + currentTime + ",endMillis:" + previousEndMillis
                + ",currentMillis - endMillis=" + (currentTime - previousEndMillis));

        // Leaving at 10:00:00 and returning at 10:00:30 gives a gap of 30000 ms, which is compared
        // against CONTINUE_SESSION_MILLIS. With no stored EndMillis, the gap is the epoch time
        // plus one.
        return ((currentTime - previousEndMillis) > LogConstants.CONTINUE_SESSION_MILLIS);

    }

    /**
     * 判断是否符合最小发送时间
     * 
     * @param firstStartTime
     * @return boolean
     */
    private boolean checkMinSendTime(long firstStartTime) {
        long currentTime = System.currentTimeMillis();
        EvtLog.d(TAG, "checkMinSendTime currentMillis:" + currentTime + ",firstStartMillis:" + firstStartTime
                + ",currentMillis - firstStartMillis=" + (currentTime - firstStartTime));
        // Strictly greater: a gap exactly equal to MIN_SEND_MILLIS does not send.
        return ((currentTime - firstStartTime) > LogConstants.MIN_SEND_MILLIS);
    }

}
