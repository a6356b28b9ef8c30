/*
 * Static helpers for the logging package. Each get*SharedPreferences method opens a private
 * preferences file whose name joins a fixed prefix with the app's package name, so state, header,
 * setting and event data live in separate files for each app. getDateTime gives the timestamp
 * string put on records. deflate and compressByZip turn a string body into compressed bytes, and
 * convertInputStreamToString reads a whole stream into text. No state is kept between calls except
 * the public RESULT_SIZE counter, which deflate adds to.
 */
package com.rallefen.framework.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.framework.util.DateUtil;
import com.rallefen.framework.util.EvtLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class LogUtil {

    /**
     * deflate adds each chunk's byte count here and never resets it. After compressing two bodies
     * that produce 100 and 60 compressed bytes, it holds 160.
     */
    public static int RESULT_SIZE = 0;
    /**
     * Chunk size for deflate's output buffer and for the reader buffer in
     * convertInputStreamToString. A body that compresses to more than 8192 bytes just takes more
     * loop passes.
     */
    private static final int BUFFERED_SIZE = 8192;

    private static String TAG = "LogUtil";

    /**
     * MessageHandler用来存放最后一次保存的数据
     * 
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getStateSharedPreferences(Context context) {
        String packageName = context.getPackageName();
        // MODE_PRIVATE limits the file to this app. The same name gives the same stored data on
        // every call, which is how MessageHandler's resume, pause, event and log methods share
        // session state.
        return context.getSharedPreferences("mobclick_agent_state_" + packageName, Context.MODE_PRIVATE);
    }

    /**
     * 存放头部数据
     * 
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getHeadSharedPreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("mobclick_agent_header_" + packageName, Context.MODE_PRIVATE);
    }

    /**
     * 存放设置数据
     * 
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getSettingSharedPreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("mobclick_agent_setting_" + packageName, Context.MODE_PRIVATE);
    }

    /**
     * 存放Event数据
     * 
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getEventSharedPreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("mobclick_agent_event_" + packageName, Context.MODE_PRIVATE);
    }

    public static String getDateTime() {
        // The pattern gives fixed-width fields, so these strings sort as text in time order.
        return DateUtil.getSysDate("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将String类型的数据压缩成二进制数据.
     * 
     * @param body
     * @return byte[]
     */
    public static byte[] deflate(String body) {
        EvtLog.d(TAG, "压缩前" + body + ",大小为:" + body.getBytes().length);
        Deflater compresser = new Deflater();
        try {
            // The Java runtime always supports UTF-8, so this catch is not expected to run.
            compresser.setInput(body.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            EvtLog.w(TAG, e);
        }
        // finish must come before the loop; without it deflate keeps waiting for more input and
        // finished() never becomes true.
        compresser.finish();
        byte[] output = new byte[BUFFERED_SIZE];
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Each pass drains up to 8192 compressed bytes. For example, 20000 compressed bytes take
        // three passes of 8192, 8192 and 3616.
        while (!compresser.finished()) {
            int i = compresser.deflate(output);
            RESULT_SIZE += i;
            o.write(output, 0, i);
        }
        // end releases the native memory held by the Deflater, and the object cannot be used after
        // this.
        compresser.end();
        byte[] data = o.toByteArray();
        EvtLog.d(TAG, "压缩后" + body + ",大小为:" + data.length);
        return data;
    }

    /**
     * 用GZIP方式压缩 bodyStr
     * 
     * @param bodyStr
     * @return CompressedData
     */
    public static byte[] compressByZip(String bodyStr) {

        // The character count is only a starting capacity; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bodyStr.length());
        try {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(bodyStr.getBytes());
            // close writes the gzip trailer, so reading baos before it would give an incomplete
            // stream.
            gzipOutputStream.close();
            baos.close();
        } catch (IOException e) {
            EvtLog.e(TAG, "数据压缩异常", false);
        }
        // After an IOException, whatever bytes were already written are returned, possibly an
        // empty array.
        return baos.toByteArray();
    }

    public static String convertInputStreamToString(InputStream inputStream) {

        String result = null;
        // Each line is re-terminated with \n, so \r\n endings become \n and a last line without a
        // newline gains one.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), BUFFERED_SIZE);
        StringBuilder sb = new StringBuilder();

        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
        } catch (IOException e) {
            EvtLog.e(TAG, "转换到字符串报错", false);
        } finally {
            // The stream is closed whatever happened. A read error leaves result null, and a
            // failing close also turns a fully read result into null.
            try {
                inputStream.close();
            } catch (IOException e) {
                EvtLog.e(TAG, "转换到字符串报错", false);
                result = null;
            }
        }
        return result;
    }

}
