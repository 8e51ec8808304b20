/*
 * Sends one blocking JSON POST through sendPost, run in one of three ways: on the calling thread,
 * on the shared pool while the caller waits, or on the pool with the answer dropped. Every outcome
 * comes from sendPost, which wraps the status code and the fastjson-parsed body.
 */
package org.belnofen.widget.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Posts a JSON body and answers {"statusCode": the HTTP status, "data": the parsed JSON reply},
 * or null when the request itself fails.
 */
public class HttpUtil {

  private static final int TIMEOUT_MS = 10000;

  /**
   * Pool threads are made on demand and reused by both async methods.
   */
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  public static JSONObject sendPost(String url, String body, Map<String, String> headers) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      try (OutputStream os = connection.getOutputStream()) {
        os.write(body.getBytes(StandardCharsets.UTF_8));
      }
      int statusCode = connection.getResponseCode();
      // From status 400 up, the reply is read from getErrorStream, which may be null;
      // getInputStream would throw on such a status.
      InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream is = in) {
          byte[] buffer = new byte[4096];
          for (int n; (n = is.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
          }
        }
      }
      String text = out.toString("UTF-8");
      JSONObject res = new JSONObject();
      res.put("statusCode", statusCode);
      // An empty body gives "data": null; otherwise JSON.parse may give an object, an array or a
      // plain value, and text that does not parse throws into the catch, so the call returns null.
      res.put("data", text.isEmpty() ? null : JSON.parse(text));
      return res;
    } catch (Exception e) {
      Log.e("[widget_sdk]", "post " + url + " failed: " + e);
      return null;
    } finally {
      // Runs on every path, the null return included, so the connection is always released.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Runs the request on the library's worker threads and waits for its answer; null on failure or
   * timeout.
   */
  public static JSONObject sendPostAsyncBlock(String url, String body, Map<String, String> headers) {
    try {
      // The wait is 2 × 10000 = 20000 ms; on timeout the caller gets null, but the task is not
      // cancelled and keeps running.
      return EXECUTOR.submit(() -> sendPost(url, body, headers)).get(2L * TIMEOUT_MS, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
      Log.e("[widget_sdk]", "post " + url + " failed: " + e);
      return null;
    }
  }

  public static void sendPostAsync(String url, String body, Map<String, String> headers) {
    // The answer is dropped; a failure shows only in the log.
    EXECUTOR.execute(() -> sendPost(url, body, headers));
  }
}
