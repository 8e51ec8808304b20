/*
 * Single method through which modules receive requests and callers receive answers.
 */
package com.netease.ntunisdk.modules.api;

/** A module's answer to a caller that registered for it with ModulesManager.addModuleCallback. */
public interface ModulesCallback {
    void extendFuncCallback(String source, String target, String data);
}
