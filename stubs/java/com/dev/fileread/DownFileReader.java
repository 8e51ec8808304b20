/*
 * Stand-in for the outside tool com.dev.fileread.DownFileReader (not served): copy() copies the
 * files found in the app's external Downloads folder into its files folder "down", and show()
 * shows the copied files (one, or all for a null name) with their sizes in a Toast and the log.
 */
package com.dev.fileread;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class DownFileReader {

    private static final String TAG = "DownFileReader";

    private DownFileReader() {
    }

    public static void copy(Context context) {
        File from = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File[] files = from == null ? null : from.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        File to = new File(context.getFilesDir(), "down");
        to.mkdirs();
        for (File f : files) {
            try {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                Log.i(TAG, "copied " + f.getName());
            } catch (Exception e) {
                Log.w(TAG, "copy " + f.getName() + ": " + e);
            }
        }
    }

    public static void show(Context context, String name) {
        File[] files = new File(context.getFilesDir(), "down").listFiles(f -> name == null || f.getName().equals(name));
        StringBuilder text = new StringBuilder();
        if (files != null) {
            for (File f : files) {
                text.append(f.getName()).append(' ').append(f.length()).append(" bytes\n");
            }
        }
        String shown = text.length() == 0 ? "no downloaded files" : text.toString().trim();
        Log.i(TAG, shown);
        Toast.makeText(context, shown, Toast.LENGTH_LONG).show();
    }
}
