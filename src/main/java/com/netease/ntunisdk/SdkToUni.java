/*
 * Adapts a channel layer reached through the ToUni singleton to the SdkBase and SdkMgr plugin
 * contract: init stores the app id and publishes ToUni's ticket, device id and secret as SdkMgr
 * properties, and gameLoginSuccess uploads a role label. Most behaviour arrives as JSON through
 * extendFunc, whose methodId selects web login, grey-hit computation, manager opening, direct
 * ntLogin paths, or results sent back by the web pages. Login and pay results are settled by
 * retLoginResult and retPayResult, which read the loginPageUrl and mOrderInfo fields stored
 * earlier, so a result only takes effect after login or checkOrder has set that state. Each step
 * is also written through saveClientLog as a JSON entry with step and func keys.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.tuni.Callback;
import com.netease.ntunisdk.tuni.GreyHitResult;
import com.netease.ntunisdk.tuni.ToUni;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin whose own login, logout, manager and user-info hooks do nothing; the real flows are
 * started through extendFunc and routed to ToUni.
 */
public class SdkToUni extends SdkBase {
    /**  channel、SDK_VERSION */
    private static final String CHANNEL           = "to_uni";
    private static final String SDK_VERSION       = "1.3.0";
    private static final String TAG               = "SdkToUni";
    /**
     * URL that ToUni.login returned for the web login page. Empty means no web login is pending,
     * and then a back-press close on the login page is ignored. Every login path and
     * retLoginResult clear it.
     */
    private String              loginPageUrl      = "";

    /**
     * Whether FEATURE_EXIT_VIEW was on (1) or off (0) when sdkInitFinish arrived. It stays -1
     * until then, and resetExitViewFeature leaves the feature alone while it is -1. retLoginResult
     * sets the feature to 0 on success, so this snapshot is what the raw and channel login paths
     * restore.
     */
    private int                 originExitViewStatus = -1;
    /**
     * Order handed to checkOrder and held until retPayResult reports it and sets this back to
     * null; a second checkOrder before then replaces it.
     */
    private OrderInfo           mOrderInfo;

    public SdkToUni(Context ctx) {
        super(ctx);
        // Set at construction so the value is present before init or any login call reads it.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
    }

