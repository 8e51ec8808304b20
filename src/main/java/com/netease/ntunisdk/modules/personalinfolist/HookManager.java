/*
 * Static pass-through wrappers for starting activities and querying content providers.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * The one door through which the SDK starts activities and reads content providers, so that such
 * personal-information accesses pass one place. Each call goes straight through.
 */
public class HookManager {

    public static void startActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; the
        // flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The result comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static Cursor queryContentResolver(ContentResolver resolver, Uri uri, String[] projection,
                                              String selection, String[] selectionArgs, String sortOrder) {
        // The caller owns the returned Cursor, which may be null, and must close it.
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
