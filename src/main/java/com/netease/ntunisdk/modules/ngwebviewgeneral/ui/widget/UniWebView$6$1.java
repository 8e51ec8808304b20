package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

/**
 * Runnable whose run only sets its coverage probe, so posting it changes no state. It holds a
 * reference to its UniWebView$6.
 */
class UniWebView$6$1 implements Runnable {
    private static transient boolean[] $jacocoData;
    final UniWebView$6 outer;

    UniWebView$6$1(UniWebView$6 outer) {
        boolean[] zArr = $jacocoInit();
        this.outer = outer;
        zArr[0] = true;
    }

    public void run() {
        $jacocoInit()[1] = true;
    }

    /**
     * Fetches the JaCoCo probe array (two probes) on first use and caches it in the static field.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = UniWebView$6$1.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(6484109813093294812L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$1", 2);
        UniWebView$6$1.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
