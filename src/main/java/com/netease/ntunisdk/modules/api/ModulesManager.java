/*
 * Keeps two name-keyed tables guarded by the instance lock: the serving modules, and the answer
 * callbacks keyed by source + "/" + target. Both dispatch methods look up under the lock and call
 * out only after releasing it. A module or callback therefore runs on the caller's thread, and the
 * lock is never held across its code.
 */
package com.netease.ntunisdk.modules.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry through which modules talk to each other by name. A module that serves requests (for
 * example "permission") is added with addModule; extendFunc(source, target, data) hands a request
 * to the module named target. The module answers with callback(source, target, data), which
 * reaches the callback that source registered for target with addModuleCallback.
 */
public class ModulesManager {
    private static final String TAG = "UniSDK ModulesManager";
    /**
     * Created eagerly, so getInst needs no locking.
     */
    private static final ModulesManager INSTANCE = new ModulesManager();

    private final Map<String, ModulesCallback> modules = new HashMap<String, ModulesCallback>();
    /**
     * Keys join both names: source "game" and target "permission" give "game/permission".
     */
    private final Map<String, ModulesCallback> callbacks = new HashMap<String, ModulesCallback>();

    public static ModulesManager getInst() {
        return INSTANCE;
    }

    /** Adds (or replaces) the module that serves requests sent to name. */
    public synchronized void addModule(String name, ModulesCallback module) {
        modules.put(name, module);
    }

    /** Registers cb for the answers of module target to module source; a later one replaces it. */
    public synchronized void addModuleCallback(String source, String target, ModulesCallback cb) {
        callbacks.put(source + "/" + target, cb);
    }

    /** Hands data from source to the module target; false when no such module is there. */
    public boolean extendFunc(String source, String target, String data) {
        ModulesCallback module;
        synchronized (this) {
            module = modules.get(target);
        }
        if (module == null) {
            Log.w(TAG, "extendFunc: no module " + target + " for " + source);
            return false;
        }
        // Runs synchronously on the caller's thread; true means the request was handed over, not
        // that it was answered.
        module.extendFuncCallback(source, target, data);
        return true;
    }

    /** The answer of module target to module source, handed to the callback that source registered. */
    public void callback(String source, String target, String data) {
        ModulesCallback cb;
        synchronized (this) {
            // Built the same way as in addModuleCallback, so callback(a, b) reaches only what a
            // registered for b.
            cb = callbacks.get(source + "/" + target);
        }
        if (cb == null) {
            Log.w(TAG, "callback: " + source + " has no callback for " + target);
            return;
        }
        cb.extendFuncCallback(source, target, data);
    }
}
