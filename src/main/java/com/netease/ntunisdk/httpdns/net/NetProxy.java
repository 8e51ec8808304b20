/*
 * Runs one NetRequest to its end on the calling thread. It opens the connection to the full URL,
 * copies the method, timeouts and headers, lets the request prepare the connection, writes the
 * body as UTF-8 and reads the whole reply. It always ends by calling the handler with
 * request.toResultCode(code). The one shared instance has no fields of its own, so each call keeps
 * its state in locals.
 */
package com.netease.ntunisdk.httpdns.net;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request on the calling thread and hands the reply to the request's handler.
 */
public class NetProxy {

    private static NetProxy sInstance;

    private NetProxy() {
    }

    public static synchronized NetProxy getInstance() {
        if (sInstance == null) {
            sInstance = new NetProxy();
        }
        return sInstance;
    }

    public void sendRequest(NetRequest request) {
        // These stay -1 and null when a failure comes before a status is read, and the handler
        // then sees them as they are.
        int code = -1;
        String content = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getFullUrl()).openConnection();
            conn.setRequestMethod(request.mMethod);
            conn.setConnectTimeout(request.mConnectTimeOut);
            conn.setReadTimeout(request.mReadTimeOut);
            for (Map.Entry<String, Object> entry : request.mHeader.entrySet()) {
                conn.setRequestProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            // The connection only opens at getOutputStream or getResponseCode, so this is the last
            // point where prepare can still change it.
            request.prepare(conn);
            if (request.mBody != null) {
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(request.mBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = conn.getResponseCode();
            // Statuses from 400 up read the error stream, which may be null when there is no body;
            // content then stays null beside a real code.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream is = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = is.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                content = out.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.i("NetProxy [sendRequest] Exception=" + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (request.mNetResponseHandler != null) {
            request.mNetResponseHandler.onHandle(request.toResultCode(code), content);
        }
    }
}
