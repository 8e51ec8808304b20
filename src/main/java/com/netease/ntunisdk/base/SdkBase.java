/*
 * Implements GamerInterface once for the channel and each module. The game's calls arrive in the
 * nt* and handleOn* methods, which run the channel's hooks and, for init, the lifecycle, game
 * login and extendFunc, the same hooks on each module in sdkInstMap's order. Results come back
 * through loginDone, logoutDone, exitDone, querySkuDetailsDone, extendFuncCall and checkOrderDone,
 * which read the listener fields when called. Props, sauth entries and pay-map entries are shared
 * state, each locked on its own map. The order path builds forms from them and posts them on the
 * PAY HTTP queue, and order results reach the game on the main thread.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.modules.ngwebviewgeneral.NgWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Base of the channel and of every module. It keeps the props, reaches the game's listeners,
 * wraps init, dispatches extendFunc to the channel and the modules in sdkInstMap, and creates and
 * confirms orders on the order server (prop UNISDK_JF_GAS3_URL).
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    /**
     * May be null; getUdid checks for that before touching it.
     */
    public Context myCtx;
    /** The modules under their names ("to_uni", "httpdns", ...); filled by SdkMgr for the channel. */
    protected Map<String, SdkBase> sdkInstMap = new LinkedHashMap<String, SdkBase>();

    /** When init last finished. */
    long initFinishTime;
    /** The init result's hand-over: -1 the listener is called at once, -2 the code waits here. */
    final AtomicInteger heldInitResult = new AtomicInteger(-1);
    /**
     * Once set, ntInit no longer runs init again and only reports 0 to the new listener.
     */
    boolean hasInit;

    /**
     * All props are strings; ints and features are kept as decimal text. Every access locks on
     * this map.
     */
    private final Map<String, String> props = new HashMap<String, String>();
    /**
     * Extra sauth entries merged into SAUTH_JSON, kept in insertion order; locked on itself,
     * including when commonKeys changes.
     */
    private final Map<String, String> sauthMap = new LinkedHashMap<String, String>();
    private final Map<String, String> payMap = new LinkedHashMap<String, String>();
    /**
     * Keys of sauthMap that resetCommonProp keeps. Nothing is ever removed, so a key that was once
     * common stays common.
     */
    private final Set<String> commonKeys = new HashSet<String>();
    /**
     * The same for payMap; it changes only under the payMap lock.
     */
    private final Set<String> commonPayKeys = new HashSet<String>();

    /**
     * The listener of the latest ntInit call; notifyInitListener reads it when it runs, not when
     * it is posted.
     */
    private OnFinishInitListener initListener;
    private OnLoginDoneListener loginListener;
    private OnLogoutDoneListener logoutListener;
    private OnExitListener exitListener;
    private OnOrderCheckListener orderListener;
    private OnExtendFuncListener extendFuncListener;
    private OnQuerySkuDetailsListener querySkuDetailsListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    // ---- what each channel and module does ----

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void upLoadUserInfo();

    public abstract String getChannel();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    protected abstract String getUniSDKVersion();

    public String getSDKVersion() {
        return getUniSDKVersion();
    }

    /**
     * The default only logs. Modules also get each sdkInitFinish message through this method.
     */
    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, getChannel() + " extendFunc not handled: " + json);
    }

    public void guestBind() {
        UniSdkUtils.d(TAG, getChannel() + " has no guest bind");
    }

    /**
     * The default answers at once, on the caller's thread, with an empty list.
     */
    public void querySkuDetails(String skuType, List<String> skuIds) {
        querySkuDetailsDone(new ArrayList<SkuDetailsInfo>());
    }

    protected void queryInventory() {
        UniSdkUtils.d(TAG, getChannel() + " has no inventory");
    }

    protected void consume(OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, getChannel() + " has nothing to consume");
    }

    /**
     * The default fires the game's exit listener at once.
     */
    public void exit() {
        exitDone();
    }

    protected void gameLoginSuccess() {
        UniSdkUtils.d(TAG, getChannel() + " gameLoginSuccess");
    }

    protected void doSepcialConfigVal(JSONObject json) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnDestroy() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The order server's create fields that the channel adds; the pay-map entries come too. */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        // The default adds nothing. An override's entries win over same-named form fields, since
        // ntCheckOrder adds them last; null is skipped there.
        return new HashMap<String, String>();
    }

    /** The purchase proof that confirms a paid order; null when the channel has none. */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        // With the default null, checkOrderDone never asks the server to confirm this channel's
        // orders.
        return null;
    }

    // ---- props ----

    @Override
    public String getPropStr(String key) {
        // Missing keys come back as the empty default, never as null.
        return getPropStr(key, "");
    }

    @Override
    public String getPropStr(String key, String defValue) {
        synchronized (props) {
            String v = props.get(key);
            return v == null ? defValue : v;
        }
    }

    @Override
    public int getPropInt(String key, int defValue) {
        // Reads with a null default so that a missing key and a non-numeric value both fall back
        // to defValue; e.g. " 12 " gives 12, while "1.5" or "abc" gives defValue.
        String v = getPropStr(key, null);
        if (v == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public void setPropStr(String key, String value) {
        synchronized (props) {
            // A null value removes the key, so later reads return the caller's default instead of
            // a stored null.
            if (value == null) {
                props.remove(key);
            } else {
                props.put(key, value);
            }
        }
    }

    @Override
    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public void setFeature(String feature, boolean on) {
        setPropInt(feature, on ? 1 : 0);
    }

    @Override
    public boolean hasFeature(String feature) {
        // Only the number 1 counts: "1" and " 1 " are on; "0", "2", text or a missing key are off.
        return getPropInt(feature, 0) == 1;
    }

    @Override
    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /** Forgets the logged-in account: UIN, SESSION, the login state and the session's sauth and pay-map entries. */
    public void resetCommonProp() {
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        setPropStr("SAUTH_JSON", null);
        setLoginStat(0);
        // retainAll on the key-set view removes the entries from the map itself; e.g. with entries
        // a and b and common key a, only a remains.
        synchronized (sauthMap) {
            sauthMap.keySet().retainAll(commonKeys);
        }
        synchronized (payMap) {
            payMap.keySet().retainAll(commonPayKeys);
        }
    }

    /** Copies the config value under key, if the config has one, into the props. */
    protected void doConfigVal(JSONObject json, String key) {
        // optString turns a non-string value into its text, e.g. the JSON number 5 is stored as
        // "5".
        if (json != null && json.has(key)) {
            setPropStr(key, json.optString(key));
        }
    }

    /** A sauth entry for the game server's login check; a common one outlives the login. */
    public void setJFSauth(String key, String value, boolean setCommon) {
        synchronized (sauthMap) {
            // put replaces any earlier value for the key; passing false later does not undo an
            // earlier common flag.
            sauthMap.put(key, value);
            if (setCommon) {
                commonKeys.add(key);
            }
        }
    }

    /** An entry sent with every order created on the order server; a common one outlives the login. */
    public void setJFPayMap(String key, String value, boolean setCommon) {
        synchronized (payMap) {
            // The same rules as setJFSauth: the last value wins, and a common flag is never
            // withdrawn.
            payMap.put(key, value);
            if (setCommon) {
                commonPayKeys.add(key);
            }
        }
    }

    /** Records one client log line (the step of a job and what came of it). */
    public void saveClientLog(OrderInfo orderInfo, String extra) {
        // The line is built as JSON and logged under the client-log tag. If a put throws, the
        // fields added so far are still logged.
        JSONObject line = new JSONObject();
        try {
            line.put("channel", getChannel());
            line.put("time", System.currentTimeMillis());
            // Without an order, only channel, time and extra are recorded.
            if (orderInfo != null) {
                line.put("orderId", orderInfo.getOrderId());
                line.put("productId", orderInfo.getProductId());
                line.put("orderStatus", orderInfo.getOrderStatus());
            }
            line.put("extra", extra);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "saveClientLog: " + e.getMessage());
        }
        UniSdkUtils.i("UniSDK ClientLog", line.toString());
    }

    @Override
    public String getAppChannel() {
        // Falls back to the login channel when APP_CHANNEL is not set.
        return getPropStr("APP_CHANNEL", getChannel());
    }

    /** The device id: the UDID prop, else ANDROID_ID, else a random id kept in the app's prefs. */
    @Override
    public String getUdid() {
        // A stored UDID returns at once. Without a context nothing else can be tried, so the
        // prop's value is returned as it is.
        String udid = getPropStr("UDID");
        if (!TextUtils.isEmpty(udid) || myCtx == null) {
            return udid;
        }
        // ANDROID_ID can come back null or empty; only then is the prefs fallback used.
        udid = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(udid)) {
            SharedPreferences sp = myCtx.getSharedPreferences("unisdk_base", Context.MODE_PRIVATE);
            udid = sp.getString("udid", null);
            if (udid == null) {
                // 32 hex characters, saved with apply so that later launches reuse the same id.
                udid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("udid", udid).apply();
            }
        }
        // Caching it in the prop makes every later call return at the first check.
        setPropStr("UDID", udid);
        return udid;
    }

    public Map<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    // ---- the game's listeners ----

    @Override
    public void setLoginListener(OnLoginDoneListener listener) {
        loginListener = listener;
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener listener) {
        logoutListener = listener;
    }

    @Override
    public void setExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    @Override
    public void setOrderListener(OnOrderCheckListener listener) {
        // Also pushed down to every module, so orders a module completes reach the same game
        // listener; the login, logout and exit listeners are not pushed down.
        orderListener = listener;
        for (SdkBase module : sdkInstMap.values()) {
            module.setOrderListener(listener);
        }
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener) {
        // Pushed down the same way, so messages a module sends reach the game.
        extendFuncListener = listener;
        for (SdkBase module : sdkInstMap.values()) {
            module.setExtendFuncListener(listener);
        }
    }

    @Override
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener) {
        querySkuDetailsListener = listener;
    }

    // ---- init ----

    /**
     * Inits the modules, then the channel through ChannelInitListener, or
     * StartupDialogInitListener when FEATURE_STARTUP_DIALOG is on (a successful init then shows
     * the startup dialog, and the result waits in heldInitResult until it closes).
     * A second call after init reports 0 to the new listener.
     */
    @Override
    public void ntInit(OnFinishInitListener listener) {
        // Stored before the hasInit check, so a repeat call's listener is the one ReportInitAgain
        // notifies.
        initListener = listener;
        if (hasInit) {
            // Posting keeps the repeat answer asynchronous and on the main thread.
            // deliverInitResult does not run again, so modules get no second sdkInitFinish.
            new Handler(Looper.getMainLooper()).post(new ReportInitAgain(this));
            return;
        }
        // Module results are only logged; the channel's init below starts without waiting for
        // them.
        for (final SdkBase module : sdkInstMap.values()) {
            // An exception in one module's init is logged, and the remaining modules and the
            // channel still start.
            try {
                module.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        UniSdkUtils.d(TAG, "module " + module.getChannel() + " init code: " + code);
                    }
                });
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "module " + module.getChannel() + " init failed: " + e);
            }
        }
        // With -1, the channel's result goes straight to the listener, unless the value is
        // switched to -2 before the result arrives.
        heldInitResult.set(-1);
        if (hasFeature("FEATURE_STARTUP_DIALOG")) {
            init(new StartupDialogInitListener(this, listener));
        } else {
            init(new ChannelInitListener(this, listener));
        }
    }

    /**
     * time is initFinishTime, so callers set that first.
     */
    JSONObject getDetectData(int type, int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("code", code);
            data.put("msg", msg);
            data.put("channel", getChannel());
            data.put("time", initFinishTime);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "getDetectData: " + e.getMessage());
        }
        return data;
    }

    /** Records one start-up detect event (37 init done, 7 init failed). */
    static void reportDetect(JSONObject detectData) {
        UniSdkUtils.i("UniSDK Detect", String.valueOf(detectData));
    }

    /** Hands the init result to the game, then tells the modules that init finished. */
    static void deliverInitResult(SdkBase base, OnFinishInitListener listener, int code) {
        // The game hears the result before any module does.
        if (listener != null) {
            listener.finishInit(code);
        }
        // Modules get {"methodId":"sdkInitFinish","code":code} directly through their extendFunc,
        // without ntExtendFunc's web view and channel routing. The loop is inside the try, so a
        // module that throws stops the ones after it.
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "sdkInitFinish");
            json.put("code", code);
            for (SdkBase module : base.sdkInstMap.values()) {
                module.extendFunc(json.toString());
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "sdkInitFinish: " + e.getMessage());
        }
    }

    /** Reports code to the init listener that the game gave last. */
    static void notifyInitListener(SdkBase base, int code) {
        // Reads the field at call time, so the newest listener gets the code.
        OnFinishInitListener listener = base.initListener;
        if (listener != null) {
            listener.finishInit(code);
        }
    }

    // ---- login, logout, exit ----

    @Override
    public void ntLogin() {
        login();
    }

    @Override
    public void ntLogout() {
        logout();
    }

    @Override
    public void ntOpenManager() {
        openManager();
    }

    @Override
    public void ntGuestBind() {
        guestBind();
    }

    /** Reports the login to the game; on success the sauth for the game server is in SAUTH_JSON. */
    public void loginDone(int code) {
        UniSdkUtils.d(TAG, getChannel() + " loginDone code: " + code);
        // Only a success rebuilds SAUTH_JSON; other codes leave the old value, which
        // resetCommonProp clears.
        if (code == 0) {
            setPropStr("SAUTH_JSON", buildSauth());
        }
        // Copied to a local, so the null check and the call use the same listener.
        OnLoginDoneListener listener = loginListener;
        if (listener != null) {
            listener.loginDone(code);
        } else {
            UniSdkUtils.w(TAG, "loginDone: the game set no login listener");
        }
    }

    private String buildSauth() {
        // Fixed fields go in first, then sauthMap entries in insertion order, so an entry named
        // like a fixed field, such as udid, overrides it. If a put throws, the JSON built so far
        // is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("gameid", getPropStr("JF_GAMEID"));
            json.put("login_channel", getChannel());
            json.put("app_channel", getAppChannel());
            json.put("udid", getUdid());
            json.put("username", getPropStr("UIN"));
            json.put("sessionid", getPropStr("SESSION"));
            synchronized (sauthMap) {
                for (Map.Entry<String, String> e : sauthMap.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "buildSauth: " + e.getMessage());
        }
        return json.toString();
    }

    public void logoutDone(int code) {
        UniSdkUtils.d(TAG, getChannel() + " logoutDone code: " + code);
        OnLogoutDoneListener listener = logoutListener;
        if (listener != null) {
            listener.logoutDone(code);
        }
    }

    @Override
    public void ntExit() {
        exit();
    }

    public void exitDone() {
        UniSdkUtils.d(TAG, getChannel() + " exitDone");
        OnExitListener listener = exitListener;
        if (listener != null) {
            listener.onExitDone();
        }
    }

    /** The game logged in to its server: upload the role and let every module know. */
    @Override
    public void ntGameLoginSuccess() {
        // Upload first, then the channel's hook, then each module in map order.
        upLoadUserInfo();
        gameLoginSuccess();
        for (SdkBase module : sdkInstMap.values()) {
            module.gameLoginSuccess();
        }
    }

    // ---- extendFunc ----

    /**
     * Hands a message to the channel and to each module; one that names a channel goes only to
     * the part of that name.
     */
    @Override
    public void ntExtendFunc(String json) {
        UniSdkUtils.d(TAG, "ntExtendFunc: " + json);
        // When the web view reports that it took the message, neither the channel nor the modules
        // see it.
        if (NgWebView.getInst().extendFunc(myCtx, json)) {
            return;
        }
        String channel = "";
        try {
            // A message with no channel field, or text that is not JSON, leaves channel empty, and
            // the message then goes to everyone.
            channel = new JSONObject(json).optString("channel");
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "ntExtendFunc: not JSON");
        }
        // Matching ignores case. E.g. {"channel":"httpdns"} reaches the channel only if its
        // getChannel is httpdns, and reaches the module stored under the key httpdns or named so.
        if (TextUtils.isEmpty(channel) || channel.equalsIgnoreCase(getChannel())) {
            extendFunc(json);
        }
        for (Map.Entry<String, SdkBase> e : sdkInstMap.entrySet()) {
            SdkBase module = e.getValue();
            if (TextUtils.isEmpty(channel) || channel.equalsIgnoreCase(e.getKey())
                    || channel.equalsIgnoreCase(module.getChannel())) {
                module.extendFunc(json);
            }
        }
    }

    /** Hands a JSON message to the game, and to the open page that asked for it. */
    public void extendFuncCall(String json) {
        UniSdkUtils.d(TAG, "extendFuncCall: " + json);
        // Copied to a local, so the check and the call use the same listener.
        OnExtendFuncListener listener = extendFuncListener;
        if (listener != null) {
            listener.onExtendFuncCall(json);
        }
        // The page gets the message whether or not the game set a listener.
        NgWebView.getInst().toPage(json);
    }

    // ---- products and orders ----

    @Override
    public void ntQuerySkuDetails(String skuType, List<String> skuIds) {
        querySkuDetails(skuType, skuIds);
    }

    /**
     * Runs on whatever thread the channel reports from; unlike order results, it is not moved to
     * the main thread.
     */
    public void querySkuDetailsDone(List<SkuDetailsInfo> skuDetails) {
        UniSdkUtils.d(TAG, "querySkuDetailsDone: " + skuDetails);
        OnQuerySkuDetailsListener listener = querySkuDetailsListener;
        if (listener != null) {
            listener.querySkuDetailsFinished(skuDetails);
        }
    }

    @Override
    public void ntQueryInventory() {
        queryInventory();
    }

    @Override
    public void ntConsume(OrderInfo orderInfo) {
        consume(orderInfo);
    }

    /**
     * Creates the order on the order server (UNISDK_JF_GAS3_URL + /create_order) with the order's
     * fields, the pay-map entries and getJfPaylMap; the answer's sn and etc go into the order, and
     * the channel's checkOrder takes it on. A failed create ends the order with status 3.
     */
    @Override
    public void ntCheckOrder(final OrderInfo orderInfo) {
        // Without a server, the order fails at once with status 3 and no request is made.
        String server = getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(server)) {
            failOrder(orderInfo, "no order server");
            return;
        }
        // A LinkedHashMap keeps the field order in the posted body. Later puts replace earlier
        // ones, so pay-map entries override these base fields and getJfPaylMap entries override
        // both.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("gameid", getPropStr("JF_GAMEID"));
        form.put("goodsid", orderInfo.getProductId());
        form.put("goodscount", String.valueOf(orderInfo.getCount()));
        form.put("login_channel", getChannel());
        form.put("app_channel", getAppChannel());
        // Falls back to the login channel when the order names no pay channel.
        form.put("pay_channel", TextUtils.isEmpty(orderInfo.getOrderChannel()) ? getChannel() : orderInfo.getOrderChannel());
        // Falls back to the UIN prop when the order carries no uid.
        form.put("uid", TextUtils.isEmpty(orderInfo.getUid()) ? getPropStr("UIN") : orderInfo.getUid());
        form.put("udid", getUdid());
        synchronized (payMap) {
            form.putAll(payMap);
        }
        Map<String, String> channelMap = getJfPaylMap(orderInfo);
        if (channelMap != null) {
            form.putAll(channelMap);
        }
        // Status 1 marks the order as in flight while the create request runs.
        orderInfo.setOrderStatus(1);
        post(server + "/create_order", form, new HTTPCallback() {
            @Override
            public boolean processResult(String body, String url) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A create counts only with code 200 and a non-empty sn. The reason carries
                    // msg, or the raw body when the answer has no msg.
                    if (json.optInt("code") != 200 || TextUtils.isEmpty(json.optString("sn"))) {
                        failOrder(orderInfo, "create order: " + json.optString("msg", body));
                        return false;
                    }
                    orderInfo.setOrderId(json.optString("sn"));
                    orderInfo.setOrderEtc(json.optString("etc"));
                    // runOnMain moves the channel's pay step to the main thread, whichever thread
                    // this callback runs on.
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            checkOrder(orderInfo);
                        }
                    });
                } catch (Exception e) {
                    // A body that is not JSON also ends the order with status 3.
                    failOrder(orderInfo, "create order failed");
                }
                return false;
            }
        });
    }

    /**
     * Goes through checkOrderDone. With status 3 no proof is asked for, so the game is told at
     * once, on the main thread.
     */
    private void failOrder(OrderInfo orderInfo, String reason) {
        UniSdkUtils.e(TAG, "order " + orderInfo.getProductId() + ": " + reason);
        orderInfo.setOrderStatus(3);
        orderInfo.setOrderErrReason(reason);
        checkOrderDone(orderInfo);
    }

    /**
     * Reports the order to the game. A paid order (2) for which the channel gives purchase proof
     * (getJfQueryOrderlMap) is first confirmed on the order server (/query_order): it stays 2 only
     * if the server has it paid, else it ends with 3.
     */
    public void checkOrderDone(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "checkOrderDone: " + orderInfo);
        String server = getPropStr("UNISDK_JF_GAS3_URL");
        // Proof is asked for only when the channel reports the order paid; any other status skips
        // confirmation.
        Map<String, String> proof = orderInfo.getOrderStatus() == 2 ? getJfQueryOrderlMap(orderInfo) : null;
        // Without proof, a server or an sn, the status the channel set reaches the game unchanged.
        if (proof == null || TextUtils.isEmpty(server) || TextUtils.isEmpty(orderInfo.getOrderId())) {
            notifyOrder(orderInfo);
            return;
        }
        // sn and gameid are put after the proof, so they replace any proof entries of the same
        // name.
        Map<String, String> form = new LinkedHashMap<String, String>(proof);
        form.put("sn", orderInfo.getOrderId());
        form.put("gameid", getPropStr("JF_GAMEID"));
        post(server + "/query_order", form, new HTTPCallback() {
            @Override
            public boolean processResult(String body, String url) {
                String status = null;
                try {
                    status = new JSONObject(body).optString("status");
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "query order: no answer");
                }
                // Any answer other than exactly "paid" turns the order into 3; e.g. a body that is
                // not JSON gives the reason "order server: no answer".
                if (!"paid".equals(status)) {
                    orderInfo.setOrderStatus(3);
                    orderInfo.setOrderErrReason("order server: " + (status == null ? "no answer" : status));
                }
                notifyOrder(orderInfo);
                return false;
            }
        });
    }

    private void notifyOrder(final OrderInfo orderInfo) {
        // The listener is read inside the runnable, so the one set when it runs is used.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnOrderCheckListener listener = orderListener;
                if (listener != null) {
                    listener.orderCheckDone(orderInfo);
                }
            }
        });
    }

    /**
     * Builds a form-encoded body of key=value pairs joined by &, each side passed through
     * Uri.encode; null values are sent as empty. E.g. {a: "x y", b: null} becomes a=x%20y&b=.
     */
    private void post(String url, Map<String, String> form, HTTPCallback callback) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.setBody(body.toString());
        item.callback = callback;
        // Every order call, create and query alike, goes through the queue named PAY.
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once, before this returns; on any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // ---- the game activity's events, for the channel and every module ----

    @Override
    public void handleOnResume() {
        // The channel gets each event before the modules, which follow in sdkInstMap order; the
        // other handleOn* methods keep the same order.
        sdkOnResume();
        for (SdkBase module : sdkInstMap.values()) {
            module.sdkOnResume();
        }
    }

    @Override
    public void handleOnPause() {
        sdkOnPause();
        for (SdkBase module : sdkInstMap.values()) {
            module.sdkOnPause();
        }
    }

    @Override
    public void handleOnStop() {
        sdkOnStop();
        for (SdkBase module : sdkInstMap.values()) {
            module.sdkOnStop();
        }
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // The web view sees the result first; the channel and the modules then get it too,
        // whatever the web view did.
        NgWebView.getInst().onActivityResult(requestCode, resultCode, data);
        sdkOnActivityResult(requestCode, resultCode, data);
        for (SdkBase module : sdkInstMap.values()) {
            module.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleOnDestroy() {
        sdkOnDestroy();
        for (SdkBase module : sdkInstMap.values()) {
            module.sdkOnDestroy();
        }
    }
}
