/*
 * Two file helpers for the hot-fix code: one prunes a folder down to a set of kept names, the
 * other writes a UTF-8 text file; failures are logged with LogUtils, never thrown.
 */
package com.netease.ntunisdk.unifix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    /** Deletes each file in dirPath whose name is not in keepNames. */
    public static void removeFiles(String dirPath, List<String> keepNames) {
        File[] files = new File(dirPath).listFiles();
        // listFiles gives null when dirPath is missing or is not a folder, and then nothing is
        // removed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are always kept; a delete that fails is logged and the loop goes on with
            // the next file.
            if (file.isFile() && !keepNames.contains(file.getName()) && !file.delete()) {
                LogUtils.error(TAG, "removeFiles failed: " + file.getPath());
            }
        }
    }

    public static boolean writeFile(String dirPath, String fileName, String content) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(new File(dir, fileName))) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "writeFile " + fileName + " failed: " + e.getMessage());
            return false;
        }
    }
}
