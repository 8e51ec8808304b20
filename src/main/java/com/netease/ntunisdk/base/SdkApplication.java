/*
 * Keeps the context it was built with for subclasses; each channel supplies its own code for the
 * two Application callbacks and names its channel.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

/**
 * A channel's hooks into the game's Application: attachBaseContext and onCreate.
 */
public abstract class SdkApplication {
    protected final Context myCtx;

    public SdkApplication(Context ctx) {
        myCtx = ctx;
    }

    public abstract void handleOnApplicationAttachBaseContext(Context context, Application application);

    public abstract void handleOnApplicationOnCreate(Context context, Application application);

    public abstract String getChannel();
}
