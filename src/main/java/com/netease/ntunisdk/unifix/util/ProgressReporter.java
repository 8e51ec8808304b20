/*
 * Progress only goes to the info log; for example, type "apk", step "s" and progress 50 give "apk
 * | s | 50.0", with " | msg" added only when msg is not null.
 */
package com.netease.ntunisdk.unifix.util;

public final class ProgressReporter {

    /** Reports how far a step of an update (type "apk" or "so") has come, in percent. */
    public static void report(String type, String step, float progress, String msg) {
        LogUtils.info("ProgressReporter", type + " | " + step + " | " + progress + (msg == null ? "" : " | " + msg));
    }
}
