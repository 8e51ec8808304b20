/*
 * Two static helpers: getSignSrc joins the method, the path with its query and the body into one
 * string, and hmacSHA256Signature turns a key and such a string into hex.
 */
package com.netease.ntunisdk.base.utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing for the X-Client-Sign header: HMAC-SHA256 with the client key over the sign
 * source, written as lower-case hex.
 */
public class Crypto {

    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sum = mac.doFinal(src.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sum) {
            // Each byte is masked to 0..255 and written as two hex digits, so the 32-byte digest
            // gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The sign source: upper-case method, then the URL's path with its query, then the body. */
    public static String getSignSrc(String method, String url, String body) {
        URI uri = URI.create(url);
        // Raw forms keep percent escapes as sent, and a URL with no path signs as "/"; for
        // example, method "post", raw path /a, raw query x=1 and body {} give POST/a?x=1{}.
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        return method.toUpperCase() + path + (body == null ? "" : body);
    }
}
