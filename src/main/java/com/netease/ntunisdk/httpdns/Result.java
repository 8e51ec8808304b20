/*
 * Builds one lookup's JSON through the add methods and keeps the code, domain, task id and Call in
 * fields outside that JSON.
 */
package com.netease.ntunisdk.httpdns;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one lookup: the JSON handed to the user ("domain", "httpdnsips" from the HTTP DNS
 * or DoH server, "dnsips" from the system DNS), with the merged code and the task id beside it.
 * Both address objects start empty, so getResult always holds them. getResult hands out a copy,
 * so a reader that adds its own keys (SdkHttpdns adds methodId and code) leaves the cached result
 * as it was.
 */
public class Result {

    /**
     * Written only through the synchronized put and read through the synchronized getResult, so a
     * copy never sees half of a put.
     */
    private final JSONObject mResult = new JSONObject();

    private int mCode;

    private String mDomain;

    private String mTaskId;

    private Call mCall;

    public Result() {
        put("httpdnsips", new JSONObject());
        put("dnsips", new JSONObject());
    }

    /**
     * org.json throws JSONException for a null key or a non-finite number; such a value is logged
     * and left out instead of being thrown to the caller.
     */
    private synchronized void put(String key, Object value) {
        try {
            mResult.put(key, value);
        } catch (JSONException e) {
            LogUtil.i("Result [put] JSONException=" + e);
        }
    }

    public void addDomain(String domain) {
        put("domain", domain);
    }

    public void addHttpDnsIps(JSONObject httpDnsIps) {
        // Replaces the whole object rather than merging it with an earlier one.
        put("httpdnsips", httpDnsIps);
    }

    public void addDnsIps(JSONObject dnsIps) {
        put("dnsips", dnsIps);
    }

    public synchronized JSONObject getResult() {
        try {
            // The round trip through toString and parse copies nested objects too, so changing the
            // copy's httpdnsips leaves this result as it was.
            return new JSONObject(mResult.toString());
        } catch (JSONException e) {
            LogUtil.i("Result [getResult] JSONException=" + e);
            return new JSONObject();
        }
    }

    /**
     * The code lives beside the JSON, not inside it; a caller that wants it in the JSON must add
     * it there.
     */
    public int getmCode() {
        return mCode;
    }

    public void setmCode(int code) {
        mCode = code;
    }

    public void setmDomain(String domain) {
        mDomain = domain;
    }

    public void setmTaskId(String taskId) {
        mTaskId = taskId;
    }

    public void setmCall(Call call) {
        mCall = call;
    }

    @Override
    public String toString() {
        return "code=" + mCode + ", taskId=" + mTaskId + ", result=" + mResult;
    }
}
