/*
 * Entry point for applying a downloaded update. onApkDownloaded loads the config into the shared
 * props and starts a dedicated HandlerThread. Its UpdateHandler carries the weak context, the
 * start time and the callback through the chain OptimizeDexTask, WriteConfigTask and, when SO
 * patches are enabled, SoFixLoader. Every path ends in finishUpdate, which stops that thread's
 * looper and reports the code to the caller.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.LogUtils;
import com.netease.ntunisdk.unifix.util.SoFixLoader;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;

public final class UniFixBase {
    private static final String TAG = "UniFixBase";

    public interface UpdateCallback {
        void onUpdateFinished(int code);
    }

    /**
     * Applies an update whose apk (the config's "new_apk_name") has been downloaded into
     * UniFixUtils.getNewApkDir. The config's keys become the props that the steps read; then, on the
     * update thread, the dex is optimised (OptimizeDexTask) and the config is written into the
     * hot-fix dir (WriteConfigTask). The context must be the game's Activity.
     */
    public static void onApkDownloaded(Context context, JSONObject config, UpdateCallback callback) {
        // Must come before the task is posted, because every step reads its settings from the
        // props.
        ShareFunc.setProps(config);
        // A new thread is started on each call; finishUpdate is what stops it.
        HandlerThread thread = new HandlerThread("unifix-update");
        thread.start();
        UpdateHandler handler = new UpdateHandler(thread.getLooper(), context, callback);
        handler.post(new OptimizeDexTask(handler, UniFixUtils.getDir(context)));
    }

    static final class UpdateHandler extends Handler implements SoFixLoader.LoadListener {
        /**
         * Weak so that the pending update does not keep the Activity alive; get() can then return
         * null.
         */
        final WeakReference<Context> contextRef;
        /**
         * Taken when the handler is created and used for every "use time" log.
         */
        final long startTime;
        private final UpdateCallback callback;

        UpdateHandler(Looper looper, Context context, UpdateCallback callback) {
            super(looper);
            this.contextRef = new WeakReference<>(context);
            this.startTime = System.currentTimeMillis();
            this.callback = callback;
        }

        @Override
        public void onLoadFinished(boolean success) {
            // SoFixLoader reports here when loading ends; success only affects the log line.
            finishInit(this, success);
        }

        static void onDexOptimized(UpdateHandler handler, String path) {
            // Posting rather than running directly moves the next step onto the update thread,
            // even when the optimizer calls back from another thread.
            handler.post(new WriteConfigTask(handler, path));
        }

        /** Makes the hot-fix dir; a staged pre-download of an earlier update is dropped. */
        static void prepareApkDir(UpdateHandler handler, String path) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Removed every time, so WriteConfigTask either writes a fresh pre-download file or
            // leaves none behind.
            new File(dir, "unifixPreDownload.info").delete();
        }

        /** The SO files of an earlier patch are removed; an update with its own SO fix loads them afresh. */
        static void checkSoFix(UpdateHandler handler) {
            File soDir = ConfigUtils.getSoDir(handler.contextRef.get());
            LogUtils.info(TAG, "checkSoFix soDir: " + soDir.getPath() + " | exists: " + soDir.exists());
            if (soDir.exists()) {
                // An empty keep list means every file in the SO directory is removed.
                FileUtils.removeFiles(soDir.getPath(), Collections.<String>emptyList());
            }
        }

        static void finishInit(UpdateHandler handler, boolean success) {
            LogUtils.info(TAG, "finishInit success: " + success + " | use time : " + (System.currentTimeMillis() - handler.startTime));
            finishUpdate(handler, ShareCallbackCode.UPDATE_FINISHED);
        }

        static void finishUpdate(UpdateHandler handler, int code) {
            LogUtils.info(TAG, "finishUpdate code: " + code + " | use time : " + (System.currentTimeMillis() - handler.startTime));
            // quitSafely lets messages already due still run and then ends the loop, so the thread
            // exits after this update.
            handler.getLooper().quitSafely();
            // The callback runs on the thread that calls finishUpdate, which for the tasks is the
            // update thread.
            if (handler.callback != null) {
                handler.callback.onUpdateFinished(code);
            }
        }
    }
}
