/*
 * Copies a local image or video file into the shared media store and reports the outcome through a
 * listener. save builds the row's metadata, inserts a row into the image or video collection and
 * streams the file's bytes into it. It then calls the listener on the caller's thread, with
 * SUCCESS and the new content URI or with FAIL and the original path.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a saved file into the device's shared media collection, so that it shows in the gallery.
 */
public class SaveImageUtil {

    private static final String TAG = "UniSDK SaveImageUtil";

    public enum SaveResult {
        SUCCESS,
        FAIL
    }

    public interface OnSaveResultListener {
        void onResult(SaveResult saveResult, String path);
    }

    /**
     * type is "image" or "video"; the copy goes to the Pictures (or Movies) folder dirName. The
     * listener gets the copy's URI, or the source path on failure.
     */
    public static void save(Context context, String type, String path, String dirName, OnSaveResultListener listener) {
        // Any type other than "video", including null, is treated as an image and labelled
        // image/jpeg, whatever the file's real format.
        boolean video = "video".equals(type);
        File src = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        // The folder is set through RELATIVE_PATH only from Android Q on, so dirName affects where
        // the copy goes only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + dirName);
        }
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(collection, values);
            // Throwing here sends a null insert result into the shared catch, so the listener
            // still gets FAIL.
            if (uri == null) {
                throw new IllegalStateException("insert gave no uri");
            }
            try (InputStream in = new FileInputStream(src); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            NgWebviewLog.d(TAG, "saved " + path + " as " + uri);
            listener.onResult(SaveResult.SUCCESS, uri.toString());
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "save Exception: " + e.getMessage());
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            listener.onResult(SaveResult.FAIL, path);
        }
    }
}
