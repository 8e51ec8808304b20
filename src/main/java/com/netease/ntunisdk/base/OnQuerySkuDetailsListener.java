/*
 * SdkBase.querySkuDetailsDone calls it; the base query reports an empty list.
 */
package com.netease.ntunisdk.base;

import java.util.List;

/** Receives the product details that querySkuDetails asked for. */
public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> skuDetails);
}
