package com.meizu.flyme.scene;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.ArraySet;

/**
 *  Interface for third-party app to register their scene on scene server process
 */
/**
 * @hide
 *  for third party app only
 */
public interface ISceneService extends IInterface {

    /**
     * Get scene number, raw data resource and bin resource info
     *
     * @return ResourceInfo , scene raw data resource
     * @throws RemoteException
     */
    public ResourceInfo getResourceInfo() throws RemoteException;

    /**
     * Register scene event listener
     *
     * @param dispatcher listener listening the scene event
     * @throws RemoteException
     */
    public void registerDispatcher(IBinder dispatcher) throws RemoteException;

    /**
     * UnRegister scene event listener
     *
     * @param dispatcher listener listening the scene event
     * @throws RemoteException
     */
    public void unregisterDispatcher(IBinder dispatcher) throws RemoteException;

    /**
     * Predefined Client scenes
     *
     * @param dispatcher listener listening the scene event
     * @param sceneIds scene  Integer Ids
     * @throws RemoteException
     */
    public void registerClientScenes(IBinder dispatcher, ArraySet<Integer> sceneIds)
            throws RemoteException;

    /**
     * UnRegister scene associated with dispatcher listener
     *
     * @param dispatcher listener listening the scene event
     * @param sceneIds scene  Integer Ids
     * @throws RemoteException
     */
    public void unregisterClientScenes(IBinder dispatcher, ArraySet<Integer> sceneIds)
            throws RemoteException;

    /**
     * Notify scene to system immediately
     *
     * @param scene the scene to be send to  service
     * @throws RemoteException
     */
    public void notifyScene(Scene scene)
            throws RemoteException;

}
