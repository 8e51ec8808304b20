/*
 * Stand-in for the MSA identifier SDK's listener (device identifier service, not served).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
