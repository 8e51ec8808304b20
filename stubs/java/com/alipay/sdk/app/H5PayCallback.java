/*
 * Stand-in for the Alipay SDK's H5 pay callback (a payment service that is not served); see
 * PayTask.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
