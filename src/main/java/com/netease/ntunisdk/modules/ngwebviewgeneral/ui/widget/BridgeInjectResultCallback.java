/*
 * Last step of the bridge injection: BridgeCheckCallback creates it when it runs the bridge script
 * again, and it logs what that script evaluated to.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

class BridgeInjectResultCallback implements ValueCallback {
    private static transient boolean[] $jacocoData;
    /**
     * Kept for the chain back to BridgeCheckCallback; the overloads below never read it.
     */
    final BridgeCheckCallback check;

    BridgeInjectResultCallback(BridgeCheckCallback check) {
        boolean[] zArr = $jacocoInit();
        this.check = check;
        zArr[0] = true;
    }

    /**
     * The WebView calls this with the script result, and the cast routes it to the String
     * overload; a value of another type throws ClassCastException.
     */
    public void onReceiveValue(Object value) {
        boolean[] zArr = $jacocoInit();
        onReceiveValue((String) value);
        zArr[2] = true;
    }

    /**
     * Only logs the result of the injected bridge script. No later step depends on this value.
     */
    public void onReceiveValue(String value) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "onPageFinished onReceiveValue second: " + value);
        zArr[1] = true;
    }

    /**
     * Probe array holds three entries: constructor, the String overload and the Object overload.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = BridgeInjectResultCallback.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(-3609737303705239692L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$3$1", 3);
        BridgeInjectResultCallback.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
