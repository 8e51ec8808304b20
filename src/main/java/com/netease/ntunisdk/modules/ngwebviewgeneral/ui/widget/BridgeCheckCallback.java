/*
 * Handles the answer to the check for window.postMsgToNative that UniWebViewClient runs when a
 * page finishes. If the page lacks that function, the client's view evaluates its localJS again
 * and passes the outcome to BridgeInjectResultCallback. The client reference is the only state
 * kept, and it is used to reach the view and its script.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

class BridgeCheckCallback implements ValueCallback {
    private static transient boolean[] $jacocoData;
    /**
     * Gives access to the view, whose localJS is read when the answer arrives, not when the check
     * was queued.
     */
    final UniWebViewClient client;

    BridgeCheckCallback(UniWebViewClient client) {
        boolean[] zArr = $jacocoInit();
        this.client = client;
        zArr[0] = true;
    }

    /**
     * The WebView calls this overload. A value that is not a String throws ClassCastException at
     * the cast.
     */
    public void onReceiveValue(Object value) {
        boolean[] zArr = $jacocoInit();
        onReceiveValue((String) value);
        zArr[9] = true;
    }

    /**
     * Receives the typeof check of window.postMsgToNative. The value is JSON-quoted, so it matches
     * the quoted "function".
     */
    public void onReceiveValue(String value) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.i("UniSDK UniWebView", "typeof(window.postMsgToNative) " + value);
        zArr[1] = true;
        // When the page already has the bridge, nothing is injected. This avoids injecting it
        // twice on the same page.
        if ("\"function\"".equals(value)) {
            zArr[2] = true;
        } else {
            zArr[3] = true;
            // Bridge function missing on the page: inject the bridge script
            if (TextUtils.isEmpty(this.client.webView.localJS)) {
                zArr[4] = true;
            } else {
                zArr[5] = true;
                NgWebviewLog.i("UniSDK UniWebView", "onPageFinished getJS success");
                zArr[6] = true;
            }
            this.client.webView.evaluateJavascript(this.client.webView.localJS, new BridgeInjectResultCallback(this));
            zArr[7] = true;
        }
        zArr[8] = true;
    }

    /**
     * Fetches the ten-entry probe array on first use and keeps it in the static field, so later
     * calls reuse it.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = BridgeCheckCallback.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(-7676806063866201693L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6$3", 10);
        BridgeCheckCallback.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
