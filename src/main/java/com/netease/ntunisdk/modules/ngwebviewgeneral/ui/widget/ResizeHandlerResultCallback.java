/*
 * Final step of the resize chain. It logs the value returned by the page's
 * window.ngwebviewResizeEnd and, when the view has an independent callback, hands that value to
 * its executeJS. It reaches the view through check.client.webView, so ResizeHandlerCheckCallback,
 * UniWebViewClient and UniWebView must stay linked.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

class ResizeHandlerResultCallback implements ValueCallback {
    private static transient boolean[] $jacocoData;
    /**
     * The only path to the view; the reads below follow it from check to client to webView.
     */
    final ResizeHandlerCheckCallback check;

    ResizeHandlerResultCallback(ResizeHandlerCheckCallback check) {
        boolean[] zArr = $jacocoInit();
        this.check = check;
        zArr[0] = true;
    }

    /**
     * The cast assumes the WebView delivers a String result. Any other type throws
     * ClassCastException here, before the try below.
     */
    public void onReceiveValue(Object value) {
        boolean[] zArr = $jacocoInit();
        onReceiveValue((String) value);
        zArr[9] = true;
    }

    /**
     * Forwards the JSON-encoded result of window.ngwebviewResizeEnd to executeJS on the view's
     * mWebViewCallbackOfIndependent. Nothing is forwarded when that callback is null.
     */
    public void onReceiveValue(String value) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "onExecuteJsText onReceiveValue: " + value);
        try {
            zArr[1] = true;
            // The field is read when the result arrives, so a callback set or cleared after the
            // handler ran still decides whether anything is forwarded.
            if (this.check.client.webView.mWebViewCallbackOfIndependent == null) {
                zArr[2] = true;
            } else {
                zArr[3] = true;
                this.check.client.webView.mWebViewCallbackOfIndependent.executeJS(value);
                zArr[4] = true;
            }
            zArr[5] = true;
            zArr[8] = true;
        } catch (Exception e) {
            zArr[6] = true;
            NgWebviewLog.e("UniSDK UniWebView", "onExecuteJsText Exception: " + e.getMessage());
            zArr[7] = true;
            zArr[8] = true;
        }
    }

    /**
     * Caches a ten-entry probe array in the static field on first use.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = ResizeHandlerResultCallback.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(8818062553060168688L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$2$1", 10);
        ResizeHandlerResultCallback.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
