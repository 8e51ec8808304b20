/*
 * Locates the SO fix's folder inside the hot-fix dir, reads single keys from the applied update's
 * JSON config, and checks the so_fix_enable switch held in ShareFunc's properties.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix_hotfix_library.util.JsonFileUtils;

import org.json.JSONObject;

import java.io.File;

public final class ConfigUtils {

    /** Where the native libraries of the SO fix are put. */
    public static File getSoDir(Context context) {
        return new File(UniFixUtils.getDir(context), "so");
    }

    /** A value of the applied update's config (unifixApkConfig.info), or null. */
    public static Object getConfigValue(Context context, String key) {
        // The config is read and parsed again on every call; a missing or unparsable file gives
        // null, and so does an absent key through opt.
        JSONObject config = JsonFileUtils.read(new File(UniFixUtils.getDir(context), "unifixApkConfig.info"));
        return config == null ? null : config.opt(key);
    }

    /** The update's config switches the SO fix on with "so_fix_enable": 1. */
    public static boolean isSoFixEnabled() {
        return ShareFunc.getPropInt("so_fix_enable", 0) == 1;
    }
}
