package com.huawei.iaware.sdk.gamesdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Huawei's iAware game SDK (a device service, not served). It registers a game by
 * package name, answers the phone info from the device's Build values and the last game info it
 * was given, and pushes that phone info to the registered callback on each game info update.
 */
public class IAwareGameSdk {
    private static final String TAG = "IAwareGameSdk(stand-in)";

    public interface GameCallBack {
        void getPhoneInfo(String info);
    }

    private String packageName;
    private GameCallBack callBack;
    private String gameInfo = "{}";

    public boolean registerGame(String packageName) {
        return registerGame(packageName, null);
    }

    public boolean registerGame(String packageName, GameCallBack callBack) {
        Log.d(TAG, "registerGame " + packageName + (callBack != null ? " with callback" : ""));
        if (packageName == null || packageName.isEmpty())
            return false;
        this.packageName = packageName;
        this.callBack = callBack;
        return true;
    }

    public String getPhoneInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("model", Build.MODEL);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("package", packageName);
            info.put("game", new JSONObject(gameInfo));
            return info.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public void updateGameAppInfo(String gameInfoJson) {
        Log.d(TAG, "updateGameAppInfo " + gameInfoJson);
        try {
            new JSONObject(gameInfoJson);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        gameInfo = gameInfoJson;
        if (callBack != null)
            callBack.getPhoneInfo(getPhoneInfo());
    }
}
