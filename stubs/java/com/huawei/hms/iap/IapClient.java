/*
 * Stand-in for the Huawei in-app billing client (com.huawei.hms.iap.IapClient). Billing is not
 * rebuilt here: this is a plain local stand-in with only the members the project calls, and it
 * ANSWERS UNPAID. Its payment page (request code 935) comes back without a result Intent, so no
 * purchase is made, unless a test's own call to answerNextPurchase(0) marks the next purchase
 * paid (or answerNextPurchase(code) makes the page answer another code, e.g. 60000 cancelled).
 * Products come from the data file stubs/iap/products.csv (setting iap.products), so product
 * queries are answered from the request. Owned purchases are those that this stand-in recorded as
 * paid and that were not consumed. isEnvReady needs the device's account signed in; settings
 * (stubs.hms.HmsStub: account.signedIn, fail.isEnvReady=<code>) make it fail. Not the maker's code.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import stubs.hms.HmsStub;

public class IapClient {
    private static final String EXTRA_DATA = "inAppPurchaseData";
    private static final String EXTRA_SIGNATURE = "inAppDataSignature";

    private static List<ProductInfo> products;
    /** Purchases paid and not consumed. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static Integer nextAnswer;
    private static int serial;

    IapClient() {
    }

    /** For tests only: the next payment page answers this code; 0 pays the purchase. */
    public static synchronized void answerNextPurchase(int returnCode) {
        nextAnswer = returnCode;
    }

    /** For tests only: forgets the owned purchases and the next answer. */
    public static synchronized void reset() {
        owned.clear();
        nextAnswer = null;
    }

    /**
     * Ready while the device's account is signed in (stubs.hms.HmsStub). Else, or with the
     * setting fail.isEnvReady=<code>, it fails; 60050 (not signed in) comes with the sign-in
     * page as resolution, which answers under request code 936.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        ApiException failure = HmsStub.failure("isEnvReady");
        if (failure == null && HmsStub.isSignedIn()) {
            return Task.fromResult(new IsEnvReadyResult());
        }
        int code = failure != null ? failure.getStatusCode() : 60050;
        Status status = new Status(code, "billing not available: " + code, code != 60050 ? null : () -> {
            int signIn = HmsStub.signInPage(new Intent()).getIntExtra("status", -1);
            return new Intent().putExtra(IapClientHelper.RETURN_CODE, signIn);
        });
        return Task.fromException(new IapApiException(status));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(final PurchaseIntentReq req) {
        final ProductInfo product = find(req.getProductId(), req.getPriceType());
        if (product == null) {
            return Task.fromException(new IapApiException(new Status(60001, "no such product: " + req.getProductId(), null)));
        }
        synchronized (IapClient.class) {
            for (Purchase p : owned) {
                if (p.product == product) {
                    return Task.fromException(new IapApiException(new Status(60051, "product already owned", null)));
                }
            }
        }
        return Task.fromResult(new PurchaseIntentResult(new Status(0, "success", () -> payPage(product, req.getDeveloperPayload()))));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(IapClientHelper.parseRespCodeFromIntent(data),
                data == null ? null : data.getStringExtra(EXTRA_DATA), data == null ? null : data.getStringExtra(EXTRA_SIGNATURE));
    }

    /**
     * Every matching purchase comes back in one answer with no continuation token, whereas the
     * real service may page this list.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (IapClient.class) {
            for (Purchase p : owned) {
                if (p.product.getPriceType() == req.getPriceType()) {
                    data.add(p.data);
                    signatures.add(p.signature);
                }
            }
        }
        return Task.fromResult(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        if (req.getProductIds() == null || req.getProductIds().isEmpty()) {
            return Task.fromException(new IapApiException(new Status(60001, "no product ids", null)));
        }
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            ProductInfo p = find(id, req.getPriceType());
            if (p != null) {
                list.add(p);
            }
        }
        return Task.fromResult(new ProductInfoResult(list));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                Purchase p = it.next();
                if (p.product.getPriceType() == 0 && p.token.equals(req.getPurchaseToken())) {
                    it.remove();
                    return Task.fromResult(new ConsumeOwnedPurchaseResult());
                }
            }
        }
        return Task.fromException(new IapApiException(new Status(60001, "purchase not owned", null)));
    }

    /** The payment page: no Intent (not paid) unless a test set the answer; 0 records the purchase. */
    private static synchronized Intent payPage(ProductInfo product, String payload) {
        Integer code = nextAnswer;
        nextAnswer = null;
        if (code == null) {
            return null;
        }
        Intent result = new Intent().putExtra(IapClientHelper.RETURN_CODE, code.intValue());
        if (code != 0) {
            return result.putExtra(IapClientHelper.ERR_MSG, "payment not made: " + code);
        }
        try {
            serial++;
            JSONObject data = new JSONObject();
            data.put("orderId", "stub" + System.currentTimeMillis() + "." + serial);
            data.put("productId", product.getProductId());
            data.put("price", product.getMicrosPrice());
            data.put("currency", product.getCurrency());
            data.put("developerPayload", payload);
            String token = "token." + serial + "." + product.getProductId();
            data.put("purchaseToken", token);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            String text = data.toString();
            String signature = sign(text);
            owned.add(new Purchase(product, token, text, signature));
            return result.putExtra(EXTRA_DATA, text).putExtra(EXTRA_SIGNATURE, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's signature: Base64 of the data's SHA-256, which a server can recompute. */
    public static String sign(String data) throws Exception {
        // The real service signs purchase data with its private RSA key (SHA256WithRSA) for the
        // app to check with its public key, whereas this digest needs no key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    private static synchronized ProductInfo find(String id, int priceType) {
        if (products == null) {
            products = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get(HmsStub.setting("iap.products", "stubs/iap/products.csv")), StandardCharsets.UTF_8)) {
                    String[] f = line.split(",", -1);
                    if (line.startsWith("#") || f.length < 7) {
                        continue;
                    }
                    products.add(new ProductInfo(f[0], f[1], Long.parseLong(f[2]), f[3], f[4], f[5], Integer.parseInt(f[6].trim())));
                }
            } catch (IOException e) {
                throw new IllegalStateException("product file", e);
            }
        }
        for (ProductInfo p : products) {
            if (p.getProductId().equals(id) && p.getPriceType() == priceType) {
                return p;
            }
        }
        return null;
    }

    private static final class Purchase {
        final ProductInfo product;
        final String token;
        final String data;
        final String signature;

        Purchase(ProductInfo product, String token, String data, String signature) {
            this.product = product;
            this.token = token;
            this.data = data;
            this.signature = signature;
        }
    }
}
