/*
 * Stand-in for the Alipay SDK's PayTask (a payment service that is not served). It intercepts the
 * URLs of Alipay's H5 pay pages (http or https on alipay.com) and answers, on a worker thread,
 * that the order is not paid (result code "4000"), with the page's return_url parameter as the
 * return URL. It never answers paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false, and calls nothing, for any URL that is not an Alipay H5 pay page.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        boolean web = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        if (!web || host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        String returnUrl = uri.getQueryParameter("return_url");
        final H5PayResultModel result = new H5PayResultModel("4000", returnUrl == null ? "" : returnUrl);
        // The activity and isShowPayLoading go unused, so nothing is shown; the SDK shows a
        // loading view when the flag is true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        }).start();
        return true;
    }
}
