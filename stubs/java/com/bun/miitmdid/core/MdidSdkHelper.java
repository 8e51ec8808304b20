/*
 * Stand-in for the MSA identifier SDK (device identifier service, not served). With the setting
 * stub.msa.oaid it answers 1008614 (result later) and then calls OnSupport with that id on another
 * thread; with none the device is unsupported (1008612). The setting stub.msa.code forces another
 * return code (1008611, 1008613, 1008615), which calls nothing back. Not the SDK's code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, final IIdentifierListener listener) {
        final String oaid = System.getProperty("stub.msa.oaid");
        int code = Integer.getInteger("stub.msa.code", oaid == null ? 1008612 : 1008614);
        if (code == 1008614 && listener != null) {
            new Thread(() -> listener.OnSupport(true, () -> oaid), "msa-oaid").start();
        }
        return code;
    }
}
