/*
 * Process-wide singleton that fronts the HTTP DNS module. httpdns wraps the caller's parameters
 * and callback in a Task and hands it to Filter, and queryCachedDNSResultForDomain reads Filter's
 * result cache synchronously. init only records the game id from the channel's props, and it needs
 * SdkMgr to have started a channel first.
 */
package com.netease.ntunisdk.httpdns;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import org.json.JSONObject;

/**
 * Entry point of the HTTP DNS module: starts lookups through Filter and reads Filter's cache.
 */
public class HttpDNSProxy {

    private static HttpDNSProxy sInstance;

    private boolean mInited = false;

    /**
     * Holds the text "null" until init, the same text String.valueOf gives for an unset prop.
     */
    private String mJFGameId = "null";

    private HttpDNSProxy() {
    }

    public static synchronized HttpDNSProxy getInstance() {
        if (sInstance == null) {
            sInstance = new HttpDNSProxy();
        }
        return sInstance;
    }

    /** Reads the game id once ("null" when it is unset); later calls do nothing. */
    public synchronized void init(Context context) {
        if (mInited) {
            return;
        }
        mJFGameId = String.valueOf(SdkMgr.getInst().getPropStr("JF_GAMEID", null));
        LogUtil.i("HttpDNSProxy [init] JF_GAMEID=" + mJFGameId);
        mInited = true;
    }

    public void httpdns(JSONObject params, HttpDnsCallBack callBack) {
        // The Task copies every parameter now, so later changes to params do not affect this
        // lookup.
        Task task = new Task(params, callBack);
        LogUtil.i("HttpDNSProxy [httpdns] task=" + task);
        Filter.getInstance().add(task);
    }

    /** The cached result of a lookup made without project and source. */
    public JSONObject queryCachedDNSResultForDomain(String domain) {
        return queryCachedDNSResultForDomain(domain, "", "", "");
    }

    /**
     * The cached result for the domain, project and source; the token is not part of the key. An
     * unknown domain gives a result with empty address lists.
     */
    public JSONObject queryCachedDNSResultForDomain(String domain, String source, String project, String token) {
        // cacheKey takes its arguments in the order project, domain, source. Task fills missing
        // parameters with "", so a lookup started without project and source is stored under the
        // key the one-argument overload reads; for example, domain d gives pj____dm__d__src__.
        Result result = Filter.getInstance().getmResultMap().get(Task.cacheKey(project, domain, source));
        if (result == null) {
            // A fresh Result is built on each miss and is not cached, so it carries only the
            // domain and the two empty address objects.
            result = new Result();
            result.addDomain(domain);
        }
        LogUtil.i("HttpDNSProxy [queryCachedDNSResultForDomain] result=" + result);
        // getResult hands out a copy, so the caller may change it freely.
        return result.getResult();
    }

    public String getmJFGameId() {
        return mJFGameId;
    }
}
