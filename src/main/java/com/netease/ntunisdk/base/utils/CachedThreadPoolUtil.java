/*
 * Holds one process-wide cached thread pool, created eagerly, which HTTPQueue uses for its
 * non-serial jobs.
 */
package com.netease.ntunisdk.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared cached thread pool for short background jobs. */
public class CachedThreadPoolUtil {
    private static final CachedThreadPoolUtil INSTANCE = new CachedThreadPoolUtil();
    /**
     * A cached pool adds threads as needed, with no upper bound, and reuses idle ones.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static CachedThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    public void exec(Runnable task) {
        pool.execute(task);
    }
}
