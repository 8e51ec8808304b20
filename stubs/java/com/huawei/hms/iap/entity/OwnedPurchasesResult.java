/*
 * Stand-in for the Huawei billing SDK's OwnedPurchasesResult (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    /** Two parallel lists: entry i of the signatures signs entry i of the data. */
    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
