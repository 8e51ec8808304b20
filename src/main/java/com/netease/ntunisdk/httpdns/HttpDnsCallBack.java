/*
 * Callback through which a Task reports its code, and a copy of its result, after caching that
 * result.
 */
package com.netease.ntunisdk.httpdns;

import org.json.JSONObject;

/**
 * Receives the merged result code and the result of one lookup.
 */
public interface HttpDnsCallBack {
    void onResult(int result, JSONObject jsonObject);
}
