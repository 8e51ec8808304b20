/*
 * Reads flags from the app's private "unifix_hotfix" preferences.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

public final class PrefUtils {
    private static final String PREFS_NAME = "unifix_hotfix";

    /** A flag stored as a boolean or as 0/1; defValue (0 or 1) when absent. */
    public static boolean getBoolean(Context context, String key, Integer defValue) {
        // getAll lets the stored type be tested first; a typed getter would throw when the stored
        // type differs.
        Object value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Integer) {
            return (Integer) value != 0;
        }
        // Any other stored type, such as a String, also falls back here; a null or 0 defValue
        // gives false.
        return defValue != null && defValue != 0;
    }
}
