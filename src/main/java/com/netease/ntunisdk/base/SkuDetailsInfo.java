/*
 * Immutable record of one store product: every field is final and set once by the constructor, and
 * toString gives a one-line form for logs.
 */
package com.netease.ntunisdk.base;

/** One product as the store describes it. */
public class SkuDetailsInfo {
    public final String productId;
    public final String type;
    public final String price;
    /**
     * Kept as the string it was given; nothing here parses it into a number.
     */
    public final String priceAmountMicros;
    public final String currency;
    public final String title;
    public final String description;

    public SkuDetailsInfo(String productId, String type, String price, String priceAmountMicros,
                          String currency, String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        // The description is left out of this form.
        return "SkuDetailsInfo{" + productId + ", type=" + type + ", " + price + " " + currency
                + ", micros=" + priceAmountMicros + ", " + title + "}";
    }
}
