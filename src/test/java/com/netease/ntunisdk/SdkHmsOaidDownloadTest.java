/*
 * Tests the hms_oaid and download modules held in SdkBase's instance map once
 * MessiahNativeActivity has started. The identifier clients read their answers from the system
 * properties in SETTINGS, which each test sets and tearDown clears. Results arrive asynchronously,
 * so the tests wait with SdkhuaweiTest.await and then check the OAID and MSA_OAID props on both
 * the module and the SdkMgr instance.
 */
package com.netease.ntunisdk;

import static com.netease.ntunisdk.SdkhuaweiTest.await;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.Looper;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The OAID and download modules as the start registers them, with the identifier stand-ins set per test. */
@RunWith(RobolectricTestRunner.class)
public class SdkHmsOaidDownloadTest {
    /**
     * These keys are cleared after every test, so one test's identifiers never reach the next.
     */
    private static final String[] SETTINGS = {"stub.hms.oaid", "stub.hms.limit", "stub.msa.oaid", "stub.msa.code"};
    /**
     * Synchronized because the init callback is read from the test thread while it may be written
     * from another thread.
     */
    private final List<String> inits = Collections.synchronizedList(new ArrayList<String>());
    private SdkBase sdk;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        // The cast gives access to getSdkInstMap and myCtx.
        sdk = (SdkBase) SdkMgr.getInst();
    }

    @After
    public void tearDown() {
        for (String key : SETTINGS) {
            System.clearProperty(key);
        }
    }

    /** Inits the OAID module; records the code and whether it came on the main thread. */
    private SdkBase initOaid() throws InterruptedException {
        // Each init code is tagged with the thread it came on, and exactly one code, 0, delivered
        // on the main thread, is expected.
        SdkBase oaid = sdk.getSdkInstMap().get("hms_oaid");
        oaid.init(code -> inits.add(code + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other")));
        await(() -> !inits.isEmpty());
        assertEquals("[0 main]", inits.toString());
        return oaid;
    }

    @Test
    public void oaidFromHuaweiClientReachesModuleAndSdkMgr() throws Exception {
        System.setProperty("stub.hms.oaid", "hw-oaid-1");
        // ntInit initializes the modules, hms_oaid among them, with a callback that does nothing.
        sdk.ntInit(code -> { });
        SdkBase oaid = sdk.getSdkInstMap().get("hms_oaid");
        // The identifier from stub.hms.oaid is stored as both OAID and MSA_OAID, on the module and
        // on SdkMgr.
        await(() -> "hw-oaid-1".equals(oaid.getPropStr("OAID")));
        assertEquals("hw-oaid-1", oaid.getPropStr("MSA_OAID"));
        assertEquals("hw-oaid-1", sdk.getPropStr("OAID"));
        assertEquals("hw-oaid-1", sdk.getPropStr("MSA_OAID"));
    }

    @Test
    public void failingHuaweiClientFallsBackToMsa() throws Exception {
        System.setProperty("stub.msa.oaid", "msa-oaid-2");
        // stub.hms.oaid is not set, so the first client fails and the value from stub.msa.oaid is
        // used instead.
        SdkBase oaid = initOaid();
        // MSA answers 1008614 and calls back later
        await(() -> "msa-oaid-2".equals(sdk.getPropStr("OAID")));
        assertEquals("msa-oaid-2", sdk.getPropStr("MSA_OAID"));
        // The module's MSA_OAID may be set after SdkMgr's, so it is awaited separately.
        await(() -> "msa-oaid-2".equals(oaid.getPropStr("MSA_OAID")));
    }

    @Test
    public void limitedOrFalseHuaweiIdIsNotStored() throws Exception {
        System.setProperty("stub.hms.oaid", "hw-oaid-3");
        // With stub.hms.limit true the first identifier is not stored, and the stub.msa.oaid value
        // is taken instead.
        System.setProperty("stub.hms.limit", "true");
        System.setProperty("stub.msa.oaid", "msa-oaid-3");
        initOaid();
        await(() -> "msa-oaid-3".equals(sdk.getPropStr("OAID")));

        // unsupported device: the all-zero id, and MSA unsupported (1008612)
        sdk.setPropStr("OAID", null);
        System.setProperty("stub.hms.oaid", "00000000-0000-0000-0000-000000000000");
        System.clearProperty("stub.hms.limit");
        System.clearProperty("stub.msa.oaid");
        // The earlier init code is dropped, so initOaid's exact "[0 main]" check holds again.
        inits.clear();
        initOaid();
        // Neither client supplies an identifier, and OAID reads as an empty string.
        assertEquals("", sdk.getPropStr("OAID"));
    }

    @Test
    public void downloadInitCopiesFilesAndTestOrbitV3ShowsThem() throws Exception {
        // A file placed in the app's external Downloads directory is copied to down/ under the
        // files directory on init, which reports 0.
        File downloads = sdk.myCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Files.write(new File(downloads, "orbit.cfg").toPath(), "level=3".getBytes(StandardCharsets.UTF_8));
        List<Integer> codes = new ArrayList<Integer>();
        sdk.getSdkInstMap().get("download").init(codes::add);
        assertEquals("[0]", codes.toString());
        File copied = new File(sdk.myCtx.getFilesDir(), "down/orbit.cfg");
        assertEquals("level=3", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

        sdk.ntExtendFunc("{\"channel\":\"download\",\"methodId\":\"testOrbitV3\"}");
        // testOrbitV3 shows a toast with each copied file's name and size; "level=3" is 7 bytes.
        assertEquals("orbit.cfg 7 bytes", ShadowToast.getTextOfLatestToast());
    }
}
