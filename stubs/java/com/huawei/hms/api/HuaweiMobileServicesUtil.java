/*
 * Stand-in for the Huawei services' setup (com.huawei.hms.api.HuaweiMobileServicesUtil). Not the
 * maker's code: only the members that the project calls; it keeps the Application.
 */
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
