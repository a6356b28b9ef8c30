/*
 * Sends JSON requests to the server over a ZeroMQ REQ socket and reads the replies, inflating gzip
 * payloads before decoding them as UTF-8. A pooled instance connects lazily on its first send or
 * receive. A send is meant to be followed by recv or recvStr, which return the instance to
 * ZMQFactory's pool in their finally blocks. recv stores the reply's session ID in shared
 * preferences, and both buildParameter overloads read it back into each outgoing request envelope
 * along with device and app headers.
 */
package com.rallefen.yw.util;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.google.gson.JsonObject;
import com.rallefen.yw.app.YWApplication;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.framework.app.JsonResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.zeromq.ZMQ;

/**
 * 收发控制工具
 */
public class ZMQUtil {

    private static String TAG = "ZMQUtil";

    /**
     * Milliseconds, applied as both the send and the receive timeout.
     */
    private static int TIME_OUT = 10000;

    /**
     * One context with one I/O thread, shared by all pooled objects; each object still owns its
     * own socket.
     */
    private static final ZMQ.Context MCONTEXT;

    static {
        // Set before the context is built, so the sockets it opens use the IPv4 stack.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
        MCONTEXT = ZMQ.context(1);
    }

    private ZMQ.Socket mSocket;

    public ZMQ.Socket getmSocket() {
        return mSocket;
    }

    public void setmSocket(ZMQ.Socket mSocket) {
        this.mSocket = mSocket;
    }

    /**
     * Creates a new REQ socket from the shared context and connects it to the current API root
     * URL. If connecting throws, the warning is logged and this object is returned to the pool,
     * while mSocket still holds the new socket.
     */
    public void connect() {
        setmSocket(MCONTEXT.socket(ZMQ.REQ));
        final String url = ServerAPIConstant.getApiRootUrl();
        try {
            getmSocket().connect(url);
            EvtLog.d(TAG, "与服务器建立链接:" + url);
        } catch (Exception e2) {
            EvtLog.w(TAG, e2);
            ZMQFactory.returnObject(this);
        }
    }

    /**
     * Does nothing when no socket is open. If disconnect throws, the finally block still closes
     * the socket, clears it so the next send reconnects, and returns this object to the pool.
     */
    public void disConnect() {
        if (mSocket != null) {
            final String url = ServerAPIConstant.getApiRootUrl();
            try {
                getmSocket().disconnect(url);
            } catch (Exception e2) {
                EvtLog.w(TAG, e2);
            } finally {
                getmSocket().close();
                setmSocket(null);
                ZMQFactory.returnObject(this);
            }
        }
    }

    /**
     * Connects on demand, then sends the string as one message and returns false if sending fails.
     * Under the REQ pattern a reply must be read with recv or recvStr before the next send on the
     * same socket. On an exception the socket reference is cleared so the next call builds a new
     * one, and the object goes back to the pool.
     */
    public boolean send(String requestParameter) {

        if (mSocket == null) {
            connect();
        }
        mSocket.setSendTimeOut(TIME_OUT);
        boolean isSuccess = false;
        EvtLog.d(TAG, toString() + "--向服务器发送请求:" + requestParameter);
        try {
            isSuccess = getmSocket().send(requestParameter);
        } catch (Exception e2) {
            if (null != mSocket) {
                mSocket = null;
            }
            ZMQFactory.returnObject(this);
            EvtLog.w(TAG, e2);
        }
        return isSuccess;
    }


