/*
 * Stand-in for the app store's update check (com.huawei.hms.jos.AppUpdateClient). Not the maker's
 * code: only the members that the project calls. The store's version is the setting
 * store.versionCode (and store.versionName); when it is above the installed versionCode the
 * answer carries an ApkUpgradeInfo. fail.checkAppUpdate gives an update-store error instead.
 * The answer comes on the main thread.
 */
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.common.ApiException;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import stubs.hms.HmsStub;

public class AppUpdateClient {
    AppUpdateClient() {
    }

    /**
     * Only onUpdateStoreError and onUpdateInfo are called in this stub; the real client can also
     * answer through onMarketInstallInfo and onMarketStoreError.
     */
    public void checkAppUpdate(final Context context, final CheckUpdateCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApiException e = HmsStub.failure("checkAppUpdate");
                if (e != null) {
                    callBack.onUpdateStoreError(e.getStatusCode());
                    return;
                }
                long installed;
                try {
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                } catch (Exception ex) {
                    callBack.onUpdateStoreError(-1);
                    return;
                }
                long store = Long.parseLong(HmsStub.setting("store.versionCode", "0"));
                Intent intent = new Intent();
                if (store > installed) {
                    intent.putExtra("updatesdk_update_info", new ApkUpgradeInfo(store, HmsStub.setting("store.versionName", "")));
                }
                callBack.onUpdateInfo(intent);
            }
        });
    }

    /** The store's update dialog; with isExit it cannot be dismissed without a choice. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isExit) {
        // OK only closes this dialog; the real store dialog lets the user start the update.
        new AlertDialog.Builder(context)
                .setMessage("Update " + info.getVersionName() + " (" + info.getVersionCode() + ") is available")
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(!isExit)
                .show();
    }
}
