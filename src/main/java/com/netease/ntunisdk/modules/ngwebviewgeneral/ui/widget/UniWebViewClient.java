/*
 * Routes each stage of a page load in UniWebView to the view's own state and scripts. Every script
 * it evaluates answers asynchronously, so the follow-up lives in a callback object that holds this
 * client to reach the view. mCurPageUrl is written at both start and finish, so after redirects it
 * holds the last URL reported. The scroll maps are only read in this class.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import org.jacoco.agent.rt.internal_1f1cc91.Offline;

/**
 * The page client of UniWebView; the results of the scripts that it runs go to the callbacks
 * PageStartScriptCallback, BridgeCheckCallback and ResizeHandlerCheckCallback. A page's URLs go
 * through interceptUrl, or gmbridgeInterceptUrl for a gmbridge page; at page start the bridge
 * script is run, and at page end the scroll position of the page is restored, the bridge is
 * injected again if the page lost it, the page's resize handler is told the view's size and the
 * config's custom script is run. A failed main-frame load shows the error view.
 */
class UniWebViewClient extends WebViewClient {
    private static transient boolean[] $jacocoData;
    /**
     * The view whose params, scripts, maps and error view every callback uses.
     */
    final UniWebView webView;

    UniWebViewClient(UniWebView webView) {
        boolean[] zArr = $jacocoInit();
        this.webView = webView;
        zArr[0] = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.d("UniSDK UniWebView", "shouldOverrideUrlLoading: " + url);
        zArr[1] = true;
        // A gmbridge view sends every URL to gmbridgeInterceptUrl and never to interceptUrl. A
        // true result stops the WebView from loading the URL itself.
        if (this.webView.mWebviewParams.isGmbridge()) {
            zArr[2] = true;
            return this.webView.gmbridgeInterceptUrl(url);
        }
        zArr[3] = true;
        return this.webView.interceptUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        boolean[] zArr = $jacocoInit();
        super.onPageStarted(view, url, favicon);
        NgWebviewLog.d("UniSDK UniWebView", "onPageStarted: " + url);
        this.webView.mCurPageUrl = url;
        zArr[4] = true;
        // Runs localJS as soon as loading starts; at page end the postMsgToNative check runs the
        // script again if the page still lacks that function.
        if (!TextUtils.isEmpty(this.webView.localJS)) {
            zArr[5] = true;
            this.webView.evaluateJavascript(this.webView.localJS, new PageStartScriptCallback(this));
        }
        zArr[6] = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        boolean[] zArr = $jacocoInit();
        super.onPageFinished(view, url);
        NgWebviewLog.d("UniSDK UniWebView", "onPageFinished: " + url);
        this.webView.mCurPageUrl = url;
        zArr[7] = true;
        // back on a page seen before: scroll to where the user left it
        Integer x = this.webView.mPagescrollXMap.get(url);
        Integer y = this.webView.mPagescrollYMap.get(url);
        if (x != null || y != null) {
            zArr[8] = true;
            // A missing coordinate becomes 0, so a page with only a saved y of 300 scrolls to (0,
            // 300).
            this.webView.scrollTo(x == null ? 0 : x, y == null ? 0 : y);
            this.webView.post(new ScrollRestoredRunnable(this));
        }
        zArr[9] = true;
        // Both typeof checks are queued here and answer later on their own callbacks; neither
        // waits for the other or for the scroll.
        this.webView.evaluateJavascript("typeof window.postMsgToNative", new BridgeCheckCallback(this));
        zArr[10] = true;
        this.webView.evaluateJavascript("typeof window.ngwebviewResizeEnd", new ResizeHandlerCheckCallback(this));
        zArr[11] = true;
        // isEmpty also covers null, so a config without a custom script skips this step.
        if (!TextUtils.isEmpty(this.webView.mWebviewParams.getCustomJS())) {
            zArr[12] = true;
            this.webView.loadedCustomJs(this.webView.mWebviewParams.getCustomJS());
        }
        zArr[13] = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        boolean[] zArr = $jacocoInit();
        NgWebviewLog.e("UniSDK UniWebView", "onReceivedError: " + request.getUrl() + ", " + error.getErrorCode() + " " + error.getDescription());
        // Failed images, scripts or subframes are only logged; only a failed main-document load
        // shows the error view.
        if (request.isForMainFrame()) {
            zArr[14] = true;
            this.webView.errorView(this.webView.getContext());
        }
        zArr[15] = true;
    }

    /**
     * Caches a sixteen-entry probe array in the static field on first use.
     */
    private static /* synthetic */ boolean[] $jacocoInit() {
        boolean[] $jacocoData = UniWebViewClient.$jacocoData;
        if ($jacocoData != null) {
            return $jacocoData;
        }
        $jacocoData = Offline.getProbes(-2877386520470371915L, "com/netease/ntunisdk/modules/ngwebviewgeneral/ui/widget/UniWebView$6", 16);
        UniWebViewClient.$jacocoData = $jacocoData;
        return $jacocoData;
    }
}
