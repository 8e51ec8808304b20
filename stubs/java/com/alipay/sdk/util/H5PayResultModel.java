/*
 * Stand-in for the Alipay SDK's H5 pay result (a payment service that is not served); see
 * com.alipay.sdk.app.PayTask.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    /** "9000" paid; this stand-in only gives "4000", not paid. */
    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
