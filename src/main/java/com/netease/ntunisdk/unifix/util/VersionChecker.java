/*
 * Both checks read the installed versionCode from PackageManager, log it next to the given code,
 * and apply the same >= rule.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * A patch is rolled back once the installed app's own version code has reached the patch's
 * version code: the app was updated past it.
 */
public final class VersionChecker {
    private static final String TAG = "VersionChecker";

    public static boolean shouldRollback(Context context, int versionCode) {
        int appVersionCode = getAppVersionCode(context);
        LogUtils.info(TAG, "shouldRollback -> appVersionCode: " + appVersionCode + " ; versionCode: " + versionCode);
        // Equal codes roll back too: app 120 with patch 120 gives true, while app 119 gives false.
        return appVersionCode >= versionCode;
    }

    public static boolean isSoRollbackNeeded(Context context, int soVersionCode) {
        int appVersionCode = getAppVersionCode(context);
        LogUtils.info(TAG, "isSoRollbackNeeded -> appVersionCode: " + appVersionCode + " ; soVersionCode: " + soVersionCode);
        return appVersionCode >= soVersionCode;
    }

    private static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "getAppVersionCode: " + e.getMessage());
            // A failed lookup gives 0, so any positive code gives false and nothing is rolled
            // back.
            return 0;
        }
    }
}
