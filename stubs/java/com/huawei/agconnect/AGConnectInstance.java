/*
 * Stand-in for AGConnect's process-wide instance (com.huawei.agconnect.AGConnectInstance). Not the
 * maker's code: only the members that the project calls. initialize reads the app config that the
 * Application overlaid (see AGConnectServicesConfig).
 */
package com.huawei.agconnect;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;

public class AGConnectInstance {
    private static AGConnectInstance instance;
    private final String appId;

    private AGConnectInstance(Context context) {
        this.appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
    }

    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AGConnectInstance(context);
            Log.d("AGConnect", "initialized, app_id " + instance.appId);
        }
    }
}
