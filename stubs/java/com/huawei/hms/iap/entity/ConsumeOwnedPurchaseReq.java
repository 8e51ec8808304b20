/*
 * Stand-in for the Huawei billing SDK's ConsumeOwnedPurchaseReq (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
