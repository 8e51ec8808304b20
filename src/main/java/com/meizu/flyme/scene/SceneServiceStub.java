/*
 * Client side of the scene service's binder interface. asInterface wraps a service IBinder as an
 * ISceneService, preferring the in-process object and otherwise building a Proxy. Each Proxy
 * method builds a request with start, which writes the interface token first, adds its arguments
 * and hands the request to call. call transacts with the method's code, checks the reply for a
 * remote exception and returns it. The request parcel is always recycled by call. The reply is
 * recycled by call on failure and by the caller on success.
 */
package com.meizu.flyme.scene;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.ArraySet;

/**
 *  @hide
 *  internal use only: the client side of the scene service's binder
 */
public final class SceneServiceStub {

    /** Descriptor of the scene service; the service checks it on each call. */
    public static final String DESCRIPTOR = "android.scene.ISceneService";

    /**
     * The codes run consecutively from FIRST_CALL_TRANSACTION, and the service must number its
     * methods the same way, so reordering them changes which remote method a call reaches.
     */
    public static final int TRANSACTION_getResourceInfo = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_registerDispatcher = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_unregisterDispatcher = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_registerClientScenes = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_unregisterClientScenes = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int TRANSACTION_notifyScene = IBinder.FIRST_CALL_TRANSACTION + 5;

    /**
     * The service behind this binder: the local object when it lives in this process, else a
     * proxy that sends each call through the binder. Null for a null binder.
     */
    public static ISceneService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ISceneService) {
            return (ISceneService) local;
        }
        return new Proxy(binder);
    }

    private static class Proxy implements ISceneService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /** Sends the call; the reply, past its exception header, is returned for reading. */
        private Parcel call(int code, Parcel data) throws RemoteException {
            // Once returned, the reply belongs to the caller. On the error path it is recycled
            // here, and the finally recycles the request in every case.
            Parcel reply = Parcel.obtain();
            try {
                // Flags 0 makes the call blocking: the thread waits for the service's reply.
                remote.transact(code, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply and
                // otherwise leaves the reply positioned at the return value.
                reply.readException();
                return reply;
            } catch (RuntimeException | RemoteException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private Parcel start() {
            Parcel data = Parcel.obtain();
            // The service checks this token before reading any argument, so it must be written
            // first.
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        /** A call about a dispatcher, with its scene ids when the call takes them (ids not null). */
        private void dispatcherCall(int code, IBinder dispatcher, ArraySet<Integer> ids) throws RemoteException {
            Parcel data = start();
            data.writeStrongBinder(dispatcher);
            // A null set writes nothing, so the two dispatcher-only calls send just the binder. A
            // set is written as its size followed by each id, so a set holding 3 and 7 writes 2
            // and then the two ids.
            if (ids != null) {
                data.writeInt(ids.size());
                for (Integer id : ids) {
                    data.writeInt(id);
                }
            }
            call(code, data).recycle();
        }

        @Override
        public ResourceInfo getResourceInfo() throws RemoteException {
            Parcel reply = call(TRANSACTION_getResourceInfo, start());
            // A leading int tells whether a ResourceInfo follows; 0 means the service returned
            // null.
            ResourceInfo info = reply.readInt() != 0 ? ResourceInfo.CREATOR.createFromParcel(reply) : null;
            reply.recycle();
            return info;
        }

        @Override
        public void registerDispatcher(IBinder dispatcher) throws RemoteException {
            dispatcherCall(TRANSACTION_registerDispatcher, dispatcher, null);
        }

        @Override
        public void unregisterDispatcher(IBinder dispatcher) throws RemoteException {
            dispatcherCall(TRANSACTION_unregisterDispatcher, dispatcher, null);
        }

        @Override
        public void registerClientScenes(IBinder dispatcher, ArraySet<Integer> ids) throws RemoteException {
            dispatcherCall(TRANSACTION_registerClientScenes, dispatcher, ids);
        }

        @Override
        public void unregisterClientScenes(IBinder dispatcher, ArraySet<Integer> ids) throws RemoteException {
            dispatcherCall(TRANSACTION_unregisterClientScenes, dispatcher, ids);
        }

        @Override
        public void notifyScene(Scene scene) throws RemoteException {
            Parcel data = start();
            scene.writeToParcel(data, 0);
            call(TRANSACTION_notifyScene, data).recycle();
        }
    }
}
