/*
 * Keeps one process-wide connection to the scene service and fans incoming scenes out to
 * registered SceneReceiver objects. initializeIfNeeded looks the service up by SERVER_NAME, links
 * a DeathWatcher and registers a ClientSceneDispatcher, and each public method calls it first.
 * Registration sends the service only the scene ids not yet mapped, then records the receiver in
 * receiversById and under each id in sceneReceivers, which onSceneReceived reads to route a scene.
 * When the service dies, the registered receivers move to pendingReceivers and the main-looper
 * retryHandler re-registers them every 500 ms until the client reconnects or the retries run out.
 */
package com.meizu.flyme.scene;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArraySet;
import android.util.Log;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simplify control of third-party scene client
 */
public class SceneClient {

    /**
     * @hide
     */
    public static final String SERVER_NAME = "scene_server";

    /**
     * Gates the informational Log.i tracing only; the Log.e and Log.w calls run regardless of it.
     */
    private static Boolean debugEnabled = true;

    /**
     * Binder proxy from SceneServiceStub.asInterface. Non-null together with connected false means
     * the service was found but linking or registering the dispatcher threw.
     */
    private ISceneService service;

    /**
     * Posts the what=0 retry message on the main looper. It stays null when no main looper exists,
     * and then a dead service's receivers are dropped instead of queued.
     */
    private Handler retryHandler;

    /**
     * Local binder the service calls back into; it is created anew on each successful connect and
     * passed with every register and unregister of scene ids.
     */
    private ClientSceneDispatcher dispatcher;

    /**
     * True only after linkToDeath and registerDispatcher both succeed, and cleared by
     * DeathWatcher. While it is false, the public methods make no remote call.
     */
    private boolean connected;

    /**
     * Registered receivers keyed by their SceneIdentity id; putReceiver caps the count and
     * DeathWatcher empties it when the service dies.
     */
    private final LongSparseArray<SceneReceiver> receiversById = new LongSparseArray<SceneReceiver>();

    /**
     * Receivers waiting for a retry, keyed by id so that each receiver is queued at most once.
     */
    private final LongSparseArray<SceneReceiver> pendingReceivers = new LongSparseArray<SceneReceiver>();

    /**
     * Maps a scene id to the receivers that asked for it. Its key set is the set of ids this
     * client has already registered with the service.
     */
    private final HashMap<Integer, ArrayList<SceneReceiver>> sceneReceivers = new HashMap<Integer, ArrayList<SceneReceiver>>();

    private SceneReceiver getReceiverById(int id) {
        synchronized (receiversById) {
            return receiversById.get(id);
        }
    }

    /**
     * Appends the receiver under each of its ids. The size check runs once, before the loop: with
     * 31 ids mapped the whole batch is skipped, while with 30 mapped a receiver bringing five new
     * ids is added in full.
     */
    private void addClientScenes(ArraySet<Integer> ids, SceneReceiver sceneReceiver) {
        synchronized (sceneReceivers) {
            if (sceneReceivers.keySet().size() > 30){
                Log.e("SceneClient", "too many scenes care about");
                return;
            }
            for (Integer id : ids) {
                if (debugEnabled) {
                    Log.i("SceneClient", "addClientScene " + id);
                }
                if (!sceneReceivers.containsKey(id)) {
                    ArrayList<SceneReceiver> receivers = new ArrayList<SceneReceiver>();
                    receivers.add(sceneReceiver);
                    sceneReceivers.put(id, receivers);
                } else {
                    sceneReceivers.get(id).add(sceneReceiver);
                }
            }
        }
    }

    /**
     * Stores the receiver unless 25 are already held or it has no ids. The boolean result lets
     * registerSceneReceiver skip the scene mapping when the receiver is refused.
     */
    private boolean putReceiver(SceneReceiver sceneReceiver) {
        synchronized (receiversById) {
            if (receiversById.size() > 24) {
                Log.e("SceneClient", "Register too many receivers");
                return false;
            } else if (sceneReceiver.hasNoScenes()) {
                Log.e("SceneClient", "no scene care about");
                return false;
            }
            receiversById.put(sceneReceiver.getId(), sceneReceiver);
            return true;
        }
    }

