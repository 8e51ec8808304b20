package com.oppo.oiface;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Oppo's oiface service (a device service, not served). It takes game info and
 * hardware requests as JSON, refuses what is not JSON, and pushes each accepted hardware request
 * to the status callback as {"applied": request}.
 */
public class OifaceManager {
    private static final String TAG = "OifaceManager(stand-in)";
    private static OifaceManager instance;

    private CallBack callBack;

    public static synchronized OifaceManager getInstance() {
        if (instance == null)
            instance = new OifaceManager();
        return instance;
    }

    public String getOifaceversion() {
        return "2.0";
    }

    public void systemStatus(CallBack callBack) {
        this.callBack = callBack;
    }

    public boolean updateGameInfo(String json) {
        Log.d(TAG, "updateGameInfo " + json);
        return parse(json) != null;
    }

    public boolean applyHardwareResource(String json) {
        Log.d(TAG, "applyHardwareResource " + json);
        JSONObject request = parse(json);
        if (request == null)
            return false;
        if (callBack != null) {
            try {
                callBack.systemCallBack(new JSONObject().put("applied", request).toString());
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
