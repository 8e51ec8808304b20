/*
 * First step of the update chain, run on the update handler thread. It builds the downloaded apk's
 * path from the props, makes sure an optimize_dex directory exists in the Activity's files dir,
 * and asks DexOptimizer to optimise the apk there. Its callbacks pass the hot-fix dir path to
 * UpdateHandler.onDexOptimized, which posts WriteConfigTask. Only an exception during setup ends
 * the update early, through finishUpdate.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.DexOptimizer;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.LogUtils;
import com.netease.ntunisdk.unifix.util.ProgressReporter;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Optimizes the dex of the downloaded apk. Both success and failure continue the update through
 * onDexOptimized, so a failed optimization is only logged.
 */
final class OptimizeDexTask implements Runnable {
    /**
     * The hot-fix dir, which this task only passes on to WriteConfigTask.
     */
    final String path;
    final UniFixBase.UpdateHandler handler;

    OptimizeDexTask(UniFixBase.UpdateHandler handler, String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override
    public final void run() {
        try {
            String newApkDir = UniFixUtils.getNewApkDir(this.handler.contextRef.get());
            // The apk's file name comes from the prop new_apk_name, set in
            // UniFixBase.onApkDownloaded before this task was posted.
            String apkPath = newApkDir + File.separator + ShareFunc.getPropStr("new_apk_name");
            // Requires the context to be a live Activity. A cleared reference or other context
            // type throws, which lands in the outer catch and ends the update.
            String optimizeDir = ((Activity) this.handler.contextRef.get()).getFilesDir().getAbsolutePath() + File.separator + "optimize_dex";
            File optimizeDirFile = new File(optimizeDir);
            if (!optimizeDirFile.exists()) {
                // Created before optimisation so that DexOptimizer gets an existing output
                // directory.
                optimizeDirFile.mkdirs();
            }
            DexOptimizer.optimizeDex(this.handler.contextRef.get(), new File(apkPath), optimizeDirFile, new DexOptimizer.Callback() {
                // Set in onStart and read in onSuccess and onFailure to log how long optimisation
                // took.
                long startTime;

                @Override
                public final void onStart(File oriFile) {
                    this.startTime = System.currentTimeMillis();
                    LogUtils.info("UniFixBase", "onStart : start to parallel optimize dex | size : " + oriFile.getPath() + " | " + oriFile.length());
                }

                @Override
                public final void onSuccess(File oriFile, File optimizedFile) {
                    try {
                        LogUtils.info("UniFixBase", "success to parallel optimize dex | opt file | opt file size | use time : " + oriFile.getPath() + " | " + optimizedFile.getPath() + " | " + optimizedFile.length() + " | " + (System.currentTimeMillis() - this.startTime));
                        // Cleanup runs only when the output sits under optimize_dex, so files
                        // outside that directory are never touched.
                        if (optimizedFile.getPath().contains("optimize_dex")) {
                            String name = optimizedFile.getName();
                            LogUtils.info("UniFixBase", "onSuccess fileName : " + name);
                            List<String> keepNames = new ArrayList<>();
                            keepNames.add(name);
                            // Deletes every other file in the output's directory and keeps only
                            // this optimized file, so outputs of earlier runs don't pile up.
                            FileUtils.removeFiles(optimizedFile.getParent(), keepNames);
                        }
                        // Reports the split_optimize stage as 100% done before the next step is
                        // queued.
                        ProgressReporter.report("apk", "split_optimize", 100.0f, null);
                        // Queues WriteConfigTask on the update handler, so the next step runs on
                        // the update thread whatever thread this callback came on.
                        UniFixBase.UpdateHandler.onDexOptimized(handler, path);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onFailure(File oriFile) {
                    LogUtils.info("UniFixBase", "fail to parallel optimize dex |  use time : " + oriFile.getPath() + " | " + (System.currentTimeMillis() - this.startTime));
                    // Unlike onSuccess, no leftover files are removed and no progress is reported.
                    UniFixBase.UpdateHandler.onDexOptimized(handler, path);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("UniFixBase", "splitApkFinish startDex2Oat IOException : " + e.getMessage());
            // Quits the update thread's looper and reports UPDATE_FINISHED, the same code a
            // completed update gives.
            UniFixBase.UpdateHandler.finishUpdate(this.handler, ShareCallbackCode.UPDATE_FINISHED);
        }
    }
}
