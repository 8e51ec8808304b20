/*
 * Plays the downloader for the hot-fix module. It writes a patch archive where the module looks
 * for new APKs, calls onApkDownloaded with several update configs, and after each prints the files
 * and config left behind and what ControlLocalState.resetApk returns. The package's versionCode is
 * changed in place to test resetApk against an older and an equal app version. It is restored at
 * the end so later examples see the real value.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.netease.ntunisdk.unifix.ControlLocalState;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/** A hot-fix update applied, staged and rolled back; the example plays the downloader's part. */
public class HotfixExample {

  public static void run(Activity activity) throws Exception {
    File apkDir = new File(UniFixUtils.getNewApkDir(activity));
    apkDir.mkdirs();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apkDir, "patch.apk")))) {
      // The archive holds a dex entry and a native library under the device's first ABI, so both
      // the code path and the so-fix path have an entry; the contents are plain text.
      for (String entry : new String[] {"classes.dex", "lib/" + Build.SUPPORTED_ABIS[0] + "/libfix.so"}) {
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(("content of " + entry).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    File dir = new File(UniFixUtils.getDir(activity));
    File config = new File(dir, "unifixApkConfig.info");
    File optDir = new File(activity.getFilesDir(), "optimize_dex");
    optDir.mkdirs();
    // A leftover file in optimize_dex; the listing after the update shows whether the update
    // removed it.
    new File(optDir, "stale.odex").createNewFile();

    update(activity, "{\"new_apk_name\":\"patch.apk\",\"version_code\":12,\"base_version_code\":9,"
        + "\"is_so_fix_flag\":1,\"so_fix_enable\":1}");
    System.out.println("hotfix optimize_dex: " + Arrays.toString(optDir.list()));
    System.out.println("hotfix unifixApkConfig.info: " + read(config));
    System.out.println("hotfix so dir: " + Arrays.toString(ConfigUtils.getSoDir(activity).list()));
    System.out.println("hotfix resetApk, app older than the patch: " + ControlLocalState.resetApk(activity));
    // The shadow package manager returns its own record here, so assigning versionCode changes
    // what every later lookup of the package sees.
    PackageInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    int appVersionCode = app.versionCode;
    app.versionCode = 12;
    System.out.println("hotfix resetApk, app updated to 12: " + ControlLocalState.resetApk(activity)
        + ", config: " + read(config));
    // With the config removed, resetApk runs with no record of an applied patch.
    config.delete();
    System.out.println("hotfix resetApk, no config file: " + ControlLocalState.resetApk(activity));

    update(activity, "{\"new_apk_name\":\"patch.apk\",\"pre_download\":1,\"online_status\":0}");
    System.out.println("hotfix unifixPreDownload.info: " + read(new File(dir, "unifixPreDownload.info")));
    System.out.println("hotfix resetApk, no version codes: " + ControlLocalState.resetApk(activity));
    update(activity, "{\"new_apk_name\":\"patch.apk\",\"version_code\":9,\"base_version_code\":9}");
    System.out.println("hotfix resetApk, base version: " + ControlLocalState.resetApk(activity));
    app.versionCode = appVersionCode;
  }

  private static void update(Activity activity, String config) throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    UniFixBase.onApkDownloaded(activity, new JSONObject(config), code -> {
      System.out.println("hotfix onUpdateFinished: " + code + " for " + config);
      done.countDown();
    });
    // Waits at most 10 s. The await result is ignored, so a callback that never comes only delays
    // the example.
    done.await(10, TimeUnit.SECONDS);
  }

  private static String read(File file) throws Exception {
    // Throws if the file is missing, which ends the example.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
