/*
 * Stand-in for the device's "scene_server" system service (Meizu Flyme's scene service, a device
 * service). It serves the binder calls of SceneServiceStub's proxy: it keeps each client
 * dispatcher with the scene ids registered for it, hands every notified (or pushed) scene to the
 * dispatchers registered for its id, and answers the resource info with the number of scene ids
 * registered and the resource paths it was installed with.
 */
package stubs.scene;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.meizu.flyme.scene.ResourceInfo;
import com.meizu.flyme.scene.Scene;
import com.meizu.flyme.scene.SceneServiceStub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SceneServer extends Binder {
    private static final String TAG = "SceneServer(stand-in)";
    /** Code of the dispatcher's onSceneReceived, as SceneDispatcherStub reads it. */
    private static final int DISPATCH_SCENE = IBinder.FIRST_CALL_TRANSACTION;

    private final Map<IBinder, Set<Integer>> dispatchers = new HashMap<IBinder, Set<Integer>>();
    private final String rawResource;
    private final String binResource;

    private SceneServer(String rawResource, String binResource) {
        this.rawResource = rawResource;
        this.binResource = binResource;
    }

    /** Puts a new scene service under "scene_server" in the service manager and returns it. */
    public static SceneServer install(String rawResource, String binResource) {
        SceneServer server = new SceneServer(rawResource, binResource);
        ServiceManager.addService("scene_server", server);
        return server;
    }

    /** A scene that happens on the device: sent to each dispatcher registered for its id. */
    public synchronized void pushScene(Scene scene) throws RemoteException {
        Log.d(TAG, "scene " + scene.getSceneId() + " " + scene.getName());
        for (Map.Entry<IBinder, Set<Integer>> e : dispatchers.entrySet()) {
            if (e.getValue().contains(scene.getSceneId())) {
                Parcel data = Parcel.obtain();
                scene.writeToParcel(data, 0);
                e.getKey().transact(DISPATCH_SCENE, data, null, IBinder.FLAG_ONEWAY);
                data.recycle();
            }
        }
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code < SceneServiceStub.TRANSACTION_getResourceInfo || code > SceneServiceStub.TRANSACTION_notifyScene)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(SceneServiceStub.DESCRIPTOR);
        if (code == SceneServiceStub.TRANSACTION_notifyScene) {
            pushScene(Scene.CREATOR.createFromParcel(data));
        } else if (code != SceneServiceStub.TRANSACTION_getResourceInfo) {
            IBinder dispatcher = data.readStrongBinder();
            Set<Integer> ids = dispatchers.get(dispatcher);
            if (code == SceneServiceStub.TRANSACTION_registerDispatcher) {
                if (ids == null)
                    dispatchers.put(dispatcher, new HashSet<Integer>());
            } else if (code == SceneServiceStub.TRANSACTION_unregisterDispatcher) {
                dispatchers.remove(dispatcher);
            } else if (ids != null) {
                for (int n = data.readInt(); n > 0; n--) {
                    if (code == SceneServiceStub.TRANSACTION_registerClientScenes)
                        ids.add(data.readInt());
                    else
                        ids.remove(data.readInt());
                }
            }
        }
        reply.writeNoException();
        if (code == SceneServiceStub.TRANSACTION_getResourceInfo) {
            Set<Integer> all = new HashSet<Integer>();
            for (Set<Integer> ids : dispatchers.values())
                all.addAll(ids);
            reply.writeInt(1);
            new ResourceInfo(all.size(), rawResource, binResource).writeToParcel(reply, 0);
        }
        return true;
    }
}
