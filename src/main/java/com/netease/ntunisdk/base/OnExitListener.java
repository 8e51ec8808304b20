/*
 * SdkBase.exitDone calls it once the channel's exit flow ends.
 */
package com.netease.ntunisdk.base;

/** The game's exit listener, told when the SDK ends the game session. */
public interface OnExitListener {
    void onExitDone();
}
