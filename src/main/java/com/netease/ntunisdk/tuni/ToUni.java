/*
 * Opens login, account-management and cashier pages in a web view through SdkMgr.ntExtendFunc,
 * creates payment orders, uploads role info and encrypted data to a server, and decides whether a
 * device falls into a grey rollout. Shared state lives in the ToUniState singleton and its
 * TicketStore, which these methods fill lazily: devRandom, cached hashes and the grey flag. Every
 * network call is queued on the "UniSDK" HTTPQueue as a synchronous POST with no retries. Each
 * request carries an X-Client-Sign HMAC-SHA256 header when JF_LOG_KEY is set, and its result comes
 * back through a callback class. getDevId, storeEncData and uploadRoleInfo call
 * state.store.getDevRandom() directly when devRandom is empty, so the store must exist before they
 * run.
 */
package com.netease.ntunisdk.tuni;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.CachedThreadPoolUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide entry point that keeps no state of its own apart from the two migration hashes and
 * the last grey-hit result; everything persistent goes through ToUniState.
 */
public class ToUni {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly constructed object.
     */
    public static volatile ToUni instance;
    /**
     * Scratch value set by checkNeedMigrateData to the MD5 hex of the ticket being checked.
     * migrateEncData resets it and copies it while holding the lock on this object.
     */
    public String ticketHash = "";
    /**
     * Scratch value set by checkNeedMigrateData to the MD5 hex of enc_data. Only one of the two
     * hashes is set per check, because a ticket takes precedence.
     */
    public String encDataHash = "";
    public final ChannelUrlBuilder urlBuilder = new ChannelUrlBuilder();

