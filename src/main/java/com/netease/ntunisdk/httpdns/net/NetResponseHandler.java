/*
 * NetProxy calls this once per sent request, on the thread that sent it.
 */
package com.netease.ntunisdk.httpdns.net;

/**
 * Receives the code and the body of a finished request; a request that got no reply gets -1 and a
 * null body.
 */
public interface NetResponseHandler {
    void onHandle(int code, String content);
}
