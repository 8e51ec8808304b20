/*
 * Stand-in for AGConnect's app config (com.huawei.agconnect.config.AGConnectServicesConfig): the
 * JSON that overlayWith gives (the app's agconnect-services.json), read when first asked. Not the
 * maker's code: only the members that the project calls, and getString for the other stand-ins.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class AGConnectServicesConfig {
    private static final AGConnectServicesConfig INSTANCE = new AGConnectServicesConfig();
    private LazyInputStream source;
    private JSONObject json;

    public static AGConnectServicesConfig fromContext(Context context) {
        return INSTANCE;
    }

    public synchronized void overlayWith(LazyInputStream source) {
        this.source = source;
        this.json = null;
    }

    /** A value by its path, e.g. "client/app_id"; null when absent or when no config was given. */
    public synchronized String getString(String path) {
        if (json == null && source != null) {
            try (InputStream in = source.open()) {
                json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                json = new JSONObject();
            }
        }
        Object node = json;
        for (String part : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
        }
        return node == null ? null : node.toString();
    }
}