    /**
     * Uses lazy double-checked locking, so the first caller creates the instance and every later
     * caller gets that same object without taking the lock.
     */
    public static ToUni getInstance() {
        if (instance == null) {
            synchronized (ToUni.class) {
                if (instance == null) {
                    instance = new ToUni();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to ToUniState, which holds the context and store that the other methods rely on.
     */
    public void init(Context context) {
        ToUniState.getInstance().init(context);
    }

    /**
     * Builds an NGWebViewOpenURL request for a floating, navigation-less web view and passes it to
     * the SDK manager. It returns the opened url, or "" when the builder yields nothing or any
     * step throws. The ctx value "TO_UNI_LOGIN" is what isLoginPage later recognises.
     */
    public String login(String guideUrl, int banStatus, boolean changePackage) {
        String url = "";
        try {
            JSONObject request = new JSONObject();
            request.put("methodId", "NGWebViewOpenURL");
            request.put("scriptVersion", "1.0.1");
            request.put("backgroundColor", "#FFFFFF,0");
            request.put("navigationBarVisible", "0");
            request.put("isFloatView", "1");
            url = this.urlBuilder.buildUrl(guideUrl, banStatus, changePackage);
            // An empty url means no web view is opened at all; the empty result tells the caller
            // that nothing happened.
            if (TextUtils.isEmpty(url)) {
                return "";
            } else {
                request.put("URLString", url);
                request.put("webviewCtx", "TO_UNI_LOGIN");
                SdkMgr.getInst().ntExtendFunc(request.toString());
                return url;
            }
        } catch (Exception e) {
            UniSdkUtils.e("SdkToUni", "login failed:" + e.getMessage());
            return "";
        }
    }

    /**
     * Follows the same steps as login but takes the url from buildUpgradeUrl and tags the page
     * "TO_UNI_MANAGE". Neither isPayPage nor isLoginPage matches that tag.
     */
    public String openManager(String guideUrl, int banStatus, boolean changePackage) {
        try {
            JSONObject request = new JSONObject();
            request.put("methodId", "NGWebViewOpenURL");
            request.put("scriptVersion", "1.0.1");
            request.put("backgroundColor", "#FFFFFF,0");
            request.put("navigationBarVisible", "0");
            request.put("isFloatView", "1");
            String url = this.urlBuilder.buildUpgradeUrl(guideUrl, banStatus, changePackage);
            if (TextUtils.isEmpty(url)) {
                return "";
            } else {
                request.put("URLString", url);
                request.put("webviewCtx", "TO_UNI_MANAGE");
                UniSdkUtils.e("SdkToUni", request.toString());
                SdkMgr.getInst().ntExtendFunc(request.toString());
                return url;
            }
        } catch (Exception e) {
            UniSdkUtils.e("SdkToUni", "openManager failed:" + e.getMessage());
            return "";
        }
    }

    /**
     * Compares against the ctx that checkOrder sets. Calling equals on the constant means a null
     * ctx simply gives false.
     */
    public boolean isPayPage(String ctx) {
        return "TO_UNI_PAY".equals(ctx);
    }

    public boolean isLoginPage(String ctx) {
        return "TO_UNI_LOGIN".equals(ctx);
    }

    /**
     * Updates the in-memory choice first and persists it only when a store exists, so without a
     * store the choice is kept for this process only.
     */
    public void saveChooseAccount(int chooseAccount) {
        ToUniState state = ToUniState.getInstance();
        state.chooseAccount = chooseAccount;
        TicketStore storage = state.store;
        if (storage != null) {
            storage.saveChooseAccount(chooseAccount);
        }
    }

    /**
     * Creates an order by posting to the game's create_order endpoint; CreateOrderCallback later
     * updates order_info and notifies cb. Identity fields are resolved in three layers: SdkMgr
     * properties first, then the QR-code parameters for web payments, and finally any value
     * already set on order_info, which wins over both. The resolved values are also written back
     * into the order's empty fields.
     */
    public void pay(Context context, OrderInfo order_info, String app_channel, String token_param, Callback<OrderInfo> cb) {
        String source_platform = "ad";
        UniSdkUtils.i("ChannelToEase", "createOrder");
        String url = "https://pay-test.example/" + SdkMgr.getInst().getPropStr("JF_GAMEID") + "/sdk/create_order";
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e("ChannelToEase", "ConstProp.UNISDK_CREATEORDER_URL is empty");
            order_info.setOrderStatus(3);
            order_info.setOrderErrReason("create order fail");
            if (cb != null) {
                cb.onFailed(3, "ConstProp.UNISDK_CREATEORDER_URL is empty", new JSONObject());
            }
            return;
        }

        String uin = SdkMgr.getInst().getPropStr("UIN");
        // A missing or "0" UIN falls back to GAS3_UID.
        if (TextUtils.isEmpty(uin) || "0".equals(uin)) {
            uin = SdkMgr.getInst().getPropStr("GAS3_UID");
        }
        String userInfoUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String userInfoHid = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
        String userinfoName = SdkMgr.getInst().getPropStr("USERINFO_NAME");
        String userinfoGrade = SdkMgr.getInst().getPropStr("USERINFO_GRADE");
        String user_ext = SdkMgr.getInst().getPropStr("UNISDK_EXT_INFO");

        // getPropInt defaults to -1, so without the property aid becomes the string "-1", which is
        // parsed back to -1 for the body.
        String aid = "" + SdkMgr.getInst().getPropInt("USERINFO_AID", -1);

        String qrCodeParamsJsonStr = order_info.getQrCodeParams();
        // For web payments the QR parameters replace the property values. optString returns "" for
        // a key that is absent, so a missing key blanks that field instead of keeping the property
        // value.
        if (order_info.isWebPayment() && !TextUtils.isEmpty(qrCodeParamsJsonStr)) {
            UniSdkUtils.d("ChannelToEase", "qrCodeParams=" + qrCodeParamsJsonStr);
            try {
                JSONObject qrCodeParamsJsonObj = new JSONObject(qrCodeParamsJsonStr);
                uin = qrCodeParamsJsonObj.optString("UIN");
                userInfoUid = qrCodeParamsJsonObj.optString("USERINFO_UID");
                userInfoHid = qrCodeParamsJsonObj.optString("USERINFO_HOSTID");
                userinfoName = qrCodeParamsJsonObj.optString("USERINFO_NAME");

                // aid is replaced only when the QR JSON holds a nonzero USERINFO_AID, so an absent
                // or 0 value keeps the property-based aid.
                if (qrCodeParamsJsonObj.optInt("USERINFO_AID", 0) != 0) {
                    aid = String.valueOf(qrCodeParamsJsonObj.optInt("USERINFO_AID", -1));
                }
                userinfoGrade = qrCodeParamsJsonObj.optString("USERINFO_GRADE");
                user_ext = qrCodeParamsJsonObj.optString("UNISDK_EXT_INFO");
            } catch (JSONException e) {
                e.printStackTrace();
                UniSdkUtils.d("ChannelToEase", "数据qrCodeParams json解析错误");
            }
        }

        // The order's own value wins over the resolved one. For example, an order uid of "123"
        // makes uin "123", which is then sent as sdkuid; an empty order uid is instead filled with
        // uin.
        if (TextUtils.isEmpty(order_info.getUid())) {
            order_info.setUid(uin);
        } else {
            uin = order_info.getUid();
        }
        if (TextUtils.isEmpty(order_info.getAid())) {
            order_info.setAid(aid);
        } else {
            aid = order_info.getAid();
        }
        if (TextUtils.isEmpty(order_info.getServerId())) {
            order_info.setServerId(userInfoHid);
        } else {
            userInfoHid = order_info.getServerId();
        }
        // The user-name fallback is USERINFO_UID, and the value that results here is what the body
        // sends as roleid.
        if (TextUtils.isEmpty(order_info.getUserName())) {
            order_info.setUserName(userInfoUid);
        } else {
            userInfoUid = order_info.getUserName();
        }
        if (TextUtils.isEmpty(order_info.getJfExtInfo())) {
            order_info.setJfExtInfo(user_ext);
        } else {
            user_ext = order_info.getJfExtInfo();
        }

        JSONObject bodyPairs = new JSONObject();
        try {
            UniSdkUtils.d("ChannelToEase", "paychannel=netease");
            bodyPairs.put("pay_channel", "netease");

            bodyPairs.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            bodyPairs.put("sdkuid", uin);
            bodyPairs.put("hostid", 600);
            bodyPairs.put("login_channel", "netease");
            bodyPairs.put("platform", "ad");
            bodyPairs.put("sdk_version", "6070105");
            bodyPairs.put("app_channel", app_channel);
            bodyPairs.put("goodsid", order_info.getProductId());
            bodyPairs.put("goodscount", order_info.getCount());
            String devInfo = SdkMgr.getInst().getPropStr("DEVICE_ID");
            bodyPairs.put("deviceid", devInfo);
            bodyPairs.put("bid", order_info.getProductId());
            bodyPairs.put("count", order_info.getCount() + "");
            // parseInt throws for a non-numeric aid such as an order aid of "abc". The catch below
            // only logs, so the request is still sent, and every key after this one is missing
            // from the body.
            bodyPairs.put("aid", Integer.parseInt(aid));
            bodyPairs.put("ip", SdkMgr.getInst().getPropStr("LOCAL_IP", "127.0.0.1"));
            bodyPairs.put("sdkversion", "1.0.0");
            String udid = SdkMgr.getInst().getUdid();
            bodyPairs.put("udid", udid);
            bodyPairs.put("roleid", userInfoUid);
            devInfo = SdkMgr.getInst().getPropStr("DEVICE_ID");
            bodyPairs.put("deviceid", devInfo);
            // The timestamp is in seconds since the epoch, cast to int.
            bodyPairs.put("timestamp", (int) (System.currentTimeMillis() / 1000L));
            bodyPairs.put("source", 1);
            bodyPairs.put("order_type", "0");
            bodyPairs.put("product_region", "CN");
            bodyPairs.put("operation_code", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            bodyPairs.put("sdklog",
                    "{\"device_model\":\"PGT110\",\"os_name\":\"android\",\"os_ver\":\"14\",\"udid\":\"7d1cef724c857ffc\",\"app_ver\":\"1\",\"imei\":\"\",\"country_code\":\"CN\",\"is_emulator\":0,\"is_root\":0,\"oaid\":\"\",\"role_name\":\"role_name_test\",\"role_level\":1,\"pay_channel\":\"netease\"}");
            String source_app_channel = SdkMgr.getInst().getAppChannel();

            // Web payments take the source channel and platform from properties. Other payments
            // keep the app channel and "ad". Null or empty values are normalised to "" before they
            // are put into the body.
            if (order_info.isWebPayment()) {
                source_app_channel = SdkMgr.getInst().getPropStr("SOURCE_APP_CHANNEL");
                source_platform = SdkMgr.getInst().getPropStr("SOURCE_PLATFORM");
            }
            if (TextUtils.isEmpty(source_app_channel)) {
                source_app_channel = "";
            }
            if (TextUtils.isEmpty(source_platform)) {
                source_platform = "";
            }

            bodyPairs.put("source_app_channel", source_app_channel);
            bodyPairs.put("source_platform", source_platform);
            bodyPairs.put("packagename", UniSdkUtils.getAppPackageName(context));
            bodyPairs.put("region", "CN");
            JSONObject extra = new JSONObject();
            extra.put("is_h5_cashier", "true");
            extra.put("token", SdkMgr.getInst().getPropStr("WEB_SESSION"));
            extra.put("cid", "netease_" + SdkMgr.getInst().getPropStr("JF_GAMEID"));
            extra.put("mpay_platform", "a");
            bodyPairs.put("extra", extra);
        } catch (Exception e) {
            UniSdkUtils.d("SdkToUni", "pay failed:" + e.getMessage());
        }

        // the body carries the web session token, so only the url is logged
        UniSdkUtils.d("ChannelToEase", String.format("/createorder url=%s", url));
        // The queue item is synchronous with zero retries, so a failed create is reported once
        // through the callback. UNISDK_SERVER_KEY is supplied as keyRSA and
        // "UNISDK_CREATEORDER_URL" as transParam.
        HTTPQueue.QueueItem reqInfo = HTTPQueue.NewQueueItem();
        reqInfo.method = "POST";
        reqInfo.url = url;
        reqInfo.bSync = Boolean.TRUE;
        reqInfo.leftRetry = 0;
        reqInfo.setBody(bodyPairs.toString());
        reqInfo.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
        reqInfo.transParam = "UNISDK_CREATEORDER_URL";
        reqInfo.callback = new CreateOrderCallback(order_info, cb);
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        // The signature is computed over the method, the url and the same serialized body that was
        // set on the request. If signing throws, an empty header map is still attached and the
        // request proceeds unsigned.
        if (!TextUtils.isEmpty(jfLogKey)) {
            HashMap<String, String> headers = new HashMap<>();
            try {
                headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(jfLogKey, Crypto.getSignSrc(reqInfo.method, url, bodyPairs.toString())));
            } catch (Exception e) {
                UniSdkUtils.e("ChannelToEase", "hmacSHA256Signature exception:" + e.getMessage());
            }

            reqInfo.setHeaders(headers);
        } else {
            UniSdkUtils.d("ChannelToEase", "JF_CLIENT_KEY empty");
        }

        HTTPQueue.getInstance("UniSDK").addItem(reqInfo);
    }

    /**
     * Treats the order's orderEtc as the cashier page url and opens it in a web view tagged
     * "TO_UNI_PAY". On success the result is not reported here. checkOrderDone is called only when
     * the url is empty or opening the page throws, and in both cases the order status is set to 3.
     */
    public void checkOrder(SdkBase main_sdk, OrderInfo order_info) {
        String cashierUrl = order_info.getOrderEtc();
        if (TextUtils.isEmpty(cashierUrl)) {
            cashierUrl = "";
        }
        String url = cashierUrl;
        if (TextUtils.isEmpty(url)) {
            order_info.setOrderStatus(3);
            order_info.setOrderErrReason("cashierUrl is empty");
            if (main_sdk != null) {
                main_sdk.checkOrderDone(order_info);
            }
            return;
        }
        // The "&" separator expects the cashier url to already carry a query string.
        url += "&is_h5pay=1";
        try {
            JSONObject request = new JSONObject();
            request.put("methodId", "NGWebViewOpenURL");
            request.put("backgroundColor", "#FFFFFF,0");
            request.put("navigationBarVisible", "0");
            request.put("isFloatView", "1");
            request.put("URLString", url);
            request.put("webviewCtx", "TO_UNI_PAY");
            SdkMgr.getInst().ntExtendFunc(request.toString());
        } catch (Exception e) {
            UniSdkUtils.e("SdkToUni", "checkOrder Exception：" + e.getMessage());
            order_info.setOrderStatus(3);
            order_info.setOrderErrReason("checkOrder Exception：" + e.getMessage());
            if (main_sdk != null) {
                main_sdk.checkOrderDone(order_info);
            }
        }
    }

    /**
     * Uploads a ticket or encrypted data on a pooled thread, but only when its hash differs from
     * the one last saved. Both an empty input and an unchanged hash fail with code 2. When the
     * server returns a new ticket, the ticket, secret and device random are stored and published
     * as SdkMgr properties before cb succeeds.
     */
    public void migrateEncData(String ticket, JSONArray enc_data, Callback<String> cb) {
        if (TextUtils.isEmpty(ticket) && enc_data == null) {
            if (cb != null) {
                cb.onFailed(2, "has no data need to migrate", new JSONObject());
            }
            return;
        }
        CachedThreadPoolUtil.getInstance().exec(() -> {
            // This check also records ticketHash or encDataHash. This call's own values are
            // copied under the lock, and they are saved only after the server returns a ticket.
            boolean needed;
            String tHash, dHash;
            synchronized (this) {
                // Both fields are cleared so that a hash left by an earlier call cannot be copied
                // into this call's tHash or dHash. checkNeedMigrateData sets at most one of them.
                ticketHash = encDataHash = "";
                needed = checkNeedMigrateData(ticket, enc_data);
                tHash = ticketHash;
                dHash = encDataHash;
            }
            if (!needed) {
                if (cb != null) {
                    cb.onFailed(2, "has no data need to migrate", new JSONObject());
                }
                return;
            }
            // The anonymous callback turns the server reply into either a stored ticket or a
            // failure. Its own onFailed only forwards to cb, so calling this.onFailed inside
            // onSuccess ends in the same place.
            storeEncData(ticket, enc_data, new Callback() {
                public void onSuccess(Object data) {
                    String rawData = (String) data;
                    try {
                        JSONObject reply = new JSONObject(rawData);
                        String newTicket = reply.optString("ticket");
                        // A reply without a ticket counts as failure. The server's code and msg
                        // are passed on, with 1 and "unknown error" used when they are missing.
                        if (TextUtils.isEmpty(newTicket)) {
                            this.onFailed(reply.optInt("code", 1), reply.optString("msg", "unknown error"), reply);
                            return;
                        } else {
                            // refresh_interval defaults to 3 when the reply omits it, and is
                            // stored together with the ticket and the current time in
                            // milliseconds.
                            int refreshInterval = reply.optInt("refresh_interval", 3);
                            ToUniState state = ToUniState.getInstance();
                            String secret = ToUniState.getInstance().getSecret();
                            state.ticket = newTicket;
                            // The secret saved with the new ticket is whatever ToUniState already
                            // holds; this reply does not change it.
                            state.store.saveTicket(newTicket, secret, refreshInterval, System.currentTimeMillis());
                            SdkMgr.getInst().setPropStr("TO_UNI_TICKET_SECRET", ToUniState.getInstance().getSecret());
                            SdkMgr.getInst().setPropStr("TO_UNI_TICKET", ToUniState.getInstance().getTicket());
                            // devRandom is loaded lazily from the store, so TO_UNI_RANDOM is
                            // published with the same value that storeEncData sent.
                            if (TextUtils.isEmpty(state.devRandom)) {
                                state.devRandom = state.store.getDevRandom();
                            }
                            SdkMgr.getInst().setPropStr("TO_UNI_RANDOM", state.devRandom);
                        }
                    } catch (Throwable e) {
                        UniSdkUtils.e("SdkToUni", "uploadRoleInfo failed:" + e.getMessage());
                        this.onFailed(1, rawData, new JSONObject());
                        return;
                    }
                    // Hashes are saved only after a ticket was stored, so a failed upload is
                    // attempted again next time. Only this call's hash is written; the other is
                    // empty and the save skips it.
                    TicketStore dataStorage = ToUniState.getInstance().store;
                    if (dataStorage != null) {
                        dataStorage.saveUniDHash(dHash);
                    }
                    TicketStore ticketStorage = ToUniState.getInstance().store;
                    if (ticketStorage != null) {
                        ticketStorage.saveUniTHash(tHash);
                    }
                    if (cb != null) {
                        cb.onSuccess(rawData);
                    }
                }

                public void onFailed(int ret, String errMsg, JSONObject info) {
                    if (cb != null) {
                        cb.onFailed(ret, errMsg, info);
                    }
                }
            });
        });
    }

    /**
     * Posts to the store_enc_data endpoint under UNISDK_JF_GAS3_URL. The path joins with exactly
     * one slash: a base ending in "/" gets "store_enc_data" and any other base gets
     * "/store_enc_data". enc_data and ticket are each sent only when present, and
     * StoreEncDataCallback passes the reply to the given callback.
     */
    void storeEncData(String ticket, JSONArray enc_data, Callback callback) {
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
        String loginChannel = SdkMgr.getInst().getChannel();
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String url = new StringBuilder(gas3Url)
                .append(gas3Url.endsWith("/") ? "store_enc_data" : "/store_enc_data").toString();
        JSONObject bodyPairs = new JSONObject();
        try {
            bodyPairs.put("gameid", gameId);
            bodyPairs.put("login_channel", loginChannel);
            bodyPairs.put("app_channel", appChannel);
            ToUniState state = ToUniState.getInstance();
            // dev_random is filled from the store on first use and cached in ToUniState, so later
            // requests reuse the same value.
            if (TextUtils.isEmpty(state.devRandom)) {
                state.devRandom = state.store.getDevRandom();
            }
            bodyPairs.put("dev_random", state.devRandom);
            if (enc_data != null) {
                bodyPairs.put("enc_data", enc_data);
            }
            if (!TextUtils.isEmpty(ticket)) {
                bodyPairs.put("ticket", ticket);
            }
        } catch (Exception e) {
            UniSdkUtils.d("SdkToUni", "store_enc_data failed:" + e.getMessage());
        }
        UniSdkUtils.d("SdkToUni", String.format("/store_enc_data url=%s", url));
        // Unlike pay, this request sets no keyRSA or transParam, so only the optional header
        // signature protects it.
        HTTPQueue.QueueItem reqInfo = HTTPQueue.NewQueueItem();
        reqInfo.method = "POST";
        reqInfo.url = url;
        reqInfo.bSync = Boolean.TRUE;
        reqInfo.leftRetry = 0;
        reqInfo.setBody(bodyPairs.toString());
        reqInfo.callback = new StoreEncDataCallback(callback);
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(jfLogKey)) {
            HashMap<String, String> headers = new HashMap<>();
            try {
                headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(jfLogKey, Crypto.getSignSrc(reqInfo.method, url, bodyPairs.toString())));
            } catch (Exception e) {
                UniSdkUtils.e("SdkToUni", "hmacSHA256Signature exception:" + e.getMessage());
            }
            reqInfo.setHeaders(headers);
        } else {
            UniSdkUtils.d("SdkToUni", "JF_CLIENT_KEY empty");
        }
        HTTPQueue.getInstance("UniSDK").addItem(reqInfo);
    }

    /**
     * Decides whether migration is needed by comparing the MD5 hex of the input with the last
     * saved hash. A non-empty ticket takes precedence, so enc_data is not hashed when a ticket is
     * given. The method returns true when the hash differs and also when hashing throws. Without a
     * store the saved hash is "", so any non-empty hash counts as changed.
     */
    private boolean checkNeedMigrateData(String ticket, JSONArray enc_data) {
        boolean encDataChanged = false, ticketChanged = false;
        if (!TextUtils.isEmpty(ticket)) {
            try {
                String bodyString = ticket;
                // getBytes uses the platform default charset, so the hash depends on that charset
                // for any non-ASCII ticket.
                byte[] b = bodyString.getBytes();
                byte[] digestBytes = null;
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    // without MD5 the hash stays empty
                }
                if (digest != null) {
                    digest.update(b);
                    digestBytes = digest.digest();
                }
                String hash = "";
                if (digestBytes != null) {
                    StringBuffer hexBuffer = new StringBuffer();
                    for (int i = 0; i < digestBytes.length; i++) {
                        // Each byte is written as two lowercase hex digits. For example, 0x0a
                        // gives "a", which is padded to "0a", so the result is always 32
                        // characters for MD5.
                        if (Integer.toHexString(255 & digestBytes[i]).length() == 1) {
                            hexBuffer.append("0");
                        }
                        hexBuffer.append(Integer.toHexString(255 & digestBytes[i]));
                    }
                    hash = hexBuffer.toString();
                }
                // The field is set before the comparison, so migrateEncData can copy the hash
                // whatever the outcome is.
                ticketHash = hash;
                String savedHash = "";
                TicketStore storage = ToUniState.getInstance().store;
                if (storage != null) {
                    // The stored hash is loaded from preferences once and cached on the store. An
                    // empty cached value triggers a fresh read on every check.
                    if (TextUtils.isEmpty(storage.ticketHash)) {
                        SharedPreferences prefs = storage.prefs;
                        if (prefs != null) {
                            storage.ticketHash = prefs.getString("uni_t_hash", "");
                            savedHash = storage.ticketHash;
                        }
                    } else {
                        savedHash = storage.ticketHash;
                    }
                }
                // If MD5 is unavailable, both sides can be "", and then no migration is reported.
                ticketChanged = !hash.equals(savedHash);
            } catch (Exception e) {
                UniSdkUtils.e("SdkToUni", "checkNeedMigrateData ticketHash exception:" + e.getMessage());
                ticketChanged = true;

            }
        } else if (enc_data != null) {
            // This branch is the same as the ticket branch but serializes enc_data with toString
            // and compares against "uni_d_hash".
            try {
                String bodyString = enc_data.toString();
                byte[] b = bodyString.getBytes();
                byte[] digestBytes = null;
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                    // without MD5 the hash stays empty
                }
                if (digest != null) {
                    digest.update(b);
                    digestBytes = digest.digest();
                }
                String hash = "";
                if (digestBytes != null) {
                    StringBuffer hexBuffer = new StringBuffer();
                    for (int i = 0; i < digestBytes.length; i++) {
                        if (Integer.toHexString(255 & digestBytes[i]).length() == 1) {
                            hexBuffer.append("0");
                        }
                        hexBuffer.append(Integer.toHexString(255 & digestBytes[i]));
                    }
                    hash = hexBuffer.toString();
                }
                encDataHash = hash;
                String savedHash = "";
                TicketStore storage = ToUniState.getInstance().store;
                if (storage != null) {
                    if (TextUtils.isEmpty(storage.encDataHash)) {
                        SharedPreferences prefs = storage.prefs;
                        if (prefs != null) {
                            storage.encDataHash = prefs.getString("uni_d_hash", "");
                            savedHash = storage.encDataHash;
                        }
                    } else {
                        savedHash = storage.encDataHash;
                    }
                }
                encDataChanged = !hash.equals(savedHash);
            } catch (Exception e) {
                UniSdkUtils.e("SdkToUni", "checkNeedMigrateData encDataHash exception:" + e.getMessage());
                encDataChanged = true;
            }
        }
        return encDataChanged || ticketChanged;
    }

    /**
     * Returns the device random used as dev_random in uploads, loading it from the store the first
     * time.
     */
    public String getDevId() {
        ToUniState state = ToUniState.getInstance();
        if (TextUtils.isEmpty(state.devRandom)) {
            state.devRandom = state.store.getDevRandom();
        }
        return state.devRandom;
    }

    public String getTicket() {
        return ToUniState.getInstance().getTicket();
    }

    public String getSecret() {
        return ToUniState.getInstance().getSecret();
    }

    /**
     * The hit is read from the store's cached "grey_hit" value, loaded from preferences on first
     * use with "0" as the default. Only "1" counts as a hit. Without a store the in-memory flag is
     * used instead. Either result is combined by OR with ToUniState.hasGreyHitSwitchFile, so that
     * switch file forces a hit.
     */
    public boolean isGreyHit() {
        ToUniState state = ToUniState.getInstance();
        TicketStore storage = state.store;
        boolean hit;
        if (storage != null) {
            String value;
            if (TextUtils.isEmpty(storage.greyHit)) {
                SharedPreferences prefs = storage.prefs;
                value = "0";
                if (prefs != null) {
                    storage.greyHit = prefs.getString("grey_hit", "0");
                    value = storage.greyHit;
                }
            } else {
                value = storage.greyHit;
            }
            hit = value.equals("1");
        } else {
            UniSdkUtils.e("SdkToUni", "mStorage is null, gritHit is default: 0");
            hit = state.greyHit;
        }
        return hit || ToUniState.getInstance().hasGreyHitSwitchFile();
    }

    /**
     * Sets the flag in memory and, when a store exists, persists it with markGreyHit, so isGreyHit
     * keeps returning true on later calls and after a restart.
     */
    public void setGreyHit() {
        ToUniState state = ToUniState.getInstance();
        state.greyHit = true;
        TicketStore storage = state.store;
        if (storage != null) {
            storage.markGreyHit();
        }
    }

    /**
     * Kept for callers that need no result details; it runs the same computation without a
     * callback.
     */
    @Deprecated
    public synchronized int computeGreyHit() {
        return computeGreyHit(null);
    }

    /**
     * A hit is sticky: once isGreyHit is true, the method returns 1 and sets CHANNEL_GREY_HIT
     * without recomputing. Otherwise, a CHANNEL_GREY_THRESHOLD of -1 returns the CHANNEL_GREY_HIT
     * property unchanged. Any other threshold buckets the udid into 0 to 9999, and a bucket below
     * the threshold is a hit, so a threshold of 500 selects about 5% of devices. The method is
     * synchronized on this instance, so concurrent calls cannot interleave their writes to
     * greyHit.
     */
    public synchronized int computeGreyHit(Callback<GreyHitResult> cb) {
        if (getInstance().isGreyHit()) {
            SdkMgr.getInst().setPropInt("CHANNEL_GREY_HIT", 1);
            greyHit = 1;
            return greyHit;
        }
        greyHit = SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0);
        int threshold = SdkMgr.getInst().getPropInt("CHANNEL_GREY_THRESHOLD", -1);
        if (threshold != -1) {
            UniSdkUtils.e("SdkToUni", "start compute hit");
            String udid = SdkMgr.getInst().getUdid();
            int hashCode;
            try {
                // first four bytes of the SHA-256 digest as an int
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hashBytes = digest.digest(udid.getBytes());
                hashCode = 0;
                // The first four bytes are combined big-endian. For example, 00 00 27 10 gives
                // 10000, and 10000 % 10000 = 0, which is a hit for any threshold above 0.
                for (int i = 0; i < 4; i++) {
                    hashCode = (hashCode << 8) | (hashBytes[i] & 0xFF);
                }
            } catch (Exception e) {
                UniSdkUtils.e("SdkToUni", "hash failed:" + e.getMessage());
                // Used when hashing throws and udid is empty or null. 9900 % 10000 = 9900, so
                // this hits only when the threshold is above 9900.
                hashCode = 9900;
                try {
                    if (!TextUtils.isEmpty(udid)) {
                        // When SHA-256 fails for a non-empty udid, String.hashCode serves as the
                        // bucket source instead.
                        hashCode = udid.hashCode();
                    }
                } catch (Exception e2) {
                    UniSdkUtils.e("SdkToUni", "hashcode failed:" + e2.getMessage());

                }
            }
            hashCode = Math.abs(hashCode);
            // The bucket is hashCode % 10000. For example, a hash of 123456 gives bucket 3456,
            // which is a hit when the threshold is 4000 and not when it is 3000.
            boolean hit = (hashCode % 10000) < threshold;
            GreyHitResult result = new GreyHitResult(udid, hashCode, hit, threshold);
            if (cb != null) {
                // The callback receives the result before greyHit and the property are updated.
                cb.onSuccess(result);
            }
            greyHit = result.isGreyHit ? 1 : 0;
            SdkMgr.getInst().setPropInt("CHANNEL_GREY_HIT", greyHit);
            // A hit is persisted through setGreyHit, so later calls take the sticky path. A miss
            // is not persisted and is computed again next time.
            if (greyHit != 0) {
                getInstance().setGreyHit();
            }
        }
        return greyHit;
    }

    /**
     * Type 1 marks the user as a non-channel account, which makes uploadRoleInfo refuse. The write
     * locks the same ToUniState monitor that uploadRoleInfo reads under.
     */
    public void setCurrentUserType(int account_type) {
        ToUniState state = ToUniState.getInstance();
        boolean notChannel = account_type == 1;
        synchronized (state) {
            state.notChannelAccount = notChannel;
        }
    }

    /**
     * Holds the last result of computeGreyHit: 1 for a hit, 0 for a miss, or the CHANNEL_GREY_HIT
     * property when no threshold is set.
     */
    public int greyHit = 0;

    /**
     * Copies SDK properties into ToUniState while holding the state's lock. The context is
     * initialised only if none is set yet, and the package name is filled only when it is empty.
     * All other fields are refreshed on every call.
     */
    public void readParams(Context context) {
        ToUniState state = ToUniState.getInstance();
        synchronized (state) {
            if (state.context == null) {
                state.init(context);
            }
            if (TextUtils.isEmpty(state.packageName)) {
                state.packageName = UniSdkUtils.getAppPackageName(context);
            }
            state.gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
            state.appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
            state.loginChannel = SdkMgr.getInst().getChannel();
            state.transId = SdkMgr.getInst().getPropStr("TRANS_ID");
            state.appId = SdkMgr.getInst().getPropStr("UNISDK_APP_ID");
            state.jfGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
            state.jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
            SdkMgr.getInst().getPropStr("CHANNEL_GUIDE_URL_V2");
            state.udid = SdkMgr.getInst().getUdid();
        }
    }

    /**
     * Stores account info for the logged-in role and obtains a ticket through TicketCallback. The
     * upload is skipped with code 1 for a non-channel account, when no login JSON exists, or when
     * a valid ticket already belongs to this role and needs no refresh.
     */
    public void uploadRoleInfo(String displayName, Callback<String> cb) {
        ToUniState instance = ToUniState.getInstance();
        boolean notChannelAccount = false;
        synchronized (instance) {
            notChannelAccount = instance.notChannelAccount;
        }
        if (notChannelAccount) {
            if (cb != null) {
                cb.onFailed(1, "is not channel account", new JSONObject());
            }
            return;
        }

        JSONObject chlSdkJson = TuniUtils.getUniSdkLoginJson();
        if (chlSdkJson == null) {
            if (cb != null) {
                cb.onFailed(1, "ChlVerifyJSON is null", new JSONObject());
            }
            return;
        }

        String uid_role = "";
        try {
            // uid_role has the form "aid#sdkuid"; for example, aid 12 with sdkuid "abc" gives
            // "12#abc".
            uid_role = chlSdkJson.optString("aid") + "#" + chlSdkJson.optString("sdkuid");
        } catch (Exception e) {
            UniSdkUtils.e("SdkToUni", "uploadRoleInfo failed:" + e.getMessage());
        }

        try {
            // The stored secret is compared with uid_role, so an existing ticket is reused only
            // for the same role, and only while isRefreshNeeded is false.
            if (!TextUtils.isEmpty(ToUniState.getInstance().getTicket()) &&
                    (
                            TextUtils.isEmpty(uid_role) ? true : uid_role.equals(ToUniState.getInstance().getSecret())
                    ) &&
                    !ToUniState.getInstance().isRefreshNeeded()
            ) {
                if (cb != null) {
                    cb.onFailed(1, "not need upload role info", new JSONObject());
                }
                return;
            }
        } catch (Exception e) {
            UniSdkUtils.e("SdkToUni", "uploadRoleInfo failed:" + e.getMessage());
        }
        TicketCallback ticketCallback = new TicketCallback(uid_role, cb);
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
        String loginChannel = SdkMgr.getInst().getChannel();
        // The login check fails through ticketCallback rather than cb directly, so its failure
        // handling applies here too.
        if (!SdkMgr.getInst().hasLogin()) {
            UniSdkUtils.e("SdkToUni", "has not login");
            ticketCallback.onFailed(1, "need login", new JSONObject());
            return;
        }
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        // The path is joined to the base with exactly one slash, as in storeEncData.
        String url = new StringBuilder(gas3Url)
                .append(gas3Url.endsWith("/") ? "store_account_info" : "/store_account_info").toString();
        JSONObject bodyPairs = new JSONObject();
        try {
            bodyPairs.put("chl_sdk_json", chlSdkJson);
            bodyPairs.put("gameid", gameId);
            bodyPairs.put("login_channel", loginChannel);
            bodyPairs.put("app_channel", appChannel);
            ToUniState state = ToUniState.getInstance();
            if (TextUtils.isEmpty(state.devRandom)) {
                state.devRandom = state.store.getDevRandom();
            }
            bodyPairs.put("dev_random", state.devRandom);
            bodyPairs.put("display_name", displayName);
        } catch (Exception e) {
            UniSdkUtils.d("SdkToUni", "store_account_info failed:" + e.getMessage());
        }
        UniSdkUtils.d("SdkToUni", String.format("/store_account_info url=%s", url));
        HTTPQueue.QueueItem reqInfo = HTTPQueue.NewQueueItem();
        reqInfo.method = "POST";
        reqInfo.url = url;
        reqInfo.bSync = Boolean.TRUE;
        reqInfo.leftRetry = 0;
        reqInfo.setBody(bodyPairs.toString());
        // StoreAccountCallback passes the server reply to TicketCallback, which holds uid_role and
        // the caller's cb.
        reqInfo.callback = new StoreAccountCallback(ticketCallback);
        String jfLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(jfLogKey)) {
            HashMap<String, String> headers = new HashMap<>();
            try {
                headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(jfLogKey, Crypto.getSignSrc(reqInfo.method, url, bodyPairs.toString())));
            } catch (Exception e) {
                UniSdkUtils.e("SdkToUni", "hmacSHA256Signature exception:" + e.getMessage());
            }
            reqInfo.setHeaders(headers);
        } else {
            UniSdkUtils.d("SdkToUni", "JF_CLIENT_KEY empty");
        }
        HTTPQueue.getInstance("UniSDK").addItem(reqInfo);
    }

}
