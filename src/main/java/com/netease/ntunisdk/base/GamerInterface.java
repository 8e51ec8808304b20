/*
 * Declares every call the game makes on the SDK: props and features, account state, the game's
 * listeners, the nt* actions and the activity's lifecycle. SdkBase implements all of it. There the
 * nt* calls run the channel's own methods, and results come back only through the listeners set
 * here, so a result that arrives before its listener is set is not delivered.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;

import java.util.List;

/**
 * What the game (and the SDK's own parts) call on the SDK through SdkMgr.getInst(): the channel.
 */
public interface GamerInterface {
    // props and features
    String getPropStr(String key);

    /**
     * Returns defValue when no value is stored for key.
     */
    String getPropStr(String key, String defValue);

    int getPropInt(String key, int defValue);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String feature);

    /**
     * True when the LOGIN_STAT prop is 1.
     */
    boolean hasLogin();

    String getChannel();

    String getAppChannel();

    String getUdid();

    String getLoginUid();

    String getLoginSession();

    // the game's listeners
    void setLoginListener(OnLoginDoneListener listener);

    void setLogoutListener(OnLogoutDoneListener listener);

    void setExitListener(OnExitListener listener);

    void setOrderListener(OnOrderCheckListener listener);

    void setExtendFuncListener(OnExtendFuncListener listener);

    void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener);

    // the game's calls
    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntLogout();

    void ntOpenManager();

    void ntGuestBind();

    void ntGameLoginSuccess();

    /**
     * The result comes back through the order listener, on the same object with its status set.
     */
    void ntCheckOrder(OrderInfo orderInfo);

    void ntQuerySkuDetails(String skuType, List<String> skuIds);

    void ntQueryInventory();

    void ntConsume(OrderInfo orderInfo);

    void ntExtendFunc(String json);

    void ntExit();

    // the game activity's events
    void handleOnResume();

    void handleOnPause();

    void handleOnStop();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnDestroy();
}
