/*
 * Second step of the update chain: writes the config text into the hot-fix dir, either as a staged
 * pre-download file that ends the update, or as the active config file followed by SO patch
 * handling.
 */
package com.netease.ntunisdk.unifix;


import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.LogUtils;
import com.netease.ntunisdk.unifix.util.SoFixLoader;

final class WriteConfigTask implements Runnable {
    final String path;
    final UniFixBase.UpdateHandler handler;

    WriteConfigTask(UniFixBase.UpdateHandler handler, String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override
    public final void run() {
        UniFixBase.UpdateHandler.prepareApkDir(this.handler, this.path);
        // Missing props count as 0, so a config with pre_download 1 and no online_status is
        // staged; staging skips the SO handling entirely.
        if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0) {
            LogUtils.info("UniFixBase", "write unifixPreDownload.info file");
            FileUtils.writeFile(this.path, "unifixPreDownload.info", ShareFunc.getPropStr("config_info_str", ""));
            UniFixBase.UpdateHandler.finishUpdate(this.handler, ShareCallbackCode.UPDATE_FINISHED);
            return;
        }
        LogUtils.info("UniFixBase", "write unifixApkConfig.info file");
        FileUtils.writeFile(this.path, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));
        // Defaults to -1 when the prop is absent or not a whole number, and that value never loads
        // the SO patch.
        int isSoFixFlag = ShareFunc.getPropInt("is_so_fix_flag", -1);
        LogUtils.info("UniFixBase", "isSoFixFlag: " + isSoFixFlag);
        // Runs whatever the flag is. The SO patch loads only when the flag is 1 and the config
        // enables it; otherwise init finishes as successful.
        UniFixBase.UpdateHandler.checkSoFix(this.handler);
        if (isSoFixFlag == 1 && ConfigUtils.isSoFixEnabled()) {
            // The handler is the load listener, so its onLoadFinished finishes the update once
            // loading ends.
            new SoFixLoader(this.handler.contextRef.get()).load(this.path, null, this.handler, this.handler.startTime);
        } else {
            UniFixBase.UpdateHandler.finishInit(this.handler, true);
        }
    }
}
