/*
 * Tests, under Robolectric, how UniFixBase.onApkDownloaded applies a downloaded patch apk and how
 * ControlLocalState.resetApk decides whether to roll back. Each update test first writes a zip
 * named patch.apk into the folder that UniFixUtils.getNewApkDir gives. It then runs
 * onApkDownloaded with a JSON config and waits for the callback's code. Results are checked as
 * files: odex files under files/optimize_dex, libraries in ConfigUtils.getSoDir, and the info
 * files in UniFixUtils.getDir. The rollback tests set the installed versionCode through the
 * package manager shadow and the patch's props through ShareFunc.setProps before each resetApk
 * call.
 */
package com.netease.ntunisdk.unifix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniFixTest {

    private Activity activity;
    private File dir;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder where the tests expect unifixApkConfig.info and unifixPreDownload.info.
        dir = new File(UniFixUtils.getDir(activity));
    }

    /**
     * Each entry's bytes are its own name, so a test can read an extracted file and tell which
     * entry it came from. FileOutputStream truncates, so every call replaces patch.apk and holds
     * only the entries given.
     */
    private void writeApk(String... entries) throws Exception {
        File apkDir = new File(UniFixUtils.getNewApkDir(activity));
        apkDir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(apkDir, "patch.apk")))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    /**
     * The queue holds one code. If no callback comes within ten seconds, poll returns null, and
     * unboxing that null into int throws NullPointerException, so the test fails instead of
     * hanging.
     */
    private int update(Context context, String config) throws Exception {
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
        UniFixBase.onApkDownloaded(context, new JSONObject(config), codes::add);
        return codes.poll(10, TimeUnit.SECONDS);
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void updateOptimisesDexAndWritesConfig() throws Exception {
        writeApk("classes.dex");
        // A stale odex is planted first; the single-name listing checked below proves that the
        // update removes it and names the new odex after the apk.
        File optDir = new File(activity.getFilesDir(), "optimize_dex");
        optDir.mkdirs();
        new File(optDir, "old.odex").createNewFile();
        String config = "{\"new_apk_name\":\"patch.apk\",\"version_code\":12}";
        assertEquals(ShareCallbackCode.UPDATE_FINISHED, update(activity, config));
        assertArrayEquals(new String[] {"patch.odex"}, optDir.list());
        // The odex holds the dex entry's bytes, so here the entry is copied as it stands.
        assertEquals("classes.dex", read(new File(optDir, "patch.odex")));
        // The config is saved in the form JSONObject.toString gives, not as the raw input string.
        assertEquals(new JSONObject(config).toString(), read(new File(dir, "unifixApkConfig.info")));
        assertFalse(new File(dir, "unifixPreDownload.info").exists());
    }

    @Test
    public void preDownloadWhileOfflineIsOnlyStaged() throws Exception {
        writeApk("classes.dex");
        // The update is only downloaded ahead (pre_download 1) while the game is not online
        // (online_status 0).
        String config = "{\"new_apk_name\":\"patch.apk\",\"pre_download\":1,\"online_status\":0}";
        assertEquals(ShareCallbackCode.UPDATE_FINISHED, update(activity, config));
        assertEquals(new JSONObject(config).toString(), read(new File(dir, "unifixPreDownload.info")));
        assertFalse(new File(dir, "unifixApkConfig.info").exists());
        // Once online, the staged update is replaced by the applied one.
        update(activity, "{\"new_apk_name\":\"patch.apk\",\"pre_download\":1,\"online_status\":1}");
        assertFalse(new File(dir, "unifixPreDownload.info").exists());
        assertTrue(new File(dir, "unifixApkConfig.info").exists());
    }

    @Test
    public void soFixLoadsOnlyWhenFlagAndConfigSaySo() throws Exception {
        // The entry under the primary ABI should be extracted; the entry under other-abi should
        // not.
        String abi = Build.SUPPORTED_ABIS[0];
        writeApk("classes.dex", "lib/" + abi + "/libfix.so", "lib/other-abi/libno.so");
        File soDir = ConfigUtils.getSoDir(activity);
        // The flag alone is not enough: with so_fix_enable 0 nothing is extracted.
        update(activity, "{\"new_apk_name\":\"patch.apk\",\"is_so_fix_flag\":1,\"so_fix_enable\":0}");
        assertFalse(new File(soDir, "libfix.so").exists());
        update(activity, "{\"new_apk_name\":\"patch.apk\",\"is_so_fix_flag\":1,\"so_fix_enable\":1}");
        // Only the matching ABI's library arrives, stored flat under its file name.
        assertArrayEquals(new String[] {"libfix.so"}, soDir.list());
        assertEquals("lib/" + abi + "/libfix.so", read(new File(soDir, "libfix.so")));
        // An update without its own SO fix removes the earlier patch's libraries.
        update(activity, "{\"new_apk_name\":\"patch.apk\",\"is_so_fix_flag\":0}");
        assertEquals(0, soDir.list().length);
    }

    @Test
    public void updateWithoutActivityEndsWithoutConfig() throws Exception {
        writeApk("classes.dex");
        // An application context is not an Activity; the update still reports UPDATE_FINISHED but
        // writes no config.
        assertEquals(ShareCallbackCode.UPDATE_FINISHED, update(activity.getApplicationContext(), "{\"new_apk_name\":\"patch.apk\"}"));
        assertFalse(new File(dir, "unifixApkConfig.info").exists());
    }

    @Test
    public void apkNotRolledBackWithoutCause() throws Exception {
        // Installed versionCode 10 against a patch version_code of 12.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 10;
        ShareFunc.setProps(new JSONObject("{\"version_code\":12}"));
        // Without base_version_code there is no rollback.
        assertFalse(ControlLocalState.resetApk(activity));
        ShareFunc.setProps(new JSONObject("{\"version_code\":12,\"base_version_code\":12}"));
        // A base of 12 is above the installed 10, so this case rolls back.
        assertTrue(ControlLocalState.resetApk(activity));
        // The installed app is older than the patch: the patch stays.
        ShareFunc.setProps(new JSONObject("{\"version_code\":12,\"base_version_code\":9}"));
        assertFalse(ControlLocalState.resetApk(activity));
    }

    @Test
    public void apkRollbackMarksTheConfig() throws Exception {
        // Installed 12 equals the patch's version_code, with base 9; at the first call no config
        // file exists yet, and it still returns true.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 12;
        ShareFunc.setProps(new JSONObject("{\"version_code\":12,\"base_version_code\":9}"));
        assertTrue(ControlLocalState.resetApk(activity));
        dir.mkdirs();
        File config = new File(dir, "unifixApkConfig.info");
        Files.write(config.toPath(), "{\"version_code\":12}".getBytes(StandardCharsets.UTF_8));
        assertTrue(ControlLocalState.resetApk(activity));
        // With a config present, the rollback writes is_rollback 1 into it.
        assertEquals(1, new JSONObject(read(config)).getInt("is_rollback"));
        Files.write(config.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        // A config that is not JSON makes resetApk return false.
        assertFalse(ControlLocalState.resetApk(activity));
    }
}
