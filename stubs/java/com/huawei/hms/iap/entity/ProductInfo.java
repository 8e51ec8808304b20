/*
 * Stand-in for the Huawei billing SDK's ProductInfo (see com.huawei.hms.iap.IapClient): only the members
 * that the project and the billing stand-in call. Not the maker's code.
 */
package com.huawei.hms.iap.entity;

/** One line of the stand-in's product file: id, price, micros, currency, name, description, type. */
public class ProductInfo {
    private final String productId;
    private final String price;
    private final long microsPrice;
    private final String currency;
    private final String productName;
    private final String productDesc;
    private final int priceType;

    public ProductInfo(String productId, String price, long microsPrice, String currency, String productName,
                       String productDesc, int priceType) {
        this.productId = productId;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.productName = productName;
        this.productDesc = productDesc;
        this.priceType = priceType;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getPriceType() {
        return priceType;
    }
}
