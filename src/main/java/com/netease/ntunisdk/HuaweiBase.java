/*
 * Abstract base for the platform channel that holds the per-feature service objects. It exposes
 * some superclass methods through public wrappers so that services in this package, such as
 * GuestService, can call them. It also formats login-stage failures into a JSON client log entry.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class HuaweiBase extends SdkBase {
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_GAME = "game";
    private static final String TAG = "UniSDK_HuaweiBase";

    /**
     * Package-private, so the service classes and subclasses in this package can reach each other
     * through the base.
     */
    IAPService iapService;
    GetAgeService getAgeService;
    AASService aasService;
    GuestService guestService;

    public HuaweiBase(Context con) {
        super(con);
    }

    /**
     * 供游客服务调用的 setJFSauth 包装
     * */
    public void setJFSauth2(String key, String value, boolean setCommon) {
        super.setJFSauth(key, value, setCommon);
    }

    public void setJFPayMap2(String key, String value, boolean setCommon){
        super.setJFPayMap(key, value, setCommon);
    }

    /**
     * login 阶段的错误日志
     *
     * @param opt          操作失败的原因
     * @param func         失败方法
     * @param step         失败所在环节
     * @param msg          返回错误日志
     * @param code         返回错误日志 code
     * @param java_code    转换为 java_code 码
     */
    public void saveLoginClientLog(String opt, String func, String step, String msg, int code, int java_code) {
        // Empty or zero fields are left out rather than written blank. For example, opt null, func
        // "login", code 0 and java_code 10 give
        // {"step":"loginDone","opt":"hw_login_error","func":"login","unisdk_code":10}. The log is
        // still saved if building the JSON threw part way, with the keys added so far.
        final String STEP_LOGIN_DONE = "loginDone";
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("step", STEP_LOGIN_DONE);
            logJson.putOpt("opt", TextUtils.isEmpty(opt) ? "hw_login_error" : opt);
            if (!TextUtils.isEmpty(func)) {
                logJson.putOpt("func", func);
            }
            if (!TextUtils.isEmpty(step)) {
                logJson.putOpt("hw_step", step);
            }
            if (!TextUtils.isEmpty(msg)) {
                logJson.putOpt("raw_msg", msg);
            }
            if (code != 0) {
                logJson.putOpt("raw_code", code);
            }
            logJson.putOpt("unisdk_code", java_code);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, logJson.toString());
    }

    public void superCheckOrder(OrderInfo orderInfo){
        super.ntCheckOrder(orderInfo);
    }

    @Override
    public void querySkuDetailsDone(List<SkuDetailsInfo> skuInfoList){
        super.querySkuDetailsDone(skuInfoList);
    }
}
