/*
 * Binder base class that turns incoming transactions into onSceneReceived calls;
 * ClientSceneDispatcher extends it and hands its binder to the scene service.
 */
package com.meizu.flyme.scene;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *  @hide
 *  internal use only
 */
public abstract class SceneDispatcherStub extends Binder implements ISceneDispatcher {

    public SceneDispatcherStub() {
        // Attaching the descriptor lets queryLocalInterface on this binder return the object
        // itself within the same process.
        attachInterface(this, "android.scene.ISceneDispatcher");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
        switch (code) {
        default:
            return super.onTransact(code, data, reply, flags);
        case IBinder.FIRST_CALL_TRANSACTION:
            // The first call code carries only a parceled Scene, and nothing is written to reply.
            onSceneReceived(Scene.CREATOR.createFromParcel(data));
            return true;
        // interface descriptor query
        case IBinder.INTERFACE_TRANSACTION:
            reply.writeString("android.scene.ISceneDispatcher");
            return true;
        }
    }
}
