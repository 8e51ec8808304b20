/* Stand-in for the Huawei services' resource context (com.huawei.hms.utils.ResourceLoaderUtil); it keeps the context. Not the maker's code. */
package com.huawei.hms.utils;

import android.content.Context;

public class ResourceLoaderUtil {
    private static Context context;

    public static void setmContext(Context ctx) {
        context = ctx;
    }
}
