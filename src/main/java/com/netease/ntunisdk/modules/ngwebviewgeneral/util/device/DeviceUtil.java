/*
 * Gathers app and device facts into a DeviceInfo from the build constants, the context's package
 * and display metrics, and the network and app-version helpers.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.NetWorkUtil;

public class DeviceUtil {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getTargetSdkVersion(Context context) {
        // Read from the installed app's manifest data, not from the SDK level of the device it
        // runs on.
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * The device, app and screen; the battery fields stay empty for the caller to fill.
     */
    public static DeviceInfo getDeviceInfo(Context context, String gmbridgeVersion) {
        DeviceInfo info = new DeviceInfo();
        info.osVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        info.brand = Build.BRAND;
        info.packageName = getAppPackageName(context);
        info.appVersion = UniWebView.getAppVersionName(context);
        info.gmbridgeVersion = gmbridgeVersion;
        info.networkType = NetWorkUtil.getNetworkType();
        // Sizes are in physical pixels from the context's display metrics, not in
        // density-independent units.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        return info;
    }
}
