/*
 * Thin wrappers over android.util.Log at four levels, plus two helpers that accept a null context
 * for the package name and the network state.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logging and small device helpers shared by the base, the channel and the modules.
 */
public class UniSdkUtils {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log is never handed a null
        // message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getAppPackageName(Context ctx) {
        // A null context gives an empty string rather than an exception.
        return ctx == null ? "" : ctx.getPackageName();
    }

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network gives a null NetworkInfo and so false; any exception, such as a
            // missing network-state permission, also counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e("UniSDK Base", "isNetworkAvailable: " + e.getMessage());
            return false;
        }
    }
}
