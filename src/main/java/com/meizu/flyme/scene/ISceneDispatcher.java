package com.meizu.flyme.scene;

import android.os.IInterface;

/**
 *   Interface for receiving the Scene from scene service process,it is used only by third party app
 */
/**
 * @hide
 * internal use only
 */
public interface ISceneDispatcher extends IInterface {
    /**
     * Scene has been received
     *
     * @param scene the Scene received
     */
    public void onSceneReceived(Scene scene);

}
