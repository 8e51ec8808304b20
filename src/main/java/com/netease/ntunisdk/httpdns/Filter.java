/*
 * Process-wide cache of lookup results keyed by project code, domain and source. add answers a
 * task straight from the cache when a stored result holds HTTP lookup addresses, and otherwise
 * stamps a task id and queues the task; cacheResult stores results for later hits.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter {

    private static final String TAG = "Filter";

    private static Filter sFilter;

    /**
     * Key format is built in add; a value is the whole Result, including its final code.
     */
    private Map<String, Result> mResultMap = new HashMap<>();

    private Filter() {
    }

    /**
     * Creates the single instance on the first call, without locking.
     */
    public static Filter getInstance() {

        if (sFilter == null) {
            sFilter = new Filter();
        }
        return sFilter;
    }

    /**
     * Tasks with an empty domain are dropped with no callback.
     */
    public void add(Task task) {
        String domain = task.getmDomain();
        LogUtil.i("Filter [add] task domain="+domain);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        LogUtil.i("Filter [add] mResultMap="+mResultMap.toString());
        // E.g. project "p1", domain "a.com", source "s" give "pj__p1__dm__a.com__src__s".
        String key = "pj__" + task.getmProjectCode() + "__dm__" + task.getmDomain() + "__src__" + task.getmSource();
        if (mResultMap.containsKey(key)) {
            boolean hasLocalResult = false;
            Result result = mResultMap.get(key);
            JSONObject localResponseJo = result.getResult();
            // Only non-empty httpdnsips addrs count as a hit; a cached result with DNS addresses
            // alone re-queues the task.
            if (localResponseJo != null) {
                JSONObject httpdnsipsJo = localResponseJo.optJSONObject("httpdnsips");
                JSONArray addrs = httpdnsipsJo
                        .optJSONArray("addrs");

                if (addrs != null && addrs.length() > 0) {
                    hasLocalResult = true;
                }
            }

            if (hasLocalResult) {
                LogUtil.saveClientLog("func","httpdns_cache","step","httpdns_done","httpdns_version","1.4.0","httpdns_code", "0","raw_info",localResponseJo.toString());
                LogUtil.i("Filter [add] 缓存中已存在结果，直接返回");
                // The log records code 0, but the callback receives the stored code.
                task.getmCallBack().onResult(result.getmCode(), result.getResult());
                return;
            }
        }
        // The task id is the current time in milliseconds, so two tasks added in the same
        // millisecond share an id.
        long taskId = System.currentTimeMillis();

        LogUtil.i("Filter [add] taskId=" + taskId);
        task.setmTaskId(taskId + "");
        task.addToHttpdnsQueue();
    }

    /**
     * Ignores a null result or empty key; an existing entry for the key is replaced.
     */
    public void cacheResult(String key, Result result) {
        if (mResultMap == null) {
            return;
        }
        if (result == null) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (mResultMap.containsKey(key)) {
            mResultMap.remove(key);
        }

        mResultMap.put(key, result);
    }

    public Map<String, Result> getmResultMap() {
        return mResultMap;
    }

    /**
     * Swaps in a new empty map rather than clearing, so a map obtained earlier from getmResultMap
     * keeps its old entries.
     */
    public void clearResultMap() {
        mResultMap = new HashMap<>();
    }
}
