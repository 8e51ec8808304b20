/*
 * Describes one HTTP DNS lookup and starts it. The constructor copies the parameters, and
 * addToHttpdnsQueue wraps the task in a new Call on one executor shared by all tasks. The Call
 * reports back through mTaskCallback, which caches the Result in Filter under cacheKey and then
 * answers the user's callback. The task id stays null until setmTaskId is called.
 */
package com.netease.ntunisdk.httpdns;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One lookup request, read from the extendFunc parameters: "domain", "project", "token", "source",
 * "appid", "oversea" ("0" for the mainland servers), "httpDnsOnly" ("false" adds a system DNS
 * lookup) and "timeout" in seconds.
 */
public class Task {

    /** Receives the outcome of the Call that runs this task. */
    public interface TaskCallBack {
        void onResult(int code, Call call, Result result);
    }

    /**
     * One thread serves every task in the process, so Calls run one at a time in submission order
     * and a slow lookup delays the ones behind it.
     */
    private static final ExecutorService sHttpdnsQueue = Executors.newSingleThreadExecutor();

    private String mDomain;
    private String mProjectCode;
    private String mToken;
    private String mSource;
    private String mAppid;
    private String mOversea;
    private String mHttpDnsOnly;
    private int mTimeout;
    private String mTaskId;
    private HttpDnsCallBack mCallBack;

    /** Caches the result under the key that Filter looks up, then answers the user. */
    private TaskCallBack mTaskCallback = new TaskCallBack() {
        @Override
        public void onResult(int code, Call call, Result result) {
            LogUtil.i("Task [onResult] code=" + code + ", taskId=" + mTaskId);
            Filter.getInstance().cacheResult(cacheKey(mProjectCode, mDomain, mSource), result);
            if (mCallBack != null) {
                // The user gets a copy from getResult, so changes to it do not reach the cached
                // Result.
                mCallBack.onResult(code, result.getResult());
            }
        }
    };

    public Task(JSONObject params, HttpDnsCallBack callBack) {
        // optString yields "" for a missing key, so every string field is non-null; for example,
        // params holding only domain d leave project and source empty.
        mDomain = params.optString("domain");
        mProjectCode = params.optString("project");
        mToken = params.optString("token");
        mSource = params.optString("source");
        mAppid = params.optString("appid");
        mOversea = params.optString("oversea");
        mHttpDnsOnly = params.optString("httpDnsOnly");
        // Defaults to 5 when the key is missing or not a number.
        mTimeout = params.optInt("timeout", 5);
        mCallBack = callBack;
    }

    /** The key of Filter's cache. */
    static String cacheKey(String project, String domain, String source) {
        // Plain concatenation: project p, domain d and source s give pj__p__dm__d__src__s; the
        // token is not part of the key.
        return "pj__" + project + "__dm__" + domain + "__src__" + source;
    }

    public void addToHttpdnsQueue() {
        // A new Call is made each time, so adding the same task twice runs two lookups that both
        // write the same cache key.
        Call call = new Call();
        call.setmParentTask(this);
        // Returns at once; the lookup runs later on sHttpdnsQueue, and the returned Future is not
        // kept.
        sHttpdnsQueue.submit(call);
    }

    public String getmDomain() {
        return mDomain;
    }

    public String getmProjectCode() {
        return mProjectCode;
    }

    public String getmToken() {
        return mToken;
    }

    public String getmSource() {
        return mSource;
    }

    public String getmAppid() {
        return mAppid;
    }

    public String getmOversea() {
        return mOversea;
    }

    public String getmHttpDnsOnly() {
        return mHttpDnsOnly;
    }

    public int getmTimeout() {
        return mTimeout;
    }

    public String getmTaskId() {
        return mTaskId;
    }

    public void setmTaskId(String taskId) {
        mTaskId = taskId;
    }

    public HttpDnsCallBack getmCallBack() {
        return mCallBack;
    }

    public TaskCallBack getmTaskCallback() {
        return mTaskCallback;
    }

    @Override
    public String toString() {
        return "domain=" + mDomain + ", project=" + mProjectCode + ", source=" + mSource + ", oversea=" + mOversea
                + ", httpDnsOnly=" + mHttpDnsOnly + ", timeout=" + mTimeout;
    }
}
