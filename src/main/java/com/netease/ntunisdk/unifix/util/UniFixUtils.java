/*
 * Builds the hot-fix paths under the app's internal files dir without creating any folder: with
 * files dir F, getDir gives F/unifix and getNewApkDir gives F/unifix/new_apk.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import java.io.File;

public final class UniFixUtils {

    /** The hot-fix dir: it holds the applied update's unifixApkConfig.info and the SO dir. */
    public static String getDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "unifix";
    }

    /** Where a downloaded update's apk is put. */
    public static String getNewApkDir(Context context) {
        return getDir(context) + File.separator + "new_apk";
    }
}
