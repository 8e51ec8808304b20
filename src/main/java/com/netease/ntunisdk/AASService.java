/*
 * Completes a login by fetching the player's anti-addiction info (whether the player is an adult)
 * from PlayersClient. It turns that info into a realname JSON, hands it to HuaweiBase through
 * setJFSauth2 and setPropStr, then calls loginDone(0). The adult flag lives in mIsAdult and is
 * cached per UIN in the PlayerExtraInfo SharedPreferences, so an empty result or a failed request
 * falls back to the last known value. setPlayersClient must run before getPlayerExtraInfo or
 * setGameTrialProcess. UIN must already be set, since the cache is keyed by it.
 */
package com.netease.ntunisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * 该类为华为防沉迷功能所用，功能包括获取防沉迷相关信息，以及实名制下游戏时长检测
 */
public class AASService {
    private static final String TAG = "UniSDK huawei";

    private Context myCtx;

    // 华为游戏对象
    private PlayersClient playersClient;
    private HuaweiBase sdk;

    private String transactionId;
    private long transactionIdTime;
    /**
     * Last known adult flag, filled from the server result or the per-UIN cache; resetAASInfo sets
     * it to false, so a player with no result and no cache counts as not adult.
     */
    private boolean mIsAdult;
    private BroadcastReceiver shutdownBroadcastReceiver;

    public AASService(Context myCtx, HuaweiBase sdk) {
        this.myCtx = myCtx;
        this.sdk = sdk;
    }

    // 设置 playerClient
    public void setPlayersClient(PlayersClient playersClient) {
        this.playersClient = playersClient;
    }

    public void resetAASInfo() {
        mIsAdult = false;
    }

