/*
 * Splits a language code at its first underscore into at most two parts, giving null and logging
 * an error when the input is empty or null.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

public class StrUtil {

    private static final String TAG = "UniSDK StrUtil";

    public static String[] uniSDKLanguageCodeToLocalCode(@NonNull String uniSDKLanguageCode)
    {
        if(TextUtils.isEmpty(uniSDKLanguageCode))
        {
            NgWebviewLog.e(TAG, "uniSDKLanguageCodeToLocalCode uniSDKLanguageCode is null");
            return null;
        }

        String[] languageCodeArr = null;
        if(uniSDKLanguageCode.contains( "_" ))
        {
            // Limit 2 keeps later underscores in the second part, so "zh_Hant_TW" gives ["zh",
            // "Hant_TW"] and "en_" gives ["en", ""].
            languageCodeArr = uniSDKLanguageCode.split( "_", 2 );
        }
        else
        {
            // No underscore yields a one-element array, e.g. "en" gives ["en"].
            languageCodeArr = new String[]{uniSDKLanguageCode};
        }

        return languageCodeArr;
    }

}
