/* Stand-in for the app store's update-check callback (com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack). Not the maker's code. */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int code);

    void onUpdateStoreError(int code);
}
