/*
 * Adapts the HMS account, game, update and in-app purchase services to the unified SDK's
 * lifecycle: init, login, order checks, logout, pause and resume, and extendFunc messages. When
 * the ENABLE_CHANNEL_BAN prop or switch file is on, the class first fetches a server ban and
 * migrate config and stores the result in CHANNEL_* props. While isBanByServer is set, most entry
 * points only write a client log and report failure. Login either hands off to the to_uni module
 * when the grey hit and guide URL are both present, or runs silent sign-in, then interactive
 * sign-in, then getGamePlayer to fill UIN and SESSION. Payment goes through iapService, and ease
 * accounts send their orders to to_uni.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkhuawei extends HuaweiBase {
    /**
     * getChannel returns this unless an ease account has a LOGIN_CHANNEL. It is also sent as
     * login_channel in the config request and written to LOGIN_CHANNEL by huaweiLogin.
     */
    public static final String CST_CHANNEL = "huawei";
    public static final String CST_SDK_VERSION = "6.13.0.300";
    public static final String UNI_SDK_VERSION = "6.13.0.300(6)";
    private static final String TAG = "UniSDK_huawei";
    /**
     * sdkOnActivityResult uses this code to route the interactive sign-in result to
     * parseAuthResultFromIntent. It must stay distinct from GUESTBIND_REQUESTCODE and from any
     * code the purchase flow uses, because unmatched codes go to iapService.
     */
    private static final int LOGIN_REQUESTCODE = 930;
    /**
     * The sign-in page opened by guestBind returns under this code, and its data goes to
     * guestService.onBindResult.
     */
    private static final int GUESTBIND_REQUESTCODE = 929;

    // unisdk
    public AtomicBoolean isInitSuc = new AtomicBoolean(false);
    /**
     * huaweiLogin sets this flag when it is called before the HMS init task succeeds. The init
     * success listener clears it and calls SdkMgr ntLogin once, so a login issued early is
     * replayed rather than lost.
     */
    public AtomicBoolean isNtLoginBeforeInitSuc = new AtomicBoolean(false);
    /**
     * Starts true, so until ntInit or init clears it, login, guestBind, checkOrder, logout,
     * resume, pause, queryInventory and consume all take their banned branches. It becomes true
     * again only when init finds CHANNEL_IS_BAN equal to 1.
     */
    public AtomicBoolean isBanByServer = new AtomicBoolean(true);
    /**
     * fetchChannelMigrateConfig posts its completion work to the main looper through this handler.
     * The work then runs on the main thread, whatever thread the HTTP queue calls back on.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Caches the last result of isUniSDKMigratePlan(). startLogin reads the field instead of
     * calling the method. This works because fetchChannelMigrateConfig calls the method first
     * thing, before login's runnable runs.
     */
    private boolean isUniSDKMigratePlan = false;


    /**
     * The server config is fetched only when the ENABLE_CHANNEL_BAN prop is 1 or the switch file
     * exists. Otherwise the ban flag is cleared and super.ntInit runs at once. In the fetch case,
     * super.ntInit waits until the request finishes, fails or is skipped, so the CHANNEL_* props
     * it writes are already set.
     */
    @Override
    public void ntInit(final OnFinishInitListener onFinishInitListener) {

        // 先检查开关再请求JavaFetch配置，单测可以把switch文件删除直接走done
        int switchStatus = getPropInt("ENABLE_CHANNEL_BAN", 0);
        if (switchStatus != 1 && !checkSwitchFileExists()) {
            isBanByServer.set(false);
            super.ntInit(onFinishInitListener);
            UniSdkUtils.d(TAG, "ntInit: not enable channel ban");
            return;
        }

        // isInitCall is true, so the request is sent even when the gas URL is unchanged. Grey hit
        // is not recomputed in the callback, because init schedules startComputeGreyHit itself.
        fetchChannelMigrateConfig(true, new Runnable() {
            @Override
            public void run() {
                Sdkhuawei.super.ntInit(onFinishInitListener);
            }
        });
    }

    // ========== 渠道禁用和迁移配置 ==========
    private String channelBanConfig;
    /**
     * The last UNISDK_JF_GAS3_URL value seen. It starts null, and TextUtils.equals("", null) is
     * false, so the first call always counts as a change.
     */
    private String gas3Url;

    /**
     * 发起渠道迁移配置请求
     * @param isInitCall true=初始化调用，成功后直接done；false=其他时机调用，成功后需重新评估灰度
     * @param runnable 请求完成后执行的回调
     */
    private void fetchChannelMigrateConfig(boolean isInitCall, Runnable runnable) {
        // 接入统一渠道渠道分析的
        if (isUniSDKMigratePlan()) {
            // With the migrate plan active, no request is made. The runnable runs synchronously on
            // the caller's thread, and isBanByServer is left as it is.
            UniSdkUtils.d(TAG, "using unisdk migrate plan:" + true);
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // 未开启渠道禁用开关或未生成开关文件，走done逻辑
        int switchStatus = getPropInt("ENABLE_CHANNEL_BAN", 0);
        // The same switch test as ntInit. Here it also covers login and openManager, which call
        // this without going through ntInit's check.
        if (switchStatus != 1 && !checkSwitchFileExists()) {
            isBanByServer.set(false);
            UniSdkUtils.d(TAG, "fetchChannelMigrateConfig: not enable channel ban");
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        UniSdkUtils.d(TAG, "using unisdk migrate plan: false");
        // 脱敏域名服务可配置化
        String curGas3Url = getPropStr("UNISDK_JF_GAS3_URL", "");
        // Example: ntInit fetches with an empty URL and stores "". A later login sees "" again, so
        // isGasUrlChange is false with isInitCall false, and the request is skipped. If the prop
        // changes to another value between calls, the login refetches.
        boolean isGasUrlChange = !TextUtils.equals(curGas3Url, gas3Url);
        gas3Url = curGas3Url;

        // 从回调进入且域名没变化，直接执行done
        if (!isGasUrlChange && !isInitCall) {
            // On the skip path the runnable runs directly and computeGreyHit is not called again,
            // so the grey hit from the previous evaluation stays in force.
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        try {
            // app_mode is "1" when the gas URL contains "test" and "2" otherwise, including when
            // the prop is empty.
            boolean isEnvTest = isGasEnvTest();
            String urlBase = "https://protocol.unisdk.netease.com";
            Uri baseUri = Uri.parse(urlBase);
            // The query carries platform "a", app_mode, the JF_GAMEID and APP_CHANNEL props, and
            // CST_CHANNEL. Path and query are built with Uri.Builder, so the values are
            // percent-encoded.
            String url = baseUri.buildUpon().path("/api/other/file/channel_migrate_ban.cfg")
                    .appendQueryParameter("platform", "a")
                    .appendQueryParameter("app_mode", isEnvTest ? "1" : "2")
                    .appendQueryParameter("game_id", getPropStr("JF_GAMEID"))
                    .appendQueryParameter("app_channel", getPropStr("APP_CHANNEL"))
                    .appendQueryParameter("login_channel", CST_CHANNEL).build().toString();

            UniSdkUtils.d(TAG, "Channel config URL: " + url);

            // The shared "PAY" queue is initialised with the context before the item is added.
            // Both socket and connection timeouts are 3000 ms.
            HTTPQueue.getInstance("PAY").init(myCtx, null);
            HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
            queueItem.method = "GET";
            queueItem.soTimeout = 3000;
            queueItem.connectionTimeout = 3000;
            queueItem.url = url;

            // processResult reads the body as JSON. Every absent field falls back to a default
            // (false, "" or -1) instead of throwing, so only a non-JSON body reaches the catch.
            queueItem.callback = new HTTPCallback() {
                @Override
                public boolean processResult(String res, String url) {
                    try {
                        UniSdkUtils.d(TAG, "Channel config response: " + res);

                        // The raw body is kept before parsing, so handleBannedCallBack can report
                        // it even when it is not valid JSON.
                        channelBanConfig = res;
                        JSONObject respJson = new JSONObject(res);
                        boolean isBan = respJson.optBoolean("is_ban", false);
                        String guideUrl = respJson.optString("guide_url", "");
                        String guideUrlV2 = respJson.optString("guide_url_v2", "");
                        String ext_data = respJson.optString("extra_data", "");
                        JSONObject unisdk_extra = respJson.optJSONObject("unisdk_extra");
                        JSONObject guideGrey = respJson.optJSONObject("guide_grey");
                        boolean disableUniSDKMigrate = false;

                        // 默认值为-1，代表未设置灰度配置，由各渠道独立处理
                        int greyThreshold = -1;
                        // greyThreshold stays -1 when guide_grey is missing or has no udid. An
                        // object such as {"udid":30} yields 30.
                        if (guideGrey != null) {
                            greyThreshold = guideGrey.optInt("udid", -1);
                        }

                        // disable_unisdk_migrate is read only from the nested unisdk_extra object.
                        // It is written to DISABLE_UNISDK_MIGRATE, which isUniSDKMigratePlan()
                        // checks on the next fetch.
                        if (unisdk_extra != null) {
                            disableUniSDKMigrate = unisdk_extra.optBoolean("disable_unisdk_migrate", false);
                        }

                        UniSdkUtils.d(TAG, "Channel config - is_ban: " + isBan + ", guide_url: " + guideUrl);

                        // On success, each field becomes a prop. CHANNEL_GREY_HIT is not touched
                        // here; only the parse-failure branch resets it.
                        setPropInt("DISABLE_UNISDK_MIGRATE", disableUniSDKMigrate ? 1: 0);
                        setPropInt("CHANNEL_IS_BAN", isBan ? 1 : 0);
                        setPropStr("CHANNEL_GUIDE_URL", guideUrl);
                        setPropStr("CHANNEL_GUIDE_URL_V2", guideUrlV2);
                        setPropStr("CHANNEL_MIGRATE_EXTRA_DATA", ext_data);
                        setPropInt("CHANNEL_GREY_THRESHOLD", greyThreshold);
                    } catch (Exception e) {
                        // On a parse failure, every prop goes back to its not-banned default,
                        // including CHANNEL_GREY_HIT 0. As a result, startLogin and
                        // startOpenManager do not route to to_uni after a bad response.
                        UniSdkUtils.d(TAG, "Parse channel config response failed: " + e.getMessage());
                        // 解析失败默认不禁用，走原逻辑
                        setPropInt("CHANNEL_IS_BAN", 0);
                        setPropStr("CHANNEL_GUIDE_URL", "");
                        setPropStr("CHANNEL_GUIDE_URL_V2", "");
                        setPropStr("CHANNEL_MIGRATE_EXTRA_DATA", "");
                        setPropInt("CHANNEL_GREY_THRESHOLD", -1);
                        setPropInt("CHANNEL_GREY_HIT", 0);
                        setPropInt("DISABLE_UNISDK_MIGRATE", 0);
                    }

                    // Both outcomes, parsed or not, post the same completion. The runnable
                    // therefore always runs once the callback is reached.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 非初始化调用：配置拉取完成，重新评估灰度
                            if (!isInitCall) {
                                // Outside init, the config may have changed, so grey hit is
                                // re-requested from to_uni before login or openManager continues.
                                computeGreyHit();
                            }

                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                    return false;
                }
            };

            HTTPQueue.getInstance("PAY").addItem(queueItem);
        } catch (Exception e) {
            // A failure while building or queuing the request still runs the runnable
            // synchronously, so init or login goes ahead without new config.
            UniSdkUtils.d(TAG, "Request channel config failed: " + e.getMessage());
            // 异常情况下走原逻辑
            if (runnable != null) {
                runnable.run();
            }
        }
    }
    /**
     * A DISABLE_UNISDK_MIGRATE file under a channel_ban directory forces isUniSDKMigratePlan() to
     * false, the same as the prop being 1.
     */
    private boolean checkDisableUniSDKMigrateFileExists(){
        return checkFileExists("DISABLE_UNISDK_MIGRATE");
    }
    /**
     * 检查多个路径下是否存在开关文件
     */
    private boolean checkSwitchFileExists() {
        // Lets a file named ENABLE_CHANNEL_BAN turn the ban check on without the prop. ntInit,
        // fetchChannelMigrateConfig, checkNeedShowManager and sdkOnResume all test it.
        return checkFileExists("ENABLE_CHANNEL_BAN");
    }
    /**
     * Returns true when <externalFilesDir>/channel_ban/<fileType> or
     * <filesDir>/channel_ban/<fileType> exists. Any exception, or a missing external directory
     * combined with no internal file, gives false.
     */
    private boolean checkFileExists(String fileType) {
        boolean ban = false;
        try {
            // 检查路径1: 外部应用私有目录
            File externalDir = myCtx.getExternalFilesDir(null);
            // getExternalFilesDir can return null, for example when external storage is
            // unavailable, so the external path is skipped and the internal one is still checked.
            if (externalDir != null) {
                File dir = new File(externalDir, "channel_ban");
                File switchFile = new File(dir, fileType);
                if (switchFile.exists()) {
                    ban = true;
                    UniSdkUtils.d(TAG, "checkSwitchFile - found file at external path: " + switchFile.getAbsolutePath());
                }
            }

            // 检查路径2: 内置存储私有目录
            if (!ban) {
                // The internal path is checked only when the external file was not found. Logging
                // therefore reports a single location.
                File internalDir = myCtx.getFilesDir();
                if (internalDir != null) {
                    File dir = new File(internalDir, "channel_ban");
                    File switchFile = new File(dir, fileType);
                    if (switchFile.exists()) {
                        ban = true;
                        UniSdkUtils.d(TAG, "checkSwitchFile - found file at internal path: " + switchFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "checkSwitchFile exception: " + e.getMessage());
            e.printStackTrace();
        }
        UniSdkUtils.d(TAG, "checkSwitchFile result: " + ban);
        return ban;
    }
    /**
     * 处理渠道禁用回调
     * @param onFinishInitListener 初始化监听器
     * @param isInit true=初始化流程，false=登录流程
     */
    private void handleBannedCallBack(OnFinishInitListener onFinishInitListener, boolean isInit) {
        // Reports the ban three ways, in order: a client log with the raw config, an
        // onBanConfigResult message through extendFuncCall, and finishInit. channelBanConfig may
        // be null if no response has been stored.
        JSONObject extraData = new JSONObject();
        try {
            extraData.putOpt("step", "onHandleBannedCallBack");
            extraData.putOpt("func", "handleBannedCallBack");
            extraData.putOpt("isInit", isInit);
            extraData.putOpt("isBanByServer", isBanByServer.get());
            extraData.putOpt("result", channelBanConfig);
        }catch (Exception e) {
            UniSdkUtils.d(TAG, "handleBannedCallBack client log failed:" + e.getMessage());
        }
        saveClientLog(null, extraData.toString());

        // 调用 extendFunc，传递禁用信息
        try {
            // The result field is the unparsed response string, not a JSON object. Receivers must
            // parse it themselves.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "onBanConfigResult");
            jsonObject.put("result", channelBanConfig);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "handleBannedCallBack onBanConfigResult failed: " + e.getMessage());
        }

        if (onFinishInitListener != null) {
            // The init path reports 0, so a banned channel still completes init with the success
            // code. Only a caller passing false gets 1. init is the only caller here, and it
            // passes true.
            int initResult = isInit ? 0 : 1;
            try {
                onFinishInitListener.finishInit(initResult);
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "handleBannedCallBack finishInit failed:" + e.getMessage());
            }
        }
    }

    /**
     * 记录服务器禁用的日志信息
     * @param orderInfo 订单信息，可为null
     * @param func 调用的方法名
     */
    public void banByServerClientLog(OrderInfo orderInfo, String func) {
        // Writes a "banByServer" client log naming the blocked entry point. orderInfo is passed
        // through, so order-related calls attach their order.
        JSONObject extraData = new JSONObject();
        try {
            extraData.putOpt("step", "banByServer");
            extraData.putOpt("func", func);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "banByServerClientLog client log failed:" + e.getMessage());
        }
        saveClientLog(orderInfo, extraData.toString());
    }
    /**
     * Returns true only when UNISDK_JF_GAS3_URL is non-empty and contains the substring "test".
     * For example, a host containing "test" anywhere gives true, and an empty prop gives false.
     */
    public boolean isGasEnvTest() {
        String curGas3Url = getPropStr("UNISDK_JF_GAS3_URL", "");
        if (TextUtils.isEmpty(curGas3Url)) {
            UniSdkUtils.d(TAG, "isGasEnvTest: gas3Url empty, skip check.");
            return false;
        }

        return curGas3Url.contains("test");
    }
    // ========== HuaweiSDK 代码 ==========
    private HuaweiIdAuthService huaweiIdAuthService;
    /**
     * Read from the bundled agconnect-services.json on a background thread by obtainAppId.
     * getJfQueryOrderlMap adds it as "cid" only once it is non-empty.
     */
    private String app_id;

    /**
     * silentSignIn's interactive fallback and sdkOnActivityResult compare the status code to this
     * value. A match gives NT_ERROR_CODE "1" and loginDone(1) instead of 10.
     */
    private static final int SIGN_IN_CANCELLED = 2012;
    private BuoyClient buoyClient;
    private PlayersClient playersClient;

    /**
     * Only the IAP and AAS helpers are created here. guestService waits for the HW_GUEST config,
     * and getAgeService for HW_GET_AGE_SERVICE.
     */
    public Sdkhuawei(Context ctx) {
        super(ctx);
        iapService = new IAPService(ctx, this);
        aasService = new AASService(ctx, this);
    }

    /**
     * Runs in this order: set features, schedule the grey hit check 100 ms later, start loading
     * the app id, then test CHANNEL_IS_BAN. If the channel is not banned, HMS init starts while
     * the IAP service and update check begin at once, without waiting for the init task.
     */
    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.d(TAG, "begin init ... ");
        // FEATURE_HAS_MANAGER is set false here. checkNeedShowManager may turn it on after the 100
        // ms delay, once grey hit has been evaluated.
        setFeature("FEATURE_HAS_MANAGER", false);

        // 配置是否有注销等功能
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);

        // 开启灰度命中计算
        startComputeGreyHit();

        // Starts the app id load before the ban check, so app_id can be filled even when init
        // returns early as banned.
        obtainAppId();
        // 检查渠道是否被禁用（服务端配置）
        int isChannelBan = getPropInt("CHANNEL_IS_BAN", -1);

        // The default -1, meaning no config was fetched, counts as not banned, just as 0 does.
        if (1 == isChannelBan) {
            isBanByServer.set(true);
            handleBannedCallBack(onFinishInitListener, true);
            return;
        }
        // Clearing the flag before HMS init lets guarded calls such as sdkOnResume work while the
        // init task is pending. huaweiLogin still waits for isInitSuc.
        isBanByServer.set(false);
        // AGConnect is initialised with the application context only when no instance exists yet,
        // so repeated init calls, including the retry below, do not re-initialise it.
        if (AGConnectInstance.getInstance() == null) {
            AGConnectInstance.initialize(myCtx.getApplicationContext());
        }
        // 设置AGC服务的AG服务末端的域名配置信息
        AccessNetworkManager.getInstance().setAccessNetwork(true);
        // 设置上下文
        ResourceLoaderUtil.setmContext(myCtx);

        // FEATURE_HAS_HUAWEI_LOGIN is 1 when the login type saved by an earlier successful login
        // is either game or guest, and 0 otherwise, including on a first launch.
        String loginSuccessType = HuaweiSDKUtil.getLoginSuccessType(myCtx);
        UniSdkUtils.d(TAG, "LoginSuccessType : " + loginSuccessType);

        if (LOGIN_TYPE_GAME.equals(loginSuccessType) || LOGIN_TYPE_GUEST.equals(loginSuccessType)) {
            setPropInt("FEATURE_HAS_HUAWEI_LOGIN", 1);
        } else {
            setPropInt("FEATURE_HAS_HUAWEI_LOGIN", 0);
        }

        // Created here only when HW_GET_AGE_SERVICE is "1". huaweiLogin creates it later if it is
        // still missing. When present, silentSignIn takes its sign-in params from it.
        if ("1".equals(getPropStr("HW_GET_AGE_SERVICE"))) {
            getAgeService = new GetAgeService(myCtx, this);
        }

        // myCtx is cast to Activity here and in later HMS calls, so this class needs an Activity
        // context. Otherwise a ClassCastException is thrown.
        JosAppsClient appsClient;
        // 设置帐号的类型为游戏帐号
        AccountAuthParams params = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        // 获取App登录信令
        appsClient = JosApps.getJosAppsClient((Activity) myCtx);
        // 游戏初始化地方，建议游戏等界面显示后再调用
        Task<Void> initTask = appsClient.init(new AppParams(params, new AntiAddictionCallback() {
            // When the anti-addiction time runs out, purchases are shut down first and then
            // exitDone is reported.
            @Override
            public void onExit() {
                // 防沉迷时长到达，游戏被要求结束，游戏自己实现清档等操作
                UniSdkUtils.d(TAG, "AntiAddictionCallback onExit!");
                // 退出支付服务
                iapService.exit();
                exitDone();
            }
        }));
        // isInitSuc is set before the pending login is replayed. The replayed call reaches
        // huaweiLogin with the flag already true, instead of being queued again.
        initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                UniSdkUtils.d(TAG, "init success");
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("func", "initTask.addOnSuccessListener");
                    extraJson.putOpt("step", "onInitDone");
                }catch (JSONException e){
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                // 设置个人中心的入口
                buoyClient = Games.getBuoyClient((Activity) myCtx);
                // 显示浮标，作为游戏的个人中心入口
                buoyClient.showFloatWindow();

                isInitSuc.set(true);
                // 执行在初始化前的登录操作
                if(isNtLoginBeforeInitSuc.get()){
                    // The flag is cleared before ntLogin, so a login that arrives during the
                    // replay is not replayed twice.
                    isNtLoginBeforeInitSuc.set(false);
                    SdkMgr.getInst().ntLogin();
                }

                // finishInit(0) comes after the float window and the login replay, so the listener
                // sees init completed with the buoy shown.
                if (onFinishInitListener != null) {
                    onFinishInitListener.finishInit(0);
                }


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 初始化失败
                if (e instanceof ApiException) {
                    // The status code is copied to the HUAWEI_STATUSCODE prop on SdkMgr for other
                    // modules, whichever branch follows.
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();
                    UniSdkUtils.d(TAG, "statusCode:" + statusCode);
                    SdkMgr.getInst().setPropInt("HUAWEI_STATUSCODE", statusCode);
                    // Each status code leads to its own outcome. 7400 and 7401 report 1 and close
                    // the task's activities. 7002 reports 1 after a network toast. -10, 907135003
                    // and 907135002 retry. Any other code reports 1.
                    switch (statusCode) {
                        // finishInit(1) runs before finishAffinity, so the listener is told before
                        // the activities close. Exceptions from finishAffinity are only printed.
                        case 7401:
                        case 7400:
                            UniSdkUtils.d(TAG, "has reject the protocol");

                            Toast.makeText(myCtx, "未同意华为隐私协议，请退出游戏。", Toast.LENGTH_LONG).show();
                            if (onFinishInitListener != null) {
                                onFinishInitListener.finishInit(1);
                            }
                            // 不同意协议，则退出游戏
                            try {
                                ((Activity) myCtx).finishAffinity();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            break;
                        // The listener gets 1 and the game keeps running. Only a toast tells the
                        // user.
                        case 7002:
                            // 检查网络，并重启游戏或者重连网络
                            Log.i(TAG, "Network error");
                            Toast.makeText(myCtx, "网络异常，请检查下网络再重启游戏。", Toast.LENGTH_LONG).show();
                            if (onFinishInitListener != null) {
                                onFinishInitListener.finishInit(1);
                            }
                            break;
                        // These codes call init again with the same listener, so the whole setup
                        // is repeated. finishInit is left for the retry's own result.
                        case -10:
                        case 907135003:
                        case 907135002:
                            // 重新调用init方法
                            UniSdkUtils.d(TAG, "init error and reinit");
                            // The retry also re-runs playersClient setup, iapService.init and
                            // update, because they follow the task chain in init.
                            init(onFinishInitListener);
                            break;
                        default:
                            if (onFinishInitListener != null) {
                                onFinishInitListener.finishInit(1);
                            }
                            break;
                    }
                    // The failure log is written after the branch has acted, so it also records
                    // codes that triggered a retry.
                    JSONObject extraJson = new JSONObject();
                    try {
                        extraJson.putOpt("step", "onInitDone");
                        extraJson.putOpt("func", "onFailure");
                        extraJson.putOpt("raw_code", statusCode);
                        extraJson.putOpt("raw_msg", "init failed");
                    }catch (JSONException e2){
                        UniSdkUtils.d(TAG, "extraJson:" + e2.getMessage());
                    }
                    saveClientLog(null, extraJson.toString());
                    UniSdkUtils.d(TAG, "init onFailure");
                } else if (onFinishInitListener != null) {
                    // A failure that is not an ApiException reports 1 without logging a status
                    // code.
                    onFinishInitListener.finishInit(1);
                }
            }
        });
        // The players client is created right away, whatever the init task's outcome. aasService
        // receives it here, and getGamePlayer and checkCurrentPlayer reuse it.
        playersClient = Games.getPlayersClient((Activity) myCtx);
        // aasService中对playerClient进行空指针判断
        aasService.setPlayersClient(playersClient);
        // AAS trial processing starts synchronously after the client is set, without waiting for
        // init success.
        aasService.setGameTrialProcess();

        // Purchases are initialised and the update check starts in parallel with the HMS init
        // task.
        iapService.init();
        update();
    }

    /**
     * Loads client.app_id from the agconnect-services.json asset on a new thread. A missing file,
     * bad JSON or missing key leaves app_id empty, and the next call tries again.
     */
    private void obtainAppId() {
        // Nothing happens once app_id is set. Calls made while a load is still running each start
        // another thread, and each writes the same value.
        if (TextUtils.isEmpty(app_id)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        AssetManager assetManager = myCtx.getAssets();
                        BufferedReader bf = new BufferedReader(new InputStreamReader(
                                assetManager.open("agconnect-services.json"), "utf-8"));
                        String line;
                        while ((line = bf.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        bf.close();
                        // Lines are joined without separators. This is harmless for JSON, since
                        // line breaks there are only whitespace.
                        JSONObject agconnectInfo = new JSONObject(stringBuilder.toString());
                        if (agconnectInfo.has("client")) {
                            JSONObject clientInfo = agconnectInfo.optJSONObject("client");
                            if (clientInfo != null && clientInfo.has("app_id")) {
                                app_id = clientInfo.getString("app_id");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Asks the HMS update client for an app update. When the returned intent holds an
     * ApkUpgradeInfo, the update dialog is shown. Every store error is only logged.
     */
    private void update() {
        AppUpdateClient appUpdateClient = JosApps.getAppUpdateClient(myCtx);
        appUpdateClient.checkAppUpdate(myCtx, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                UniSdkUtils.d(TAG, "onUpdateInfo");
                if (intent != null) {
                    // 检查是否应该显示升级对话框的标识
                    boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                    // Only an ApkUpgradeInfo payload leads to a dialog. A null intent or any other
                    // type is ignored.
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    // The compulsoryUpdateCancel extra is passed as the dialog's exit flag,
                    // defaulting to false when absent.
                    if (info instanceof ApkUpgradeInfo) {
                        ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                        // 显示升级对话框
                        appUpdateClient.showUpdateDialog(myCtx, upgradeInfo, isExit);
                    }
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                UniSdkUtils.d(TAG, "AppGallery is not installed");
            }

            @Override
            public void onMarketStoreError(int code) {
                UniSdkUtils.d(TAG, "checkupdate failed, onMarketStoreError, status: " + code);
            }

            @Override
            public void onUpdateStoreError(int code) {
                UniSdkUtils.d(TAG, "checkupdate failed, onUpdateStoreError, status: " + code);
            }
        });
    }

    /**
     * Reads channel-specific config. Guest login is enabled only when HW_GUEST is "1" or "true",
     * and HUAWEI_NO_AUTHORIZE is passed to doConfigVal, which silentSignIn later reads as a prop.
     */
    @Override
    protected void doSepcialConfigVal(JSONObject json) {
        String hwGuestSupport = json.optString("HW_GUEST");
        Log.d(TAG, "hw_guest = " + hwGuestSupport);

        // When guestService stays null, huaweiLogin skips guest login, guestBind does nothing, and
        // the guest extendFunc methods send no reply.
        if (!TextUtils.isEmpty(hwGuestSupport) && ("1".equals(hwGuestSupport) || "true".equals(hwGuestSupport))) {
            guestService = new GuestService(myCtx, this);
        }

        doConfigVal(json, "HUAWEI_NO_AUTHORIZE");
    }
    /**
     * Returns false when SdkMgr is missing or when the migrate protection is on, either by the
     * DISABLE_UNISDK_MIGRATE prop or by its file. Otherwise it returns true only when an
     * mpay_assistant instance is registered and BASE_VERSION_CODE is at least 199. Example:
     * assistant present with base 198 gives false; with 199 it gives true.
     */
    private boolean isUniSDKMigratePlan() {
        isUniSDKMigratePlan = false;
        // The field is reset to false first, so every early return also leaves the cached field
        // false.
        if(SdkMgr.getInst() == null){
            return isUniSDKMigratePlan;
        }
        // 检查渠道是否走了托管分流plan
        int disableUnisdkMigrate = SdkMgr.getInst().getPropInt("DISABLE_UNISDK_MIGRATE", 0);
        boolean isUniSdkUseMigratePlanProtect = (disableUnisdkMigrate == 1) || checkDisableUniSDKMigrateFileExists();
        if (isUniSdkUseMigratePlanProtect){
            return isUniSDKMigratePlan;
        }
        try {
            // A failed cast or a lookup exception is caught, and the field stays false.
            Map<String, SdkBase> sdkInstMap = ((SdkBase) SdkMgr.getInst()).getSdkInstMap();
            if (sdkInstMap != null && sdkInstMap.size() > 0) {
                SdkBase mpayAssistant = sdkInstMap.get("mpay_assistant");
                int baseVer = SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0);
                isUniSDKMigratePlan = mpayAssistant != null && baseVer >= 199;
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "check unisdk migrate exception");
        }
        UniSdkUtils.d(TAG, "using unisdk migrate plan:" + isUniSDKMigratePlan);
        return isUniSDKMigratePlan;
    }
    /**
     * After 100 ms on the main looper, asks to_uni to compute grey hit and then updates
     * FEATURE_HAS_MANAGER from CHANNEL_GREY_HIT.
     */
    private void startComputeGreyHit() {
        // 延迟100ms后再检测计算命中
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                computeGreyHit();
                checkNeedShowManager();
            }
        } , 100);
    }

    /**
     * FEATURE_HAS_MANAGER becomes 1 only when the ban switch is on and all three hold:
     * CHANNEL_GUIDE_URL_V2 is non-empty, TO_UNI_TICKET is non-empty, and CHANNEL_GREY_HIT is 1. In
     * every other case it is set to 0.
     */
    private void checkNeedShowManager() {
        int enableChannelBanProtect = getPropInt("ENABLE_CHANNEL_BAN", 0);
        // With the switch off, the manager feature is forced to 0 even if stale guide props
        // remain.
        if (enableChannelBanProtect != 1 && !checkSwitchFileExists()){
            SdkMgr.getInst().setPropInt("FEATURE_HAS_MANAGER", 0);
            return;
        }

        boolean showManager = false;
        String guideUrl = getPropStr("CHANNEL_GUIDE_URL_V2", "");
        String to_uni_ticket = SdkMgr.getInst().getPropStr("TO_UNI_TICKET");
        if (!TextUtils.isEmpty(guideUrl) && !TextUtils.isEmpty(to_uni_ticket) &&
                SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1) {
            showManager = true;
        }
        SdkMgr.getInst().setPropInt("FEATURE_HAS_MANAGER", showManager ? 1 : 0);
    }

    /**
     * Login runs only after the config step. On a non-init call, the request is skipped unless the
     * gas URL changed, and grey hit is recomputed only when a request completes.
     */
    @Override
    public void login() {
        UniSdkUtils.i(TAG, "begin login ... ");
        fetchChannelMigrateConfig(false, new Runnable() {
            @Override
            public void run() {
                startLogin();
            }
        });
    }

    /**
     * Chooses the login path. REQUEST_RAW_LOGIN or REQUEST_LOGIN_CHANNEL set to 1 always goes to
     * HMS login. Otherwise a non-empty guide URL with grey hit 1 goes to to_uni, unless
     * FORCE_CHANNEL_LOGIN is 1 or the migrate plan is active. Example: raw 0, force 0, URL set,
     * hit 1, plan false gives toEaseLogin.
     */
    private void startLogin() {
        // The manager feature is refreshed first, so it reflects any config fetched by this login.
        checkNeedShowManager();
        SdkMgr.getInst().setPropInt("IS_EASE_ACCOUNT", 0);
        int forceChannelLogin = SdkMgr.getInst().getPropInt("FORCE_CHANNEL_LOGIN", 0);
        int requestRawLogin = SdkMgr.getInst().getPropInt("REQUEST_RAW_LOGIN", 0);
        int requestLoginChannel = SdkMgr.getInst().getPropInt("REQUEST_LOGIN_CHANNEL", 0);
        boolean isForceChannelLogin = (forceChannelLogin == 1);
        boolean isRequestRawLogin =  (requestRawLogin == 1);
        boolean isRequestLoginChannel = (requestLoginChannel == 1);
        String loginUrl = getPropStr("CHANNEL_GUIDE_URL_V2", "");
        boolean hasLoginUrl = !TextUtils.isEmpty(loginUrl);
        boolean isChannelToEase = hasLoginUrl && SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1;

        // The request flags are checked before the ease route, so they override a grey hit even
        // when FORCE_CHANNEL_LOGIN is 0.
        if (isRequestRawLogin || isRequestLoginChannel) {
            huaweiLogin();
        } else if (isChannelToEase && !isForceChannelLogin && !isUniSDKMigratePlan) {
            UniSdkUtils.i(TAG, "toEaseLogin ... ");
            // 托管优先模式
            toEaseLogin(loginUrl);
        } else {
            huaweiLogin();
        }
    }

    /**
     * Sends a login request for the to_uni channel, with the guide URL, through SdkMgr's
     * ntExtendFunc. A JSON error is logged and no loginDone is reported.
     */
    private static void toEaseLogin(String loginUrl) {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "login");
            json.put("channel", "to_uni");
            json.put("url", loginUrl);
            SdkMgr.getInst().ntExtendFunc(json.toString());
        }catch (Exception e){
            UniSdkUtils.e(TAG, "toEaseLogin:" + e.getMessage());
        }
    }

    /**
     * Asks the to_uni channel, through ntExtendFunc, to evaluate the grey rule.
     * checkNeedShowManager, startLogin and startOpenManager then read the outcome from
     * CHANNEL_GREY_HIT.
     */
    private static void computeGreyHit() {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "computeGreyHit");
            json.put("channel", "to_uni");
            SdkMgr.getInst().ntExtendFunc(json.toString());
        }catch (Exception e){
            UniSdkUtils.e(TAG, "computeGreyHit:" + e.getMessage());
        }
    }
    /**
     * Clears the ease-account flag and NT_ERROR_CODE, and marks LOGIN_CHANNEL as this channel. It
     * then runs four gates in order: banned gives loginDone(10); init not done defers; guest state
     * leads to guest login; otherwise silent sign-in.
     */
    public void huaweiLogin(){
        UniSdkUtils.d(TAG, "huaweiLogin ... ");
        SdkMgr.getInst().setPropInt("IS_EASE_ACCOUNT", 0);
        setPropStr("NT_ERROR_CODE", "");
        SdkMgr.getInst().setPropStr("LOGIN_CHANNEL", CST_CHANNEL);
        // The banned path reports 10 with NT_ERROR_CODE "10", after resetting the common props.
        if(isBanByServer.get()){
            banByServerClientLog(null, "login");
            resetCommonProp();
            setPropStr("NT_ERROR_CODE", "10");
            loginDone(10);
            return;
        }

        // 初始化还没有完成
        if(!isInitSuc.get()){
            // No loginDone is sent here. The caller waits until the init success listener replays
            // the login through SdkMgr.
            isNtLoginBeforeInitSuc.set(true);
            UniSdkUtils.d(TAG, "Initialization is not complete yet");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "login_start");
                extraJson.putOpt("func", "NtLoginBeforeInitSuc");
            }catch (JSONException e){
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
            return;
        }

        // Guest login is used when guestService is configured and either the player is in guest
        // state now or the last saved login type was guest.
        if (null != guestService) {
            boolean isGuestLogin = guestService.isGuestLogin();
            String loginSuccessType = HuaweiSDKUtil.getLoginSuccessType(myCtx);
            if (isGuestLogin || LOGIN_TYPE_GUEST.equals(loginSuccessType)) {
                guestService.huaweiGuestLogin();
                return;
            }
        }
        // AAS info is reset before a new account signs in, so values from a previous player are
        // not carried over.
        aasService.resetAASInfo();

        // Covers the case where HW_GET_AGE_SERVICE was turned on after init ran.
        if ("1".equals(getPropStr("HW_GET_AGE_SERVICE"))){
            if(getAgeService == null){
                getAgeService = new GetAgeService(myCtx, this);
            }
        }
        silentSignIn();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "login_start");
            extraJson.putOpt("func", "HuaweiIdAuthManager.getService(myCtx, huaweiIdAuthParams).silentSignIn");
        }catch (JSONException e){
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    /**
     * Needs guestService and a current guest session. A banned channel reports 10, no service does
     * nothing, and a non-guest gets loginDone(-230). Otherwise the HMS sign-in page opens, and its
     * result returns through sdkOnActivityResult under GUESTBIND_REQUESTCODE.
     */
    @Override
    public void guestBind() {
        UniSdkUtils.d(TAG, "guestBind");

        if(isBanByServer.get()){
            banByServerClientLog(null, "guestBind");
            resetCommonProp();
            setPropStr("NT_ERROR_CODE", "10");
            loginDone(10);
            return;
        }

        if(null == guestService)
            return;

        boolean isGuestLogin = guestService.isGuestLogin();
        if (!isGuestLogin) {
            UniSdkUtils.d(TAG, "not guest");
            loginDone(-230);
            return;
        }
        // 设置帐号的类型为游戏帐号
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
        HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(myCtx, authParams);
        // Activity Result Callback
        HookManager.startActivityForResult((Activity)myCtx, authService.getSignInIntent(), GUESTBIND_REQUESTCODE);
    }

    /**
     * Dispatches by request code. Exceptions anywhere in the dispatch are printed and swallowed,
     * so a bad intent on the sign-in code gets no loginDone unless the failure listener fires.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult : requestCode = " + requestCode);
        try {
            if (LOGIN_REQUESTCODE == requestCode) {
                // A successful parse continues the login through getGamePlayer. The task listeners
                // run asynchronously after this method returns.
                Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
                authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                    @Override
                    public void onSuccess(AuthHuaweiId authAccount) {
                        // The sign-in is successful, and the authAccount object that indicates the signed-in account information is obtained.
                        UniSdkUtils.d(TAG, "sign in success.");
                        getGamePlayer();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 通过waitingTask.getException()对象的实例获取更多失败信息
                        HuaweiSDKUtil.printException("parseAuthResultFromIntent", e);
                        // Maps the status code to NT_ERROR_CODE: SIGN_IN_CANCELLED gives "1", 7021
                        // gives "21", 7400 gives "20", and anything else gives "10". Example: code
                        // 7021 sets "21", but loginDone still receives 10.
                        int apiStatusCode = HuaweiSDKUtil.getApiStatusCode(e);
                        if (apiStatusCode == SIGN_IN_CANCELLED) {
                            setPropStr("NT_ERROR_CODE", "1");
                        } else if (7021 == apiStatusCode) {
                            setPropStr("NT_ERROR_CODE", "21");
                        } else if (7400 == apiStatusCode) {
                            setPropStr("NT_ERROR_CODE", "20");
                        } else {
                            setPropStr("NT_ERROR_CODE", "10");
                        }
                        // The unisdk code logged is read back from the NT_ERROR_CODE just written,
                        // with 10 as the fallback.
                        saveLoginClientLog(null, "parseAuthResultFromIntent", "onFailure", HuaweiSDKUtil.getApiMsg(e), apiStatusCode, getPropInt("NT_ERROR_CODE", 10));
                        // Common props are reset before loginDone, so the listener sees no
                        // leftover UIN or SESSION.
                        resetCommonProp();
                        // Only a cancelled ApiException gives 1. Any other ApiException gives 10,
                        // and a non-ApiException fails the cast and also gives 10.
                        try {
                            ApiException apiException = (ApiException) e;
                            if (apiException.getStatusCode() == SIGN_IN_CANCELLED) {
                                loginDone(1);
                            }else {
                                loginDone(10);
                            }
                        } catch (Exception ex) {
                            loginDone(10);
                        }
                    }
                });
            } else if (GUESTBIND_REQUESTCODE == requestCode) {
                // Without guestService, a bind result is dropped silently.
                if(null != guestService)
                    guestService.onBindResult(data);
            } else {
                // Any code other than the two sign-in codes is treated as a purchase result and
                // passed to iapService.
                if (iapService != null) {
                    iapService.sdkOnActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries sign-in without UI, using id-only params when HUAWEI_NO_AUTHORIZE is "1". On success,
     * huaweiIdAuthService is built (logout uses it) and getGamePlayer follows. Any ApiException
     * opens the interactive page; any other failure reports 10.
     */
    public void silentSignIn() {
        // 设置帐号的类型为游戏帐号
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        // 用华为帐号登录且仅获取帐号id
        final AccountAuthParams idOnlyParams = new AccountAuthParamsHelper().setId().createParams();
        // Assigned once from the chosen params, so the silent attempt and the interactive fallback
        // use different services.
        final AccountAuthService authService;
        UniSdkUtils.d(TAG, "HUAWEI_NO_AUTHORIZE:" + getPropStr("HUAWEI_NO_AUTHORIZE"));
        if ("1".equals(getPropStr("HUAWEI_NO_AUTHORIZE"))) {
            authParams = idOnlyParams;
            UniSdkUtils.d(TAG, "set HUAWEI_NO_AUTHORIZE!");
        }
        authService = AccountAuthManager.getService(myCtx, authParams);
        final Task<AuthAccount> task = authService.silentSignIn();

        task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount authAccount) {
                UniSdkUtils.d(TAG, "Authentication succeeded.");
                UniSdkUtils.d(TAG, "display:" + authAccount.getDisplayName());
                // Age-service params are used when that service exists, otherwise default game
                // params. The same rule applies in the fallback below.
                HuaweiIdAuthParams huaweiIdAuthParams = null;
                if(getAgeService != null){
                    huaweiIdAuthParams = getAgeService.getHuaweiIdAuthParams();
                }else{
                    huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
                }
                // Stored in the field so logout can call signOut on it. If no sign-in path ever
                // reaches here or the fallback, logout skips signOut.
                huaweiIdAuthService = HuaweiIdAuthManager.getService((Activity)myCtx, huaweiIdAuthParams);
                huaweiIdAuthService.getSignInIntent().putExtra("intent.extra.isfullscreen",true);
                // 获取当前登录用户的信息
                getGamePlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // An ApiException from silent sign-in falls back to the interactive sign-in page.
                // Its result returns through sdkOnActivityResult with LOGIN_REQUESTCODE. Other
                // exceptions finish the login with 10.
                if (e instanceof ApiException) {
                    // Every ApiException status, cancellations included, falls back to the
                    // interactive page. The code is only logged here.
                    int statusCode = ((ApiException) e).getStatusCode();
                    UniSdkUtils.d(TAG, "signIn failed:" + statusCode);
                    UniSdkUtils.d(TAG, "start getSignInIntent");
                    // 设置帐号的类型为游戏帐号
                    AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
                    // 用华为帐号登录且仅获取帐号id
                    AccountAuthParams idOnlyParams = new AccountAuthParamsHelper().setId().createParams();
                    UniSdkUtils.d(TAG, "HUAWEI_NO_AUTHORIZE:" + getPropStr("HUAWEI_NO_AUTHORIZE"));
                    if ("1".equals(getPropStr("HUAWEI_NO_AUTHORIZE"))) {
                        authParams = idOnlyParams;
                        UniSdkUtils.d(TAG, "set HUAWEI_NO_AUTHORIZE!");
                    }
                    HuaweiIdAuthParams huaweiIdAuthParams = null;
                    if(getAgeService != null){
                        huaweiIdAuthParams = getAgeService.getHuaweiIdAuthParams();
                    }else{
                        huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
                    }
                    huaweiIdAuthService = HuaweiIdAuthManager.getService((Activity) myCtx, huaweiIdAuthParams);
                    // Activity Result Callback
                    HookManager.startActivityForResult((Activity) myCtx, huaweiIdAuthService.getSignInIntent(), LOGIN_REQUESTCODE);
                } else {
                    // Reports 10 with NT_ERROR_CODE "10" after resetting the common props, as the
                    // other hard failures do.
                    resetCommonProp();
                    setPropStr("NT_ERROR_CODE", "10");
                    loginDone(10);
                }
            }
        });
    }

    /**
     * Turns the signed-in HMS player into login props and JF sauth fields. A null players client,
     * or any failure of getGamePlayer, ends in loginDone(10). Nothing in the success path calls
     * loginDone; it calls setLoginStat(1).
     */
    public void getGamePlayer() {
        // The client may be null if init never ran, for example when the channel is banned, so it
        // is created on demand.
        if (playersClient == null) {
            playersClient = Games.getPlayersClient((Activity) myCtx);
        }
        if (playersClient == null) {
            saveLoginClientLog(null, "getGamePlayer", "onFailure", "playersClient null", 0, 10);
            resetCommonProp();
            setPropStr("NT_ERROR_CODE", "10");
            loginDone(10);
            return;
        }
        // 获取玩家信息
        playersClient.getGamePlayer(true)
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    // Reads the player's id, openId, access token, signature and sign timestamp in
                    // one pass. The debug lines log only whether the tokens are empty, never their
                    // values.
                    @Override
                    public void onSuccess(Player player) {
                        UniSdkUtils.d(TAG, "getPlayerInfo Success");
                        String accessToken = player.getAccessToken();
                        String openId = player.getOpenId();
                        String token = player.getPlayerSign();
                        String uid = player.getPlayerId();
                        String ts = player.getSignTs();
                        String playerLevel = String.valueOf(player.getLevel());
                        UniSdkUtils.d(TAG, "accessToken empty:" + TextUtils.isEmpty(accessToken));
                        UniSdkUtils.d(TAG, "openid:" + openId);
                        UniSdkUtils.d(TAG, "token empty:" + TextUtils.isEmpty(token));
                        UniSdkUtils.d(TAG, "uid:" + uid);
                        UniSdkUtils.d(TAG, "ts:" + ts);
                        UniSdkUtils.d(TAG, "playerLevel:" + playerLevel);
                        JSONObject sdkInfo = new JSONObject();
                        try {
                            sdkInfo.put("openid", openId);
                            sdkInfo.put("accessToken", accessToken);
                            // An empty playerId selects openId and accessToken with
                            // transtition_version 2. Otherwise playerId and playerSign are used
                            // with version 1. Example: playerId "" and openId "o1" gives UIN "o1".
                            if (TextUtils.isEmpty(uid)) {
                                setPropStr("UIN", openId);
                                setPropStr("SESSION", accessToken);
                                sdkInfo.put("transtition_version", 2);
                            } else {
                                setPropStr("UIN", uid);
                                setPropStr("SESSION", token);
                                sdkInfo.put("transtition_version", 1);
                            }
                            UniSdkUtils.d(TAG, "sdkInfo transtition_version:" + sdkInfo.optInt("transtition_version"));
                        } catch (JSONException e) {
                            // If building sdkInfo throws, the player id and signature are used
                            // whatever the empty check would have chosen.
                            setPropStr("UIN", uid);
                            setPropStr("SESSION", token);
                            e.printStackTrace();
                        }
                        // The sign timestamp goes to TIMESTAMP and also to the sauth "timestamp"
                        // field below.
                        setPropStr("TIMESTAMP", ts);
                        setPropStr("EXTRA_DATA", playerLevel);

                        // 华为账号的名字存下来
                        setPropStr("HW_DISPLAY_NAME", player.getDisplayName());
                        setPropStr("USR_NAME", player.getDisplayName());

                        // Both sauth and pay-map writes pass false as the third argument, so
                        // neither is set as common.
                        setJFSauth("timestamp", ts, false);
                        setJFPayMap("pay_version", "2", false);
                        // When HW_GET_CHANNEL_INFO is "1", the track JSON is stored in
                        // CHANNEL_INFO and each key is copied into the pay map as a string.
                        // playerLevel and sdk_info are added only afterwards, so CHANNEL_INFO and
                        // the pay map never contain them, while extra_data does.
                        if ("1".equals(getPropStr("HW_GET_CHANNEL_INFO"))){
                            JSONObject trackJson = GetTrackIdUtil.getTrackId(myCtx, myCtx.getPackageName());
                            UniSdkUtils.d(TAG, "trackJson:" + trackJson.toString());
                            setPropStr("CHANNEL_INFO", trackJson.toString());
                            Iterator<String> iterator = trackJson.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                String value = trackJson.optString(key);
                                setJFPayMap(key, value, false);
                            }
                            try{
                                trackJson.put("playerLevel", playerLevel);
                                trackJson.put("sdk_info", sdkInfo);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                            setJFSauth("extra_data", trackJson.toString(), false);
                        }else {
                            // Without channel info, extra_data carries only playerLevel and
                            // sdk_info.
                            JSONObject extra_data = new JSONObject();
                            try {
                                extra_data.put("playerLevel", playerLevel);
                                extra_data.put("sdk_info", sdkInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setJFSauth("extra_data", extra_data.toString(), false);
                        }
                        // setLoginStat(1) comes before the guest state is cancelled and the login
                        // type is saved. A failure in those later steps cannot undo the login.
                        setLoginStat(1);
                        if (null != guestService) {
                            guestService.cancelGuestState();
                        }

                        // 获取游戏时长
                        aasService.getPlayerExtraInfo();

                        //保存一次登录成功类型
                        HuaweiSDKUtil.saveLoginSuccessType(myCtx, LOGIN_TYPE_GAME);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Maps status 7018 to NT_ERROR_CODE "6" and 7025 to "21", and everything else
                    // to "10". loginDone receives 10 in every case.
                    @Override
                    public void onFailure(Exception e) {
                        // 通过waitingTask.getException()对象的实例获取更多失败信息
                        HuaweiSDKUtil.printException("getGamePlayer", e);
                        int rawCode = HuaweiSDKUtil.getApiStatusCode(e);
                        if (7018 == rawCode) {
                            setPropStr("NT_ERROR_CODE", "6");
                        } else if (7025 == rawCode) {
                            setPropStr("NT_ERROR_CODE", "21");
                        } else {
                            setPropStr("NT_ERROR_CODE", "10");
                        }
                        saveLoginClientLog(null, "getGamePlayer","onFailure", HuaweiSDKUtil.getApiMsg(e), rawCode, getPropInt("NT_ERROR_CODE", 10));
                        resetCommonProp();
                        loginDone(10);
                    }
                });
    }

    /**
     * Builds one client log for login failures. step is always "loginDone", opt defaults to
     * "hw_login_error", empty strings are left out, and raw_code is left out when it is 0.
     * Example: getGamePlayer's null-client path passes 0 and 10, so only unisdk_code 10 is sent.
     */
    @Override
    public void saveLoginClientLog(String opt, String func, String step, String raw_msg, int raw_code, int unisdk_code) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("step", "loginDone");
            extraData.putOpt("opt", TextUtils.isEmpty(opt) ? "hw_login_error" : opt);
            if(!TextUtils.isEmpty(func)) {
                extraData.putOpt("func", func);
            }
            if(!TextUtils.isEmpty(step)) {
                extraData.putOpt("hw_step", step);
            }
            if(!TextUtils.isEmpty(raw_msg)) {
                extraData.putOpt("raw_msg", raw_msg);
            }
            // raw_code 为 0 时不上报
            if(raw_code != 0){
                extraData.putOpt("raw_code", raw_code);
            }
            extraData.putOpt("unisdk_code", unisdk_code);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraData.toString());
    }

    /**
     * Returns "not_login" instead of an empty or stale SESSION when no login is active.
     */
    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    /**
     * Returns an empty string when not logged in, unlike getLoginSession's placeholder.
     */
    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    /**
     * 网易账户模式
     */
    private boolean isNetEaseAccount(){
        // True only when SdkMgr exists and IS_EASE_ACCOUNT is 1. startLogin and huaweiLogin reset
        // it to 0, so an HMS login always clears ease mode.
        if(SdkMgr.getInst() == null){
            return false;
        }
        if(SdkMgr.getInst().getPropInt("IS_EASE_ACCOUNT", 0) == 1){
            return true;
        }
        return false;
    }


    /**
     * Three routes. An ease account takes PAY_CHANNEL as the order channel, when non-empty, and
     * falls through to the base check. With HW_CHECK_CURRENCY "1", iapService does the check and
     * super is skipped. In any other case, the base check runs directly.
     */
    @Override
    public void ntCheckOrder(OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "begin ntCheckOrder ... ");
        // 处理网易账号
        if (isNetEaseAccount()) {
            // 走网易支付
            String payChannel = SdkMgr.getInst().getPropStr("PAY_CHANNEL");
            // An empty PAY_CHANNEL leaves the order's existing channel unchanged.
            if(!TextUtils.isEmpty(payChannel)){
                orderInfo.setOrderChannel(payChannel);
            }
        } else if ("1".equals(getPropStr("HW_CHECK_CURRENCY"))) {
            // 渠道支付
            UniSdkUtils.d(TAG, "start check currency");
            // Looks up the product id mapped for getChannel() in the order's sdk pids. An absent
            // or empty entry falls back to the order's own product id.
            String productId = (String) orderInfo.getSdkPids().get(getChannel());
            if (TextUtils.isEmpty(productId)) {
                productId = orderInfo.getProductId();
            }
            if (iapService != null) {
                iapService.ntCheckOrder(orderInfo, productId);
            }
            return;
        }
        // Reached by ease accounts and by the default route.
        super.ntCheckOrder(orderInfo);
    }

    /**
     * Calls the base ntCheckOrder directly, skipping the ease and currency routing in this class's
     * override.
     */
    @Override
    public  void superCheckOrder(OrderInfo orderInfo){
        super.ntCheckOrder(orderInfo);
    }

    /**
     * Ease accounts are sent to the registered to_uni instance. A banned channel fails the order
     * with status 3. A guest gets a guestNotAllow message and no checkOrderDone. Otherwise
     * iapService.isEnvReady starts the payment flow.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "begin checkOrder ... ");
        // 处理网易账号
        if (isNetEaseAccount()) {
            // An empty or missing instance map fails the order with status 3 and logs it as
            // banned.
            Map<String, SdkBase> sdkInstMap = ((SdkBase) SdkMgr.getInst()).getSdkInstMap();
            if(sdkInstMap != null && !sdkInstMap.isEmpty()){
                SdkBase sdk = sdkInstMap.get("to_uni");
                if(sdk != null){
                    // 交由统一渠道下单
                    sdk.checkOrder(orderInfo);
                }
            }else{
                banByServerClientLog(orderInfo, "ntCheckOrder");
                orderInfo.setOrderStatus(3);
                checkOrderDone(orderInfo);
            }
            return;
        }

        // The ban test comes after the ease check, so ease-account orders still go to to_uni when
        // the channel is banned.
        if(isBanByServer.get()){
            banByServerClientLog(orderInfo, "ntCheckOrder");
            orderInfo.setOrderStatus(3);
            checkOrderDone(orderInfo);
            return;
        }
        // Refreshes app_id early, so it is ready by the time getJfQueryOrderlMap adds cid.
        obtainAppId();

        // Guest sessions cannot pay. The guestNotAllow message goes out through extendFuncCall,
        // and a JSON error is ignored.
        if(null != guestService && guestService.isGuestLogin()) {
            JSONObject json = new JSONObject();
            try {
                json.put("methodId", "guestNotAllow");
                json.put("from", "checkOrder");
                extendFuncCall(json.toString());
            } catch (Exception e) {
            }
            return;
        }

        // The pay log is written before isEnvReady, so it is recorded even if the environment
        // check fails.
        iapService.savePayClientLog("hw_checkOrder", "hw_checkOrder", "hw_checkOrder", null,0,orderInfo);
        iapService.isEnvReady(orderInfo);
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "Check_start");
            extraJson.putOpt("func", "Iap.getIapClient(activity).isEnvReady()");
        }catch (JSONException e){
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(orderInfo, extraJson.toString());
    }

    /**
     * The logout_start log is always written first. A banned channel logs and returns without
     * logoutDone. A guest uses guestService.logout. Otherwise logoutDone(0) is sent only from the
     * signOut completion, so nothing is reported when huaweiIdAuthService was never set.
     */
    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "call logout submitPlayerEvent GAMEEND");
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("func", "logout");
            extraJson.putOpt("step", "logout_start");
        }catch (JSONException e){
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());

        if(isBanByServer.get()){
            banByServerClientLog(null, "logout");
            return;
        }

        if (null != guestService && guestService.isGuestLogin()) {
            guestService.logout();
        } else {
            if (huaweiIdAuthService != null) {
                Task<Void> signOutTask = huaweiIdAuthService.signOut();
                // The complete listener runs on success and failure alike, so a failed signOut
                // still resets state and reports 0.
                signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        UniSdkUtils.d(TAG, "signOut complete");

                        //同步注销状态给AAS
                        JSONObject extendMsg = new JSONObject();
                        try {
                            extendMsg.put("methodId","unisdkChannelAASRoleQuit");
                            extendMsg.put("code", 0);
                            extendMsg.put("step", "logoutDone");
                            ntExtendFunc(extendMsg.toString());
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit JSONException:" + e.getMessage());
                        }
                        UniSdkUtils.d(TAG, "unisdkChannelAASRoleQuit done");


                        // AAS and common props are reset before logoutDone, so the listener sees a
                        // cleared session.
                        aasService.resetAASInfo();
                        resetCommonProp();
                        logoutDone(0);
                    }
                });
            }
        }
    }

    /**
     * Config is fetched as for login. If the call throws synchronously, the manager is opened
     * anyway with the props already stored.
     */
    @Override
    public void openManager() {
        UniSdkUtils.i(TAG, "begin openManager ... ");
        try {
            fetchChannelMigrateConfig(false, new Runnable() {
                @Override
                public void run() {
                    startOpenManager();
                }
            });
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "openManager:" + e.getMessage());
            startOpenManager();
        }
    }

    /**
     * Opens the to_uni manager with the guide URL only when CHANNEL_GUIDE_URL_V2 is non-empty and
     * CHANNEL_GREY_HIT is 1. In any other case nothing happens and no callback is sent.
     */
    private void startOpenManager() {
        // 托管优先模式下，检查是否有渠道迁移配置，命中 灰度 则跳转登录页
        String guideUrl = getPropStr("CHANNEL_GUIDE_URL_V2", "");
        boolean hasGuideUrl = !TextUtils.isEmpty(guideUrl);
        boolean isChannelToEase = hasGuideUrl && SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1;
        UniSdkUtils.i(TAG, "openManager, isChannelToEase:" + isChannelToEase + ", loginUrl:" + guideUrl);

        // Unlike startLogin, this route ignores the FORCE_CHANNEL_LOGIN and migrate-plan flags.
        if (isChannelToEase) {
            // Grey hit, jump to UniSDK Easy
            try {
                JSONObject json = new JSONObject();
                json.put("methodId", "openManager");
                json.put("channel", "to_uni");
                json.put("url", guideUrl);
                SdkMgr.getInst().ntExtendFunc(json.toString());
            }catch (Exception e){
                UniSdkUtils.d(TAG, "openManager:" + e.getMessage());
            }
        }
    }

    /**
     * While banned, resume only logs. Otherwise it shows the float window and, only when the ban
     * switch is off, checks whether the HMS player changed while the game was in the background.
     */
    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");

        if(isBanByServer.get()){
            banByServerClientLog(null, "sdkOnResume");
            return;
        }

        // buoyClient is set only after init succeeds, so resumes before that skip the float
        // window.
        if(buoyClient != null){
            buoyClient.showFloatWindow();
        }
        // 未开启渠道禁用开关且无开关文件时，检查当前玩家是否已切换
        int enableChannelBanProtect = getPropInt("ENABLE_CHANNEL_BAN", 0);
        if (enableChannelBanProtect != 1 && !checkSwitchFileExists()) {
            checkCurrentPlayer();
        }

    }

    /**
     * Mirrors sdkOnResume: banned only logs, and otherwise the float window is hidden.
     */
    @Override
    public void sdkOnPause() {
        UniSdkUtils.d(TAG, "sdkOnPause");

        if(isBanByServer.get()){
            banByServerClientLog(null, "sdkOnPause");
            return;
        }

        if(buoyClient != null){
            buoyClient.hideFloatWindow();
        }
    }

    @Override
    public void sdkOnStop() {
        UniSdkUtils.d(TAG, "sdkOnStop");
    }

    /**
     * An ease account with a non-empty LOGIN_CHANNEL reports that channel. extendFunc's channel
     * filter and ntCheckOrder's pid lookup follow this value.
     */
    @Override
    public String getChannel() {
        if(isNetEaseAccount()){
            String channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
            if(!TextUtils.isEmpty(channel)){
                return channel;
            }
        }
        return CST_CHANNEL;
    }

    /**
     * A banned channel reports an empty list at once. Otherwise skuType is parsed as the price
     * type, and a non-numeric value such as "abc" becomes 0 while "1" becomes 1. The final false
     * marks the request as this API's, where extendFunc passes true.
     */
    @Override
    public void querySkuDetails(String skuType, List<String> ids) {
        UniSdkUtils.d(TAG, "querySkuDetails,itemType = " + skuType);
        if(isBanByServer.get()){
            banByServerClientLog(null, "querySkuDetails");
            querySkuDetailsDone(new ArrayList<SkuDetailsInfo>());
            return;
        }

        // A null skuType also lands in the empty catch and queries price type 0.
        int priceType = 0;
        try {
            priceType = Integer.parseInt(skuType);
        } catch (Exception e) {
        }
        if (iapService != null) {
            iapService.obtainProductInfo(priceType, ids, false);
        }
    }

    @Override
    public void querySkuDetailsDone(List<SkuDetailsInfo> list) {
        super.querySkuDetailsDone(list);
    }

    /**
     * Accepts JSON messages by methodId. Messages naming another channel, compared without case,
     * are ignored, and messages with no channel are handled. Replies for unknown methods (respCode
     * 1) and for thrown errors (respCode 10000) are sent only when the message named a channel.
     */
    @Override
    public void extendFunc(String jsonData) {
        UniSdkUtils.d(TAG, "extendFunc ,json : " + jsonData);

        String methodId = "";
        String channel = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(jsonData);
            methodId = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // getPlayerDuration replies with success only when unisdkChannelAAS is true. The guest
            // methods below match their ids case-sensitively, unlike this one.
            if ("getPlayerDuration".equalsIgnoreCase(methodId)) {
                boolean isAAS = jsonObject.optBoolean("unisdkChannelAAS");
                if (!isAAS) {
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("methodId", "getPlayerDuration");
                    object.put("channel", getChannel());
                    object.put("respCode", 0);
                    object.put("respMsg", "success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extendFuncCall(object.toString());
            } else if ("guestLogin".equals(methodId)) {
                // Every guest method replies with success only when guestService exists. Without
                // it the message gets no reply at all.
                if (null != guestService) {
                    guestService.huaweiGuestLogin();

                    JSONObject object = new JSONObject();
                    try {
                        object.put("methodId", "guestLogin");
                        object.put("channel", getChannel());
                        object.put("respCode", 0);
                        object.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(object.toString());
                }
            } else if ("guestBind".equals(methodId)) {
                // The success reply is sent right after guestBind returns, before the sign-in
                // page's result arrives.
                if (null != guestService) {
                    guestBind();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("methodId", "guestBind");
                        object.put("channel", getChannel());
                        object.put("respCode", 0);
                        object.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(object.toString());
                }
            } else if ("guestBindAfterJF".equals(methodId)) {
                // The whole incoming message is passed on, so the bind response fields reach
                // guestService.
                if (null != guestService) {
                    guestService.guestBindAfterJF(jsonObject);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("methodId", "guestBindAfterJF");
                        object.put("channel", getChannel());
                        object.put("respCode", 0);
                        object.put("respMsg", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extendFuncCall(object.toString());
                }
            } else if ("guestBind_tttt".equals(methodId)) {
                // Runs the bind request on a new thread, tags the response JSON as
                // guestBindAfterJF, and sends it back through SdkMgr's ntExtendFunc. An empty or
                // non-JSON response is only printed.
                if(guestService != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String response = guestService.requestGuestBind();
                            UniSdkUtils.d(TAG, "guestBind_tttt res :::: " + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                json.put("methodId", "guestBindAfterJF");
                                SdkMgr.getInst().ntExtendFunc(json.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if("querySkuDetails".equalsIgnoreCase(methodId)) {
                // Splits skus on "|" if present, otherwise on ";", otherwise treats the value as
                // one id. Example: "a|b;c" gives ["a", "b;c"]. An empty value returns without a
                // reply.
                final List<String> skuIdList = new ArrayList<>();
                String skuIds = jsonObject.optString("skus");

                if(TextUtils.isEmpty(skuIds)) {
                    return;
                }

                if(skuIds.contains("|")) {
                    String[] skus = skuIds.split("\\|");
                    for (String sku : skus) {
                        skuIdList.add(sku);
                    }
                } else if(skuIds.contains(";")) {
                    String[] skus = skuIds.split(";");
                    for (String sku : skus) {
                        skuIdList.add(sku);
                    }
                } else {
                    skuIdList.add(skuIds);
                }
                // priceType defaults to 0. Unlike querySkuDetails, this path does not check the
                // ban flag.
                iapService.obtainProductInfo(jsonObject.optInt("priceType",0), skuIdList, true);
            } else if ("getUserPlayState".equalsIgnoreCase(methodId)) {
                UniSdkUtils.d(TAG, "call getUserPlayState!");
                // Uses the players client created in init. The reply carries the raw state; the
                // code logs state 1 as playable.
                Task<Integer> task = playersClient.getUserPlayState();
                task.addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer userPlayState) {
                        // 1 表示可正常游戏
                        if (1 == userPlayState.intValue()) {
                            UniSdkUtils.d(TAG, "user playable.");
                        } else {
                            UniSdkUtils.d(TAG, "forbidden play.");
                        }
                        // The success reply puts the state under "result".
                        JSONObject object = new JSONObject();
                        try {
                            object.put("methodId", "getUserPlayState");
                            object.put("result", userPlayState);
                            object.put("channel", getChannel());
                            object.put("respCode", 0);
                            object.put("respMsg", "success");
                            extendFuncCall(object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // Only ApiException failures reply, with the status under "code" but respCode
                    // still 0. Other exceptions send nothing.
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            try {
                                int statusCode = ((ApiException) e).getStatusCode();
                                UniSdkUtils.d(TAG, "statusCode: " + statusCode);
                                JSONObject object = new JSONObject();
                                object.put("methodId", "getUserPlayState");
                                object.put("code", statusCode);
                                object.put("channel", getChannel());
                                object.put("respCode", 0);
                                object.put("respMsg", "success");
                                extendFuncCall(object.toString());
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            } else if(!TextUtils.isEmpty(channel)){
                // Adds respCode and respMsg to the incoming message and echoes it back.
                jsonObject.put("respCode", 1);
                jsonObject.put("respMsg", "methodId not exist");
                extendFuncCall(jsonObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // jsonObject is still the empty default when parsing failed, so the error reply then
            // carries only the response fields.
            if(!TextUtils.isEmpty(channel)) {
                try {
                    jsonObject.put("respCode", 10000);
                    jsonObject.put("respMsg", "未知错误");
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException ee) {
                }
            }
        }
    }

    /**
     * Builds the JF order query from iapService and adds cid when app_id is loaded. If the asset
     * load has not finished, the map goes out without cid.
     */
    @Override
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        obtainAppId();
        Map<String, String> map = iapService.getJfQueryOrderlMap(orderInfo);
        if (null != map && !TextUtils.isEmpty(app_id)) {
            map.put("cid", app_id);
        }
        return map;
    }

    /**
     * A banned channel only logs. Otherwise owned purchases are queried once for each of the price
     * types 0, 1 and 2.
     */
    @Override
    protected void queryInventory(){
        UniSdkUtils.d(TAG, "queryInventory .. ");

        if(isBanByServer.get()){
            banByServerClientLog(null, "queryInventory");
            return;
        }

        // The pay log is written before the three queries and carries no order.
        iapService.savePayClientLog("hw_queryInventory", "hw_queryInventory", "hw_queryInventory", null, 0,null);
        iapService.obtainOwnedPurchases(0, null);
        iapService.obtainOwnedPurchases(1, null);
        iapService.obtainOwnedPurchases(2, null);
    }

    /**
     * The pay log is written even when banned, because the ban test follows it. Only orders whose
     * price type is 0 are consumed; any other type is left alone.
     */
    @Override
    protected void consume(OrderInfo orderInfo){
        UniSdkUtils.d(TAG, "consume : " + orderInfo.toString());
        iapService.savePayClientLog("hw_consume", "hw_consume", "hw_consume", null,0,orderInfo);

        if(isBanByServer.get()){
            banByServerClientLog(orderInfo, "consume");
            return;
        }

        int priceType = iapService.getPriceType(orderInfo);
        if (priceType ==0 ){
            iapService.consumeOwnedPurchase(orderInfo);
        }
    }

    /**
     * Shuts the IAP service down and logs before the base exit runs.
     */
    @Override
    public void exit(){
        UniSdkUtils.d(TAG, "exit ... ");
        iapService.exit();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "exit_start");
            extraJson.putOpt("func", "exit");
        }catch (JSONException e){
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
        super.exit();
    }

    /**
     * Skips the check when no UIN is stored or the players client was never created. It ends the
     * session with logoutDone(0) only when the returned player id is non-empty and differs from
     * UIN; a failure is only printed.
     */
    private void checkCurrentPlayer() {
        String uin = getPropStr("UIN");
        if(TextUtils.isEmpty(uin))
            return;

        if(playersClient == null)
            return;

        playersClient.getGamePlayer(true)
                .addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        UniSdkUtils.d(TAG, "checkCurrentPlayer Success");
                        String uid = player.getPlayerId();
                        // The stored UIN is read again inside the callback, so a login that
                        // completes meanwhile is compared against its new value.
                        if (!TextUtils.isEmpty(uid) && !uid.equals(getPropStr("UIN"))) {
                            //用户已经切换，退出游戏
                            resetCommonProp();
                            logoutDone(0);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 通过waitingTask.getException()对象的实例获取更多失败信息
                        HuaweiSDKUtil.printException("getGamePlayer", e);
                    }
                });
    }

    /**
     * Writes through the superclass's setJFSauth directly. setJFPayMap2 below does the same for
     * the pay map.
     */
    @Override
    public void setJFSauth2(String key, String value, boolean setCommon) {
        super.setJFSauth(key, value, setCommon);
    }

    @Override
    public void setJFPayMap2(String key, String value, boolean setCommon) {
        super.setJFPayMap(key, value, setCommon);
    }

    /**
     * Returns false when a channel_aas instance is registered in sdkInstMap, and true otherwise.
     */
    public boolean isAasV2() {
        SdkBase sdkBase = sdkInstMap.get("channel_aas");
        if (sdkBase != null) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Adds client_cny from iapService when HW_CHECK_CURRENCY is "1". For an ease account with a
     * to_uni instance, that module's fields are then merged with putAll, so they overwrite
     * matching keys, client_cny included.
     */
    @Override
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo){
        Map<String, String> jfPaylMap = super.getJfPaylMap(orderInfo);
        if("1".equals(getPropStr("HW_CHECK_CURRENCY"))){
            if (iapService != null) {
                String clientCny = iapService.getClientCnyByOrder(orderInfo);
                jfPaylMap.put("client_cny", clientCny);
            }
        }
        // an ease account's order is the to_uni module's (checkOrder), so are its create fields
        SdkBase toUni = getSdkInstMap().get("to_uni");
        if (isNetEaseAccount() && toUni != null) {
            jfPaylMap.putAll(toUni.getJfPaylMap(orderInfo));
        }
        return jfPaylMap;
    }

    /**
     * Overridden with an empty body, so this channel sends no user info upload.
     */
    @Override
    public void upLoadUserInfo() {
    }
    // ============ 版本管理 ============
    @Override
    public String getSDKVersion() {
        return Sdkhuawei.CST_SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_SDK_VERSION;
    }
}
