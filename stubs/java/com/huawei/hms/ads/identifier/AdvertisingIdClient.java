/*
 * Stand-in for the Huawei ads identifier client (HMS Core's OAID service, not served): answers the
 * id of the setting stub.hms.oaid and the limit-ad-tracking flag of stub.hms.limit; with no id set
 * it fails as when HMS Core is missing. Not Huawei's code.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // The context is ignored here, whereas the real client uses it to reach the HMS Core
        // service that holds the OAID.
        String id = System.getProperty("stub.hms.oaid");
        if (id == null) {
            throw new IOException("HMS Core ads identifier service not available");
        }
        return new Info(id, Boolean.getBoolean("stub.hms.limit"));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
