/*
 * Turns an image address from a page into a Bitmap, either over HTTP or from inline base64 data.
 * Both paths log and return null on any failure rather than throwing, so callers only test for
 * null. The network path blocks the calling thread, up to 15 s to connect and 30 s per read.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps of the images that a page shows: fetched from their URL or decoded from a data URI.
 */
public class BitmapUtil {

    private static final String TAG = "UniSDK BitmapUtil";

    /**
     * Fetches and decodes the image at url; null when it cannot be fetched or decoded.
     */
    public static Bitmap getRemoteBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            // Any status outside 200 to 299 gives null: a 404 gives 404 / 100 = 4, which is not 2.
            if (conn.getResponseCode() / 100 != 2) {
                NgWebviewLog.e(TAG, "getRemoteBitmap httpcode=" + conn.getResponseCode());
                return null;
            }
            // try-with-resources closes the stream before the finally block disconnects.
            // decodeStream returns null for data that is not an image.
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "getRemoteBitmap Exception: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Decodes base64 image data, with or without a "data:image/...;base64," head; null when it is
     * not an image.
     */
    public static Bitmap base64ToBitmap(String data) {
        try {
            // Drops everything up to and including "base64,", so "data:image/png;base64,XYZ" keeps
            // only "XYZ". A null data throws NullPointerException, which the catch turns into
            // null.
            int comma = data.indexOf("base64,");
            String raw = comma >= 0 ? data.substring(comma + "base64,".length()) : data;
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            // Invalid base64 throws IllegalArgumentException, which is caught; bytes that decode
            // but are not an image give null from decodeByteArray.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "base64ToBitmap Exception: " + e.getMessage());
            return null;
        }
    }
}
