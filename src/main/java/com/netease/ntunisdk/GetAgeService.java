/*
 * Performs a silent HMS ID sign-in with the birthday scope and an access token. It then copies the
 * player's id, sign, timestamp and an extra_data JSON into HuaweiBase props and auth maps. On
 * success it sets the login state to 1, ends any guest state and hands over to
 * aasService.getPlayerExtraInfo, which finishes the login. On failure it clears the common props
 * and calls loginDone with 1302 for an ApiException or 10 otherwise. getHuaweiIdAuthParams builds
 * the same auth parameters without signing in.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 该类为华为获取年龄功能所用
 */
public class GetAgeService {
    private static final String TAG = "UniSDK huawei";

    private Context myCtx;

    private HuaweiBase sdk;

    public GetAgeService(Context myCtx, HuaweiBase sdk) {
        this.myCtx = myCtx;
        this.sdk = sdk;
    }

    public HuaweiIdAuthParams getHuaweiIdAuthParams() {
        Scope scope = new Scope("https://www.huawei.com/auth/account/birthday");
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(scope);
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        // setAccessToken asks for the sign-in result to carry an access token along with the
        // birthday scope.
        return authParamsHelper.setScopeList(scopeList).setAccessToken().createParams();
    }

    /**
     * 华为游戏防沉迷：静默登录并保存玩家登录信息
     *
     * @param player 当前玩家
     */
    public void silentSignIn(Player player) {
        // 获取ACCESSTOKEN的scope
        Scope scope = new Scope("https://www.huawei.com/auth/account/birthday");
        List<Scope> scopeList = new ArrayList<>();
        scopeList.add(scope);
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME);
        HuaweiIdAuthParams authParams = authParamsHelper.setScopeList(scopeList).setAccessToken().createParams();

        // 调用静默登录接口
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(myCtx, authParams).silentSignIn();
        // Player fields come from the argument passed in; authHuaweiId only supplies the access
        // token.
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                String accessToken = authHuaweiId.getAccessToken();
                String displayName = player.getDisplayName();
                String unionId = player.getUnionId();
                String openId = player.getOpenId();

                // Secrets are logged only as *** or null, never their value.
                UniSdkUtils.d(TAG, "accessToken:" + (accessToken != null ? "***" : "null"));
                UniSdkUtils.d(TAG, "displayName:" + displayName);
                UniSdkUtils.d(TAG, "unionId:" + unionId);
                UniSdkUtils.d(TAG, "openId:" + openId);
                // The player sign becomes SESSION and the player id becomes UIN, which the
                // anti-addiction cache later uses as its key.
                String token = player.getPlayerSign();
                String uid = player.getPlayerId();
                String ts = player.getSignTs();
                int playerLevel = player.getLevel();
                UniSdkUtils.d(TAG, "token:" + (token != null ? "***" : "null"));
                UniSdkUtils.d(TAG, "uid:" + uid);
                UniSdkUtils.d(TAG, "ts:" + ts);
                UniSdkUtils.d(TAG, "playerLevel:" + playerLevel);
                JSONObject jextra_data = new JSONObject();
                try {
                    jextra_data.put("accessToken", accessToken);
                    jextra_data.put("displayName", displayName);
                    jextra_data.put("unionId", unionId);
                    jextra_data.put("openId", openId);
                    // The level is stored as a string, so level 5 is written as "5".
                    jextra_data.put("playerLevel", String.valueOf(playerLevel));
                } catch (Exception ex) {

                }
                // If any put fails, the remaining keys are skipped and the JSON holds only what
                // was added before.
                String extra_data = jextra_data.toString();
                // extra_data 含 accessToken，不输出内容
                UniSdkUtils.d(TAG, "extra_data built");
                // UIN must be set before getPlayerExtraInfo below, because the adult-flag cache is
                // keyed by it.
                sdk.setPropStr("UIN", uid);
                sdk.setPropStr("SESSION", token);
                sdk.setPropStr("TIMESTAMP", ts);
                sdk.setPropStr("EXTRA_DATA", extra_data);
                sdk.setPropStr("HW_DISPLAY_NAME", displayName);
                sdk.setJFSauth2("timestamp", ts, false);
                sdk.setJFSauth2("extra_data", extra_data, false);
                sdk.setJFPayMap2("pay_version", "2", false);

                // The login state is set here, but loginDone is only called once the
                // anti-addiction lookup ends.
                sdk.setLoginStat(1);
                if (sdk.guestService != null) sdk.guestService.cancelGuestState();
                sdk.aasService.getPlayerExtraInfo();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Both failure paths clear the props first so no partly filled login data remains.
                // They then report 1302 for HMS API errors, with the status logged, and 10 for any
                // other exception.
                if (e instanceof ApiException) {
                    UniSdkUtils.d(TAG, "sign failed status:" + ((ApiException) e).getStatusCode());
                    sdk.resetCommonProp();
                    sdk.loginDone(1302);
                } else {
                    sdk.resetCommonProp();
                    sdk.loginDone(10);
                }
            }
        });
    }
}
