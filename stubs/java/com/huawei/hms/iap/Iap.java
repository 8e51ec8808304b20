/*
 * Stand-in for the Huawei billing SDK's entry class (com.huawei.hms.iap.Iap): hands out the
 * billing stand-in, IapClient. Not the maker's code.
 */
package com.huawei.hms.iap;

import android.content.Context;

public class Iap {
    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
