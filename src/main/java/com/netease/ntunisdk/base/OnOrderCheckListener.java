/*
 * SdkBase calls it on the main thread, after any order-server confirmation.
 */
package com.netease.ntunisdk.base;

/** The game's pay listener: the order's status says how it ended. */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
}
