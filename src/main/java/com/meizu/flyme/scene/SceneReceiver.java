package com.meizu.flyme.scene;

import android.util.ArraySet;
import android.util.Log;

import java.util.Arrays;

/**
 * Received Scene Observe, application can register with a list of senses of concern to users
 */
public abstract class SceneReceiver extends SceneIdentity {

    private static Boolean debugEnabled = true;

    /**
     * A set, so a repeated scene id is kept once.
     */
    private ArraySet<Integer> sceneIds = new ArraySet<Integer>();

    /**
     * Default Construction of SceneReceiver
     */
    public SceneReceiver(){
    }

    /**
     * Construction of the SceneReceiver with registered scene
     * @param scene the scene that you care about
     *
     */
    public SceneReceiver(Scene scene){
           addScene(scene);
    }

    /** Returns true when no scene has been added. */
    boolean hasNoScenes() {
        // SceneClient skips registering and unregistering a receiver when this is true.
        return sceneIds.isEmpty();
    }

    /**
     * Add  scene of care
     * Careful! It is only valid before registration and invalidation after registration
     * @param sceneId The id of Scene
     */
    public void addScene(int sceneId) {
        if(!sceneIds.contains(sceneId)){
            sceneIds.add(sceneId);
        }
    }

    /**
     * Add  scene of care, scene must have sceneid
     * Careful! It is only valid before registration and invalidation after registration
     * @param scene The Scene Object
     */
	public void addScene(Scene scene){
        if(scene != null){
            addScene(scene.getSceneId());
        }
    }

    /**
     * Add set of scene of a class in batches
     * Careful! It is valid before registration and invalidation after registration
     * @param category category of a set of scene , defined by the high 8 bits of the scene id
     *
     */
    public final void addSceneClass(int category){
        int num = SceneInfo.getSceneClassNum(category);
        if (debugEnabled) {
            Log.i("SceneReceiver", "scene class:"+category+" num:" + num );
        }
        while(num>0){
            // Example: category 0x11 with 20 scenes adds ids from 0x11000013 down to 0x11000000,
            // highest first.
            int sceneId = (category<<24)+num-1;
            if (debugEnabled) {
                Log.i("SceneReceiver", "add scene:" + sceneId);
            }
            addScene(sceneId);
            num--;
        }
    }

    /**
     * Add set of scene of a class in batches
     * Careful! It is only valid before registration and invalidation after registration
     * @param sceneIds scene id Set
     *
     */
    public final void addScenes(ArraySet<Integer> sceneIds){
        this.sceneIds.addAll(sceneIds);
    }

    /**
     * Add set of scene of a class in batches
     * Careful! It is valid before registration and invalidation after registration
     * @param sceneIds scene id array
     *
     */
	public final void addScenes(Integer[] sceneIds){
	   // An empty array adds nothing.
	   if (sceneIds.length > 0){
		   this.sceneIds.addAll(Arrays.asList(sceneIds));
	   }
    }

    ArraySet<Integer> getSceneIds() {
        // Returns a copy, so SceneClient can call removeAll on it without changing this receiver's
        // scenes.
        return new ArraySet<Integer>(sceneIds);
    }

    /**
     * implement this method to process the coming scene information
     * @param scene the received scene
     *
     */
    public abstract void onReceiver(Scene scene);


}
