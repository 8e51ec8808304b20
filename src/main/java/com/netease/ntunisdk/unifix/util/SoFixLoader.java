/*
 * Copies the native libraries of one ABI out of the downloaded update apk into the SO dir, then
 * tells a LoadListener, once and on the calling thread, whether any library was copied. The apk is
 * found in UniFixUtils.getNewApkDir under the name held in the new_apk_name property, and
 * ConfigUtils.getSoDir gives the target. A missing or unreadable apk is logged and ends in
 * onLoadFinished(false).
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.unifix.Share.ShareFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SoFixLoader {
    private static final String TAG = "SoFixLoader";

    public interface LoadListener {
        void onLoadFinished(boolean success);
    }

    private final Context context;

    public SoFixLoader(Context context) {
        this.context = context;
    }

    /**
     * Takes the native libraries for abi (the device's first ABI when null) out of the update's apk,
     * lib/&lt;abi&gt;/*.so, into the SO dir (emptied before by UniFixBase's checkSoFix), from where
     * the game loads them. Succeeds when at least one library was taken.
     */
    public void load(String path, String abi, LoadListener listener, long startTime) {
        File soDir = ConfigUtils.getSoDir(this.context);
        soDir.mkdirs();
        // With abi "arm64-v8a" the prefix is "lib/arm64-v8a/", and the entry
        // "lib/arm64-v8a/libgame.so" is written as libgame.so.
        String prefix = "lib/" + (abi != null ? abi : Build.SUPPORTED_ABIS[0]) + "/";
        File apk = new File(UniFixUtils.getNewApkDir(this.context), ShareFunc.getPropStr("new_apk_name"));
        int count = 0;
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only files directly under the prefix count: a '/' after it, as in
                // "lib/arm64-v8a/x/liba.so", marks a deeper path, and that entry is skipped.
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so") || name.indexOf('/', prefix.length()) >= 0) {
                    continue;
                }
                // A file of the same name already in the SO dir is overwritten.
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(soDir, name.substring(prefix.length())))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // An IOException on any entry ends the whole scan, and the libraries copied before
                // it still count toward success.
                count++;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "load " + apk.getPath() + " failed: " + e.getMessage());
        }
        LogUtils.info(TAG, "load so fix into " + soDir.getPath() + " for " + path + " | libs : " + count + " | use time : " + (System.currentTimeMillis() - startTime));
        listener.onLoadFinished(count > 0);
    }
}