    /**
     * Synchronized on the client, the same monitor DeathWatcher holds, so a death cannot clear
     * service halfway through connecting. A service that was found is kept even when the remote
     * calls throw, so the next call retries linking and registering without another lookup.
     */
    private void initializeIfNeeded() {
        synchronized (this) {
            if (!connected) {
                if (debugEnabled) {
                    Log.i("SceneClient", "initializeIfNeed");
                }
                if (service == null) {
                    IBinder realServer = ServiceLookup.getService(SERVER_NAME);
                    service = SceneServiceStub.asInterface(realServer);
                }
                if (service == null) {
                    Log.e("SceneClient", String.format("Can't find %s", SERVER_NAME));
                    return;
                }
                try {
                    // Because the watcher is linked before registerDispatcher runs, a death during
                    // that call still triggers it.
                    service.asBinder().linkToDeath(new DeathWatcher(), 0);
                    dispatcher = new ClientSceneDispatcher();
                    service.registerDispatcher(dispatcher.asBinder());
                    connected = true;
                } catch (RemoteException e) {
                    Log.e("SceneClient", "" + e.getMessage());
                }
            }
        }
    }


    /**
     * Drops the receiver from every scene list and deletes lists that become empty, so the key set
     * names only ids still in use; then it drops the receiver from both id maps. The locks nest in
     * the order sceneReceivers, receiversById, pendingReceivers, and no path in this class takes
     * them in reverse.
     */
    private void removeReceiver(SceneReceiver sceneReceiver) {
        synchronized (sceneReceivers) {
            for (Integer id : sceneReceiver.getSceneIds()) {
                ArrayList<SceneReceiver> receivers = sceneReceivers.get(id);
                if (receivers != null) {
                    receivers.remove(sceneReceiver);
                    if (receivers.size() == 0) {
                        sceneReceivers.remove(id);
                    }
                }
            }
            synchronized (receiversById) {
                receiversById.remove(sceneReceiver.getId());
            }
            synchronized (pendingReceivers) {
                pendingReceivers.remove(sceneReceiver.getId());
            }
        }
    }


