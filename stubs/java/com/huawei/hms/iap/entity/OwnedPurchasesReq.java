/*
 * Stand-in for the Huawei billing SDK's OwnedPurchasesReq (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
