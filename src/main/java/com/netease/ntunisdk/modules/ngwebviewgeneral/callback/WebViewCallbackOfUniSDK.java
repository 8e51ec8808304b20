/*
 * Implemented by NgWebView, which a UniWebView receives through setWebViewCallbackOfUniSDK and
 * calls for the URLs and results it does not handle itself.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * What a UniWebView hands to the UniSDK side: the URLs it cannot handle alone and the results it
 * gets.
 */
public interface WebViewCallbackOfUniSDK {

    /**
     * Returns true when the URL was handled and the page must not load it.
     */
    boolean handleOnInterceptUrlOfSetWindowSize(String url);

    void handleOnInterceptUrlOfSetScreenOrientation();

    /**
     * Returns true when the PDF URL was taken over and the page must not load it.
     */
    boolean handleOnInterceptUrlOfPDF(String url);

    /**
     * json is an extendFunc request for the SDK, used when no SDK instance runs in this process.
     */
    void handleOnInterceptUrlOfIPC(String json);

    void handleOnPayResult(H5PayResultModel result);

    void handleOnEvaluateJavascript(String method, String params);
}
