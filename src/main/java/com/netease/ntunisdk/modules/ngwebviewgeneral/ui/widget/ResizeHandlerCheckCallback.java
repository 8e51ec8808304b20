/*
 * First half of telling the page its size. UniWebViewClient asks at page end whether
 * window.ngwebviewResizeEnd exists. On a "function" answer, this callback calls that function with
 * the view's pixel width and height. Whatever the handler returns then goes to
 * ResizeHandlerResultCallback.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

class ResizeHandlerCheckCallback implements ValueCallback {
    private static transient boolean[] $jacocoData;
    /**
     * The path to the view whose size is reported; ResizeHandlerResultCallback also reaches the
     * view through it.
     */
    final UniWebViewClient client;

    ResizeHandlerCheckCallback(UniWebViewClient client) {
        boolean[] zArr = $jacocoInit();
        this.client = client;
        zArr[0] = true;
    }

    /**
     * The WebView calls this overload; a value that is not a String throws ClassCastException at
     * the cast.
     */
    public void onReceiveValue(Object value) {
        boolean[] zArr = $jacocoInit();
        onReceiveValue((String) value);
        zArr[6] = true;
    }

    /**
     * Receives the typeof check of window.ngwebviewResizeEnd. The handler is called only when the
     * page defines it.
     */
    public void onReceiveValue(String value) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "typeof(window.ngwebviewResizeEnd) " + value);
        zArr[1] = true;
        // evaluateJavascript returns JSON-encoded values, so a typeof result arrives with quotes,
        // e.g. "function" or "undefined". Comparing against an unquoted string would never match.
        if (!"\"function\"".equals(value)) {
            zArr[2] = true;
        } else {
            zArr[3] = true;
            // Page defines a resize handler: report the new view size to it
            this.client.webView.evaluateJavascript(String.format("window.ngwebviewResizeEnd(%d, %d)", this.client.webView.getWidth(), this.client.webView.getHeight()), new ResizeHandlerResultCallback(this));
            zArr[4] = true;
        }
        zArr[5] = true;
    }

    /**
     * Caches a seven-entry probe array in the static field on first use.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = ResizeHandlerCheckCallback.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(-466952001432621396L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$2", 7);
        ResizeHandlerCheckCallback.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
