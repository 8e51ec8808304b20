/*
 * Prepares an image for upload by re-encoding it as a JPEG under a byte limit, then posts it as
 * multipart form data and extracts the server's image id. uploadImg runs the decode, shrink, file
 * write and POST on a new background thread. It hands the id, or an empty string, back through a
 * main-thread Handler to IUploadFinishListener together with the page's callback name.
 * createSuitableImgFile can also be called on its own with a Uri or a file path.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util.imgupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Picked or captured images: scaled to a size that the server takes, and uploaded.
 */
public class ImgManager {

    private static final String TAG = "UniSDK ImgManager";
    /** Upper bound of an uploaded image, in bytes. */
    private static final int UPLOAD_MAX_BYTES = 2 * 1024 * 1024;

    /**
     * Uploads img (a content Uri or a file path) on a worker thread as the multipart field
     * "image" to info.url; the listener gets, on the main thread, the "img_id" of the answer or
     * "" on any failure.
     */
    public static void uploadImg(final Context context, final UploadInfo info, final Object img, final IUploadFinishListener listener) {
        // Created here on the caller's thread but bound to the main Looper, so the listener always
        // runs on the main thread, whatever thread calls uploadImg.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imgId = "";
                try {
                    // An img that is neither a Uri nor a String throws ClassCastException, which
                    // the catch turns into an empty id.
                    String path = img instanceof Uri
                            ? createSuitableImgFile(context, (Uri) img, UPLOAD_MAX_BYTES)
                            : createSuitableImgFile(context, (String) img, UPLOAD_MAX_BYTES);
                    // A null path means the image could not be decoded or written, and nothing is
                    // uploaded.
                    if (path != null) {
                        imgId = post(info.url, new File(path));
                    }
                } catch (Exception e) {
                    NgWebviewLog.e(TAG, "uploadImg Exception: " + e.getMessage());
                }
                // Copied into a final local so that the main-thread Runnable can capture it.
                final String result = imgId;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(result, info.callback);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, File file) throws Exception {
        // nanoTime makes the boundary differ between uploads; each part opens with "--" plus the
        // boundary, and the body closes with "--" on both sides, as multipart/form-data requires.
        String boundary = "----ngwebview" + System.nanoTime();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Waits up to 15 s to connect and 30 s between reads; a timeout throws, and the upload
        // reports an empty id.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
            // Part header with the field name "image" and the file's name; the blank line (CRLF
            // CRLF) separates it from the raw JPEG bytes.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Closing boundary; the trailing "--" marks the end of the whole body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request; any non-2xx code, e.g. 413 or 500,
        // gives an empty id.
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            NgWebviewLog.e(TAG, "upload failed, httpcode=" + code);
            return "";
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        }
        NgWebviewLog.d(TAG, "upload answer: " + body);
        // optString yields "" when "img_id" is missing; a body that is not JSON throws, and
        // uploadImg then reports "".
        return new JSONObject(body.toString("UTF-8")).optString("img_id");
    }

    public static String createSuitableImgFile(Context context, Uri uri, int maxBytes) {
        // try-with-resources closes the provider stream even when decoding fails; opening or
        // decoding errors return null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return createSuitableImgFile(context, BitmapFactory.decodeStream(in), maxBytes);
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "createSuitableImgFile Exception: " + e.getMessage());
            return null;
        }
    }

    public static String createSuitableImgFile(Context context, String path, int maxBytes) {
        // decodeFile returns null for an unreadable or non-image file, which the Bitmap overload
        // turns into a null path.
        return createSuitableImgFile(context, BitmapFactory.decodeFile(path), maxBytes);
    }

    /**
     * Writes bitmap as a JPEG of at most maxBytes into a new file, lowering the quality and then
     * halving the size until it fits; returns its path, or null when there is no image.
     */
    private static String createSuitableImgFile(Context context, Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            NgWebviewLog.e(TAG, "createSuitableImgFile: not an image");
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality starts at 90 and each pass lowers it by 20 down to 30, after which each pass
        // halves both sides. E.g. the passes give 70, 50, 30, then 4000x3000 becomes 2000x1500,
        // then 1000x750, and so on.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        // Stops once the JPEG fits, or once a side is down to 1 pixel, so the result exceeds
        // maxBytes only in that last case.
        while (jpeg.size() > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            if (quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            // Cleared before each re-encode so that the size check sees only the newest JPEG.
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        // The bytes already encoded are written as they are; no second compression happens.
        String path = FileUtil.getImgSavePath(context, "");
        try (FileOutputStream out = new FileOutputStream(path)) {
            jpeg.writeTo(out);
            return path;
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "createSuitableImgFile write Exception: " + e.getMessage());
            return null;
        }
    }
}
