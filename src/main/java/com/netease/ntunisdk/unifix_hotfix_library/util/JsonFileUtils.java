/*
 * Reads or writes a whole file as one UTF-8 JSON object; I/O and parse failures come back as null
 * or false, never as exceptions.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class JsonFileUtils {

    /** The file's JSON object, or null when it cannot be read or parsed. */
    public static JSONObject read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static boolean write(File file, JSONObject json) {
        // FileOutputStream truncates an existing file, so the object replaces its content; a
        // missing parent folder makes the write return false.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
