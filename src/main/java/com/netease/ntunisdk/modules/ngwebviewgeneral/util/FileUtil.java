/*
 * Gives places and shareable addresses for image files that the module writes. The files live
 * under the app's cache directory, which the system may clear. A content URI can be made only when
 * the FileProvider's path configuration covers that folder.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;

/**
 * Image files of the web view: where a capture or a scaled copy is written, and the content URI
 * (through the app's FileProvider, authority "<package>.fileprovider") under which other apps
 * may read or write it.
 */
public class FileUtil {

    private static final String TAG = "UniSDK FileUtil";

    /**
     * A path for a new image file named name, or a fresh time-stamped name when name is empty, in
     * the app's "ngwebview" cache directory.
     */
    public static String getImgSavePath(Context context, String name) {
        File dir = new File(context.getCacheDir(), "ngwebview");
        // A failed mkdirs is only logged; the path is still returned, and writing to it would
        // fail.
        if (!dir.exists() && !dir.mkdirs()) {
            NgWebviewLog.e(TAG, "getImgSavePath mkdirs failed: " + dir);
        }
        if (TextUtils.isEmpty(name)) {
            // nanoTime makes a clash between two calls unlikely, but the name is not checked
            // against existing files.
            name = "img_" + System.nanoTime() + ".jpg";
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The content URI of the file at path; null when the FileProvider cannot give one.
     */
    public static Uri getFileUri(Context context, String path) {
        try {
            // FileProvider throws IllegalArgumentException for a path outside its configured
            // roots; the catch turns that into null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getFileUri Exception: " + e.getMessage());
            return null;
        }
    }
}
