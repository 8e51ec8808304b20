package stubs.scene;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's ServiceManager drops every added service; this shadow keeps them, as a device
 * does, so that the scene_server stand-in (SceneServer.install) is found by name. Other names go
 * to Robolectric's own services.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ServiceManagerShadow extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new ConcurrentHashMap<String, IBinder>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        added.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder binder = added.get(name);
        return binder != null ? binder : ShadowServiceManager.getService(name);
    }
}
