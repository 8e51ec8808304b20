/*
 * SdkBase.logoutDone passes the channel's logout code through unchanged.
 */
package com.netease.ntunisdk.base;

/** The game's logout listener. */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
