/*
 * Stand-in for the device's dex optimisation (ART's dex2oat), which cannot run off a device. It
 * lets the hot-fix update steps run: the apk's classes.dex is taken out into outDir as
 * <apk name>.odex and reported as the optimised file; an apk without classes.dex, or that cannot
 * be read, fails. It runs in the caller's thread.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DexOptimizer {

    public interface Callback {
        void onStart(File oriFile);

        void onSuccess(File oriFile, File optimizedFile);

        void onFailure(File oriFile);
    }

    public static void optimizeDex(Context context, File apk, File outDir, Callback callback) {
        callback.onStart(apk);
        String name = apk.getName();
        int dot = name.lastIndexOf('.');
        File optimized = new File(outDir, (dot > 0 ? name.substring(0, dot) : name) + ".odex");
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry dex = zip.getEntry("classes.dex");
            if (dex == null) {
                callback.onFailure(apk);
                return;
            }
            try (InputStream in = zip.getInputStream(dex); OutputStream out = new FileOutputStream(optimized)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            callback.onFailure(apk);
            return;
        }
        callback.onSuccess(apk, optimized);
    }
}
