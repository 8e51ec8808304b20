/*
 * NetRequest subclass for DoH lookups: a GET with the given headers and no body, whose status is
 * mapped by toResultCode.
 */
package com.netease.ntunisdk.httpdns.net;

import java.util.Map;

/**
 * A GET to a JSON DNS-over-HTTPS endpoint. A 200 reply reaches the handler as code 10, the code of
 * a successful HTTP DNS side.
 */
public class DohRequest extends NetRequest {

    public DohRequest(String url, Map<String, Object> header) {
        super(url, "GET", header, null);
    }

    @Override
    protected int toResultCode(int httpCode) {
        // Any other status passes through unchanged, so 404 stays 404 and is never taken for
        // success.
        return httpCode == 200 ? 10 : httpCode;
    }
}
