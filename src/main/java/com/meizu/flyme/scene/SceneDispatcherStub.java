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
        // The descriptor query below writes the same string, so keep the two equal.
        attachInterface(this, "android.scene.ISceneDispatcher");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)throws RemoteException {
        switch (paramInt1) {
        default:
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        case 1:
            // Code 1 carries one parceled Scene, delivered on the calling binder thread.
            onSceneReceived(Scene.CREATOR.createFromParcel(paramParcel1));
            return true;
        // interface descriptor query
        case 1598968902:
            paramParcel2.writeString("android.scene.ISceneDispatcher");
            return true;
        }
    }
}
