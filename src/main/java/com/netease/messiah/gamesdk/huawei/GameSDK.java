/*
 * Connects the engine's game SDK layer to the Huawei IAwareGameSdk service. initialize registers
 * the app's package name once, optionally with a callback object, and the result becomes the
 * shared init flag. The two declared functions pass straight through to the service, while phone
 * information pushed by the service reaches the engine tagged as a "PhoneInfo" result.
 */
package com.netease.messiah.gamesdk.huawei;

import android.util.Log;

import com.huawei.iaware.sdk.gamesdk.IAwareGameSdk;
import com.netease.messiah.gamesdk.base.GameSDKBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKBase{
    private IAwareGameSdk m_gamesdk_manager = null;

    public GameSDK(String className) {
        super(className);
        m_gamesdk_manager = new IAwareGameSdk();
    }

    @Override
    public boolean initialize(String args) {
        // Runs only while not yet initialized, so a repeat call after success returns true without
        // registering again, and a failed attempt can be retried.
        if (!m_gamesdk_is_init && m_gamesdk_manager != null) {
            try {
                JSONObject  cfg = _parseJSON(args);
                // A missing or non-boolean "useCallback" key throws JSONException, which is
                // swallowed, so the flag stays false.
                m_gamesdk_is_init = registerGame(cfg.getBoolean("useCallback"));
            } catch(JSONException e) {
            }
        }
        return m_gamesdk_is_init;
    }

    private boolean registerGame(boolean enable_callback) {
        Log.d("Messiah GameSDK", "Register game to IAwareGameSdk");
        boolean ret = false;
        if (!enable_callback) {
            // A false return here means the device does not support the API; it is logged below
            // and passed back as the init result.
            ret = m_gamesdk_manager.registerGame(m_activity.getPackageName());
        } else {
            ret = m_gamesdk_manager.registerGame(m_activity.getPackageName(), new MessiahGameCallBack());
        }
        if (!ret) {
            Log.d("Messiah GameSDK", "Device doesn't support IAwareGameSdk API");
        }
        return ret;
    }

    @DeclareFunc
    private String getPhoneInfo() {
        return m_gamesdk_manager.getPhoneInfo();
    }

    @DeclareFunc(parameters = {"gameInfoJson"})
    private void updateGameAppInfo(String gameInfoJson) {
        m_gamesdk_manager.updateGameAppInfo(gameInfoJson);
    }

    private class MessiahGameCallBack implements IAwareGameSdk.GameCallBack {
        @Override
        public void getPhoneInfo(String info) {
            Log.d("Messiah GameSDK", "getPhoneInfo");
            String result = makeResult("PhoneInfo", info);
            onGameSDKCallback(result);
        }
    };

}
