/*
 * Runs HTTP requests in the background under named queues. getInstance returns one HTTPQueue per
 * name for the life of the process, and addItem wraps a QueueItem in a job. runItem calls execute
 * until it succeeds or the retries run out, then calls the item's callback or the queue's default.
 * execute is a blocking HttpURLConnection call that NetUtil also reuses. Serial items of one queue
 * share that queue's single thread, while parallel items share CachedThreadPoolUtil's pool.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named request queues. Each item runs off the caller's thread: items with bSync run one after
 * another on the queue's own thread, the others at once on the shared pool. A failed attempt is
 * tried again while leftRetry lasts; then the callback gets the body, or null on failure.
 */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * Guarded by the synchronized getInstance; entries are never removed, so each name keeps its
     * queue and its serial thread.
     */
    private static final Map<String, HTTPQueue> QUEUES = new HashMap<String, HTTPQueue>();

    private final String name;
    /**
     * Single-thread executor: this queue's bSync items run in the order addItem received them,
     * each only after the one before has finished, retries included.
     */
    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    /**
     * Read by worker threads in runItem; set it with init before adding items that bring no
     * callback of their own.
     */
    private HTTPCallback defaultCallback;

    private HTTPQueue(String name) {
        this.name = name;
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = QUEUES.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            QUEUES.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    /** Sets the callback for items that bring none. */
    public void init(Context ctx, HTTPCallback defaultCallback) {
        this.defaultCallback = defaultCallback;
    }

    public void addItem(final QueueItem item) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                runItem(item);
            }
        };
        // Boolean.TRUE.equals treats a null bSync as parallel.
        if (Boolean.TRUE.equals(item.bSync)) {
            serial.execute(job);
        } else {
            CachedThreadPoolUtil.getInstance().exec(job);
        }
    }

    private void runItem(QueueItem item) {
        String result = null;
        // Attempts run back to back with no delay. With leftRetry 1, the first failure checks 1 <=
        // 0, which is false, leaves 0 and tries again; the second failure checks 0 <= 0 and stops,
        // so there are leftRetry + 1 attempts. The item's own counter is spent, so adding the same
        // item again gets fewer attempts.
        while (true) {
            try {
                result = execute(item.method, item.url, item.body, item.headers, item.connectionTimeout, item.soTimeout);
                break;
            } catch (Exception e) {
                UniSdkUtils.w(TAG, name + " " + item.method + " " + item.url + " failed: " + e + ", left retry " + item.leftRetry);
                if (item.leftRetry-- <= 0) {
                    break;
                }
            }
        }
        // result is still null here when every attempt threw, which is how the callback learns of
        // the failure.
        HTTPCallback cb = item.callback != null ? item.callback : defaultCallback;
        if (cb != null) {
            // An exception from the callback is logged and dropped, so it does not escape the job.
            try {
                cb.processResult(result, item.url);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "callback of " + item.url + " threw: " + e);
            }
        }
    }

    /** One blocking request; returns the body of a 2xx answer and throws otherwise. */
    static String execute(String method, String url, String body, Map<String, String> headers,
                          int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A null method is sent as GET; other methods are upper-cased, so "post" works.
            conn.setRequestMethod(method == null ? "GET" : method.toUpperCase());
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // A body is written only for non-GET methods. A Content-Type header from the caller
            // wins; otherwise a body that starts with { after trimming is labelled JSON, and
            // anything else form-encoded.
            if (body != null && !"GET".equalsIgnoreCase(method)) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", body.trim().startsWith("{")
                            ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                }
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            // getResponseCode sends the request and waits; any status outside 200..299, such as
            // 304 or 500, throws and so counts as a failed attempt in runItem.
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server names.
            return buf.toString("UTF-8");
        } finally {
            // disconnect runs on success and on every throw.
            conn.disconnect();
        }
    }

    /** One request of a queue. */
    public static class QueueItem {
        public String method = "GET";
        public String url;
        public String body;
        public HashMap<String, String> headers;
        /**
         * Both timeouts are in milliseconds, as HttpURLConnection takes them: 10000 is ten
         * seconds, and 0 would mean no limit.
         */
        public int connectionTimeout = 10000;
        public int soTimeout = 10000;
        /**
         * Extra attempts after the first; runItem counts this down in place.
         */
        public int leftRetry = 1;
        public Boolean bSync = Boolean.FALSE;
        /** The server's public key (UNISDK_SERVER_KEY) as the caller gave it; the body is sent as set. */
        public String keyRSA;
        /** The name of the setting that gave the URL, for the logs. */
        public String transParam;
        /**
         * When this is null, runItem falls back to the queue's default callback; with neither, the
         * result is dropped.
         */
        public HTTPCallback callback;

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
        }
    }
}
