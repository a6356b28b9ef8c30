/*
 * Uploads saved crash reports to the server one file per call. The lazily created singleton asks
 * CrashHandler for the report files, reads the first one that can be read and parsed as JSON, and
 * passes its "Body" object to MobclickAgent.reportLog. The file is deleted only in the success
 * callback, so a failed upload leaves it for a later call.
 */
package com.rallefen.framework.business.service;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.log.ISendCallBack;
import com.rallefen.framework.log.MobclickAgent;
import com.rallefen.framework.util.CrashHandler;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 异常信息上报service,调用mobclickagent发送错误log到服务器
 */
public class ExceptionReportsService {

	private static final String TAG = "ExceptionReportsService";
    /**
     * Created on the first call to instance(), and bound to the application-wide context rather
     * than to any caller's context.
     */
    private static ExceptionReportsService INSTANCE;
	private Context mContext;

    private ExceptionReportsService(Context con){
    	mContext = con;
    }
    
    public void init(String mobileType,String appSign){
    }
    
    /**
     * @return ExceptionReportsService的实例
     */
    public static ExceptionReportsService instance(){
        if(INSTANCE == null){
            INSTANCE = new ExceptionReportsService(PDWApplicationBase.CONTEXT);
        }
        return INSTANCE;
    }

    /**
	 * 解析JSON字符串，发送记录数据至服务器
	 */
	private void sendRecordInfo(JSONObject saveRecord, final File file){
		try {
			// A record without a "Body" object ends in the JSONException branch, so nothing is
			// sent and the file is kept.
			final JSONObject errorLogJson = saveRecord.getJSONObject("Body");
			    //调用mobclickagent 进行上报
				MobclickAgent.instance().reportLog(mContext, errorLogJson, new ISendCallBack() {
			
					@Override
					public void onSuccess() {
						if(file!=null){
							file.delete();
						}
					}

                    @Override
                    public void onError() {
                        EvtLog.d(TAG, "send error log server fail...");
                    }
                });
				
				EvtLog.d(TAG,"send error log to server:"+errorLogJson.toString());
		} catch (JSONException e) {
			EvtLog.w(TAG, "log json错误");
		}
	}
	
	/**
	 * 发送错误日志至服务器
	 */
	public boolean sendCrashReportsToServer(Context ctx) {
		EvtLog.d(TAG, "sendCrashReportsToServer开始");
		// Acts as a once-only flag: it becomes 2 after the first file is handed off, so later
		// files in the array are skipped until the next call.
		int fileSize = 1;
		boolean isSend = false;
		File[] crFiles = CrashHandler.getInstance().getCrashReportFiles(ctx);
		if (crFiles == null || crFiles.length == 0) {
			EvtLog.d(TAG, "get 0 crash report files");
			return false;
		}
		EvtLog.d(TAG, "长度==" + crFiles.length);
		for (File file : crFiles) {
			EvtLog.d(TAG, "current error log :" + file);
			// 目前: 不管有多个文件存在, 我们每次只发送一个.等到下次process的时候再发
			if (fileSize == 1) {
				try {
					FileInputStream fis = null;
					fis = new FileInputStream(file);
					// available() is taken as the file length to size the buffer for a single
					// read.
					int length = fis.available();

					byte[] buffer = new byte[length];
					fis.read(buffer);
					String content = EncodingUtils.getString(buffer, "UTF-8");
					content = StringUtil.htmEncode(content);
					EvtLog.d(TAG, ">异常信息的内容" + content + "<");

					// The HTML-encoded copy above is only logged; the JSON is parsed from the raw
					// bytes.
					JSONObject her = new JSONObject(EncodingUtils.getString(
							buffer, "UTF-8"));

					sendRecordInfo(her, file);
					fileSize++;
					isSend = true;
				} catch (Exception e) {
					// A read or parse failure leaves fileSize at 1, so the next file in the array
					// is tried. isSend only records that a report reached sendRecordInfo, not
					// whether the upload succeeded.
					isSend = false;
					EvtLog.w(TAG, e);
				}
			}
		}
		return isSend;
	}
}
