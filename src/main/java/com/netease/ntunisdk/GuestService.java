/*
 * Manages an anonymous guest account and its later binding to a game account through the auth SDK,
 * reporting each outcome through sdk.loginDone codes. Guest state lives in the isGuestLogin field,
 * a feature flag and auth entry on sdk, and the saved login type; setGuestState and
 * cancelGuestState keep these in step. Binding runs in order: onBindResult builds the credential
 * and bind JSON, requestGuestBind sends that JSON as a GET request, and guestBindAfterJF takes the
 * parsed reply and, on code 200, links the stored credential to a fresh anonymous user in
 * huaweiLink.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.HWGameAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GuestService {
    /**
     * True only between setGuestState and cancelGuestState. logout does nothing unless it is set.
     */
    private boolean isGuestLogin;
    private Context myCtx;
    private HuaweiBase sdk;
    private final static String TAG = "UniSDK huawei";
    /**
     * Set by onBindResult after a player is fetched and read by huaweiLink. While it is null,
     * guestBindAfterJF reports -230 instead of linking.
     */
    private AGConnectAuthCredential mCredential;

    public  GuestService(Context context, HuaweiBase sdk){
        this.myCtx = context;
        this.sdk = sdk;
    }

    public boolean isGuestLogin(){
        return isGuestLogin;
    }

    /**
     * Undoes setGuestState on every store and also sets the FEATURE_HAS_HUAWEI_LOGIN property to
     * 0. The saved login type becomes an empty string, the same value getLoginSuccessType returns
     * when nothing was saved.
     */
    public void cancelGuestState(){
        this.isGuestLogin = false;
        sdk.setFeature("HW_GUEST_LOGIN_STATE",false);
        sdk.setJFSauth2("anonymous","",false);
        HuaweiSDKUtil.saveLoginSuccessType(myCtx, "");
        sdk.setPropInt("FEATURE_HAS_HUAWEI_LOGIN", 0);
    }

    public void setGuestState(){
        this.isGuestLogin = true;
        sdk.setFeature("HW_GUEST_LOGIN_STATE", true);
        sdk.setJFSauth2("anonymous", "true", false);
        HuaweiSDKUtil.saveLoginSuccessType(myCtx, HuaweiBase.LOGIN_TYPE_GUEST);
    }

    /**
     * Signs out of the auth SDK first, then clears guest state and common properties and reports
     * 0. A non-guest session gets no logoutDone call from here.
     */
    public void logout(){
        UniSdkUtils.d(TAG, "logout");
        if(isGuestLogin){
            AGConnectAuth.getInstance().signOut();
            cancelGuestState();
            this.sdk.resetCommonProp();
            sdk.logoutDone(0);
        }
    }
    /**
     * Reuses an auth user that is already signed in, so a returning guest needs no new sign-in;
     * otherwise it signs in anonymously. Both success paths set guest state, store the user's uid
     * as UIN with a fixed SESSION value, and report 0. An anonymous sign-in failure clears guest
     * state and reports 10.
     */
    public void huaweiGuestLogin(){
        UniSdkUtils.d(TAG, "huaweiGuestLogin -- " );
        AGConnectUser user = AGConnectAuth.getInstance().getCurrentUser();
        if (user == null) {
            UniSdkUtils.d(TAG, "signInAnonymously -- " );
            AGConnectAuth.getInstance().signInAnonymously().addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    UniSdkUtils.d(TAG, "signInAnonymously onsuccess");
                    // 设置游客登录标识
                    setGuestState();
                    //登录成功，获取用户的信息
                    AGConnectUser agConnectUser = signInResult.getUser();

                    sdk.setPropStr("UIN", agConnectUser.getUid());
                    sdk.setPropStr("SESSION", "session");
                    sdk.setLoginStat(1);
                    sdk.loginDone(0);
                }
                // 匿名登录失败，返回码及错误信息，method:signInAnonymously
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    HuaweiSDKUtil.printException("signInAnonymously", e);
                    // 清除游客标识
                    cancelGuestState();
                    sdk.resetCommonProp();
                    sdk.loginDone(10);
                }
            });
        } else {
            //游客模式，如果上次登录的是游客用户，本次自动登录
            //游客模式用户已登录

            //设置游客登录标识
            setGuestState();

            sdk.setPropStr("UIN", user.getUid());
            sdk.setPropStr("SESSION", "session");
            sdk.setLoginStat(1);
            sdk.loginDone(0);
        }
    }

    /**
     * Handles the account sign-in result for binding. Every failure path reports -230. Success
     * stores HW_GUEST_BIND_JSON, which requestGuestBind reads, and reports 230.
     */
    public void onBindResult(Intent data) {
        if (data == null) {
            UniSdkUtils.d(TAG, "onBindResult intent is null");
            sdk.loginDone(-230);
            return;
        }
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                UniSdkUtils.d(TAG, "onBindResult parseAuthResultFromIntent success.");
                // The player lookup casts myCtx to Activity, so binding needs the service to be
                // built with an Activity context.
                Games.getPlayersClient((Activity) myCtx).getGamePlayer(true)
                        .addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                if (player == null) {
                                    sdk.loginDone(-230);
                                    return;
                                }
                                UniSdkUtils.d(TAG, "getPlayerInfo Success, player info: " + player.toString());
                                String playerName = player.getDisplayName();
                                String playerId = player.getPlayerId();
                                long playerLevel = player.getLevel();
                                String playerSign = player.getPlayerSign();
                                String signTs = player.getSignTs();
                                Uri uri;
                                if (player.hasHiResImage()) {
                                    uri = player.getHiResImageUri();
                                } else {
                                    uri = player.getIconImageUri();
                                }
                                // Prefers the high-resolution avatar and falls back to the icon. A
                                // null URI is passed on as an empty string.
                                String imageUrl = uri != null ? uri.toString() : "";

                                mCredential = new HWGameAuthProvider.Builder()
                                        .setPlayerSign(playerSign)
                                        .setPlayerId(playerId)
                                        .setDisplayName(playerName)
                                        .setImageUrl(imageUrl)
                                        .setPlayerLevel(playerLevel)
                                        .setSignTs(signTs)
                                        .build();

                                // The old username is built from the current UIN, so this must run
                                // while the guest UIN is still set.
                                String bindJson = buildHuaweiGuestBindJson(playerId,playerSign);
                                if(TextUtils.isEmpty(bindJson)) {
                                    sdk.loginDone(-230);
                                }else{
                                    sdk.setPropStr("HW_GUEST_BIND_JSON",bindJson);
                                    sdk.loginDone(230);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        HuaweiSDKUtil.printException("getGamePlayer", e);
                        sdk.loginDone(-230);
                    }
                });
            }
            // 登录失败，返回码及错误信息，method:parseAuthResultFromIntent
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("parseAuthResultFromIntent", e);
                sdk.loginDone(-230);
            }
        });
    }

    private String buildHuaweiGuestBindJson(String playerId, String playerSign){
        JSONObject json = new JSONObject();
        try {
            String login_channel = sdk.getChannel();
            json.put("login_channel", login_channel);
            String platForm = "ad";
            json.put("platform", platForm);
            // Both usernames join an id, "@", the platform tag and a fixed suffix. For example,
            // player id 123 gives "123@ad" followed by the suffix, while old_username uses the
            // guest UIN instead.
            String new_username = playerId + "@" + platForm + ".huawei" + ".account.example";
            json.put("new_username", new_username);
            String old_username = sdk.getPropStr("UIN") + "@" + platForm + ".huawei" + ".account.example";
            json.put("old_username", old_username);
            json.put("old_token", "session");
            json.put("new_token", playerSign);
            // If getSDKVersion returns null, URLEncoder.encode throws. The method then returns
            // null, which onBindResult reports as -230.
            String sdkVersion = sdk.getSDKVersion();
            // Only sdk_version is URL-encoded here; requestGuestBind encodes the other values.
            json.putOpt("sdk_version", URLEncoder.encode(sdkVersion, "UTF-8"));

            return json.toString();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "huawei guest bind json Exception:" + e.getMessage());
            return null;
        }
    }

    /**
     * Expects the parsed reply of the bind request. Any code other than 200, or a missing
     * credential, reports -230 and leaves guest state untouched.
     */
    public void guestBindAfterJF(JSONObject ret) {
        if (200 == ret.optInt("code")){
            if (mCredential != null) {
                huaweiLink();
            } else {
                sdk.loginDone(-230);
            }
        }else{
            sdk.loginDone(-230);
        }
    }

    /**
     * Signs out and signs in anonymously again so that getCurrentUser returns a live anonymous
     * user for the credential to link to. Only a successful link clears guest state and reports
     * 12. Failure of either step reports -230 and keeps guest state.
     */
    private void huaweiLink() {
        AGConnectAuth.getInstance().signOut();

        AGConnectAuth.getInstance().signInAnonymously().addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                UniSdkUtils.d(TAG, "signInAnonymously onsuccess");

                AGConnectAuth.getInstance().getCurrentUser().link(mCredential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signinresult) {
                        UniSdkUtils.d(TAG, "=====LINK success");
                        cancelGuestState();
                        sdk.loginDone(12);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        HuaweiSDKUtil.printException("link", e);
                        sdk.loginDone(-230);
                    }
                });
            }
            // 匿名登录失败，返回码及错误信息，method:signInAnonymously
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                HuaweiSDKUtil.printException("signInAnonymously", e);
                sdk.loginDone(-230);
            }
        });
    }

    /**
     * If HW_GUEST_BIND_JSON is missing or not valid JSON, the exception is caught and null is
     * returned.
     */
    public String requestGuestBind(){
        String dataStr = sdk.getPropStr("HW_GUEST_BIND_JSON");
        try{
            JSONObject data = new JSONObject(dataStr);
            // sdk_version was already encoded when the JSON was built, so encoding it again here
            // would double-encode it.
            String url = String.format("https://bind.example/dm0/gb/bind_guest?gameid=dm0&login_channel=%s&platform=%s&old_username=%s&" +
                            "new_username=%s&old_token=%s&new_token=%s&sdk_version=%s",
                    URLEncoder.encode(data.optString("login_channel"), "UTF-8"), URLEncoder.encode(data.optString("platform"), "UTF-8"),
                    URLEncoder.encode(data.optString("old_username"), "UTF-8"), URLEncoder.encode(data.optString("new_username"), "UTF-8"),
                    URLEncoder.encode(data.optString("old_token"), "UTF-8"), URLEncoder.encode(data.optString("new_token"), "UTF-8"),
                    data.optString("sdk_version"));
            // 只打印地址，不打印带 token 的参数
            UniSdkUtils.d(TAG, "url : " + url.substring(0, url.indexOf('?')));

            // Returns the result of NetUtil.doGet unchanged, for the caller to parse.
            return NetUtil.doGet(url);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
