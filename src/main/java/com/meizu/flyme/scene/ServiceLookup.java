/*
 * getService calls ServiceManager.getService(name) by reflection because that class is hidden from
 * apps. Any failure is logged under SceneClient and yields null.
 */
package com.meizu.flyme.scene;

import android.os.IBinder;
import android.util.Log;

/**
 * Finds a system service's binder by name through the hidden android.os.ServiceManager; null
 * when there is none or the lookup is not allowed.
 */
class ServiceLookup {

    static IBinder getService(String name) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            return (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, name);
        } catch (Exception e) {
            Log.e("SceneClient", "getService " + name + ": " + e);
            return null;
        }
    }
}
