/*
 * Static wrappers that pass each message to android.util.Log at its level; String.valueOf turns a
 * null message into the text "null", so callers need no null check.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.log;

import android.util.Log;

/**
 * Log helper of the web view module: every line goes to android.util.Log under the caller's tag.
 */
public class NgWebviewLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * msg is a format string for args.
     */
    public static void d(String tag, String msg, Object... args) {
        // Unlike the other methods, this one throws when msg is null or when its format specifiers
        // do not match args.
        Log.d(tag, String.format(msg, args));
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

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
