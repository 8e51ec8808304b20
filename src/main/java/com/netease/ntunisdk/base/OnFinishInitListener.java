/*
 * Channel, module and game init results all come through this callback.
 */
package com.netease.ntunisdk.base;

/** The game's init listener; code 0 (or 2) means success. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
