/*
 * SdkBase.loginDone calls it after storing SAUTH_JSON for code 0.
 */
package com.netease.ntunisdk.base;

/** The game's login listener; code 0 means logged in. */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
