/*
 * Callback type that HTTPQueue calls once per item, on the worker thread that ran the request,
 * passing the item's URL.
 */
package com.netease.ntunisdk.base.utils;

/**
 * Answer of one HTTPQueue request. The body is null when the request failed (no connection,
 * timeout, retries used up), so a caller never waits for ever. The return value is not used.
 */
public interface HTTPCallback {
    boolean processResult(String body, String url);
}
