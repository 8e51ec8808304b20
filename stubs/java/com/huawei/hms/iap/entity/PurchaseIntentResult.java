/*
 * Stand-in for the Huawei billing SDK's PurchaseIntentResult (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    /** Its resolution opens the payment page. */
    public Status getStatus() {
        return status;
    }
}
