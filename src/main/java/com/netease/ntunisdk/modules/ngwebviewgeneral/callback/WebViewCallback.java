package com.netease.ntunisdk.modules.ngwebviewgeneral.callback;

/**
 * Callback that the program using an independent web view hands to NgWebView.
 */
public interface WebViewCallback {

    /**
     * Receives the JSON-encoded result of a script that the page ran.
     */
    void executeJS(String result);
}
