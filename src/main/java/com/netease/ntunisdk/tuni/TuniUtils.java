/*
 * Static helpers that form-encode a map into a query string, pull a nested JSON object out of a
 * Base64-encoded SDK property, and cut a URL down to its scheme and host. Parse failures are
 * logged or printed, and the caller gets null or the unchanged input back. buildQueryString is the
 * only helper that lets an exception through (UnsupportedEncodingException).
 */
package com.netease.ntunisdk.tuni;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONObject;

public final class TuniUtils {
    /**
     * Pairs with a null key or null value are skipped. The order follows HashMap iteration, not
     * insertion. For example, key "a b" with value "1&2" becomes "a+b=1%262", because URLEncoder
     * turns a space into + and & into %26.
     */
    public static String buildQueryString(HashMap<String, String> paramsMap) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : paramsMap.keySet()) {
            if (key != null) {
                String value = paramsMap.get(key);
                if (value != null) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                    stringBuilder.append("=");
                    stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        }
        return stringBuilder.toString();
    }

    public static JSONObject getUniSdkLoginJson() {
        JSONObject jsonObject = null;
        String propStr = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (!TextUtils.isEmpty(propStr)) {
            try {
                // The decoded bytes are read with the platform default charset, not a fixed one.
                String json = new String(Base64.decode(propStr, Base64.DEFAULT), Charset.defaultCharset());
                if (!TextUtils.isEmpty(json)) {
                    jsonObject = new JSONObject(json);
                }
            } catch (Exception e) {
                UniSdkUtils.e("ChannelToEase", "getUniSDKLoginJson exception: " + e.getMessage());
            }
        }
        // Returns null if the property is missing or empty, fails to decode or parse, or has no
        // "chl_sdk_json" object.
        return jsonObject == null ? null : jsonObject.optJSONObject("chl_sdk_json");
    }

    public static String getBaseUrl(String url) {
        // Null, empty and non-http(s) strings come back unchanged.
        if (url == null || url.isEmpty() || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            String host = parsed.getHost();
            String protocol = parsed.getProtocol();
            if (host != null) {
                return protocol + "://" + host;
            }
            return url + "/";
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }
    }
}
