/*
 * Carries what NetProxy reads to send one request, and lets subclasses such as NetHttpdnsRequest
 * hook in through prepare, toResultCode and toJSON. NetProxy calls getFullUrl, then prepare, then
 * toResultCode on the status, then the handler. toJSONString gives a log form that leaves out the
 * body and the timeouts.
 */
package com.netease.ntunisdk.httpdns.net;

import com.netease.ntunisdk.httpdns.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request: url, method, headers, params (sent as the query string), an optional body,
 * the timeouts in milliseconds and the handler that receives the reply.
 */
public class NetRequest {

    protected String mUrl;
    protected String mMethod;
    protected Map<String, Object> mHeader;
    protected String mBody;
    protected Map<String, ?> mParams = new HashMap<>();
    /**
     * Both timeouts are in milliseconds and only take effect if set before NetProxy sends the
     * request.
     */
    protected int mConnectTimeOut = 5000;
    protected int mReadTimeOut = 5000;
    protected NetResponseHandler mNetResponseHandler;

    public NetRequest(String url, String method, Map<String, Object> header, String body) {
        mUrl = url;
        mMethod = method;
        // A null header map becomes an empty one, so NetProxy can loop over it without a check.
        mHeader = header != null ? header : new HashMap<String, Object>();
        mBody = body;
    }

    /** The url with the params appended as its query string. */
    public String getFullUrl() {
        String qs = Utils.encodeQs(mParams);
        if (qs.length() == 0) {
            return mUrl;
        }
        return mUrl + (mUrl.contains("?") ? "&" : "?") + qs;
    }

    /** Lets a request adjust the connection before it is sent. */
    protected void prepare(HttpURLConnection conn) {
    }

    /** The code that the handler receives for an HTTP status. */
    protected int toResultCode(int httpCode) {
        // The default passes the status through unchanged, including -1 for a request that got no
        // status.
        return httpCode;
    }

    public void setmParams(Map<String, ?> params) {
        mParams = params != null ? params : new HashMap<String, Object>();
    }

    public void setmConnectTimeOut(int connectTimeOut) {
        mConnectTimeOut = connectTimeOut;
    }

    public void setmReadTimeOut(int readTimeOut) {
        mReadTimeOut = readTimeOut;
    }

    public void setmNetResponseHandler(NetResponseHandler handler) {
        mNetResponseHandler = handler;
    }

    public String toJSONString() {
        return toJSON().toString();
    }

    protected JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", mUrl);
            json.put("method", mMethod);
            json.put("header", new JSONObject(mHeader));
            json.put("params", new JSONObject(mParams));
        } catch (Exception e) {
            // the fields that were put stay
        }
        return json;
    }

    @Override
    public String toString() {
        return mMethod + " " + getFullUrl() + " header=" + mHeader;
    }
}