    /**
     * Sets FEATURE_HAS_MANAGER to 1 only when ToUni holds a non-empty ticket and CHANNEL_GREY_HIT
     * is 1; it never sets the feature back to 0.
     */
    private static void checkNeedShowManager() {
        if (!TextUtils.isEmpty(ToUni.getInstance().getTicket()) && SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1) {
            SdkMgr.getInst().setPropInt("FEATURE_HAS_MANAGER", 1);
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject jsonObj) {
        // Adds UNISDK_APP_ID to the keys copied from the config JSON, so init can read a
        // plugin-specific app id.
        doConfigVal(jsonObj,"UNISDK_APP_ID");
    }

    @Override
    public void init(OnFinishInitListener oInit) {
        UniSdkUtils.d(TAG, "init...");
        String app_id = getPropStr("UNISDK_APP_ID");
        // A plugin-level UNISDK_APP_ID wins and is pushed into SdkMgr. Otherwise SdkMgr's value is
        // only read for the log line.
        if (TextUtils.isEmpty(app_id)) {
            // 如果未配置UNISDK_APP_ID时，默认使用大SDK的app_id
            app_id = SdkMgr.getInst().getPropStr("UNISDK_APP_ID");
        }else {
            SdkMgr.getInst().setPropStr("UNISDK_APP_ID",app_id);
        }
        UniSdkUtils.d(TAG, "netease_appid:" + app_id);
        // finishInit(0) is reported before ToUni.init runs, so the three TO_UNI_* properties are
        // filled in only after the listener has returned.
        oInit.finishInit(0);

        ToUni.getInstance().init(myCtx);

        // These properties copy ToUni's values as they are at this moment; later changes inside
        // ToUni are not copied back here.
        SdkMgr.getInst().setPropStr("TO_UNI_TICKET", ToUni.getInstance().getTicket());
        SdkMgr.getInst().setPropStr("TO_UNI_RANDOM", ToUni.getInstance().getDevId());
        SdkMgr.getInst().setPropStr("TO_UNI_TICKET_SECRET", ToUni.getInstance().getSecret());
    }

    /**
     * 检测订单
     *
     * @param orderInfo
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
        // The order status is logged as it arrives, before ToUni starts payment; retPayResult logs
        // the matching touni_pay_done step with the status it sets.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("func", "ntCheckOrder");
            jsonObject.putOpt("step", "touni_pay_start");
            jsonObject.putOpt("unisdk_code", "" + orderInfo.getOrderStatus());
            saveClientLog(null,jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }

        // Stored before ToUni is called, so a result arriving through closeNativePay or a pay-page
        // back press finds the order.
        mOrderInfo = orderInfo;
        ToUni.getInstance().checkOrder(this, orderInfo);
    }

    @Override
    protected void gameLoginSuccess() {
        super.gameLoginSuccess();
        UniSdkUtils.i(TAG, "gameLoginSuccess");
        // ToUni.init runs again here as well as in init.
        ToUni.getInstance().init(myCtx);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("step", "touni_uploadRole_start");
            jsonObject.putOpt("func", "gameLoginSuccess");
            saveClientLog(null,jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
        }

        // The role label falls back from USERINFO_NAME to USR_NAME to USERINFO_UID and takes the
        // first non-empty one; if all three are empty, an empty string is uploaded.
        String roleInfo = SdkMgr.getInst().getPropStr("USERINFO_NAME");
        if (TextUtils.isEmpty(roleInfo)) {
            roleInfo = SdkMgr.getInst().getPropStr("USR_NAME");
        }
        if (TextUtils.isEmpty(roleInfo)) {
            roleInfo = SdkMgr.getInst().getPropStr("USERINFO_UID");
        }

        // 按 IS_EASE_ACCOUNT 标注当前用户类型
        try {
            // IS_EASE_ACCOUNT 1 maps to user type 1, and any other value, including the default 0,
            // maps to 2. retLoginResult sets IS_EASE_ACCOUNT to 1 on a successful web login, so
            // that path gives type 1 here.
            int currentUserType = SdkMgr.getInst().getPropInt("IS_EASE_ACCOUNT", 0) == 1? 1 : 2;
            ToUni.getInstance().setCurrentUserType(currentUserType);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "setCurrentUserType failed:" + e.getMessage());
        }

        // Account choice 0 is saved before the upload; the raw and channel login paths in
        // extendFunc save 1.
        setChooseAccount(0);

        // Both outcomes only write a touni_uploadRole_done log entry: code 0 and the response on
        // success, or the failing code and message. The game login itself is not affected.
        ToUni.getInstance().uploadRoleInfo(roleInfo, new Callback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "touni_uploadRole_done");
                    jsonObject.putOpt("func", "gameLoginSuccess");
                    JSONObject raw_info = new JSONObject();
                    raw_info.putOpt("code", 0);
                    raw_info.putOpt("result", response == null ? "" : response);
                    jsonObject.putOpt("raw_info", raw_info);
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }
            }

            @Override
            public void onFailed(final int code, final String message, JSONObject data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "touni_uploadRole_done");
                    jsonObject.putOpt("func", "gameLoginSuccess");
                    JSONObject raw_info = new JSONObject();
                    raw_info.putOpt("code", code);
                    raw_info.putOpt("msg", message);
                    jsonObject.putOpt("raw_info", raw_info);
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }
            }
        });

    }

    private static void setChooseAccount(int chooseAccount) {
        // Wrapper so every path writes the account choice through ToUni in the same way.
        ToUni.getInstance().saveChooseAccount(chooseAccount);
    }

    @Override
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        // The payment map marks the cashier as H5 and carries the WEB_SESSION token with platform
        // a. The superclass map is used only if building this map throws.
        try {
            Map<String, String> mapInfo = new HashMap<String, String>();
            mapInfo.put("is_h5_cashier", "true");
            mapInfo.put("token", SdkMgr.getInst().getPropStr("WEB_SESSION"));
            mapInfo.put("mpay_platform","a");

            return mapInfo;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "getJfPaylMap: " + e.getMessage());
        }
        return super.getJfPaylMap(orderInfo);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * Static, so callers can read the version without an instance; getUniSDKVersion returns the
     * same constant.
     */
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Login is driven through extendFunc with methodId login instead of this hook.
     */
    @Override
    public void login() {
    }


    @Override
    public void logout() {
    }

    @Override
    public void openManager() {

    }


    @Override
    public void upLoadUserInfo() {

    }


    /**
     * Uid and session are empty here; on a successful web login, retLoginResult copies the page's
     * parameters into SdkMgr properties instead.
     */
    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public void extendFunc(String jsonData) {
        // jsonData must be a JSON object whose methodId picks a branch, and unknown ids are
        // ignored without a reply. Branches that return early send nothing back, while
        // migrateEncData answers asynchronously through extendFuncCall with the same params object
        // plus result fields.
        UniSdkUtils.i(TAG, "extendFunc: " + jsonData);
        // Declared outside the try so the JSONException handler can decide whether a reply is
        // expected; that handler sends respCode 10 only when a channel was read.
        String channel = "";
        try {
            JSONObject params = new JSONObject(jsonData);
            String methodId = params.optString("methodId");
            channel = params.optString("channel");
            // Web view notification: only a closeWebView caused by onBackPressed is acted on, as a
            // cancelled login or payment.
            if ("ngwebview_notify_native".equals(methodId)) {
                JSONObject reqData = params.optJSONObject("reqData");
                String notifyMethodId = reqData.optString("methodId");
                String closeSource = reqData.optString("closeSource");
                String webviewCtx = reqData.optString("webviewCtx");
                if ("closeWebView".equals(notifyMethodId) && "onBackPressed".equals(closeSource)) {
                    if (ToUni.getInstance().isLoginPage(webviewCtx)) {
                        // A back press on the login page counts only while a login URL is
                        // recorded.
                        if (TextUtils.isEmpty(loginPageUrl)) {
                            // 未记录登录页地址时不处理
                            return;
                        }
                        // Code 1 is not one of the success codes 0, 13 and 130, so retLoginResult
                        // takes the failure branch.
                        retLoginResult(1, params);
                    } else if (ToUni.getInstance().isPayPage(webviewCtx)) {
                        // retPayResult maps -1 to order status 11.
                        retPayResult(-1);
                    }
                }
                return;
            } else if ("sdkInitFinish".equals(methodId)) {
                // The snapshot is taken when SDK init finishes, before any successful web login
                // turns the exit view off.
                originExitViewStatus = SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW") ? 1 : 0;
                UniSdkUtils.i(TAG, "sdkInitFinish: originExitViewStatus = " + originExitViewStatus);
                return;
            } else if ("login".equalsIgnoreCase(methodId)) {
                // Reloads ToUni's parameters from the context before each login, grey-hit or
                // manager request.
                ToUni.getInstance().readParams(myCtx);

                UniSdkUtils.i(TAG, "start channelToNetease: " + jsonData);

                String guideUrl = params.optString("url");
                int ban = SdkMgr.getInst().getPropInt("CHANNEL_IS_BAN", 0);

                // A URL in the request wins; CHANNEL_GUIDE_URL_V2 is the fallback.
                if (TextUtils.isEmpty(guideUrl)) {
                    guideUrl = SdkMgr.getInst().getPropStr("CHANNEL_GUIDE_URL_V2", "");
                }

                // Reset first so that a failed or raw login never leaves an older page URL
                // recorded.
                loginPageUrl = "";
                // With no guide URL the web page is skipped: user type 2 is set and ntLogin is
                // called directly.
                if(TextUtils.isEmpty(guideUrl)){
                    ToUni.getInstance().setCurrentUserType(2);
                    // REQUEST_RAW_LOGIN is 1 only while the ntLogin call runs, so whatever reads
                    // it must do so synchronously within that call.
                    SdkMgr.getInst().setPropInt("REQUEST_RAW_LOGIN",1);//在 raw login 前设置标志位
                    SdkMgr.getInst().ntLogin();
                    SdkMgr.getInst().setPropInt("REQUEST_RAW_LOGIN",0);//清空标志位
                }else {
                    loginPageUrl = ToUni.getInstance().login(guideUrl, ban, true);
                }

                // Read after login has started, so the logged grey-hit value is what ToUni holds
                // at that point.
                boolean isGreyHit = ToUni.getInstance().isGreyHit();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "touni_login_start");
                    jsonObject.putOpt("func", "touni_login");
                    JSONObject raw_info = new JSONObject();
                    raw_info.putOpt("CHANNEL_GUIDE_URL_V2", guideUrl);
                    raw_info.putOpt("url", loginPageUrl);
                    raw_info.putOpt("isChannelBan", ban);
                    raw_info.putOpt("isGreyHit", isGreyHit);
                    jsonObject.putOpt("raw_info", raw_info);
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }

            } else if ("computeGreyHit".equalsIgnoreCase(methodId)) { // 计算分流
                ToUni.getInstance().readParams(myCtx);

                // computeGreyHit returns a value at once, and that value is logged as
                // onGreyHitDone. The callback writes a separate onGreyHitCompute entry whenever
                // ToUni invokes it.
                int isGreyHit =  ToUni.getInstance().computeGreyHit(new Callback<GreyHitResult>() {
                    @Override
                    public void onSuccess(GreyHitResult result) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("step", "onGreyHitCompute");
                            jsonObject.putOpt("func", "computeGreyHit");
                            jsonObject.putOpt("greyHit", result.isGreyHit ? 1 : 0);
                            jsonObject.putOpt("raw_info", result.toJson());
                            saveClientLog(null,jsonObject.toString());
                        } catch (Exception e) {
                            UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int code, String message, JSONObject data) {
                        UniSdkUtils.d(TAG, "client log failed:" + code + ", msg:" + message);
                    }
                });

                // Runs right after computeGreyHit returns, so it sees CHANNEL_GREY_HIT as set by
                // then.
                checkNeedShowManager();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "onGreyHitDone");
                    jsonObject.putOpt("func", "computeGreyHit");
                    jsonObject.putOpt("greyHit", isGreyHit);
                    JSONObject raw_info = new JSONObject();
                    raw_info.putOpt("greyHitThreshold", SdkMgr.getInst().getPropInt("CHANNEL_GREY_THRESHOLD", -1));
                    raw_info.putOpt("greyHit", isGreyHit);
                    jsonObject.putOpt("raw_info", raw_info);
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }

            } else if ("openManager".equalsIgnoreCase(methodId)) {
                // NT_ERROR_CODE is cleared before the manager opens, so an earlier login failure
                // code does not carry into this flow.
                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "");
                ToUni.getInstance().readParams(myCtx);

                String guideUrl = params.optString("url");
                int ban = SdkMgr.getInst().getPropInt("CHANNEL_IS_BAN", 0);

                if (TextUtils.isEmpty(guideUrl)) {
                    guideUrl = SdkMgr.getInst().getPropStr("CHANNEL_GUIDE_URL_V2", "");
                }

                // Unlike the login branch, this branch does not store the manager URL in
                // loginPageUrl.
                String managerUrl = ToUni.getInstance().openManager(guideUrl, ban, true);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "touni_choose_start");
                    jsonObject.putOpt("func", "toease");
                    JSONObject raw_info = new JSONObject();
                    raw_info.putOpt("CHANNEL_GUIDE_URL_V2", guideUrl);
                    raw_info.putOpt("url", managerUrl);
                    raw_info.putOpt("isChannelBan", ban);
                    jsonObject.putOpt("raw_info", raw_info);
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }
            } else if("rawLogin".equals(methodId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "touni_rawLogin");
                    jsonObject.putOpt("func", "toease");
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }
                // Raw login abandons the web page: account choice 1 is saved and the exit-view
                // feature is restored to its sdkInitFinish value before ntLogin runs with
                // REQUEST_RAW_LOGIN raised.
                loginPageUrl = "";
                ToUni.getInstance().setCurrentUserType(2);
                setChooseAccount(1);
                resetExitViewFeature();
                SdkMgr.getInst().setPropInt("REQUEST_RAW_LOGIN",1);//在 raw login 前设置标志位
                SdkMgr.getInst().ntLogin();
                SdkMgr.getInst().setPropInt("REQUEST_RAW_LOGIN",0);//清空标志位
            } else if ("loginChannel".equals(methodId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("step", "touni_loginChannel");
                    jsonObject.putOpt("func", "toease");
                    saveClientLog(null,jsonObject.toString());
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                }
                loginPageUrl = "";
                ToUni.getInstance().setCurrentUserType(2);
                setChooseAccount(1);
                resetExitViewFeature();
                // Same as rawLogin, except the flag raised only around the ntLogin call is
                // REQUEST_LOGIN_CHANNEL.
                SdkMgr.getInst().setPropInt("REQUEST_LOGIN_CHANNEL",1);//在登录前设置标志位
                SdkMgr.getInst().ntLogin();
                SdkMgr.getInst().setPropInt("REQUEST_LOGIN_CHANNEL",0);//清空标志位
            } else if ("closeNativePay".equals(methodId)) {
                // optInt gives 0 when code is missing, and retPayResult treats 0 as success.
                int code = params.optInt("code");

                retPayResult(code);

            } else if ("loginDone".equals(methodId)) {
                // A missing loginDone_code reads as 0, which counts as success. The whole params
                // object is passed on so its other keys become SdkMgr properties.
                int code = params.optInt("loginDone_code");
                retLoginResult(code, params);
            }else if ("migrateEncData".equalsIgnoreCase(methodId)) {
                // A missing ticket reads as empty and a missing enc_data as null; both go to ToUni
                // unchanged.
                String ticket = params.optString("ticket");
                JSONArray encData = params.optJSONArray("enc_data");
                ToUni.getInstance().migrateEncData(ticket, encData,new Callback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is posted to the main thread: params gains result, respCode 0
                        // and errorCode 0 and is sent back through extendFuncCall.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    params.put("result", response);
                                    params.put("respCode", 0);
                                    params.put("respMsg", "success");
                                    params.put("errorCode", 0);
                                    params.put("errorMsg", "");

                                    extendFuncCall(params.toString());
                                } catch (Exception e) {
                                    UniSdkUtils.d(TAG, "handleBannedCallBack onBanConfigResult failed: " + e.getMessage());
                                }
                            }
                        });

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("step", "touni_migrate_done");
                            jsonObject.putOpt("func", "migrateEncData");
                            JSONObject raw_info = new JSONObject();
                            raw_info.putOpt("code", 0);
                            raw_info.putOpt("result", response == null ? "" : response);
                            jsonObject.putOpt("raw_info", raw_info);
                            saveClientLog(null,jsonObject.toString());
                        } catch (Exception e) {
                            UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(final int code, final String message, JSONObject data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // On failure, respCode is still 0 and respMsg is success; the
                                    // failure is carried only in errorCode and errorMsg, so
                                    // callers must check errorCode.
                                    params.put("respCode", 0);
                                    params.put("respMsg", "success");
                                    params.put("errorCode", code);
                                    params.put("errorMsg", message);

                                    extendFuncCall(params.toString());
                                } catch (Exception e) {
                                    UniSdkUtils.d(TAG, "handleBannedCallBack onBanConfigResult failed: " + e.getMessage());
                                }
                            }
                        });
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("step", "touni_migrate_done");
                            jsonObject.putOpt("func", "migrateEncData");
                            JSONObject raw_info = new JSONObject();
                            raw_info.putOpt("code", code);
                            raw_info.putOpt("msg", message);
                            jsonObject.putOpt("raw_info", raw_info);
                            saveClientLog(null,jsonObject.toString());
                        } catch (Exception e) {
                            UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());

                        }
                    }
                });
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject object = new JSONObject(jsonData);
                    object.put("respCode", 10);
                    object.put("respMsg", "unknown error");
                    extendFuncCall(object.toString());
                } catch (JSONException ex) {
                    UniSdkUtils.d(TAG, "Exception: " + ex.getMessage());

                }
            }
        }
    }

    private void resetExitViewFeature() {
        // Does nothing until sdkInitFinish has recorded a status.
        if (originExitViewStatus != -1) {
            SdkMgr.getInst().setPropInt("FEATURE_EXIT_VIEW", originExitViewStatus);
        }
    }

    /**
     * Synchronized on this instance, as retPayResult is, so the back-press, loginDone and pay
     * callbacks never interleave their updates to loginPageUrl or mOrderInfo.
     */
    private synchronized void retLoginResult(int code, JSONObject params) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("step", "touni_login_done");
            jsonObject.putOpt("func", "to_uni");
            JSONObject raw_info = new JSONObject();
            raw_info.putOpt("loginDone_code", code);
            jsonObject.putOpt("raw_info", raw_info);
            saveClientLog(null,jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "client log failed:" + e.getMessage());
        }

        // Codes 0, 13 and 130 count as success. For example, loginDone_code 13 sets
        // IS_EASE_ACCOUNT to 1 and user type 1, while code 1 from a back press resets the common
        // properties and sets NT_ERROR_CODE to 10000.
        if (code == 0 || code == 13 || code == 130) {
            // 登录成功
            setChooseAccount(0);

            SdkMgr.getInst().setPropInt("IS_EASE_ACCOUNT", 1);
            SdkMgr.getInst().setPropInt("FEATURE_EXIT_VIEW", 0);
            // Every other key of params becomes an SdkMgr string property, read with optString so
            // numbers and nested objects are stored as their text; methodId and loginDone_code are
            // skipped. A key that matches an existing property overwrites it.
            if (params != null) {
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = params.optString(key);
                    UniSdkUtils.i(TAG, "OnExtendFuncListener key: " + key + ",value:" + value);
                    if ("methodId".equals(key) || "loginDone_code".equals(key)) {
                        continue;
                    }
                    SdkMgr.getInst().setPropStr(key, value);
                }
            }
        } else {
            // On failure, the common properties are reset before the error codes are written, so
            // the codes survive the reset.
            if (SdkMgr.getInst() instanceof SdkBase) {
                ((SdkBase) SdkMgr.getInst()).resetCommonProp();
            }

            SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "10000");
            SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", "0");
        }

        loginPageUrl = "";
        // User type is 1 on success and 0 on failure; the raw and channel login paths set 2.
        ToUni.getInstance().setCurrentUserType(code == 0 || code == 13 || code == 130 ? 1 : 0);

        OnLoginDoneListener onLoginDoneListener = null;
        if (SdkMgr.getInst() instanceof SdkBase) {
            SdkBase sdk = (SdkBase) SdkMgr.getInst();

            // The listener is read from SdkBase's private loginListener field by reflection and
            // called directly with the code.
            try {
                // 通过反射取得 SdkBase 的私有字段 loginListener
                Field loginListenerField = SdkBase.class.getDeclaredField("loginListener");
                loginListenerField.setAccessible(true);
                onLoginDoneListener = (OnLoginDoneListener) loginListenerField.get(sdk);

                onLoginDoneListener.loginDone(code);
            } catch (Exception e) {
                // If the field is missing or null, or loginDone throws, the code goes through
                // sdk.loginDone instead, with UNI_SAUTH_FALLBACK raised to 1 only for that call.
                UniSdkUtils.d(TAG, "OnLoginDoneListener is null:" + e.getMessage());

                sdk.setPropInt("UNI_SAUTH_FALLBACK",1);
                sdk.loginDone(code);
                sdk.setPropInt("UNI_SAUTH_FALLBACK",0);
            }
        }
    }

    private synchronized void retPayResult(int code) {
        // Acts only while an order is pending; with mOrderInfo null, every pay result is dropped.
        if (mOrderInfo != null) {
            // Mapping: 0 gives status 2, -1 (a back press on the pay page) gives 11, and any other
            // code, such as 5, gives 3.
            switch (code) {
                case 0: {
                    mOrderInfo.setOrderStatus(2);
                    break;
                }
                case -1: {
                    mOrderInfo.setOrderStatus(11);
                    break;
                }
                default: {
                    mOrderInfo.setOrderStatus(3);
                    break;
                }
            }
            // checkOrderDone and the touni_pay_done log run only when SdkMgr's instance is an
            // SdkBase; the order is cleared either way.
            if (SdkMgr.getInst() instanceof SdkBase) {
                SdkBase sdk = (SdkBase) SdkMgr.getInst();

                sdk.checkOrderDone(mOrderInfo);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("func", "ntCheckOrder");
                    jsonObject.putOpt("step", "touni_pay_done");
                    jsonObject.putOpt("unisdk_code", "" +  mOrderInfo.getOrderStatus());
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }

                // The log is saved even if building the JSON failed, and then it holds whatever
                // keys were added before the failure.
                saveClientLog(mOrderInfo,jsonObject.toString());
            }

            // Cleared so that a later result arriving for the same order is ignored.
            mOrderInfo = null;
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * No-op; the login URL is kept only in loginPageUrl, which the login branch of extendFunc
     * sets.
     */
    public void setLoginUrl(String url) {
    }


    private void runOnUiThread(Runnable runnable) {
        // Activity contexts use Activity.runOnUiThread, which runs the task at once when already
        // on the UI thread. Other contexts always post to the main looper, so the task runs later.
        if (myCtx instanceof Activity) {
            Activity activity = (Activity) myCtx;
            activity.runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
