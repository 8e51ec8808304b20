/*
 * Lazily created singleton that returns the raw HTTPDNS_ANYCAST_IPS string from the started
 * channel's props; parsing is left to the caller.
 */
package com.netease.ntunisdk.httpdns.anycast;

import com.netease.ntunisdk.base.SdkMgr;

/**
 * The addresses of the HTTP DNS servers, from the setting HTTPDNS_ANYCAST_IPS:
 * {"mainland":["ip", ...],"oversea":["ip", ...]}, each entry an IP with an optional port.
 */
public class AnyCastProxy {

    private static AnyCastProxy sInstance;

    private AnyCastProxy() {
    }

    public static synchronized AnyCastProxy getInstance() {
        if (sInstance == null) {
            sInstance = new AnyCastProxy();
        }
        return sInstance;
    }

    public String getConfigContent() {
        // Read fresh on each call, so a prop changed after init is seen; it needs SdkMgr to have
        // started a channel.
        return SdkMgr.getInst().getPropStr("HTTPDNS_ANYCAST_IPS");
    }
}
