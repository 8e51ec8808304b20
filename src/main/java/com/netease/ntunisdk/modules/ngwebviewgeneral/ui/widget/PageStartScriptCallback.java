/*
 * Receives the value of the localJS that UniWebViewClient evaluates when a page starts loading,
 * and logs it. Nothing waits on it; the check at page end that the bridge exists runs separately,
 * through BridgeCheckCallback.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

class PageStartScriptCallback implements ValueCallback {
    private static transient boolean[] $jacocoData;
    /**
     * Held for the chain back to the client; neither overload reads it.
     */
    final UniWebViewClient client;

    PageStartScriptCallback(UniWebViewClient client) {
        boolean[] zArr = $jacocoInit();
        this.client = client;
        zArr[0] = true;
    }

    /**
     * The WebView calls this overload with the script result.
     */
    public void onReceiveValue(Object value) {
        boolean[] zArr = $jacocoInit();
        onReceiveValue((String) value);
        zArr[2] = true;
    }

    /**
     * Only logs the result of the script evaluated at page start. Its value is never read further,
     * and the Object overload casts it to String.
     */
    public void onReceiveValue(String value) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "onPageStarted onReceiveValue finish: " + value);
        zArr[1] = true;
    }

    /**
     * Caches a three-entry probe array in the static field on the first call.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = PageStartScriptCallback.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(-5483861529786991648L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$4", 3);
        PageStartScriptCallback.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
