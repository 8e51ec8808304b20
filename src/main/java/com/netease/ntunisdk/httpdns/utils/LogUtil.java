/*
 * Writes the module's messages to the base SDK's log under one tag, and turns flat key/value
 * argument lists into one JSON entry of the base's client log.
 */
package com.netease.ntunisdk.httpdns.utils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * Logging of the HTTP DNS module.
 */
public class LogUtil {

    private static final String TAG = "UniHttpDns";

    public static void i(String msg) {
        UniSdkUtils.i(TAG, msg);
    }

    /** Saves the key/value pairs as one JSON entry of the base's client log. */
    public static void saveClientLog(String... keyValues) {
        try {
            JSONObject json = new JSONObject();
            // Arguments are read in pairs, so an odd last key has no value and is dropped:
            // ("a","1","b") saves {"a":"1"}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
            ((SdkBase) SdkMgr.getInst()).saveClientLog(null, json.toString());
        } catch (Exception e) {
            // Any failure, such as no base instance or a null key, is only logged.
            i("LogUtil [saveClientLog] Exception=" + e);
        }
    }
}
