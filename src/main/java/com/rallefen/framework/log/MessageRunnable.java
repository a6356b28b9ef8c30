/*
 * Carries one payload posted by MessageHandler and, when the handler runs it, routes it by type to
 * a new MessageTransmitter. OnlineConfig and single-object Events or Logs use mJson, while the
 * resume records use the mJsons list. The type-only constructor leaves both null, so Logs falls
 * back to the transmitter's payload-free send. Any exception during sending is caught and only
 * logged, so it never reaches the handler's thread.
 */
package com.rallefen.framework.log;

import android.content.Context;

import com.rallefen.framework.util.EvtLog;

import java.util.List;

import org.json.JSONObject;

public class MessageRunnable implements Runnable {

    private static final String TAG = "MessageRunnable";
    private Context mContext;
    private List<JSONObject> mJsons;
    private JSONObject mJson;
    private String mType;
    private ISendCallBack mCallBack;

    public MessageRunnable(Context context, String type) {
        this.mContext = context;
        this.mType = type;

    }

    public MessageRunnable(Context context, List<JSONObject> jsons, String type) {
        this.mContext = context;
        this.mJsons = jsons;
        this.mType = type;

    }

    public MessageRunnable(Context context, JSONObject json, String type) {
        this.mContext = context;
        this.mJson = json;
        this.mType = type;
    }

    public MessageRunnable(Context context, JSONObject json, String type, ISendCallBack callback) {
        this.mContext = context;
        this.mJson = json;
        this.mType = type;
        this.mCallBack = callback;
    }

    @Override
    public void run() {

        MessageTransmitter tran = new MessageTransmitter();
        try {
            if (mType.equals("OnlineConfig")) {
                tran.sendOnlineConfig(mContext, mJson);
            } else if (mType.equals("Events") || mType.equals("Logs")) {
                if (mCallBack != null && mJson != null) {
                    tran.sendLogsOrEventsInfo(mContext, mJson, mCallBack);
                } else if (mJson != null) {
                    tran.sendLogsOrEventsInfo(mContext, mJson);
                } else {
                    tran.sendLogsOrEventsInfo(mContext);
                }
            } else {
                // Any type other than OnlineConfig, Events or Logs, such as the Pages records, is
                // sent as the resume list.
                tran.sendResumeInfo(mContext, mJsons);
            }
        } catch (Exception e) {
            EvtLog.d(TAG, "发送数据处理异常");

        }
    }
}
