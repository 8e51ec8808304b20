/*
 * Passes JSON requests to the HttpDNSProxy library and hands results back through SdkMgr's
 * extendFuncCall as JSON strings. extendFunc parses the request and dispatches on methodId,
 * matched without regard to case. SmartRoutingGetIP starts a lookup whose answer comes back
 * through mHttpDnsCallBack, which tags it with the method id and result code before forwarding.
 * queryCachedDNSResultForDomain reads a cached answer and forwards it at once using the -1000
 * sentinel, so neither tag is added. The proxy is given mContext before each request, and init
 * reports finishInit(2) without doing any work.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import org.json.JSONObject;

public class SdkHttpdns extends SdkBase {

    private final static String CHANNEL = "httpdns";

    /**
     * Holds the constructor context, which HttpDNSProxy receives on every request.
     */
    private Context mContext = null;

    private static final String TAG = "SdkHttpdns";
    private static final String VER = "1.4.0";

    public SdkHttpdns(Context ctx) {
        super(ctx);
        UniSdkUtils.d(TAG, "SdkHttpdns [SdkHttpdns]");
        mContext = ctx;
        setFeature("INNER_MODE_SECOND_CHANNEL", true); // 第二渠道
        setFeature("INNER_MODE_NO_PAY", true); // 无支付
    }

    /**
     * Receives asynchronous SmartRoutingGetIP results and forwards them tagged with that method
     * id.
     */
    private HttpDnsCallBack mHttpDnsCallBack = new HttpDnsCallBack() {
        @Override
        public void onResult(int result, JSONObject jsonObject) {
            UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] start");
            extendFuncCall(result, "SmartRoutingGetIP", jsonObject);
        }
    };

    /**
     * Adds methodId when non-empty and code unless it is -1000, then forwards the JSON text; a
     * null jsonObject throws inside the try, which is logged, and null is returned. For example,
     * onResult(0, {"ip":[]}) forwards {"ip":[],"methodId":"SmartRoutingGetIP","code":0}.
     */
    public JSONObject extendFuncCall(int result, String methodId, JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] code=" + result);
        if (jsonObject != null) {
            UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] result=" + jsonObject.toString());
        }
        try {
            if (!TextUtils.isEmpty(methodId)) {
                jsonObject.put("methodId", methodId);
            }
            // -1000 is the internal marker used by the cached-query path, so its answers carry no
            // code field.
            if (result != -1000) {
                jsonObject.put("code", result);
            }
            ((SdkBase) SdkMgr.getInst()).extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "SDKPharos [HttpDnsCallBack] [onResult] Exception = " + e.toString());
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "SdkHttpdns [init]");
        // Reports completion synchronously on the caller's thread; listener must not be null.
        listener.finishInit(2);
    }

    @Override
    public void openManager() {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

    /**
     * Any parse failure or proxy exception is logged and swallowed, and super.extendFunc still
     * receives the same param afterwards.
     */
    @Override
    public void extendFunc(String param) {
        UniSdkUtils.d(TAG, "SdkHttpdns [extendFunc] start");
        try {
            JSONObject httpdnsParamsJson = new JSONObject(param);
            UniSdkUtils.d(TAG, "SdkHttpdns [extendFunc] httpdnsParamsJson=" + httpdnsParamsJson.toString());
            String methodId = httpdnsParamsJson.optString("methodId");
            if ("SmartRoutingGetIP".equalsIgnoreCase(methodId)) { // 发起httpdns请求
                HttpDNSProxy.getInstance().init(mContext);
                HttpDNSProxy.getInstance().httpdns(httpdnsParamsJson, mHttpDnsCallBack);
            } else if ("queryCachedDNSResultForDomain".equalsIgnoreCase(methodId)) {
                HttpDNSProxy.getInstance().init(mContext);
                String domain = httpdnsParamsJson.optString("domain");
                String project = httpdnsParamsJson.optString("project", "");
                String token = httpdnsParamsJson.optString("token", "");
                String source = httpdnsParamsJson.optString("source", "");
                JSONObject result = null;
                // The three credentials must be all empty or all non-empty: for example project
                // "p", token "" and source "s" only logs a warning and forwards nothing.
                if (TextUtils.isEmpty(project) && TextUtils.isEmpty(token) && TextUtils.isEmpty(source)) {
                    result = HttpDNSProxy.getInstance().queryCachedDNSResultForDomain(domain);
                    extendFuncCall(-1000, null, result);
                } else if (!TextUtils.isEmpty(project) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(source)) {
                    result = HttpDNSProxy.getInstance().queryCachedDNSResultForDomain(domain, source, project, token);
                    extendFuncCall(-1000, null, result);
                } else {
                    UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] param error. project, token, source should all be empty (or even not passed), or none of them should be empty");
                }
            } else {
                UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] methodId error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] Exception=" + e.toString());
        }
        // Runs for every call, including unknown methodIds and malformed JSON.
        super.extendFunc(param);
    }

    private boolean checkCtx() {
        return (myCtx != null && myCtx instanceof Activity);
    }

}
