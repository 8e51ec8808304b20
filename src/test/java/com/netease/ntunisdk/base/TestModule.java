/*
 * Records what SdkBase forwards to a module: each init, each extend request and each
 * gameLoginSuccess is added to calls in order. It calls back with 0 at once, names its channel
 * "mod" so that routing by channel reaches it, and does nothing on login, logout or orders.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A module for the base's tests (the real modules have their own): records what reaches it. */
public class TestModule extends SdkBase {
    final List<String> calls = new ArrayList<String>();

    public TestModule(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        calls.add("init");
        listener.finishInit(0);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getChannel() {
        return "mod";
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    protected String getUniSDKVersion() {
        return "1.0";
    }

    @Override
    public void extendFunc(String json) {
        calls.add(json);
    }

    @Override
    protected void gameLoginSuccess() {
        calls.add("gameLoginSuccess");
    }

    @Override
    protected void doSepcialConfigVal(JSONObject json) {
        // Only MOD_KEY is copied from a config JSON into this module's props.
        doConfigVal(json, "MOD_KEY");
    }
}
