/*
 * SdkBase.extendFuncCall calls it first, then passes the same message to the page.
 */
package com.netease.ntunisdk.base;

/** Receives the JSON messages that the SDK hands to the game. */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
