/*
 * Posted by UniWebViewClient right after it scrolls a finished page back to its saved position, so
 * it runs once, later, on the view's message queue.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

/**
 * Runnable whose run only sets its coverage probe, so posting it changes no state. It holds a
 * reference to its UniWebViewClient.
 */
class ScrollRestoredRunnable implements Runnable {
    private static transient boolean[] $jacocoData;
    /**
     * Stored when the runnable is made; run never reads it.
     */
    final UniWebViewClient client;

    ScrollRestoredRunnable(UniWebViewClient client) {
        boolean[] zArr = $jacocoInit();
        this.client = client;
        zArr[0] = true;
    }

    public void run() {
        $jacocoInit()[1] = true;
    }

    /**
     * Fetches the JaCoCo probe array (two probes) on first use and caches it in the static field.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = ScrollRestoredRunnable.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(6484109813093294812L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$1", 2);
        ScrollRestoredRunnable.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
