/*
 * One-call GET wrapper over HTTPQueue.execute that turns every failure into a logged null.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

/** Blocking HTTP helpers; call them off the main thread. */
public class NetUtil {

    /** GETs the URL and returns the body, or null when the request failed. */
    public static String doGet(String url) {
        try {
            // Uses ten-second connect and read timeouts, no headers and no retry; a non-2xx status
            // also returns null.
            return HTTPQueue.execute("GET", url, null, null, 10000, 10000);
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK NetUtil", "doGet " + url + " failed: " + e);
            return null;
        }
    }
}
