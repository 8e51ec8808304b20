/*
 * Loads the channel application class by reflection at attach time through its Context
 * constructor, and forwards onCreate to it only if an instance was made.
 */
package com.netease.game;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The game's Application: hands attachBaseContext and onCreate to the channel's SdkApplication,
 * whose class the config file names under "application".
 */
public class GameApplication extends Application {
    private SdkApplication channelApp;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String name = SdkMgr.readConfig(base).optString("application");
        try {
            channelApp = (SdkApplication) Class.forName(name).getConstructor(Context.class).newInstance(base);
            channelApp.handleOnApplicationAttachBaseContext(base, this);
        } catch (Throwable e) {
            Log.w("GameApplication", "no channel application " + name + ": " + e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (channelApp != null) {
            channelApp.handleOnApplicationOnCreate(this, this);
        }
    }
}
