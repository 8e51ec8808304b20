/*
 * The order server's check of a Huawei in-app purchase (stand-in, used by OrderEndpoints'
 * /query_order): the proof that Sdkhuawei.getJfQueryOrderlMap sends (inAppPurchaseData,
 * inAppDataSignature, cid) pays the order when the signature is the billing stand-in's
 * (com.huawei.hms.iap.IapClient) for that data, the purchase is paid (purchaseState 0) and its
 * developerPayload is the order's sn. It is not the real server.
 */
package stubs.server;

import com.huawei.hms.iap.IapClient;

import java.util.Map;

import org.json.JSONObject;

final class PayEndpoints {
    private PayEndpoints() {
    }

    static boolean paidByProof(String sn, Map<String, String> form) {
        String data = form.get("inAppPurchaseData");
        if (data == null || data.isEmpty() || form.getOrDefault("cid", "").isEmpty()) {
            return false;
        }
        try {
            JSONObject purchase = new JSONObject(data);
            return IapClient.sign(data).equals(form.get("inAppDataSignature"))
                    && purchase.optInt("purchaseState", -1) == 0 && sn.equals(purchase.optString("developerPayload"));
        } catch (Exception e) {
            return false;
        }
    }
}
