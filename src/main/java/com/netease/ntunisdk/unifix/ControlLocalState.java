/*
 * Decides whether the hot-fixed APK and native-library state should fall back to the base build.
 * resetApk compares the current and base version codes from ShareFunc properties and asks
 * VersionChecker whether to roll back. If so, it sets "is_rollback" to 1 in the APK config JSON
 * file. reset runs resetApk first and then the native-library check, and reports success only when
 * both pass. resetSo runs the native-library check on its own.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.LogUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VersionChecker;
import com.netease.ntunisdk.unifix_hotfix_library.util.JsonFileUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.PrefUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlLocalState {
    private static final String TAG = "ControlLocalState";

    /**
     * Returns true when no fix is applied (both codes are equal) or when there is no config file
     * to mark. Returns false when a code is missing, no rollback is needed, or the JSON cannot be
     * read or written. Example: versionCode 105 against base 100 with a rollback needed leads to
     * writing is_rollback 1 and returning the result of that write.
     */
    public static boolean resetApk(Context context) {
        LogUtils.debug(TAG, "resetApk ->");
        int versionCode = ShareFunc.getPropInt("version_code", 0);
        int baseVersionCode = ShareFunc.getPropInt("base_version_code", 0);
        LogUtils.debug(TAG, "resetApk -> versionCode: " + versionCode + " ; baseVersionCode: " + baseVersionCode);
        // 0 is the default passed to getPropInt, so an unset property makes the state unknown and
        // nothing is reset.
        if (versionCode == 0 || baseVersionCode == 0) {
            return false;
        }
        if (versionCode == baseVersionCode) {
            return true;
        }
        if (!VersionChecker.shouldRollback(context, versionCode)) {
            return false;
        }
        File dir = new File(UniFixUtils.getDir(context));
        File configFile = new File(dir, "unifixApkConfig.info");
        if (!configFile.exists()) {
            return true;
        }
        JSONObject json = JsonFileUtils.read(configFile);
        if (json == null) {
            return false;
        }
        try {
            json.put("is_rollback", 1);
            return JsonFileUtils.write(configFile, json);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.info(TAG, "resetApk JSONException: " + e.getMessage());
            return false;
        }
    }

    private static boolean reset(Context context) {
        LogUtils.debug(TAG, "reset ->");
        // resetApk runs first and may already have written its file, even if the native-library
        // check below then returns false.
        boolean resetApk = resetApk(context);
        LogUtils.debug(TAG, "resetSo ->");
        boolean resetSo = false;
        // A missing native-library directory counts as nothing to roll back, so it passes.
        if (!ConfigUtils.getSoDir(context).exists()) {
            resetSo = true;
        } else {
            Object configValue = ConfigUtils.getConfigValue(context, "so_version_code");
            // If there is no so_version_code, or no rollback is needed, resetSo stays false and
            // the whole reset fails.
            if (configValue != null && VersionChecker.isSoRollbackNeeded(context, ((Integer) configValue).intValue())) {
                resetSo = PrefUtils.getBoolean(context, "so_fix_version_need_go_back", Integer.valueOf(1));
            }
        }
        if (resetSo && resetApk) {
            return true;
        }
        return false;
    }

    private static boolean resetSo(Context context) {
        LogUtils.debug(TAG, "resetSo ->");
        if (!ConfigUtils.getSoDir(context).exists()) {
            return true;
        }
        Object configValue = ConfigUtils.getConfigValue(context, "so_version_code");
        if (configValue == null) {
            return false;
        }
        // Unlike reset, a missing config value is rejected at once above. Otherwise the stored
        // go-back flag decides, but only when VersionChecker reports a rollback is needed.
        return VersionChecker.isSoRollbackNeeded(context, ((Integer) configValue).intValue()) ? PrefUtils.getBoolean(context, "so_fix_version_need_go_back", Integer.valueOf(1)) : false;
    }
}
