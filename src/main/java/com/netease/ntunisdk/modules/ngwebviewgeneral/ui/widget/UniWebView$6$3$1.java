package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

class UniWebView$6$3$1 implements ValueCallback {
    private static transient boolean[] $jacocoData;
    final UniWebView$6$3 outer;

    UniWebView$6$3$1(UniWebView$6$3 outer) {
        boolean[] zArr = $jacocoInit();
        this.outer = outer;
        zArr[0] = true;
    }

    public void onReceiveValue(Object obj) {
        boolean[] zArr = $jacocoInit();
        onReceiveValue((String) obj);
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
        boolean[] $jacocoData = UniWebView$6$3$1.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(-3609737303705239692L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$3$1", 3);
        UniWebView$6$3$1.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
