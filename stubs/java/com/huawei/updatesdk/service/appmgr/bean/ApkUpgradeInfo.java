/* Stand-in for the app store's update record (com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo). Not the maker's code. */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private final long versionCode;
    private final String versionName;

    public ApkUpgradeInfo(long versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
