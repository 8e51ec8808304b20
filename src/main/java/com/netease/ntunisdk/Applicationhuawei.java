/*
 * Channel application hooks that load the agconnect config from assets, register the Application
 * with the HMS library and report the channel name huawei.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.netease.ntunisdk.base.SdkApplication;

import java.io.IOException;
import java.io.InputStream;

public class Applicationhuawei extends SdkApplication {

    public Applicationhuawei(Context ctx) {
        super(ctx);
    }

    @Override
    public void handleOnApplicationOnCreate(Context context, Application application) {
        Log.d("huawei", "#handleOnApplicationOnCreate#");
        // Both hooks catch Throwable, so a library failure only prints a stack trace and does not
        // stop app startup.
        try {
            Log.d("huawei", "#init#");
            HuaweiMobileServicesUtil.setApplication(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context context, Application application) {
        Log.d("huawei", "#handleOnApplicationAttachBaseContext#");
        try {
            Log.d("huawei", "#AGConnectServicesConfig#");
            // Overlays the config, read lazily from assets/agconnect-services.json, during
            // attachBaseContext, which runs before onCreate.
            AGConnectServicesConfig.fromContext(context).overlayWith(new LazyInputStream(context) {
                @Override
                public InputStream get(Context context) {
                    // 读取 assets/agconnect-services.json
                    try {
                        return context.getAssets().open("agconnect-services.json");
                    } catch (IOException e) {

                        // A missing or unreadable file yields null rather than an exception.
                        return null;
                    }

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getChannel() {
        return "huawei";
    }
}
