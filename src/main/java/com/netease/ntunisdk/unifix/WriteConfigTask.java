package com.netease.ntunisdk.unifix;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.LogUtils;
import com.netease.ntunisdk.unifix.util.SoFixLoader;

final class WriteConfigTask implements Runnable {
    final String val$path;
    final UniFixBase.UpdateHandler this$0;

    WriteConfigTask(UniFixBase.UpdateHandler updateHandler, String str) {
        this.this$0 = updateHandler;
        this.val$path = str;
    }

    @Override
    public final void run() {
        UniFixBase.UpdateHandler.prepareApkDir(this.this$0, this.val$path);
        if (ShareFunc.getPropInt("pre_download", 0) == 1 && ShareFunc.getPropInt("online_status", 0) == 0) {
            LogUtils.info("UniFixBase", "write unifixPreDownload.info file");
            FileUtils.writeFile(this.val$path, "unifixPreDownload.info", ShareFunc.getPropStr("config_info_str", ""));
            UniFixBase.UpdateHandler.finishUpdate(this.this$0, ShareCallbackCode.UPDATE_FINISHED);
            return;
        }
        LogUtils.info("UniFixBase", "write unifixApkConfig.info file");
        FileUtils.writeFile(this.val$path, "unifixApkConfig.info", ShareFunc.getPropStr("config_info_str", ""));
        int propInt = ShareFunc.getPropInt("is_so_fix_flag", -1);
        LogUtils.info("UniFixBase", "isSoFixFlag: " + propInt);
        // Runs whatever the flag is. The SO patch loads only when the flag is 1 and the config
        // enables it; otherwise init finishes as successful.
        UniFixBase.UpdateHandler.checkSoFix(this.this$0);
        if (propInt == 1 && ConfigUtils.isSoFixEnabled()) {
            new SoFixLoader((Context) this.this$0.contextRef.get()).load(this.val$path, null, this.this$0, this.this$0.startTime);
        } else {
            UniFixBase.UpdateHandler.finishInit(this.this$0, true);
        }
    }
}
