/*
 * onJsCallback is invoked on the web view's JavaScript bridge thread. It posts the message to the
 * UI thread of MessiahWebView's activity and calls _onJsCallback there with id 0.
 */
package com.netease.messiah;

import android.webkit.JavascriptInterface;

/**
 * The page's "$CallbackInterface": a string the page hands in goes to native as a JS callback on
 * the UI thread, like a URL of the JavaScript interface scheme.
 */
class JsObject {
	@JavascriptInterface
	public void onJsCallback(final String message) {
		MessiahWebView.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				MessiahWebView._onJsCallback(0, message);
			}
		});
	}
}