    /**
     * 华为游戏防沉迷：获取防沉迷信息并完成登录
     */
    public void getPlayerExtraInfo() {
        // Without a client nothing is requested and loginDone is not called, so the login stays
        // pending.
        if (playersClient == null) {
            return;
        }

        UniSdkUtils.d(TAG, "Call getPlayerExtraInfo");
        // Every branch of both listeners ends in loginDone(0), so an empty or failed lookup never
        // blocks login.
        Task<PlayerExtraInfo> playerTask = playersClient.getPlayerExtraInfo(transactionId);
        playerTask.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                UniSdkUtils.d(TAG, "getPlayerExtraInfo onSuccess");
                if (playerExtraInfo != null) {
                    //你可以获取游戏用户防沉迷相关信息，如是否实名认证等
                    mIsAdult = playerExtraInfo.getIsAdult();
                    UniSdkUtils.d(TAG, "getPlayerExtraInfo,isAdult = " + mIsAdult);
                    // Caches the fresh flag under the current UIN so later failed lookups can
                    // reuse it.
                    savePlayerExtraInfo();
                } else {
                    sdk.saveLoginClientLog("hw_login_success", "getPlayerExtraInfo", "onSuccess_extra_null", null, 0, 0);
                    // With no server data, the cached flag for this UIN is loaded and a
                    // PlayerExtraInfo is rebuilt from it, so the realname type is 0 or 1 rather
                    // than 2.
                    resumePlayerExtraInfo();
                    playerExtraInfo = newLastPlayerExtraInfo();
                }
                // 保存防沉迷在线通道结果
                String realnameStr = getRealnameJson(playerExtraInfo, false);
                // The same JSON goes to the auth map and to the HW_REALNAME prop; an adult yields
                // {realname_type:0}.
                sdk.setJFSauth2("realname", realnameStr, false);
                sdk.setPropStr("HW_REALNAME", realnameStr);

                sdk.loginDone(0);
                sdk.saveLoginClientLog("hw_login_success", "playerTask.onSuccess", "loginDone", null, 0, 0);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("getPlayerExtraInfo", e);
                sdk.saveLoginClientLog(null, "getPlayerExtraInfo", "onFailure",
                        HuaweiSDKUtil.getApiMsg(e), HuaweiSDKUtil.getApiStatusCode(e), 10);
                // 判断是否是非中华人民共和国用户
                if (isOverseaUser(e)) {
                    // 认证结果，realname_type : 2, oversea : true
                    String realnameStr = getRealnameJson(null, true);
                    sdk.setJFSauth2("realname", realnameStr, false);
                    sdk.setPropStr("HW_REALNAME", realnameStr);
                    sdk.loginDone(0);
                } else {
                    // Errors not judged oversea are handled like an empty result: cached flag
                    // first, then realname type 0 or 1.
                    resumePlayerExtraInfo();
                    PlayerExtraInfo playerExtraInfo = newLastPlayerExtraInfo();
                    String realnameStr = getRealnameJson(playerExtraInfo, false);
                    sdk.setJFSauth2("realname", realnameStr, false);
                    sdk.setPropStr("HW_REALNAME", realnameStr);
                    sdk.loginDone(0);
                }
            }
        });
    }

    /**
     * Builds a PlayerExtraInfo from JSON holding the current UIN and mIsAdult, so getRealnameJson
     * never gets null on the fallback paths; JSON errors are ignored.
     */
    private PlayerExtraInfo newLastPlayerExtraInfo() {
        JSONObject extraInfo = new JSONObject();
        try {
            extraInfo.put("playerId", sdk.getPropStr("UIN"));
            extraInfo.put("isAdult", mIsAdult);
        } catch (Exception e) {
        }
        UniSdkUtils.d(TAG, "newPlayerExtraInfo : " + extraInfo.toString());
        return new PlayerExtraInfo(extraInfo.toString());
    }

    /**
     * Maps the info to realname_type: adult 0, not adult 1, no info 2. For example, the oversea
     * path passes null and true, giving {realname_type:2, oversea:true}.
     */
    private String getRealnameJson(PlayerExtraInfo extraInfo, boolean oversea) {
        int realnameType = 0;
        if (extraInfo != null) {
            realnameType = extraInfo.getIsAdult() ? 0 : 1;
        } else {
            realnameType = 2;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("realname_type", realnameType);
            if (oversea) {
                result.put("oversea", true);
            }
        } catch (Exception e) {
        }
        UniSdkUtils.d(TAG, "getRealnameJson : " + result.toString());
        return result.toString();
    }

    // 判断是否是非中华人民共和国用户
    private boolean isOverseaUser(Exception exp) {
        // Status 7002 counts as oversea only while the network is available; 7006 counts
        // regardless of network.
        if (checkErrorCode(exp, "7002") && UniSdkUtils.isNetworkAvailable(myCtx)) {
            return true;
        }
        if (checkErrorCode(exp, "7006")) {
            return true;
        }
        return false;
    }

    // 检查错误的code
    private boolean checkErrorCode(Exception e, String errorCode) {
        // Checks an ApiException status code first. Any other exception, or an unmatched status,
        // is checked by searching the trimmed message for the code text, such as a message
        // containing 7006.
        boolean result = false;
        if (e == null) {
            return false;
        }
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            if (apiException.getStatusCode() == Integer.parseInt(errorCode)) {
                result = true;
                return result;
            }
        }
        if (e.getMessage() != null && e.getMessage().trim().contains(errorCode)) {
            result = true;
        }
        return result;
    }

    private void savePlayerExtraInfo() {
        String uin = sdk.getPropStr("UIN");
        if (TextUtils.isEmpty(uin)) {
            return;
        }
        // Stored as the text true or false under the UIN key; commit writes synchronously before
        // onSuccess continues.
        String extraInfo = "" + mIsAdult;
        UniSdkUtils.d(TAG, "savePlayerExtraInfo : " + extraInfo);
        myCtx.getSharedPreferences("PlayerExtraInfo", 0).edit().putString(uin, extraInfo).commit();
    }

    private void resumePlayerExtraInfo() {
        String uin = sdk.getPropStr("UIN");
        if (TextUtils.isEmpty(uin)) {
            return;
        }
        String extraInfo = myCtx.getSharedPreferences("PlayerExtraInfo", 0).getString(uin, "");
        // An absent entry leaves mIsAdult unchanged, so the previous value, false after a reset,
        // is kept.
        if (!TextUtils.isEmpty(extraInfo)) {
            mIsAdult = Boolean.parseBoolean(extraInfo);
        }
    }

    public void setGameTrialProcess() {
        playersClient.setGameTrialProcess(new GameTrialProcess() {
            @Override
            public void onTrialTimeout() {
                UniSdkUtils.d(TAG, "onTrialTimeout");
            }

            @Override
            public void onCheckRealNameResult(boolean hasRealName) {
                UniSdkUtils.d(TAG, "onCheckRealNameResult,hasRealName = " + hasRealName);

                // Any real-name check result, true or false, clears the common props and reports a
                // logout.
                sdk.resetCommonProp();
                sdk.logoutDone(0);
            }
        });
    }
}