    /**
     * Runs when the service process dies. It holds the client monitor, so it cannot interleave
     * with initializeIfNeeded.
     */
    private final class DeathWatcher implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            synchronized (SceneClient.this) {
                // A watcher linked again after a failed connect fires too, after the first one
                // has already let the service go.
                if (service == null) {
                    return;
                }
                // Unlinking the watcher and nulling service make the next public call look the
                // service up again.
                service.asBinder().unlinkToDeath(this, 0);
                service = null;
                connected = false;
                // The next service knows none of these scene ids, so each retried receiver
                // registers all of its ids again.
                synchronized (sceneReceivers) {
                    sceneReceivers.clear();
                }
                synchronized (receiversById) {
                    if (retryHandler != null && receiversById.size() >= 0) {
                        synchronized (pendingReceivers) {
                            for (int i = 0; i < receiversById.size(); i++) {
                                // Every registered receiver is queued under its own id, so a
                                // receiver that is already pending is not duplicated.
                                pendingReceivers.put(receiversById.valueAt(i).getId(), receiversById.valueAt(i));
                            }
                        }

                        retryHandler.removeMessages(0);
                        // The first retry runs 500 ms after the death; removing queued messages
                        // first keeps only one retry scheduled.
                        retryHandler.sendEmptyMessageDelayed(0, 500);
                    }
                    // Cleared after the copy, so the retry's registerSceneReceiver finds no entry
                    // for each receiver and stores it again.
                    receiversById.clear();
                }
            }
        }
    }


    /**
     * Receives scenes on whichever thread delivers the binder transaction and calls each receiver
     * on that same thread, so a slow onReceiver delays the receivers after it.
     */
    private class ClientSceneDispatcher extends SceneDispatcherStub {

        @Override
        public void onSceneReceived(Scene scene) {
            long start = System.currentTimeMillis();
            if (debugEnabled) {
                Log.i("SceneClient", "client onSceneReceived " + scene.getName() + " at " + start);
            }
            ArrayList<SceneReceiver> receivers;
            synchronized (sceneReceivers) {
                // A scene id that no receiver registered yields null, and then no receiver is
                // called.
                receivers = sceneReceivers.get(scene.getSceneId());
                // A copy, so receivers registered or unregistered meanwhile leave the loop intact.
                if (receivers != null) {
                    receivers = new ArrayList<SceneReceiver>(receivers);
                }
            }
            if (receivers != null) {
                if (debugEnabled) {
                    Log.i("SceneClient", "client receiver size " + receivers.size());
                }
                for (SceneReceiver receiver : receivers) {
                        receiver.onReceiver(scene);
                }
            }
            if (debugEnabled) {
                Log.i("SceneClient", "all receiver onReceiver cost " + (System.currentTimeMillis() - start) + "ms");
            }
        }
    }


    /**
     * Connects before retryHandler exists. If the service is missing at that point, the first
     * registerSceneReceiver call queues its receiver for a retry.
     */
    private SceneClient() {
        initializeIfNeeded();
        if (Looper.getMainLooper() != null) {
            retryHandler = new Handler(Looper.getMainLooper()) {
                // Counts failed retry rounds in a row. It is reset on success, or once the 31st
                // failure clears the queue.
                int retryCount = 0;

                @Override
                public void handleMessage(Message msg) {
                    synchronized (this) {
                        switch (msg.what) {
                            case 0:
                                // re-register receivers that were pending while the service was
                                // unavailable, from a copy: registering takes the other locks,
                                // which must not be taken while pendingReceivers is held
                                LongSparseArray<SceneReceiver> pending;
                                synchronized (pendingReceivers) {
                                    pending = pendingReceivers.clone();
                                }
                                // An empty copy means nothing is waiting, so no further retry is
                                // scheduled.
                                if (pending.size() == 0) {
                                    return;
                                }
                                Log.w("SceneClient", "Client handle binder died ");
                                for (int i = 0; i < pending.size(); i++) {
                                    // Each receiver is already pending, so registerSceneReceiver
                                    // neither queues it again nor reschedules a retry.
                                    registerSceneReceiver(pending.valueAt(i));
                                }
                                synchronized (pendingReceivers) {
                                    // Connected means every copied receiver was offered to the
                                    // service, so those leave the pending set. One queued meanwhile
                                    // stays for the retry its queuing scheduled.
                                    if (connected) {
                                        retryCount = 0;
                                        for (int i = 0; i < pending.size(); i++) {
                                            pendingReceivers.remove(pending.keyAt(i));
                                        }
                                    }
                                    else {
                                        Log.w("SceneClient", "mRetryCount = " + ++retryCount);
                                        // Example: after the 30th failure the count is 30 and
                                        // another round is scheduled 500 ms later; the 31st
                                        // failure drops every pending receiver and resets the
                                        // count.
                                        if (retryCount <= 30) {
                                            retryHandler.removeMessages(0);
                                            retryHandler.sendEmptyMessageDelayed(0, 500);
                                        }
                                        else {
                                            Log.e("SceneClient", "Restore actions fail, size = " + pendingReceivers.size());
                                            pendingReceivers.clear();
                                            retryCount = 0;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            };
        }
    }

    /**
     * Instance of Scene Client
     * @return {@link SceneClient};
     */
    public static SceneClient getInstance() {
         // InstanceHolder is initialized on the first call, so the constructor's connect attempt
         // happens then, once per process.
         return InstanceHolder.instance;
    }

    /**
     *  Get scene raw data resource info
     * @return  System defined resourceInfo
     */
    public ResourceInfo getResourceInfo() {
        // Returns null when the client is not connected or when the remote call throws.
        initializeIfNeeded();
        if (debugEnabled) {
            Log.i("SceneClient", "client get resource info");
        }
        ResourceInfo resourceInfo = null;
        if (connected) {
            try {
                resourceInfo = service.getResourceInfo();
            } catch (Exception e) {
                e.printStackTrace();
                return resourceInfo;
            }
        }
        return resourceInfo;
    }

    /**
     * Notify triggered scene immediately, to change system state
     * @param scene trigger scene
     */
    public void notifyScene(Scene scene) {
        // Null scenes and negative ids are dropped before any connect attempt. When the client is
        // disconnected the scene is also dropped, never queued.
        if (scene == null || scene.getSceneId() < 0) {
            return;
        }
        initializeIfNeeded();
        if (debugEnabled) {
            Log.i("SceneClient", "client notify scene\uff1a" + scene.getSceneId() + " " + scene.getName());
        }
        if (connected) {
            try {
                service.notifyScene(scene);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SceneClient", "notifyScene exception" + e.getMessage());
            }
        }
    }

    /**
     *  Register scene concerned related with your business
     *  @param sceneReceiver received scene listener
     */
    public void registerSceneReceiver(SceneReceiver sceneReceiver) {
        // A receiver with no scene ids is ignored, since no scene could ever be routed to it.
        if (sceneReceiver == null || sceneReceiver.hasNoScenes()) return;
        initializeIfNeeded();
        if (debugEnabled) {
            Log.i("SceneClient", "registerSceneReceiver\uff1a" + sceneReceiver);
            for (Integer id : sceneReceiver.getSceneIds()) {
                Log.i("SceneClient", " " + id);
            }
        }

        // With no service, the receiver is queued once and a retry is set for one second later.
        // With a service that was found but is not connected, the receiver is neither registered
        // nor queued.
        if (service == null) {
            synchronized (pendingReceivers) {
                if (pendingReceivers.get(sceneReceiver.getId()) == null) {
                    pendingReceivers.put(sceneReceiver.getId(), sceneReceiver);
                    retryHandler.removeMessages(0);
                    retryHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        } else {
            if (connected) {
                try {
                    // getSceneIds returns a copy, so removing the already-mapped ids leaves the
                    // receiver's own set whole. Example: with ids 1 and 2 mapped, a receiver of 2
                    // and 3 sends only 3 to the service.
                    ArraySet<Integer> ids = sceneReceiver.getSceneIds();
                    synchronized (sceneReceivers) {
                        ids.removeAll(sceneReceivers.keySet());
                    }

                    if (!ids.isEmpty()) {
                        service.registerClientScenes(dispatcher.asBinder(), ids);
                    }
                    // A receiver already registered under its id is not added twice.
                    // A receiver refused by putReceiver is not mapped to any scene.
                    if (getReceiverById(sceneReceiver.getId()) == null && putReceiver(sceneReceiver)) {
                        addClientScenes(sceneReceiver.getSceneIds(), sceneReceiver);
                    }
                }  catch (Exception e) {
                    Log.e("SceneClient", "registerReceiver exception " + e.getMessage());
                    // Removes any local entries that were made before the exception.
                    removeReceiver(sceneReceiver);
                }
            }
        }
    }

    /**
     *  UnRegister scene
     * @param sceneReceiver received scene listener
     */
    public void unregisterSceneReceiver(SceneReceiver sceneReceiver) {
        if (sceneReceiver == null || sceneReceiver.hasNoScenes()) return;
        initializeIfNeeded();
        if (debugEnabled) {
            Log.i("SceneClient", "unregisterSceneReceiver\uff1a" + sceneReceiver);
            for (Integer id : sceneReceiver.getSceneIds()) {
                Log.i("SceneClient", " " + id);
            }
        }
        // Nothing happens while disconnected, so a receiver held only in pendingReceivers stays
        // queued.
        if (connected) {
            try {
                // Only a receiver stored by putReceiver is found here; one that was refused or
                // never registered returns early.
                SceneReceiver memReceiver = getReceiverById(sceneReceiver.getId());
                if (memReceiver == null) {
                    Log.e("SceneClient", "Try to remove a receiver that is not registered");
                    return;
                }

                ArraySet<Integer> ids = sceneReceiver.getSceneIds();
                // drop this receiver first so only scenes no other receiver still needs are unregistered
                removeReceiver(sceneReceiver);
                synchronized (sceneReceivers) {
                    // Example: with receiver A of 1 and 2 and receiver B of 2, removing A leaves
                    // only 2 mapped, so only id 1 is unregistered with the service.
                    ids.removeAll(sceneReceivers.keySet());
                }

                if (!ids.isEmpty()) {
                    service.unregisterClientScenes(dispatcher.asBinder(), ids);
                }

            } catch (Exception e) {
                Log.e("SceneClient", "unregisterReceiver exception " + e.getMessage());
            }
        }

    }

    /**
     * Holder whose static initializer builds the single client on first access; the JVM runs class
     * initialization once, even when threads race for it.
     */
    private static class InstanceHolder {
        private static SceneClient instance = new SceneClient();
    }
}
