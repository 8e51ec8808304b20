package com.meizu.flyme.scene;

/**
 * Gives each instance a process-wide unique, increasing id.
 */
abstract class SceneIdentity {

    /**
     * Synchronized so concurrent constructions never share an id. The first id is 1.
     */
    private static synchronized int nextId() {
        return ++lastId;
    }

    private int id = nextId();

    public SceneIdentity() {
    }

    public int getId() {
        return this.id;
    }

    private static int lastId = 0;
}
