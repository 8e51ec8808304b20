/*
 * Guesses the connection type from the names of the interfaces that are up, skipping loopback.
 * Wi-Fi returns at once. Mobile outranks ethernet whatever order the interfaces come in. Names
 * with other prefixes leave the result unchanged.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The kind of network the device is on, read from its network interfaces that are up:
 * "wifi", "mobile", "ethernet", "none" (no interface up but loopback) or "unknown".
 */
public class NetWorkUtil {

    public static String getNetworkType() {
        try {
            String type = "none";
            // Only a wlan name ends the loop early: ccmni0 then eth0 gives "mobile", and eth0 then
            // rmnet0 also gives "mobile".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                String name = ni.getName();
                if (name.startsWith("wlan")) {
                    return "wifi";
                } else if (name.startsWith("rmnet") || name.startsWith("ccmni") || name.startsWith("pdp")) {
                    type = "mobile";
                } else if (name.startsWith("eth") || name.startsWith("en")) {
                    if (!"mobile".equals(type)) {
                        type = "ethernet";
                    }
                }
            }
            return type;
        } catch (Exception e) {
            NgWebviewLog.e("UniSDK NetWorkUtil", "getNetworkType Exception: " + e.getMessage());
            return "unknown";
        }
    }
}
