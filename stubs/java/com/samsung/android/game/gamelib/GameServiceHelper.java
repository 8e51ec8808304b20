package com.samsung.android.game.gamelib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Samsung's game service helper (a device service, not served). bind connects on the
 * main looper later, as a service binding does; transferGameInfo and transferThreadId answer 0 for
 * JSON input and -1 otherwise, and transferGameInfo pushes its "reason" value, when it has one, to
 * the registered listener.
 */
public class GameServiceHelper {
    private static final String TAG = "GameServiceHelper(stand-in)";

    public interface BindListener {
        void bindCallBack();
    }

    public interface Listener {
        void systemCallBack(int reason);
    }

    private BindListener bindListener;
    private Listener listener;
    private boolean bound;

    public void registerBindListener(BindListener bindListener) {
        this.bindListener = bindListener;
    }

    public void bind(Context context) {
        Log.d(TAG, "bind " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                bound = true;
                if (bindListener != null)
                    bindListener.bindCallBack();
            }
        });
    }

    public void unbind() {
        Log.d(TAG, "unbind");
        bound = false;
        listener = null;
    }

    public boolean init() {
        return bound;
    }

    public boolean registerListener(Listener listener) {
        if (!bound)
            return false;
        this.listener = listener;
        return true;
    }

    public float getVersion() {
        return bound ? 1.0f : -1.0f;
    }

    public int transferGameInfo(String json) {
        Log.d(TAG, "transferGameInfo " + json);
        JSONObject info = parse(json);
        if (!bound || info == null)
            return -1;
        if (listener != null && info.has("reason"))
            listener.systemCallBack(info.optInt("reason"));
        return 0;
    }

    public int transferThreadId(String json) {
        Log.d(TAG, "transferThreadId " + json);
        return bound && parse(json) != null ? 0 : -1;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
