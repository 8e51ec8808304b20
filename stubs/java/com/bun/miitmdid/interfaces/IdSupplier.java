/*
 * Stand-in for the MSA identifier SDK's id supplier (device identifier service, not served).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
