/*
 * Wraps android.util.Log and prefixes each tag, so tag "FileUtils" is logged as
 * "UniFix-FileUtils".
 */
package com.netease.ntunisdk.unifix.util;

import android.util.Log;

public final class LogUtils {
    private static final String PREFIX = "UniFix-";

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
