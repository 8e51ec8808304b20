/*
 * Stand-in for the Huawei billing SDK's InAppPurchaseData (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the purchase data JSON that the billing stand-in writes for a paid purchase. */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** 0: paid. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }
}
