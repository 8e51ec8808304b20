/*
 * Finds layout and view ids by name at run time through getIdentifier; a misspelled name gives 0
 * rather than an error, and each lookup costs a search, unlike a constant.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class ResIdReader {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
