/*
 * Uploads stored crash reports one file per call, or sends the plain log when none are stored.
 * sendCrashReportsToServer lists files from CrashHandler, parses a file's UTF-8 text as JSON, and
 * passes its Body to MobclickAgent.reportLog with a callback that deletes the file on success. The
 * singleton is built on the first instance() call from PDWApplicationBase.CONTEXT, so that context
 * must be set before then.
 */
package com.rallefen.framework.log;

import android.content.Context;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.CrashHandler;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionReportsService
{
    private static final String TAG = "ExceptionReportsService";
	private FileInputStream fis;
    private Context mContext ;

    private static ExceptionReportsService INSTANCE ;

    private ExceptionReportsService(Context context)
    {
    	 mContext = context;
    }

    public void init(String packageAppId,String packageMSDKId){

   	}

    /**
     * Creates INSTANCE once; later calls return the same object with the context captured on that
     * first call.
     */
    public static ExceptionReportsService instance(){
        if( INSTANCE == null ){
            INSTANCE = new ExceptionReportsService(PDWApplicationBase.CONTEXT);
        }
        return INSTANCE;
    }

    /**
     * 发送异常纪录
     * @param jsonContent 异常纪录内容
     * @param file 文件. 发送成功后删除
     */
    private void sendRecordInfo(JSONObject jsonContent , final File file){

            try
            {
                // Only the Body object is uploaded; a missing Body throws JSONException and falls
                // back to the plain reportLog.
                JSONObject body = jsonContent.getJSONObject(LogConstants.BODY);
                MobclickAgent.instance().reportLog(mContext , body,
                        new ISendCallBack()
                        {

                            @Override
                            public void onSuccess()
                            {
                                // Deletes the file only on reported success, so a failed upload
                                // leaves it to be retried on a later call.
                                if( file != null )
                                	file.delete();// 删除文件
                            }

                            @Override
                            public void onError()
                            {
                                EvtLog.d(TAG , "send error log server fail...");
                            }
                        });

                EvtLog.d(TAG , "send error log to server:"
                        + body.toString());
            }
            catch (JSONException e)
            {

                EvtLog.e(TAG , "log json错误");
                MobclickAgent.instance().reportLog(mContext);
            }
        
    }

    /**
     * 发送无异常日志
     */
    private void sendRecordInfo()
    {
        MobclickAgent.instance().reportLog(mContext);
    }

    /**
     * 发送存留的异常错误记录
     *
     */
    public boolean sendCrashReportsToServer(Context ctx){
        boolean isSend = false;
        EvtLog.d(TAG , "sendCrashReportsToServer开始");
    	File[] crFiles = 
                CrashHandler.getInstance().getCrashReportFiles(ctx);
        if( crFiles != null && crFiles.length != 0 ){
            EvtLog.d(TAG , "长度=="+crFiles.length);
            // Counts sends: after the first successful file, i becomes 2 and every later file is
            // skipped. If the first file throws, i stays 1 and the next file is tried.
            int i=1;
            for( File file : crFiles ){
                EvtLog.d(TAG , "current error log :"+file);

                // 一次只发送一个
                if( i != 1 ){
                    continue;
                }

        		try
        		{
        			fis = new FileInputStream(file);
        			// The buffer is sized from available() and filled by a single read.
        			int length = fis.available();
        			byte[] buffer = new byte[length];

        			fis.read(buffer);

        			// 读到字符串中
                    String tmp = EncodingUtils.getString(buffer , "UTF-8");
        			// content feeds only the debug log; the JSON is parsed from the raw tmp
        			// string.
        			String content = StringUtil.htmEncode(tmp);

        			EvtLog.d(TAG , ">异常信息的内容" + content + "<");

                    JSONObject jsonContent = new JSONObject(tmp);

                    // 异步发送
                    sendRecordInfo(jsonContent, file);

                    i++;
                    isSend = true;

        		}
        		catch (Exception e)
        		{
        	          EvtLog.e(TAG , e);
        	          // A failing file sets isSend to false, but a later file that succeeds sets
        	          // it back to true.
        	          isSend = false;
        		}
               
        	}

        }
        else{
            EvtLog.d(TAG , "get 0 crash report files");
            // With no files, the call still returns true after sending the plain log.
            sendRecordInfo();
            isSend = true;
        }

        return isSend;
    }

}