    /**
     * Inflates the data in 1 KB chunks and returns null if the data is not valid gzip or reading
     * fails.
     */
    private byte[] unGZip(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, num);
            }
            b = baos.toByteArray();
            baos.flush();
            baos.close();
            gzip.close();
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Receives one message and returns it as UTF-8 text. The result is an empty string for a null
     * socket, when recv yields null, or on any failure, because every exception is caught here.
     */
    private String recyString(ZMQ.Socket socket) {
        if (socket == null) {
            return "";
        }
        String result = "";
        try {
            byte[] bytes = socket.recv();

            if (bytes == null) {
                return "";
            }

            // gzip magic header: 0x1f 0x8b
            if (bytes.length > 1) {
                if (bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
                    // If inflation fails, bytes becomes null and the String constructor below
                    // throws. The outer catch logs that, and the result stays empty.
                    bytes = unGZip(bytes);
                }
            }

            try {
                result = new String(bytes, "utf-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            EvtLog.e(TAG, e.getMessage() + "");
        }

        return result;
    }

    /**
     * Reads the reply to the preceding send, wraps it in a JsonResult and saves its session ID for
     * later buildParameter calls. The finally block returns this object to the pool whether or not
     * parsing succeeds. On failure the result is null and the socket reference is cleared, so a
     * new socket is made next time.
     */
    public JsonResult recv() {
        if (mSocket == null) {
            connect();
        }
        mSocket.setReceiveTimeOut(TIME_OUT);
        JsonResult jsonResult = null;
        try {
            String receivedData = recyString(getmSocket());

            EvtLog.d(TAG, "服务器返回的数据是：" + receivedData);
            jsonResult = new JsonResult(receivedData);

            // Replaces the stored session ID with whatever this reply carries.
            SharedPreferenceUtil.saveValue(YWApplication.CONTEXT, "com.rallefen.system.sessionstates", "SessionID", jsonResult.getSessionIdString());
        } catch (Exception e2) {
            if (null != mSocket) {
                mSocket = null;
            }
            EvtLog.w(TAG, e2);
        } finally {
            ZMQFactory.returnObject(this);
        }
        return jsonResult;
    }

    /**
     * Same receive path as recv, but it returns the raw text without parsing it or touching the
     * session ID. recyString catches its own failures, so a timeout yields an empty string here.
     */
    public String recvStr() {
        if (mSocket == null) {
            connect();
        }
        mSocket.setReceiveTimeOut(TIME_OUT);
        String receivedData = null;
        try {
            String data = recyString(getmSocket());
            EvtLog.d(TAG, "服务器返回的数据是：" + data);
            receivedData = data;
        } catch (Exception e2) {
            if (null != mSocket) {
                mSocket = null;
            }
            EvtLog.w(TAG, e2);
        } finally {
            ZMQFactory.returnObject(this);
        }
        return receivedData;
    }

    /**
     * Builds the request envelope with MethodName and ServiceName at the top level and a Headers
     * object holding app version, device type, device ID and client type. It then adds the stored
     * SessionID, and adds Parameters only when object is non-null. For example, ("S", "M", null)
     * gives MethodName M, ServiceName S, Headers, SessionID, and no Parameters.
     */
    public static String buildParameter(String serviceName, String methodName, JsonObject object) {
        JsonObject parameterObject = new JsonObject();
        parameterObject.addProperty("MethodName", methodName);
        parameterObject.addProperty("ServiceName", serviceName);

        JsonObject header = new JsonObject();
        header.addProperty("AppVersion", PDWApplicationBase.getInstance().getAppVersion());
        header.addProperty("DeviceType", PDWApplicationBase.getInstance().getDeviceType());

        String deviceId = PackageUtil.getDeviceId();
        // An unavailable device ID is sent as an empty string rather than left out.
        if (StringUtil.isNullOrEmpty(deviceId)) {
            deviceId = "";
        }
        header.addProperty("DeviceId", deviceId);
        header.addProperty("ClientType", PDWApplicationBase.getInstance().getClientType());
        parameterObject.add("Headers", header);

        String sessionID = SharedPreferenceUtil.getStringValueByKey(
                YWApplication.CONTEXT,
                "com.rallefen.system.sessionstates",
                "SessionID"
        );


        parameterObject.addProperty(
                "SessionID",
                sessionID
        );
        if (object != null)
            parameterObject.add("Parameters", object);

        return parameterObject.toString();
    }

    /**
     * Wraps a stored-procedure call as MethodName Call on CommonApiService and adds the local
     * member ID to the headers. When object is null no Parameters are sent, so procedureName is
     * left out as well.
     */
    public static String buildParameter(String procedureName, JsonObject object) {
        JsonObject parameterObject = new JsonObject();
        parameterObject.addProperty("MethodName", "Call");
        parameterObject.addProperty("ServiceName", "CommonApiService");

        JsonObject header = new JsonObject();
        header.addProperty("AppVersion", PDWApplicationBase.getInstance().getAppVersion());
        header.addProperty("DeviceType", PDWApplicationBase.getInstance().getDeviceType());

        String deviceId = PackageUtil.getDeviceId();
        if (StringUtil.isNullOrEmpty(deviceId)) {
            deviceId = "";
        }
        header.addProperty("DeviceId", deviceId);
        header.addProperty("ClientType", PDWApplicationBase.getInstance().getClientType());
        header.addProperty("memberID", UserMgr.getLocalMemberId());
        parameterObject.add("Headers", header);
        String sessionID = SharedPreferenceUtil.getStringValueByKey(
                YWApplication.CONTEXT,
                "com.rallefen.system.sessionstates",
                "SessionID"
        );


        parameterObject.addProperty(
                "SessionID",
                sessionID
        );
        if (object != null) {
            JsonObject parametersObject = new JsonObject();
            parametersObject.addProperty("procedureName", procedureName);
            // The arguments are embedded as a JSON string rather than a nested object; for
            // example, {"a":1} is sent as "{\"a\":1}".
            parametersObject.addProperty("parameters", object.toString());
            parameterObject.add("Parameters", parametersObject);
        }

        return parameterObject.toString();
    }
}
